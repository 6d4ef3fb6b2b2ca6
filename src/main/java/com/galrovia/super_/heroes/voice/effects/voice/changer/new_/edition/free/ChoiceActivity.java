/*
 * Shows the list of voice effects to choose from, with banner ads mixed into the list, and passes
 * the chosen effect on to RecordActivity. onCreate reads the audio path extra, finds the views and
 * calls populateList. populateList takes effects from the EffectManager singleton. When none are
 * cached, it calls loadEffects, whose callback runs populateList again after parsing. This
 * activity is the adapter's listener, so loadAd and onItemClick are its callbacks. Every AdView
 * built is kept in adViews so that onDestroy can destroy it.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import unnamed.AdMixedAdapter;
import unnamed.Callback;
import unnamed.BackgroundTask;
import unnamed.EffectManager;
import unnamed.EffectParser;
import unnamed.Logger;
import unnamed.Navigator;
import unnamed.RawTextReader;
import unnamed.NetworkUtils;
import unnamed.TaskCallback;
import unnamed.VoiceEffect;

public class ChoiceActivity extends BaseActivity implements View.OnClickListener, AdMixedAdapter.AdListener {
    public static final String TAG = ChoiceActivity.class.getSimpleName();

    private String audioPath;
    private final ArrayList<AdView> adViews = new ArrayList<>();

    /**
     * Static, so the last row count computed survives into later instances; it stays 0 until the
     * list has been measured.
     */
    private static int visibleRows = 0;
    private int effectId;
    private ListView listView;
    private String quote;
    private AdMixedAdapter adapter;
    private TextView titleView;
    private ArrayList<VoiceEffect> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice);

        Intent intent = getIntent();
        if (intent != null) {
            audioPath = intent.getStringExtra("KEY_PATH_AUDIO");
        }

        listView = findViewById(R.id.list_view);
        titleView = findViewById(R.id.text_view_title);
        titleView.setTypeface(fontTitle);

        populateList();
    }

    /**
     * Parses the menu resource, keeps the result in EffectManager only when non-empty, and on
     * completion either goes home (nothing loaded) or runs the callback.
     */
    private void loadEffects(final Callback callback) {
        new BackgroundTask(new TaskCallback() {
            // Carries the parse result from onRun to onFinish.
            public ArrayList<VoiceEffect> menuItems;
            @Override
            public void onStart() {
                // Progress is shown in onStart and hidden in onFinish, around the parsing done in
                // onRun.
                showProgress();
            }

            @Override
            public void onRun() {
                menuItems = EffectParser.parse(RawTextReader.readTextResource(ChoiceActivity.this, "mo679c.data"));
                Logger.log(TAG, "===============>Size=" + menuItems.size());
                if (menuItems != null && menuItems.size() > 0) {
                    EffectManager.getInstance().setItems(menuItems);
                }
            }

            @Override
            public void onFinish() {
                hideProgress();
                // With nothing parsed the callback is skipped, so populateList is not re-entered
                // and the user goes back to MainActivity.
                if (menuItems == null || menuItems.size() == 0) {
                    goHome();
                } else {
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
        }).execute();
    }

    private void populateList() {
        items = EffectManager.getInstance().getItems();

        // Converts a 72dp row height to pixels; at a density of 2.0 that is 144 px, so a list 720
        // px tall gives visibleRows 5.
        int itemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics()));
        // Height is 0 before the first layout pass, as in onCreate, and then visibleRows keeps its
        // earlier value.
        if (listView.getHeight() != 0) {
            visibleRows = (listView.getHeight() / itemHeight);
        }
        if (items == null || items.size() <= 0) {
            // The callback runs only after loadEffects has stored a non-empty list; otherwise
            // loadEffects goes home instead.
            loadEffects(new Callback() {
                @Override
                public void run() {
                    populateList();
                }
            });
        } else {
            adapter = new AdMixedAdapter(ChoiceActivity.this, items, fontText, visibleRows);
            adapter.setListener(ChoiceActivity.this);
            listView.setAdapter(adapter);
        }
    }

    private void goHome() {
        Navigator.navigate(this, R.anim.slide_in_left, R.anim.slide_out_right, true, new Intent(this, MainActivity.class));
    }

    @Override
    public void loadAd(RelativeLayout adContainer, String adUnit) {
        // When offline, the container is set to GONE so the empty slot takes no space in its row.
        if (NetworkUtils.isOnline(this)) {
            AdView adView = new AdView(this);
            // Tracked before loading so that onDestroy can destroy every banner, including one
            // that is still loading.
            adViews.add(adView);
            adView.setAdUnitId(adUnit);
            adView.setAdSize(AdSize.SMART_BANNER);
            adContainer.addView(adView);

            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("")
                    .build();

            adView.loadAd(request);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(VoiceEffect item) {
        // The id and quote reach RecordActivity as the extras "effectIdFromChoice" and "mQuote".
        effectId = item.getId();
        quote = item.getQuote();

        soundManager.play(ChoiceActivity.this, R.raw.action_click);
        Intent intent = new Intent(ChoiceActivity.this, RecordActivity.class);
        intent.putExtra("effectIdFromChoice", effectId);
        intent.putExtra("mQuote", quote);
        Navigator.navigate(this, R.anim.slide_in_right, R.anim.slide_out_left, true, intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_home:
                soundManager.play(ChoiceActivity.this, R.raw.action_click);
                goHome();
                break;
            case R.id.galleryBtn:
                soundManager.play(ChoiceActivity.this, R.raw.action_click);
                Navigator.navigate(ChoiceActivity.this, R.anim.slide_in_right, R.anim.slide_out_left, true, new Intent(ChoiceActivity.this, GalleryActivity.class));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back always leads to MainActivity and consumes the event; all other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // adViews holds one banner for each loadAd call made while online.
        for (AdView adView : adViews) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
