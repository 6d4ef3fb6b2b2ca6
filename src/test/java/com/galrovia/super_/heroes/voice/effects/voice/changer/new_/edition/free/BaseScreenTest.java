/*
 * Robolectric tests for behaviour the screens share: the exit popup on back, the loading dialog,
 * ads with and without a network, and whether key controls fit inside the window once laid out.
 * Tests open screens through Host and Takes and check results through Robolectric shadows of
 * dialogs, players and started activities. setUp calls Host.holdBackgroundTasks before every test.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertPopup;
import unnamed.EffectManager;
import unnamed.VoiceEffect;

@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {
    @Before
    public void setUp() {
        Host.holdBackgroundTasks();
    }

    @Test
    public void backOnHomeShowsTheExitPopupWhoseQuitCleansUpAndFinishesAndRateOpensTheStore() {
        // players.get(0) is checked as the click sound's player, both when it starts here and when
        // it is released at the end.
        List<ShadowMediaPlayer> players = Host.watchPlayers();
        MainActivity main = Host.open(MainActivity.class, null);
        // Registers a 30 ms clip for the click sound's resource URI, because Robolectric's shadow
        // player only loads sources registered this way.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/"
                + R.raw.action_click), new ShadowMediaPlayer.MediaInfo(30, 0));
        main.soundManager.play(main, R.raw.action_click);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // A non-null empty list makes it visible later that quitting clears the items and rating
        // does not.
        EffectManager.getInstance().setItems(new ArrayList<VoiceEffect>());

        // Back on the home screen is consumed (returns true) and shows the popup without finishing
        // or starting anything.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Host.settle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof AlertPopup);
        assertTrue(popup.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // button2 closes the popup and starts an ACTION_VIEW intent, while the screen stays open
        // and the items stay.
        popup.findViewById(android.R.id.button2).performClick();
        assertFalse(popup.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(main.isFinishing());
        assertNotNull(EffectManager.getInstance().getItems());

        // A second back opens a new popup. Its button1, labelled quit, finishes the screen, clears
        // the items to null, releases the click player to END and starts no screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.settle();
        Button quit = ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
        assertEquals(main.getString(R.string.quit), quit.getText().toString());
        quit.performClick();
        assertTrue(main.isFinishing());
        assertNull(EffectManager.getInstance().getItems());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loadingDialogShowsTheLoadingTextUntilHidden() {
        MainActivity main = Host.open(MainActivity.class, null);
        // showProgress shows a dialog whose txtMessage holds the loading string, and hideProgress
        // closes that same dialog.
        main.showProgress();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(main.getString(R.string.loading),
                ((TextView) loading.findViewById(R.id.txtMessage)).getText().toString());

        main.hideProgress();
        assertFalse(loading.isShowing());
    }

    @Test
    public void adsShowOnlineAndStayAwayOffline() {
        MainActivity main = Host.open(MainActivity.class, null);
        ViewGroup banner = main.findViewById(R.id.adViewContainer);
        // With Robolectric's default connected network, the banner holds an AdView and the first
        // interstitial shows as a dialog.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        main.showFirstInterstitialAd();
        Host.settle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network leaves no connection. The newly opened screen then hides the
        // banner, adds no AdView, and its interstitial call shows no new dialog, so the earlier ad
        // stays the latest.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main = Host.open(MainActivity.class, null);
        banner = main.findViewById(R.id.adViewContainer);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        main.showFirstInterstitialAd();
        Host.settle();
        assertSame(ad, ShadowDialog.getLatestDialog());
    }

    /** The view is laid out with some height and lies wholly inside its screen's window. */
    private static void assertInWindow(Activity screen, View view) {
        // Settling first lets layout run, so sizes and positions are real.
        Host.settle();
        int[] at = new int[2];
        // at[0] is x and at[1] is y within the window. Example: y 1700 with height 120 in an
        // 1800-pixel window gives 1820 > 1800 and fails.
        view.getLocationInWindow(at);
        View window = screen.getWindow().getDecorView();
        assertTrue(view.isShown() && view.getHeight() > 0);
        assertTrue(at[1] >= 0 && at[1] + view.getHeight() <= window.getHeight());
        assertTrue(at[0] >= 0 && at[0] + view.getWidth() <= window.getWidth());
    }

    @Test
    public void onlineTheBannerLeavesRecordEffectAndGalleryControlsInTheWindow() throws Exception {
        // A finished take opens the record screen, whose play and next buttons must still fit in
        // the window while the banner shows.
        RecordActivity record = Takes.record();
        assertInWindow(record, record.findViewById(R.id.btnPlay));
        assertInWindow(record, record.findViewById(R.id.btnNext));

        record.findViewById(R.id.btnNext).performClick();
        EffectActivity effect = Host.follow(record, EffectActivity.class);
        // The effect screen's two play buttons, share and save must fit as well.
        for (int id : new int[] {R.id.normalPlay, R.id.effectPlay, R.id.btnShare, R.id.btnSave}) {
            assertInWindow(effect, effect.findViewById(id));
        }

        // Saving as take1 and then going home reaches the gallery, whose first row must show that
        // name and fit in the window.
        Takes.save(effect, "take1");
        effect.findViewById(R.id.tvHome).performClick();
        GalleryActivity gallery = Host.follow(effect, GalleryActivity.class);
        View row = ((ListView) gallery.findViewById(R.id.listView)).getChildAt(0);
        assertEquals("take1", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        assertInWindow(gallery, row);
    }
}
