/*
 * Lists the saved .mp3 and .wav recordings in the voice_effects folder on external storage, newest
 * first, and lets the user play, share or delete them, or set them as ringtone or notification
 * sound. onCreate loads a banner, starts the BASS audio library and scans the folder in a
 * BackgroundTask. Its onFinish builds a HistoryAdapter, whose onPrimaryAction and
 * onSecondaryAction callbacks drive playback and the options dialog. The items list is shared with
 * the adapter: playback changes set the RecordItem playing flags and then call
 * notifyDataSetChanged. Share, ringtone, notification, delete and the end of playback all call
 * countAndShowAd.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.un4seen.bass.BASS;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import unnamed.AudioPlayer;
import unnamed.Callback;
import unnamed.BackgroundTask;
import unnamed.EffectManager;
import unnamed.HistoryAdapter;
import unnamed.ListDialog;
import unnamed.PlaybackListener;
import unnamed.RecordItem;
import unnamed.SoundManager;
import unnamed.TaskRunner;
import unnamed.Navigator;
import unnamed.NetworkUtils;
import unnamed.TaskCallback;
import unnamed.TextUtil;

public class GalleryActivity extends BaseActivity implements View.OnClickListener, HistoryAdapter.ItemListener {
    public static final String TAG = GalleryActivity.class.getSimpleName();
    /**
     * Static, so the count carries over between visits to the gallery within the same process.
     */
    private static int adCounter = 0;

    private ListView listView;
    private TextView emptyView;
    private AdView adView;
    private HistoryAdapter adapter;
    private ArrayList<RecordItem> items;
    private RecordItem selected;

    // Plays the currently selected record
    private AudioPlayer player;
    private TextView titleView;
    /**
     * Guards initBass so that BASS_Init is not repeated once it has succeeded.
     */
    private boolean bassReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        listView = findViewById(R.id.listView);
        titleView = findViewById(R.id.text_view_title);
        emptyView = findViewById(R.id.no_effects_text_view);
        titleView.setTypeface(fontTitle);
        emptyView.setTypeface(fontLight);
        emptyView.setTypeface(fontText);

        // Order: banner first, then the audio engine, then the background scan that fills the
        // list.
        loadAd();
        initBass();
        loadEffectList();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (player != null) {
            player.release();
        }

        // Clears the shared list that the adapter also holds, then drops the reference.
        if (items != null) {
            items.clear();
            items = null;
        }
        // Releases the BASS plugin and device that initBass set up.
        BASS.BASS_PluginFree(0);
        BASS.BASS_Free();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused, not released, so the player stays until the next startPlayback or
        // onDestroy.
        if (player != null) {
            stopPlayback();
        }
    }

    private void loadEffectList() {
        // Without external storage no scan runs and the empty text is shown at once.
        if (!NetworkUtils.isExternalStorageAvailable()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            new BackgroundTask(new TaskCallback() {
                @Override
                public void onStart() {
                    showProgress();
                }

                @Override
                public void onRun() {
                    File outputDir = new File(Environment.getExternalStorageDirectory(), "voice_effects");
                    // Creating the folder when it is missing means a first run lists an empty
                    // folder rather than a path that does not exist.
                    if (!outputDir.exists()) {
                        outputDir.mkdirs();
                    }

                    File[] files = outputDir.listFiles();
                    // With no files, items keeps its previous value (null on first load), and
                    // onFinish then shows the empty text.
                    if (files != null && files.length > 0) {
                        items = new ArrayList<>();
                        String name, path;
                        Date timestamp;
                        for (File f : files) {
                            name = f.getName();
                            // Only files ending in .mp3 or .wav are kept, so a folder holding only
                            // other files still leads to the empty text.
                            if (!TextUtil.isEmpty(name) && (name.endsWith(".mp3") || name.endsWith(".wav"))) {
                                // Drops the four-character extension, so "clip.wav" is listed as
                                // "clip".
                                name = name.substring(0, name.length() - 4);
                                timestamp = new Date(f.lastModified());
                                path = f.getAbsolutePath();
                                RecordItem item = new RecordItem(name, timestamp, path);
                                items.add(item);
                            }
                        }
                        // compare passes both items to compareItems, which compares the second
                        // date with the first, so a file modified later sorts ahead of an older
                        // one.
                        Collections.sort(items, new Comparator<RecordItem>() {
                            public int compareItems(RecordItem lhs, RecordItem rhs) {
                                Date date1 = lhs.getDate();
                                Date date2 = rhs.getDate();
                                // newest first
                                return date2.compareTo(date1);
                            }

                            @Override
                            public int compare(RecordItem lhs, RecordItem rhs) {
                                return compareItems(lhs, rhs);
                            }
                        });
                    }
                }

                @Override
                public void onFinish() {
                    hideProgress();
                    if (items == null || items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The adapter receives the same items list, so later flag changes and
                        // removals show after notifyDataSetChanged.
                        adapter = new HistoryAdapter(GalleryActivity.this, items, fontLight, fontText);
                        adapter.setListener(GalleryActivity.this);
                        listView.setAdapter(adapter);
                    }
                }
            }).execute();
        }
    }

    private void loadAd() {
        RelativeLayout adContainer = findViewById(R.id.adViewContainer);
        if (NetworkUtils.isOnline(this)) {
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_AD_UNIT_ID_GALLERY");
            adView.setAdSize(AdSize.SMART_BANNER);
            adContainer.addView(adView);

            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("")
                    .build();

            adView.loadAd(request);
        } else {
            // When offline, the banner container is hidden with GONE.
            adContainer.setVisibility(View.GONE);
        }
    }

    private void goHome() {
        Navigator.navigate(this, R.anim.slide_in_left, R.anim.slide_out_right, true, new Intent(this, MainActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_choice:
                soundManager.play(this, R.raw.action_click);
                // EffectManager is reset before ChoiceActivity opens, as MainActivity's record
                // button also does.
                EffectManager.getInstance().reset();
                Navigator.navigate(this, R.anim.slide_in_left, R.anim.slide_out_right, true, new Intent(this, ChoiceActivity.class));
                break;
        }
    }

    private void startPlayback(final RecordItem item) {
        // With an empty path nothing changes and any earlier player is kept.
        if (!TextUtil.isEmpty(item.getPath())) {
            // The previous player is released before a new one is built, so only one is open at a
            // time.
            if (player != null) {
                player.release();
                player = null;
            }

            player = new AudioPlayer(item.getPath());
            player.load();
            player.setLooping(false);
            // When a clip ends, every playing flag is cleared, the rows are redrawn, and the
            // finished playback counts toward the interstitial.
            player.setOnCompletionListener(new PlaybackListener() {
                @Override
                public void onCompletion() {
                    for (RecordItem it : items) {
                        it.setPlaying(false);
                    }
                    adapter.notifyDataSetChanged();

                    //Count and show ad
                    countAndShowAd();
                }
            });
        }
    }

    /**
     * Finds the MediaStore row whose DATA column equals path and returns its _ID as a string. It
     * returns null when the path is null, no row matches or the query throws. The cursor is closed
     * after the first row is read.
     */
    private String queryMediaId(String path) {
        String id = null;
        if (path != null) {
            try {
                String[] projection = new String[] {MediaStore.Audio.Media._ID};
                String selection = MediaStore.Audio.Media.DATA +" = ?";
                String arg[] = new String[] {path};
                Cursor cursor = getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        arg,
                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int ai = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                        id = cursor.getString(ai);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    @Override
    public void onPrimaryAction(RecordItem item) {
        // Tapping a new item starts it from a fresh player. Tapping the selected item again pauses
        // it if it is playing, and otherwise builds a new player through startPlayback rather than
        // resuming the paused one.
        if (selected == null || !selected.equals(item)) {
            selected = item;
            for (RecordItem it : items) {
                it.setPlaying(false);
            }
            item.setPlaying(true);
            startPlayback(item);
            if (player != null) {
                if (player.isPlaying()) {
                    player.seekTo(0);
                }
                player.play();
            }
            adapter.notifyDataSetChanged();
        } else {
            if (item.isPlaying()) {
                item.setPlaying(false);
                if (player != null) {
                    player.pause();
                }
            } else {
                for (RecordItem it : items) {
                    it.setPlaying(false);
                }
                item.setPlaying(true);

                startPlayback(item);
                if (player != null) {
                    if (player.isPlaying()) {
                        player.seekTo(0);
                    }
                    player.play();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSecondaryAction(RecordItem item) {
        // Playback stops before the options dialog opens, so no item is marked as playing behind
        // it.
        SoundManager.getInstance().play(this, R.raw.action_click);
        stopPlayback();
        showOptionsDialog(item);
    }

    /**
     * onPause calls this only when a player exists, and a player exists only after an item in the
     * shown list was tapped, so items is set by then.
     */
    private void stopPlayback() {
        for (RecordItem item : items) {
            item.setPlaying(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }


    private void showOptionsDialog(final RecordItem item) {
        ListDialog.Builder builder = new ListDialog.Builder(this);
        builder.setBackgroundColor(getResources().getColor(R.color.dialog_background));
        builder.setTitle(R.string.options_title);
        builder.setTitleColor(getResources().getColor(R.color.dialog_text));
        builder.setItems(R.array.gallery_options);
        builder.setItemsColor(getResources().getColor(R.color.dialog_text));
        builder.setContentColor(getResources().getColor(R.color.dialog_content));
        builder.setNegativeColor(getResources().getColor(R.color.dialog_negative));
        builder.setNegativeText(R.string.cancel);
        builder.setCancelable(true);
        builder.setTypefaces(fontHeading, fontText);

        builder.setItemCallback(new ListDialog.ItemCallback() {
            @Override
            public void onItemSelected(ListDialog dialog, View view, int which, CharSequence message) {
                // The indexes follow the order of the gallery_options array: 0 share, 1 ringtone,
                // 2 notification, 3 delete. Any other index does nothing.
                if (which == 0) {
                    shareEffect(item);
                } else if (which == 1) {
                    setAsRingtone(item);
                } else if (which == 2) {
                    setAsNotification(item);
                } else if (which == 3) {
                    confirmDelete(item);
                }
            }
        });
        builder.build().show();
    }

    private void shareEffect(RecordItem item) {
        File file = new File(item.getPath());
        if (file.exists() && file.isFile()) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            if (item.getPath().endsWith(".mp3")) {
                share.setType("audio/mp3");
            } else {
                share.setType("audio/*");
            }
            Uri uri = Uri.fromFile(file);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share Via"));
        }
        //Count and show ad
        countAndShowAd();
    }

    private void setAsRingtone(RecordItem item) {
        File file = new File(item.getPath());
        // Marks the file as a ringtone in MediaStore. With no existing row, a new one is inserted
        // and its returned Uri is used. With a row, that row is updated, and the Uri is built by
        // putting the id into the external audio content path, so an id of 42 ends the Uri with
        // /42.
        if (file != null && file.isFile()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            String id = queryMediaId(file.getAbsolutePath());

            Uri uri;
            if (TextUtil.isEmpty(id)) {
                Uri mUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                uri = getContentResolver().insert(mUri, values);
            } else {
                getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        values,
                        MediaStore.MediaColumns._ID + " = ?",
                        new String[] { id });
                uri = Uri.parse(String.format("content://media/external/audio/media/%1$s", id));
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);

            // The toast appears only when the file existed; the ad counter below advances either
            // way.
            showToastMessage(R.string.ringtone_set);
        }
        //Count and show ad
        countAndShowAd();
    }

    /**
     * Same flow as setAsRingtone, but it sets IS_NOTIFICATION and the default notification sound
     * instead.
     */
    private void setAsNotification(RecordItem item) {
        File file = new File(item.getPath());
        if (file != null && file.isFile()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            String id = queryMediaId(file.getAbsolutePath());

            Uri uri;
            if (TextUtil.isEmpty(id)) {
                Uri mUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                uri = getContentResolver().insert(mUri, values);
            } else {
                getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        values,
                        MediaStore.MediaColumns._ID + " = ?",
                        new String[] { id });
                uri = Uri.parse(String.format("content://media/external/audio/media/%1$s", id));
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);

            showToastMessage(R.string.notification_set);
        }
        //Count and show ad
        countAndShowAd();
    }

    /**
     * countAndShowAd runs as soon as the dialog is shown, before the user confirms or cancels.
     */
    private void confirmDelete(final RecordItem item) {
        showPopupDialog(R.string.popup_message,
                R.string.delete_title,
                R.string.ok,
                R.string.cancel,
                new Callback() {
                    @Override
                    public void run() {
                        if (!TextUtil.isEmpty(item.getPath())) {
                            // File deletion is posted to TaskRunner, while the list removal and
                            // view updates go back through runOnUiThread.
                            TaskRunner.getInstance().post(new Callback() {
                                @Override
                                public void run() {
                                    File file = new File(item.getPath());
                                    if (file.exists() && file.isFile()) {
                                        file.delete();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removal uses RecordItem.equals. When the last item
                                            // goes, the empty text is shown while the list view
                                            // stays visible.
                                            items.remove(item);
                                            emptyView.setVisibility((items == null || items.size() == 0) ? View.VISIBLE : View.GONE);
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
        //Count and show ad
        countAndShowAd();
    }

    public void initBass() {
        // The flag is set before BASS_Init and cleared on failure, so a later call can try again.
        if (!bassReady) {
            bassReady = true;
            // Opens output at 44100 Hz; only on success is libbass_fx.so loaded from the app's
            // native library folder.
            if (!BASS.BASS_Init(-1, 44100, 0)) {
                new Exception(TAG + " Can't initialize device").printStackTrace();
                bassReady = false;
            } else {
                BASS.BASS_PluginLoad(getApplicationInfo().nativeLibraryDir + "/libbass_fx.so", 0);
            }
        }
    }

    public void countAndShowAd() {
        // For example, share, then ringtone, then delete: the third call shows the second
        // interstitial and the counter returns to 0.
        adCounter++;
        if (adCounter >= 3) {
            adCounter = 0;
            //Show ad
            showSecondInterstitialAd();
        }
    }
}
