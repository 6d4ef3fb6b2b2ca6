/*
 * Checks the splash delay and the home screen's three buttons. The splash timing is run by moving
 * the main looper's clock with Host.pass and then settling its background work. Each home button
 * is checked by the intent it starts, read from the shadow activity.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashAndHomeTest {
    @Before
    public void setUp() {
        Host.holdBackgroundTasks();
    }

    @Test
    public void splashOpensHomeAfterItsDelayAndLoad() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started after 1400 ms, and home has started by 1500 ms, which places the
        // splash delay between the two.
        Host.pass(1400);
        // Runs any loading task the splash queued, so only the delay holds home back.
        Host.settle();
        assertNull(shadowOf(splash).getNextStartedActivity());

        Host.pass(100);
        Host.settle();
        Host.follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeButtonsOpenRecordGalleryAndTheStore() {
        MainActivity main = Host.open(MainActivity.class, null);
        main.findViewById(R.id.btn_voice_record).performClick();
        Host.follow(main, ChoiceActivity.class);
        assertTrue(main.isFinishing());

        // A fresh home screen is opened for each button, because the first one is finishing after
        // the record click.
        main = Host.open(MainActivity.class, null);
        main.findViewById(R.id.galleryBtn).performClick();
        Host.follow(main, GalleryActivity.class);

        main = Host.open(MainActivity.class, null);
        main.findViewById(R.id.rateBtn).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens a view intent on the store's app-details page; only the prefix is checked,
        // not the app id after it.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }
}
