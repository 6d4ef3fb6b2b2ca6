/*
 * Records the microphone to a WAV file, plays the take back and passes the file's path and the
 * chosen effect id to the effect screen. The record button starts a one-second timer on the
 * main-thread handler and a recording session that opens an AudioRecord and a WavWriter. A
 * background thread then copies samples into the file until the volatile recording flag is
 * cleared. stopRecording clears that flag before releaseRecorder joins the thread, stops the
 * recorder and closes the file, and the timer ends a take by itself after a minute. Playback uses
 * one MediaPlayer made on demand and released when it completes or fails, and going back deletes
 * the file before returning to the choice screen.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free.view.DBShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

import unnamed.EffectParser;
import unnamed.Logger;
import unnamed.Navigator;
import unnamed.NetworkUtils;
import unnamed.RawTextReader;
import unnamed.TextUtil;
import unnamed.VoiceEffect;
import unnamed.WavWriter;

public class RecordActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = RecordActivity.class.getSimpleName();

    /**
     * bufferSize is the AudioRecord buffer in bytes, set once in onCreate; effectId comes from the
     * choice screen and is forwarded to the effect screen.
     */
    private int bufferSize, effectId;
    /**
     * audioPath stays null until the first take starts.
     */
    private String audioPath, quote, wrappedQuote;
    private Thread recordThread;
    private TextView headerView, effectNameView, timerView, quoteView;
    private VoiceEffect effectInfo;
    private ImageView effectImage;
    private Button recordButton, backButton, playButton;
    private RelativeLayout controlsLayout;
    private AudioRecord audioRecord;
    private WavWriter wavWriter;
    /**
     * Written on the main thread and read by the recording thread, so volatile makes a change
     * visible to the loop at once.
     */
    private volatile boolean recording, playing;
    private AdView adView;
    private MediaPlayer player;
    private DBShimmerFrameLayout shimmerLayout;
    private int quoteWidth;

    /**
     * Created with the activity on the main thread, so the timer ticks run there and can update
     * views.
     */
    private Handler handler = new Handler();
    /**
     * Length of the current take in steps of 1000, from 0 up to 60000.
     */
    private long elapsedMillis = 0;

    /**
     * Does nothing without a recorded path or while playing. With no player it builds one,
     * prepares it synchronously and starts it; with a paused player it only resumes.
     */
    private void startPlayback() {
        if (!TextUtil.isEmpty(audioPath) && !playing) {
            if (player == null) {
                try {
                    player = new MediaPlayer();
                    player.setDataSource(audioPath);
                    player.prepare();
                    player.start();

                    playButton.setBackgroundResource(R.drawable.pause_button);
                    playing = true;

                    // On completion or error the player is released, so the next press builds a
                    // new one from the file and plays from the start.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            releasePlayer();
                            playButton.setBackgroundResource(R.drawable.play_button);
                        }
                    });

                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            releasePlayer();
                            playButton.setBackgroundResource(R.drawable.play_button);
                            // Returning false lets MediaPlayer also call the completion listener,
                            // and releasePlayer's null check makes that second release do nothing.
                            return false;
                        }
                    });
                } catch (IOException e) {
                    // A failure to read or prepare the file leaves no player and the button on
                    // play.
                    Logger.log(TAG, "prepare() failed");
                    releasePlayer();
                }
            } else {
                if (!player.isPlaying()) {
                    player.start();
                    playing = true;
                    playButton.setBackgroundResource(R.drawable.pause_button);
                }
            }
        }
    }

    private void pausePlayback() {
        if (playing && player != null && player.isPlaying()) {
            player.pause();
            playing = false;
            playButton.setBackgroundResource(R.drawable.play_button);
        }
    }

    /**
     * Resets playing even when there is no player, so the flag never outlives it.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }

        playing = false;
    }

    /**
     * Online, a smart banner is added to the layouts container and loaded. Offline, no AdView is
     * made and adView stays null, which onDestroy checks.
     */
    private void setupAdView() {
        RelativeLayout baseLayout = findViewById(R.id.layoutsLayout);

        if (NetworkUtils.isOnline(this)) {
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);
            baseLayout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("").build();

            adView.loadAd(adRequest);

        } else {
            // Without a banner the effect layout moves to the bottom of the screen
            baseLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.footer_margin_bottom);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            findViewById(R.id.footerLayout).setLayoutParams(layoutParams);
        }
    }

    /**
     * Ignored while recording, so back cannot leave during a take; otherwise the take's file is
     * deleted before moving to the choice screen.
     */
    private void returnToChoice() {
        if (!recording) {
            deleteRecording();
            Navigator.navigate(this, R.anim.slide_in_left, R.anim.slide_out_right, true,
                    new Intent(this, ChoiceActivity.class));
        }
    }

    /**
     * The player is released first, so playback of the old take stops before that file is deleted
     * and rewritten. recording is set before the session starts, so a failing session's call to
     * stopRecording finds it true and resets the screen.
     */
    private void startRecording() {
        if (!recording) {
            releasePlayer();
            playButton.setBackgroundResource(R.drawable.play_button);

            recording = true;
            elapsedMillis = 0;
            timerView.setText("00:00");
            recordButton.setBackgroundResource(R.drawable.recording_button);
            controlsLayout.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);

            // The timer starts before the session, and stopRecording removes its pending tick if
            // the session fails.
            startTimer();
            startRecordingSession();
        }
    }

    /**
     * Does nothing unless a take is running, so onPause and the timer can call it without
     * checking.
     */
    private void stopRecording() {
        if (recording) {
            handler.removeCallbacksAndMessages(null);

            // The flag must clear before releaseRecorder, because the recording loop exits on it
            // and releaseRecorder waits for that loop to end.
            recording = false;
            timerView.setText(R.string.take_recorded);
            recordButton.setBackgroundResource(R.drawable.record_button);

            // elapsedMillis is still 0 when a take is stopped within its first second, so play and
            // next stay hidden for such a take.
            if (elapsedMillis > 0) {
                controlsLayout.setVisibility(View.VISIBLE);
            }

            backButton.setVisibility(View.VISIBLE);

            releaseRecorder(true);
        }
    }

    // Ticks once a second and stops the recording after one minute
    private void startTimer() {
        // Each tick reschedules itself a second later. Trace: at 5000 a tick makes 6000 and shows
        // 00:06; at 59000 it makes 60000 and shows 01:00; the tick after that finds 60000, not
        // below it, and stops the take.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (elapsedMillis < 60000) {
                    elapsedMillis += 1000;
                    long mins = elapsedMillis / 1000 / 60;
                    long secs = elapsedMillis / 1000 % 60;

                    String minString = String.valueOf(mins);
                    String secString = String.valueOf(secs);

                    if (minString.length() == 1) {
                        minString = "0" + minString;
                    }

                    if (secString.length() == 1) {
                        secString = "0" + secString;
                    }

                    timerView.setText(minString + ":" + secString);
                    startTimer();
                } else {
                    stopRecording();
                }
            }
        }, 1000);
    }

    private void startRecordingSession() {
        // With no usable buffer size the take ends straight away.
        if (bufferSize <= 0) {
            stopRecording();
        } else {
            // Deletes the previous take's file, if any, before the new one is made.
            deleteRecording();

            // Mono 16-bit PCM at 44100 Hz from the microphone, matching the WavWriter header made
            // for the same rate, one channel and 16 bits.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // The path is the same on every take, so each take replaces the last.
            audioPath = createOutputPath();
            wavWriter = new WavWriter(new File(audioPath), 44100, 1, 16);

            try {
                wavWriter.open();
            } catch (IOException e) {
                // Without a file to write to nothing is recorded: the same toast and reset as a
                // recorder that cannot start.
                e.printStackTrace();
                showToastMessage(R.string.recorder_error);
                stopRecording();
                return;
            }

            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();

                // Reading runs on its own thread because read blocks until samples arrive.
                recordThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readAudioLoop();
                    }
                });
                recordThread.start();
            } else {
                showToastMessage(R.string.recorder_error);
                stopRecording();
            }
        }
    }

    private void readAudioLoop() {
        // Each pass reads up to 8192 samples, 16384 bytes, about 0.19 s of audio at 44100 Hz.
        short[] samples = new short[8192];
        int readCount;

        if (wavWriter != null) {
            // The flag is checked once per pass, so after it clears only the read under way
            // finishes and is written before the loop ends.
            while (recording) {
                readCount = audioRecord.read(samples, 0, 8192);

                // A negative count is an error code, such as AudioRecord.ERROR_INVALID_OPERATION.
                if (readCount > 0) {
                    try {
                        wavWriter.write(samples, 0, readCount);
                    } catch (IOException e) {
                        // A failed write drops that block, and the loop keeps reading.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void deleteRecording() {
        if (!TextUtil.isEmpty(audioPath)) {
            try {
                new File(audioPath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the voice_effects folder in the root of external storage when it is missing, and
     * returns the fixed record.wav path inside it.
     */
    private String createOutputPath() {
        String rootPath = Environment.getExternalStorageDirectory().getPath();

        File outputFolder = new File(rootPath, "voice_effects");
        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }

        return outputFolder.getAbsolutePath() + "/record.wav";
    }

    /**
     * Does nothing when no recorder is open. It waits for the record thread to write the read under
     * way, then the recorder is stopped and released before the writer is closed.
     */
    public void releaseRecorder(boolean notify) {
        if (audioRecord != null) {
            try {
                if (recordThread != null) {
                    // Blocks the caller until readAudioLoop returns, which needs recording to be
                    // false already; the callers clear it first.
                    recordThread.join();
                    recordThread = null;
                }

                // stop throws on a recorder that never initialised; release still frees it.
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.stop();
                }
                audioRecord.release();
                // Clearing the field makes a second call do nothing.
                audioRecord = null;

                try {
                    wavWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:

                // The click sound and the preference count run even when returnToChoice then does
                // nothing during a take.
                soundManager.play(this, R.raw.action_click);
                preferences.recordClick();

                returnToChoice();
                break;

            case R.id.btnRecord:

                if (!recording) {
                    startRecording();
                } else {
                    stopRecording();
                }
                break;

            case R.id.btnPlay:

                if (!playing) {
                    startPlayback();
                } else {
                    pausePlayback();
                }
                break;

            case R.id.btnNext:

                soundManager.play(this, R.raw.action_click);

                // Next works only once a take has set audioPath; the effect screen gets the file
                // path and the effect id.
                if (!TextUtil.isEmpty(audioPath)) {

                    Intent screenIntent = new Intent(this, EffectActivity.class);
                    screenIntent.putExtra("KEY_PATH_AUDIO", audioPath);
                    screenIntent.putExtra("effectId", effectId);

                    Navigator.navigate(this, R.anim.slide_in_right, R.anim.slide_out_left, true, screenIntent);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        Intent intent = getIntent();
        // effectId is 0 when the choice screen sends none.
        effectId = intent.getIntExtra("effectIdFromChoice", 0);
        quote = intent.getExtras().getString("mQuote");

        quoteView = findViewById(R.id.quoteView);
        // Posted so it runs after layout, when the quote view has a measured width.
        quoteView.post(new Runnable() {
            @Override
            public void run() {
                quoteWidth = quoteView.getMeasuredWidth();

                // Breaks the quote into lines that fit the measured width
                if (quote != null) {
                    String quoteParts[] = quote.split(" ");
                    String line = "";
                    String text = "";
                    for (String word : quoteParts) {

                        // A word joins the current line while the joined line's drawn width stays
                        // below quoteWidth - 4 pixels. For example, with a width of 200 the limit
                        // is 196.
                        if (quoteView.getPaint().measureText(line + " " + word) < quoteWidth - 4) {
                            line = line + " " + word;
                        } else {
                            text += line + "\n";
                            line = word;
                        }
                    }

                    // Each joined line starts with a space, since line begins empty, and
                    // replaceFirst drops the first one in text. Trace: with the words aa bb cc,
                    // where ' aa bb' fits but ' aa bb cc' does not, text is ' aa bb\n', line is
                    // 'cc', and the result is 'aa bb\ncc'. When no line breaks, text is empty and
                    // the single line keeps its leading space.
                    wrappedQuote = text.replaceFirst(" ", "") + line;

                }

                quoteView.setText(wrappedQuote);
            }
        });
        quoteView.setTypeface(fontDisplay);

        timerView = findViewById(R.id.txtTimer);
        timerView.setTypeface(fontText);

        headerView = findViewById(R.id.txtHeader);
        headerView.setTypeface(fontAccent);

        // Reads the raw text resource and parses the entry for effectId, which supplies the
        // effect's name and icon name.
        String modesData = RawTextReader.readTextResource(this, "mo679c.data");
        effectInfo = EffectParser.parseEffect(modesData, effectId);

        effectNameView = findViewById(R.id.txtEffectName);
        effectImage = findViewById(R.id.imgEffectIcon);

        effectNameView.setText(effectInfo.getName());
        // The icon is looked up by name among drawables at runtime; getIdentifier gives 0 when no
        // drawable has that name.
        int resId = getResources().getIdentifier(effectInfo.getIconName(), "drawable", getPackageName());
        effectImage.setImageResource(resId);

        shimmerLayout = findViewById(R.id.shimmer_view_container);
        shimmerLayout.setDuration(1500);
        shimmerLayout.startShimmer();

        recordButton = findViewById(R.id.btnRecord);
        backButton = findViewById(R.id.btnBack);
        playButton = findViewById(R.id.btnPlay);
        controlsLayout = findViewById(R.id.footerLayout);

        // getMinBufferSize reports bytes or a negative error code. On either error the fallback of
        // 88200 bytes is one second of audio: 44100 samples × 2 bytes × 1 channel.
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            bufferSize = 88200;
        }

        setupAdView();
    }

    @Override
    protected void onDestroy() {
        // A take has already been stopped in onPause, which comes before onDestroy, so
        // releaseRecorder's join below does not wait on a running loop.
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }

        if (shimmerLayout != null) {
            shimmerLayout.stopShimmer();
        }

        releaseRecorder(false);
        releasePlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        // Back is always consumed here, so it returns to the choice screen instead of opening
        // BaseActivity's exit popup, and it is ignored during a take.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToChoice();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen ends the take and keeps what was recorded, while playback is paused
        // at its position.
        stopRecording();
        pausePlayback();
    }
}
