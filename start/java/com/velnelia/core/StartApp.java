// The start: Android is the app's host, and Robolectric is its host here. This runs the app as
// Android's launcher would on a phone, against the host server stand-in (stubs/host), and prints
// what each screen shows. It is not a test: `mvn test -Dtest=StartApp` runs it.
package com.velnelia.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.ImageView;

import com.velnelia.core.struct.Post;
import com.velnelia.host.HostServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A fixed 360 by 640 dp screen at xhdpi density, so the grid's column count and cell sizes do not
 * depend on the machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started at the address the app reads from Host_URL, so its requests reach this server;
        // the finally block stops it even when a wait fails.
        HostServer host = HostServer.start(app.getString(R.string.Host_URL));
        try {
            // The storage permission, granted as a user would in Settings.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Robolectric starts nothing itself, so the activity is built by hand with the
            // launcher intent the package manager gives.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Intro intro = Robolectric.buildActivity(Intro.class, launch).setup().get();

            ImageView introImage = intro.findViewById(R.id.imageView);
            // Waits for both the intro question and the picture fetched from the host, which may
            // arrive in either order.
            runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && introImage.getDrawable() != null);
            System.out.println("Intro: image " + introImage.getDrawable().getIntrinsicWidth() + "x"
                    + introImage.getDrawable().getIntrinsicHeight() + " from the host");
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("Intro dialog: " + shadowOf(question).getMessage() + " -> OK");
            question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Moves the main looper's clock four seconds ahead, running tasks posted with a delay
            // in that span without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

            // The intent Intro started, recorded by Robolectric instead of being run.
            Intent next = shadowOf(intro).getNextStartedActivity();
            System.out.println("Intro finished: " + intro.isFinishing() + ", next: " + next.getComponent().getShortClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Waits until posts are loaded, cells laid out and the first cell's image drawn; the
            // cast expects each grid cell to be an ImageView.
            runUntil(() -> !main.clsPost.isEmpty() && main.rvMain.getChildCount() > 0
                    && ((ImageView) main.rvMain.getChildAt(0)).getDrawable() != null);
            System.out.println("MainActivity grid: " + main.myLayoutManager.getSpanCount() + " columns, "
                    + main.clsPost.size() + " posts, " + main.rvMain.getChildCount() + " cells laid out");
            for (Post post : main.clsPost) {
                System.out.println("  post " + post.IDX + " [" + post.TAG + "] " + post.THUMB_URL);
            }
            Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < drawer.size(); i++) {
                System.out.println("  drawer: " + drawer.getItem(i).getTitle());
            }
            System.out.println("Host answered: " + host.commands);
        } finally {
            host.stop();
        }
    }

    /**
     * Polls for up to 20 seconds of real time, running queued main-looper tasks between checks and
     * sleeping 20 ms so background requests can finish; a timeout fails with an AssertionError.
     */
    private static void runUntil(BooleanSupplier shown) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!shown.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the screen did not show in time");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
