/*
 * Collects the device-side controls the screen tests share: a paused executor in place of the
 * AsyncTask executor, a main looper that is idled on demand, and activity launching. background is
 * static state that holdBackgroundTasks sets and settle uses, so each test must call
 * holdBackgroundTasks before settle, open or follow. open builds a screen through its full
 * lifecycle and then settles. follow checks the last started intent before it opens that screen.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The device's part in the tests: background tasks, time passing and screens opening. */
final class Host {
    private static PausedExecutorService background;

    private Host() {
    }

    /** Holds the app's background tasks until {@link #settle()} runs them. */
    static void holdBackgroundTasks() {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs the waiting background tasks and what they post, until nothing is left. */
    static void settle() {
        // Alternates the two queues: idling the main looper may queue background tasks, and
        // running those may post back to the main thread. The loop stops once runAll finds nothing
        // to run.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        // Runs what the last background tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every media player that the app creates from now on, in the order it creates them. */
    static List<ShadowMediaPlayer> watchPlayers() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Sets a single create listener, which replaces any earlier one; the returned list fills
        // up as players are made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    static void pass(long millis) {
        // Advances the main looper's clock by millis and runs the delayed posts that fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume; settle then runs the loading
        // tasks the screen queued on the way.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen that this one started last, which must be of the given class. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null next means the screen started nothing, and the message then shows "started null".
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + next);
        }
        return open(screen, next);
    }
}
