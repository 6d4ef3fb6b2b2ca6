/*
 * Home screen with two title views, a shimmer animation, a banner and three buttons. Record resets
 * EffectManager and opens ChoiceActivity, gallery opens GalleryActivity, and rate opens the store
 * page through BrowserUtils. Each of these clicks also calls countAndShowAd. onExitCleanup adds an
 * EffectManager reset and a soundManager release to the base cleanup. onDestroy destroys the
 * banner and stops the shimmer.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free.view.DBShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import unnamed.BrowserUtils;
import unnamed.EffectManager;
import unnamed.NetworkUtils;
import unnamed.Navigator;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static counter shared by all instances. Every third button click calls showFirstInterstitialAd; for example,
     * record, then gallery, then rate shows the ad on rate and resets the count to 0.
     */
    private static int clickCount = 0;

    private String audioPath;
    private AdView adView;

    private Button recordButton;
    private Button galleryButton;
    private Button rateButton;
    private TextView subtitleView;
    private DBShimmerFrameLayout shimmerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView titleView = findViewById(R.id.text_view_title);
        TextView titleViewWhite = findViewById(R.id.text_view_title_white);
        titleView.setTypeface(fontTitle);
        titleViewWhite.setTypeface(fontTitle);

        recordButton = findViewById(R.id.btn_voice_record);
        galleryButton = findViewById(R.id.galleryBtn);
        rateButton = findViewById(R.id.rateBtn);
        subtitleView = findViewById(R.id.subtitle_text_view);
        subtitleView.setTypeface(fontLight);

        shimmerLayout = findViewById(R.id.shimmerCont);
        // The shimmer duration is set before the animation starts.
        shimmerLayout.setDuration(1500);
        shimmerLayout.startShimmer();
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner exists only if the device was online in onCreate, so it is null-checked.
        if (adView != null) {
            adView.destroy();
        }
        if (shimmerLayout != null) {
            shimmerLayout.stopShimmer();
        }
    }

    /**
     * After base cleanup, this also resets EffectManager and releases soundManager.
     */
    @Override
    public void onExitCleanup() {
        super.onExitCleanup();
        EffectManager.getInstance().reset();
        soundManager.release();
    }

    private void loadAd() {
        RelativeLayout adContainer = findViewById(R.id.adViewContainer);
        // When offline, the container is made INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        if (NetworkUtils.isOnline(this)) {
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_AD_UNIT_ID_HOME");
            adView.setAdSize(AdSize.SMART_BANNER);
            adContainer.addView(adView);

            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("")
                    .build();

            adView.loadAd(request);
        } else {
            adContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_voice_record :
                soundManager.play(MainActivity.this, R.raw.action_click);
                // The reset comes before navigation, so ChoiceActivity loads effects again if it
                // finds none cached.
                EffectManager.getInstance().reset();
                Intent intent = new Intent(MainActivity.this, ChoiceActivity.class);
                intent.putExtra("KEY_PATH_AUDIO", audioPath);
                Navigator.navigate(this, R.anim.slide_in_right, R.anim.slide_out_left, true, intent);

                // Show ad
                countAndShowAd();
                break;
            case R.id.galleryBtn :
                soundManager.play(MainActivity.this, R.raw.action_click);
                Navigator.navigate(this, R.anim.slide_in_right, R.anim.slide_out_left, true, new Intent(MainActivity.this, GalleryActivity.class));
                // Show ad
                countAndShowAd();
                break;
            case R.id.rateBtn :
                soundManager.play(MainActivity.this, R.raw.action_click);
                // Opens the app's store listing through BrowserUtils, then counts the click like
                // the others.
                BrowserUtils.openUrl(this, "https://play.google.com/store/apps/details?id=com.example.super.heroes.voice.effects.voice.changer.new.edition.free");

                // Show ad
                countAndShowAd();
                break;
        }
    }

    /**
     * Uses its own counter, apart from GalleryActivity's adCounter, and shows the first
     * interstitial rather than the second.
     */
    public void countAndShowAd() {
        clickCount++;
        if (clickCount >= 3) {
            clickCount = 0;
            //Show ad
            showFirstInterstitialAd();
        }
    }
}
