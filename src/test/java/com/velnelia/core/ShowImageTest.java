/*
 * Drives the image viewer, ShowImage, as a user would under Robolectric: each test opens the main
 * grid, taps the first thumbnail and builds the viewer from the intent that tap started. Tests
 * then check what the viewer shows and what its taps leave in the host's records, the config
 * table, the download manager and the toasts. A second viewer built from the same intent shows
 * which state outlives one activity, such as the submenu flag and the like heart.
 */
package com.velnelia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.velnelia.core.data.DataBase;
import com.velnelia.core.data.DbOpenHelper;
import com.velnelia.core.struct.ResString;
import com.velnelia.core.util.DialMember;
import com.velnelia.core.util.DialReport;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShowImageTest extends GalleryTestBase {

    /** Taps the first thumbnail, as a user does, and opens the viewer it starts. */
    ShowImage openViewer(MainActivity main) throws InterruptedException {
        runUntil(() -> main.rvMain.findViewHolderForAdapterPosition(0) != null);
        main.rvMain.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Under Robolectric a click only records the intent it would start, so the viewer is built
        // from that intent here.
        return reopen(shadowOf(main).getNextStartedActivity());
    }

    static ShowImage reopen(Intent intent) {
        return Robolectric.buildActivity(ShowImage.class, intent).setup().get();
    }

    static String text(ShowImage viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the like button's drawable came from; the tests read ic_heart_32 as
     * liked and ic_heart_32_b as not liked.
     */
    static int heart(ShowImage viewer) {
        return shadowOf(((ImageButton) viewer.findViewById(R.id.btnLike)).getDrawable()).getCreatedFromResId();
    }

    DataBase.DB_Config config() {
        // Each call opens a new DbOpenHelper on the app and wraps its database, so tests read the
        // config table directly rather than through the viewer.
        return new DataBase.DB_Config(new DbOpenHelper(app).open().getMDB());
    }

    @Test
    public void viewerShowsThePostAndKeepsTheSubmenuState() throws Exception {
        ShowImage viewer = openViewer(launchToMain());
        runUntil(() -> viewer.findViewById(R.id.btnMenu).getVisibility() == View.VISIBLE);
        // The host draws full images 800 tall and thumbnails 120 to 240 tall, so 800 shows that
        // the big image is loaded.
        assertEquals(800, ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable().getIntrinsicHeight());
        assertEquals("#Aria", text(viewer, R.id.textTag));
        // textCount shows the downloads left; the download test spends them, going from 2 to 1.
        assertEquals("2", text(viewer, R.id.textCount));
        assertEquals(R.mipmap.ic_heart_32_b, heart(viewer));

        viewer.findViewById(R.id.btnMenu).performClick();
        // menu_flag is static, so a viewer built afterwards from the same intent opens with the
        // submenu scaled to 0 in height.
        assertFalse(ResString.menu_flag);
        ShowImage next = reopen(viewer.getIntent());
        assertEquals(0f, next.findViewById(R.id.subMenu).getScaleY(), 0f);
        next.findViewById(R.id.btnClose).performClick();
        assertTrue(next.isFinishing());
    }

    @Test
    public void likeTogglesTheTableAtOnceAndTheHeartOnTheReply() throws Exception {
        ShowImage viewer = openViewer(launchToMain());
        DataBase.DB_Post_Like liked = new DataBase.DB_Post_Like(app, new DbOpenHelper(app).open().getMDB());
        viewer.findViewById(R.id.btnLike).performClick();
        // The like row for post 1 is written as soon as the button is tapped, while the heart
        // changes only once the host replies.
        assertTrue(liked.CHECK_IDX_DAY(1));
        runUntil(() -> heart(viewer) == R.mipmap.ic_heart_32);
        assertEquals("ON", host.likes.get("1"));

        ShowImage again = reopen(viewer.getIntent());
        assertEquals(R.mipmap.ic_heart_32, heart(again));
        again.findViewById(R.id.btnLike).performClick();
        assertFalse(liked.CHECK_IDX_DAY(1));
        runUntil(() -> heart(again) == R.mipmap.ic_heart_32_b);
        assertEquals("OFF", host.likes.get("1"));
    }

    @Test
    public void reportOfAMisnamedPostSendsTheCheckedMembers() throws Exception {
        ShowImage viewer = openViewer(launchToMain());
        viewer.findViewById(R.id.btnReport).performClick();
        DialReport report = (DialReport) ShadowDialog.getLatestDialog();
        RadioGroup reasons = report.findViewById(R.id.radioGroup);
        // Reason codes are the button's position plus one: the second button is sent as 2, and the
        // third as 3 in the next test.
        assertEquals(4, reasons.getChildCount());
        reasons.getChildAt(1).performClick();
        report.findViewById(R.id.btn_left).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof DialMember);
        assertEquals("2", host.reports.get("1"));

        DialMember members = (DialMember) ShadowDialog.getLatestDialog();
        LinearLayout boxes = members.findViewById(R.id.layMember);
        assertEquals(3, boxes.getChildCount());
        // There is one box per member; the post's own member starts checked, and getPost_Tag lists
        // checked names, each followed by a comma.
        assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked());
        assertEquals("aria,", members.getPost_Tag());
        boxes.getChildAt(0).performClick();
        // Unticking aria and ticking the third box leaves only ciel, which goes to the host as the
        // tag to report.
        boxes.getChildAt(2).performClick();
        members.findViewById(R.id.btn_left).performClick();
        runUntil(viewer::isFinishing);
        assertEquals("ciel,", host.reportTags.get("1"));
    }

    @Test
    public void reportWithoutReasonSendsNothingAndOtherReasonsClose() throws Exception {
        ShowImage viewer = openViewer(launchToMain());
        viewer.findViewById(R.id.btnReport).performClick();
        // Pressing send with no reason chosen must send nothing; the single REPORT counted below
        // proves it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        viewer.findViewById(R.id.btnReport).performClick();
        DialReport report = (DialReport) ShadowDialog.getLatestDialog();
        ((RadioGroup) report.findViewById(R.id.radioGroup)).getChildAt(2).performClick();
        report.findViewById(R.id.btn_left).performClick();
        // The third reason closes the viewer straight after sending, with no member dialog.
        runUntil(viewer::isFinishing);
        assertEquals(Collections.singletonMap("1", "3"), host.reports);
        assertEquals(1, Collections.frequency(host.commands, "REPORT"));
    }

    @Test
    public void downloadSpendsOneCountAndQueuesTheImageUnderTheTeamName() throws Exception {
        ShowImage viewer = openViewer(launchToMain());
        viewer.findViewById(R.id.btnDownload).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals("velnelia_1.png", shadowOf(request).getTitle());
        String path = shadowOf(request).getDestination().getPath();
        assertTrue(path, path.contains("/DCIM/") && path.endsWith("/velnelia_1.png"));
        assertEquals("1", text(viewer, R.id.textCount));
        // One download spends one count in both the view and the stored config, 2 to 1.
        assertEquals("1", config().SELECT("DOWN_COUNT"));
        assertEquals(ResString.STR_D_START, ShadowToast.getTextOfLatestToast());
        runUntil(() -> host.downloads.containsKey("1"));

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        runUntil(() -> ResString.STR_D_END.equals(ShadowToast.getTextOfLatestToast()));

        // The last count spent, the next download needs a reward first.
        viewer.findViewById(R.id.btnDownload).performClick();
        assertEquals("0", config().SELECT("DOWN_COUNT"));
        viewer.findViewById(R.id.btnDownload).performClick();
        click(nextDialog(), DialogInterface.BUTTON_POSITIVE);
        // Two requests: the second tap queued one and spent the last count; the third only asked
        // for a reward, and accepting it queues nothing.
        assertEquals(2, shadowOf(dm).getRequestCount());
    }

    @Test
    public void withNoCountARewardBuysDownloads() throws Exception {
        host.downCount = 0;
        ShowImage viewer = openViewer(launchToMain());
        viewer.findViewById(R.id.btnDownload).performClick();
        android.app.AlertDialog ask = nextDialog();
        assertEquals(ResString.STR_REWARD, shadowOf(ask).getMessage());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Accepting only asks for the video; nothing is queued before a reward is paid.
        assertEquals(0, shadowOf(dm).getRequestCount());

        // getRewardedVideoAdInstance gives one instance for the process, so this reward reaches
        // the listener the viewer registered; a reward of 3 becomes 3 downloads.
        MobileAds.getRewardedVideoAdInstance(viewer).reward(new RewardItem("photo", 3));
        runUntil(() -> text(viewer, R.id.textCount).equals("3"));
        assertEquals("3", config().SELECT("DOWN_COUNT"));
        viewer.findViewById(R.id.btnDownload).performClick();
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void storedNegativeCountReadsAsZeroAndAbsentKeysAsEmpty() throws Exception {
        MainActivity main = launchToMain();
        // An absent key reads as the empty literal itself, and UPDATE on such a key stores it, as
        // the next read shows.
        assertSame("", config().SELECT("NO_SUCH_KEY"));
        config().UPDATE("NO_SUCH_KEY", "5");
        assertEquals("5", config().SELECT("NO_SUCH_KEY"));
        config().UPDATE("DOWN_COUNT", "-3");
        ShowImage viewer = openViewer(main);
        assertEquals("0", text(viewer, R.id.textCount));
    }

    @Test
    public void extensionIsTheTextAfterTheLastDot() {
        // Only the last dot counts, so the dot in img.d is skipped; a trailing dot gives an empty
        // string and no dot gives the whole name.
        assertEquals("png", ShowImage.getExtension("http://host/img.d/tumblr_1.png"));
        assertEquals("", ShowImage.getExtension("photo."));
        assertEquals("photo", ShowImage.getExtension("photo"));
    }
}
