/*
 * Starts Intro against the host server and checks the first-launch flow: stored config and menu,
 * the commands sent, the shortcut question and its broadcast, the delayed switch to MainActivity,
 * the permission refusal and the upgrade prompt. Each test begins from the state that
 * GalleryTestBase resets.
 */
package com.velnelia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velnelia.core.data.DataBase;
import com.velnelia.core.data.DbOpenHelper;
import com.velnelia.core.struct.ResString;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class IntroTest extends GalleryTestBase {

    @Test
    public void launchStoresConfigAndMenuThenAsksShortcutAndOpensMain() throws Exception {
        Intro intro = launch(true);
        android.app.AlertDialog question = nextDialog();
        assertEquals(ResString.STR_Q_SHOTCUT, shadowOf(question).getMessage());
        ImageView image = intro.findViewById(R.id.imageView);
        // Replies arrive from background threads, so the test waits until both the image is drawn
        // and the host has received the device body.
        runUntil(() -> image.getDrawable() != null && host.device != null);

        DbOpenHelper db = new DbOpenHelper(app).open();
        // The host's CONFIG reply gives REQUEST_NUM "6" and GET_MENU six entries; both should now
        // be in the database.
        assertEquals("6", new DataBase.DB_Config(db.getMDB()).SELECT("REQUEST_NUM"));
        assertEquals(6, DataBase.DB_Member.getMember().size());
        assertEquals("CONFIG", host.commands.get(0));
        // CONFIG must come first; the other three may arrive in any order, which the set
        // comparison allows.
        assertEquals(Set.of("CONFIG", "GET_FAMILY", "GET_MENU", "MY_DEVICE"), new HashSet<>(host.commands));
        // The version sent in MY_DEVICE must equal what DeviceInfoHandler put into ResString.
        assertEquals(ResString.APP_VERSION, host.device.getString("APP_VERSION"));

        click(question, DialogInterface.BUTTON_POSITIVE);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals("done", PreferenceManager.getDefaultSharedPreferences(app).getString("isFirst", ""));
        // Answering the question alone does not start MainActivity yet; the switch comes after a
        // delay.
        assertNull(shadowOf(intro).getNextStartedActivity());
        // Leaving the intro for a moment while it waits does not keep it there.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(intro);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(intro);
        // After the pause and resume, four seconds of main-looper time must still lead on to
        // MainActivity and finish Intro.
        idleFor(4);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void deniedPermissionClosesTheScreen() {
        Intro intro = launch(false);
        assertTrue(intro.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("no permissions"));
        // With storage permission refused, Intro closes before any command reaches the host.
        assertTrue(host.commands.isEmpty());
    }

    @Test
    public void shortcutIsAskedAgainAfterNoButNotAfterOk() throws Exception {
        launchToMain();
        Intro again = launch(true);
        // The earlier No means the second launch asks again; answering OK lets it go on to
        // MainActivity.
        click(nextDialog(), DialogInterface.BUTTON_POSITIVE);
        idleFor(4);
        assertNotNull(shadowOf(again).getNextStartedActivity());

        Intro third = launch(true);
        // Each launch sends MY_DEVICE once, so a count of three shows the third launch's replies
        // have run.
        runUntil(() -> Collections.frequency(host.commands, "MY_DEVICE") == 3);
        idleFor(4);
        assertNotNull(shadowOf(third).getNextStartedActivity());
        // After OK, the third launch shows no question of its own, and the latest dialog is the
        // one already answered.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void upgradeReplyAsksForTheStorePageOrCloses() throws Exception {
        // Raising the host's minimum protocol to 1.0 makes it answer with an upgrade request.
        host.minProtocol = "1.0";
        Intro intro = launch(true);
        click(nextDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(intro).getNextStartedActivity();
        // OK opens the store page for the app's own package id and closes Intro.
        assertEquals("market://details?id=com.velnelia.core", market.getDataString());
        assertTrue(intro.isFinishing());

        Intro declined = launch(true);
        click(nextDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());
        assertNull(shadowOf(declined).getNextStartedActivity());
        // Neither answer to the upgrade prompt lets the launch go on to request the menu.
        assertFalse(host.commands.contains("GET_MENU"));
    }
}
