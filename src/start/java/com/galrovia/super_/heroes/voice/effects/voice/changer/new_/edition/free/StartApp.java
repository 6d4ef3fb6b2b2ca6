/*
 * Drives one app launch as a JUnit test that can also be run as a plain program. main runs the
 * test class through JUnitCore, prints every failure's stack trace to stderr, and exits with 0 on
 * success and 1 otherwise. The test routes AsyncTask work to a paused executor, so background
 * steps run only when runAll is called. That fixes the order: the main-thread delay first, then
 * the background work, then what it posts back.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * Starts the app under Robolectric, which plays the device: it launches the manifest's launcher
 * activity (SplashActivity), lets its 1500 ms and its load pass, follows the screen it opens and
 * prints which screen is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws ClassNotFoundException {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the paused main looper forward 1500 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        background.runAll();
        // A second idle runs the main-thread tasks that were posted while the background work ran.
        shadowOf(Looper.getMainLooper()).idle();

        // The intent the splash started names the next screen. If none was started this is null
        // and the run fails. asSubclass throws if the named class is not an Activity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class);
        // Building with the same intent gives the new screen its extras.
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        System.out.println(screen.getClass().getSimpleName() + " is showing");
    }
}
