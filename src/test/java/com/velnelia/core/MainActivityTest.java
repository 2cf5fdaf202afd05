/*
 * Runs MainActivity from the first page that launchToMain waits for. The tests cover config use,
 * paging, the MAX_SAVE trim, grid columns per width, drawer and toolbar entries, the quit dialog,
 * the banner calls, and how incomplete replies are handled. Paging is driven by scrolling the grid
 * to its bottom and counting GET_POST commands at the host. Because startHost resets ResString,
 * values changed here do not carry into other tests.
 */
package com.velnelia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelia.core.data.DbOpenHelper;
import com.velnelia.core.struct.ResString;
import com.velnelia.core.util.GetPost;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends GalleryTestBase {

    @Test
    public void feedAppliesConfigAndShowsTheSavedFirstPage() throws Exception {
        MainActivity main = launchToMain();
        // The stored REQUEST_NUM of 6 is applied, and the first page brings six posts that are
        // also written to POST.
        assertEquals(6, ResString.REQUEST_NUM);
        assertEquals(6, main.clsPost.size());
        assertEquals(View.GONE, main.imageLoading.getVisibility());
        Cursor saved = new DbOpenHelper(app).open().getMDB().rawQuery("SELECT IDX FROM POST", null);
        assertEquals(6, saved.getCount());
        runUntil(() -> main.rvMain.getChildCount() > 0
                && ((ImageView) main.rvMain.getChildAt(0)).getDrawable() != null);
        // At the 360dp test width the grid uses two columns.
        assertEquals(2, main.myLayoutManager.getSpanCount());
    }

    @Test
    public void bottomReachedAsksForTheNextPageOnce() throws Exception {
        MainActivity main = launchToMain();
        runUntil(() -> scrolledToBottom(main));
        // Two flings at the bottom must trigger only one further request while the first is
        // loading.
        for (int i = 0; i < 2; i++) {
            main.rvMain.fling(0, 5000);
            main.rvMain.stopScroll();
        }
        assertEquals(View.VISIBLE, main.imageLoading.getVisibility());
        // The second page adds four posts, 6 + 4 = 10, giving exactly two GET_POST commands in
        // total.
        runUntil(() -> main.clsPost.size() == 10);
        assertEquals(2, Collections.frequency(host.commands, "GET_POST"));
        assertEquals(View.GONE, main.imageLoading.getVisibility());
        runUntil(() -> scrolledToBottom(main));
        main.rvMain.fling(0, 5000);
        // Once the new bottom is reached, another fling asks for a third page.
        runUntil(() -> Collections.frequency(host.commands, "GET_POST") >= 3);
    }

    /** Scrolls as far down as the grid goes; true once every cell shown has its thumbnail. */
    static boolean scrolledToBottom(MainActivity main) {
        // A large scroll reaches the current bottom in one step. The result stays false until
        // every visible cell has its thumbnail, so the grid's height is final before
        // canScrollVertically is checked.
        main.rvMain.scrollBy(0, 100000);
        for (int i = 0; i < main.rvMain.getChildCount(); i++) {
            if (((ImageView) main.rvMain.getChildAt(i)).getDrawable() == null) return false;
        }
        return !main.rvMain.canScrollVertically(1);
    }

    @Test
    public void pageThatWouldPassMaxSaveDropsTheOldest() throws Exception {
        // With MAX_SAVE 8 and REMOVE_SHOW 3, the first page leaves three posts, the oldest kept
        // being IDX 4.
        ResString.MAX_SAVE = 8;
        ResString.REMOVE_SHOW = 3;
        MainActivity main = launchToMain();
        assertEquals(3, main.clsPost.size());
        assertEquals("4", main.clsPost.get(0).IDX);
    }

    @Test
    public void columnCountFollowsTheWidthBands() throws Exception {
        MainActivity main = launchToMain();
        // dp at xhdpi: 1580 px / 400, 1700 px / 500, 2560 px / 500, 720 px / 360
        int[][] bands = {{790, 3}, {850, 3}, {1280, 5}, {360, 2}};
        for (int[] band : bands) {
            RuntimeEnvironment.setQualifiers("w" + band[0] + "dp-h640dp-xhdpi");
            // The new qualifiers are handed to onConfigurationChanged so the span count is
            // recomputed for each width.
            main.onConfigurationChanged(main.getResources().getConfiguration());
            assertEquals(band[1], main.myLayoutManager.getSpanCount());
        }
    }

    @Test
    public void drawerEntriesSwitchTheFeedOrOpenScreens() throws Exception {
        MainActivity main = launchToMain();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals(6, drawer.size());
        // Drawer item ids are list indexes, so id 2 is the third menu entry, whose Sign "bora"
        // becomes the feed tag; the list is cleared and then refilled with five posts.
        drawer.performIdentifierAction(2, 0);
        assertEquals("bora", ResString.REQUEST_TAG);
        assertTrue(main.clsPost.isEmpty());
        runUntil(() -> main.clsPost.size() == 5);

        drawer.performIdentifierAction(4, 0);
        assertEquals(ShowText.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Ids 4 and 5 open other screens and leave the feed's five posts untouched.
        drawer.performIdentifierAction(5, 0);
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(5, main.clsPost.size());
    }

    @Test
    public void privacyStatementShowsAsScrollableHtml() throws Exception {
        MainActivity main = launchToMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(4, 0);
        ShowText privacy = Robolectric.buildActivity(ShowText.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView text = privacy.findViewById(R.id.textView);
        runUntil(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString().startsWith("Privacy Statement"));
        // The statement is rendered from HTML, so no tags remain in the text, and it scrolls
        // inside the TextView.
        assertFalse(text.getText().toString().contains("<p>"));
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
    }

    @Test
    public void familyAppsLaunchWhenInstalledElseOpenTheStore() throws Exception {
        MainActivity main = launchToMain();
        ComponentName video = new ComponentName("com.velnelia.video", "com.velnelia.video.Start");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(video);
        // Only the video package gets a launcher activity, so it counts as installed while the
        // music package does not.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(video, launcher);

        Menu family = main.mToolbar.getMenu();
        assertEquals(2, family.size());
        family.performIdentifierAction(1, 0);
        // Toolbar id 1 is not installed and opens its store page; id 2 launches the registered
        // activity.
        assertEquals("market://details?id=com.velnelia.music", shadowOf(main).getNextStartedActivity().getDataString());
        family.performIdentifierAction(2, 0);
        assertEquals(video, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void keyPressAsksToQuit() throws Exception {
        MainActivity main = launchToMain();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed and raises the quit question; No keeps the activity.
        assertTrue(main.onKeyDown(key.getKeyCode(), key));
        click(nextDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        // Back with the drawer open closes the drawer, and other keys such as volume pass on.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.dispatchKeyEvent(key);
        // With the drawer open, the back press closes the drawer instead of asking to quit.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(1);
        drawer.computeScroll(); // no frames are drawn here: the closing slide is stepped by hand
        idleFor(1);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Volume keys are not consumed, and no quit dialog is shown for them.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        main.onKeyDown(key.getKeyCode(), key);
        click(nextDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannerShowsAndHidesFromAnyThread() throws Exception {
        MainActivity main = launchToMain();
        assertSame(main, MainActivity.appActivity);
        // The banner calls are made off the main thread; their effect shows once the main looper
        // runs.
        new Thread(MainActivity::Native_HideBannerAd).start();
        runUntil(() -> main.findViewById(R.id.adView).getVisibility() == View.GONE);
        new Thread(MainActivity::Native_ShowBannerAd).start();
        runUntil(() -> main.imageLoading.getVisibility() == View.VISIBLE);
    }

    @Test
    public void replyMissingAnyKeyChangesNothing() throws Exception {
        MainActivity main = launchToMain();
        GetPost.GetPostListener listener = replyListener(main);
        String page = "[{\"IDX\":\"99\",\"THUMB_URL\":\"t\",\"BIG_URL\":\"b\",\"TAG\":\"Aria\"}]";
        // Each pass removes one key; "none" removes nothing, so only that pass sends a complete
        // reply.
        for (String missing : new String[]{"PROTOCOL", "COMMAND", "RESULT", "BODY", "none"}) {
            JSONObject reply = new JSONObject().put("PROTOCOL", "0.99").put("COMMAND", "GET_POST")
                    .put("RESULT", "OK").put("BODY", page);
            reply.remove(missing);
            listener.onGetPosts("", reply.toString());
        }
        // Only the complete reply adds its post: 6 + 1 = 7, with IDX 99 at index 6.
        assertEquals(7, main.clsPost.size());
        assertEquals("99", main.clsPost.get(6).IDX);
    }
}
