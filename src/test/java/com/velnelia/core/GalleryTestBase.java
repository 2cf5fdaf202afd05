package com.velnelia.core;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.velnelia.core.struct.ResString;
import com.velnelia.core.util.GetPost;
import com.velnelia.host.HostServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app from Intro against the host server stand-in, at a phone's screen size. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class GalleryTestBase {
    static final String ALL_TAG = "\uc804\uccb4\ubcf4\uae30";

    Application app;
    HostServer host;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intro.iContext = app;
        // ResString is process-wide: put back what earlier tests changed.
        ResString.REQUEST_TAG = ALL_TAG;
        ResString.MAX_SAVE = 5000;
        ResString.REMOVE_SHOW = 2000;
        ResString.menu_flag = true;
        ResString.AD_CHECK = true;
        // Glide's engine is process-wide and would keep loads whose replies died with the last
        // test's main looper: start each test with a new one.
        Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        manager.set(RequestManagerRetriever.get(), null);
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        host = HostServer.start(app.getString(R.string.Host_URL));
    }

    @After
    public void stopHost() {
        host.stop();
    }

    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    Intro launch(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Intro.class, launcher).setup().get();
    }

    /** The dialog that shows next, once the host's replies have run. */
    static AlertDialog nextDialog() throws InterruptedException {
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher through the shortcut question into MainActivity's first page. */
    MainActivity launchToMain() throws InterruptedException {
        Intro intro = launch(true);
        click(nextDialog(), DialogInterface.BUTTON_NEGATIVE);
        idleFor(4);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertNotNull(next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        runUntil(() -> !main.clsPost.isEmpty());
        return main;
    }

    /** The screen's reply listener, to hand it replies that the host never sends. */
    static GetPost.GetPostListener replyListener(Object screen) throws ReflectiveOperationException {
        Field field = screen.getClass().getDeclaredField("receivePost");
        field.setAccessible(true);
        return (GetPost.GetPostListener) field.get(screen);
    }
}
