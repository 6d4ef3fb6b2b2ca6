package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
    public void backOnHomeShowsTheExitPopupWhichCleansUpAndFinishes() {
        List<ShadowMediaPlayer> players = Host.watchPlayers();
        MainActivity main = Host.open(MainActivity.class, null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/"
                + R.raw.action_click), new ShadowMediaPlayer.MediaInfo(30, 0));
        main.soundManager.play(main, R.raw.action_click);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        EffectManager.getInstance().setItems(new ArrayList<VoiceEffect>());

        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Host.settle();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof AlertPopup);
        assertTrue(popup.isShowing());
        assertTrue(main.isFinishing());
        assertNull(EffectManager.getInstance().getItems());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void loadingDialogShowsTheLoadingTextUntilHidden() {
        MainActivity main = Host.open(MainActivity.class, null);
        main.showProgress();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(main.getString(0x7f06004c),
                ((TextView) loading.findViewById(R.id.txtMessage)).getText().toString());

        main.hideProgress();
        assertFalse(loading.isShowing());
    }

    @Test
    public void adsShowOnlineAndStayAwayOffline() {
        MainActivity main = Host.open(MainActivity.class, null);
        ViewGroup banner = main.findViewById(R.id.adViewContainer);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        main.showFirstInterstitialAd();
        Host.settle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main = Host.open(MainActivity.class, null);
        banner = main.findViewById(R.id.adViewContainer);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        main.showFirstInterstitialAd();
        Host.settle();
        assertSame(ad, ShadowDialog.getLatestDialog());
    }
}
