/*
 * Turns one recorded audio file, whose path arrives in the launching intent, into two WAV files
 * beside it: one processed with the voice effect picked by id and one rendered with a neutral
 * effect. Two MediaPlayers play these files one at a time, and starting either one stops the
 * other. Each player drives its own seek bar through a once-a-second UI runnable and shares one
 * visualizer view. Exports run as BackgroundTask steps: onStart shows progress, onRun applies the
 * effect's settings to a fresh EffectPlayer and saves, and onFinish hides progress and fires an
 * ActionCallback, which chains the next step. The back, close and home actions delete the source
 * and both rendered files and free BASS before leaving.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free.view.visualizer.VisualizerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.un4seen.bass.BASS;

import java.io.File;
import java.io.IOException;

import unnamed.ActionCallback;
import unnamed.BackgroundTask;
import unnamed.DeviceUtils;
import unnamed.EffectManager;
import unnamed.EffectParser;
import unnamed.EffectPlayer;
import unnamed.ListDialog;
import unnamed.Logger;
import unnamed.Navigator;
import unnamed.NetworkUtils;
import unnamed.PlaybackListener;
import unnamed.RawTextReader;
import unnamed.TaskCallback;
import unnamed.TextUtil;
import unnamed.TunnelPlayerWorkaround;
import unnamed.VoiceEffect;
import unnamed.WaveformVisualizer;

/**
 * Screen with voice effect
 */
public class EffectActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = EffectActivity.class.getSimpleName();
    /**
     * Static, so the count carries over between instances of this screen in the same process;
     * countAndShowAd sets it back to 0 each time it reaches 5.
     */
    private static int             adCounter                 = 0;
    /**
     * Null when no player exists or after stopNormal released it; non-null with normalPlaying
     * false means paused. effectPlayer follows the same rule.
     */
    private        MediaPlayer     normalPlayer;
    private        MediaPlayer     effectPlayer;
    /**
     * Assigned only when tunnel decoding is enabled; released in onDestroy.
     */
    private        MediaPlayer     audioPlayer;
    private        String          audioPath;
    /**
     * Read from the "effectId" intent extra and defaults to 0 when the extra is absent; used to
     * pick the matching entry when the effect data is parsed.
     */
    private        int             effectId;
    /**
     * Set from EffectManager in initEffect, then parsed again in onCreate, where its name, icon
     * and colour are read.
     */
    private        VoiceEffect     currentEffect;
    private        VoiceEffect     normalEffect;
    private        SeekBar         normalSeekBar;
    private        SeekBar         effectSeekBar;
    /**
     * The effect's RGB colour, used by the visualizer during effect playback; all three stay 0
     * when the effect supplies no colour array.
     */
    private        int             red;
    private        int             green;
    private        int             blue;
    /**
     * EffectPlayer on the source file, replaced by prepareRecorder; the record methods export only
     * while this is non-null, though each export builds its own EffectPlayer.
     */
    private        EffectPlayer    recorder;
    private        VisualizerView  visualizer;
    /**
     * Set to a timestamped default in recordVoice and possibly replaced by the user's name;
     * shareFile, setAsRingtone and setAsNotification all look the file up by this name.
     */
    private        String          voiceFileName;
    private        String          normalFileName;
    private        String          effectFileName;
    /**
     * normalPlaying and effectPlaying mirror the play/pause buttons; onClick reads them to choose
     * between play and pause.
     */
    private        boolean         normalPlaying;
    private        boolean         effectPlaying;
    /**
     * Length in milliseconds of the most recently created player. Both players share it, so it is
     * overwritten each time either player is built.
     */
    private        long            duration;
    private        Button          normalPlayButton;
    private        Button          effectPlayButton;
    /**
     * After layout, widthTargetView is given the measured width of widthSourceView.
     */
    private        TextView        widthSourceView;
    private        TextView        widthTargetView;
    private        String          normalFilePath;
    private        String          effectFilePath;
    private        RelativeLayout  bottomLayout;
    private        AdView          adView;
    private        TextView        titleView;
    private        TextView        descriptionView;
    private        ImageView       effectIcon;
    /**
     * Guards initBass, so BASS_Init runs once unless an earlier attempt failed.
     */
    private        boolean         bassInitialized;

    /**
     * Prepare the effect player for the source audio
     */
    private void prepareRecorder() {
        // Does nothing when there is no source path. Any existing recorder is released before it
        // is replaced, so only one native stream is held.
        if (!TextUtil.isEmpty(audioPath)) {
            if (recorder != null) {
                recorder.release();
            }
            recorder = new EffectPlayer(audioPath);
            recorder.prepare();
            recorder.setPlaybackListener(new PlaybackListener() {
                @Override
                public void onCompletion() {
                    // When the recorder finishes, the shared effect state in EffectManager is
                    // cleared.
                    EffectManager.getInstance().reset();
                }
            });
        }
    }

    /**
     * Create an empty audio player
     */
    private void initAudioPlayer() {
        // check for tunnel streams
        if (TunnelPlayerWorkaround.isTunnelDecodeEnabled(this)) {
            // A silent player is created only when tunnel decoding is enabled. Otherwise
            // audioPlayer is left unchanged. The previous silent player is released first.
            if (audioPlayer != null) {
                audioPlayer.release();
            }
            audioPlayer = TunnelPlayerWorkaround.createSilentMediaPlayer(this);
        }
    }

    /**
     * Play normal voice
     */
    private void playNormal() {
        // check the file path
        if (!TextUtil.isEmpty(normalFilePath) && !normalPlaying) {
            // start working with a media player
            if (normalPlayer == null) {
                // The first press after a stop builds a new player here; when a paused player
                // already exists, the else branch only resumes it.
                try {
                    if (visualizer != null) {
                        visualizer.release();
                    }

                    // create new player
                    normalPlayer = new MediaPlayer();
                    // prepare() is synchronous. An IOException goes to the catch, where stopNormal
                    // releases the partly built player and resets the button.
                    normalPlayer.setDataSource(normalFilePath);
                    normalPlayer.prepare();
                    // Milliseconds, which the seek bar turns into whole seconds: the cast runs
                    // before the division, so 7,850 ms becomes int 7850 and then 7.
                    duration = normalPlayer.getDuration();

                    // stop effect audio if started
                    if (effectPlayer != null) {
                        // Stopping the other player first means only one file sounds at a time,
                        // and the effect button goes back to its play icon.
                        stopEffect();
                        if (visualizer != null) {
                            // Released a second time because stopEffect only clears the renderers
                            // and leaves the link to the old player in place.
                            visualizer.release();
                        }
                    }

                    // start media player
                    normalPlayer.start();
                    // Captures this exact instance so the tick runnable can tell when normalPlayer
                    // has been nulled or replaced and stop re-posting.
                    final MediaPlayer player = normalPlayer;
                    // A Handler built with no arguments uses the current thread's looper. This
                    // code runs from a click, so the delayed ticks run on the main thread.
                    Handler handler = new Handler();

                    // runOnUiThread runs the runnable at once when already on the UI thread, so
                    // the first tick sets the bar before the one-second delays begin.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (normalPlayer != null && normalPlayer.isPlaying()) {
                                    // The maximum is set again on every tick because duration is
                                    // shared and may have changed since the bar was last used.
                                    normalSeekBar.setMax((int) duration / 1000);
                                    // Position in milliseconds, cut to whole seconds: 3,400 ms
                                    // gives progress 3.
                                    int currentPos = normalPlayer.getCurrentPosition() / 1000;
                                    normalSeekBar.setProgress(currentPos);
                                }
                                // The runnable re-posts itself every second even while the player
                                // is paused, so the seek bar picks up again after a resume without
                                // a new loop. Once its player is stopped the loop ends, and the
                                // next play starts a new one. An exception thrown before this line
                                // ends the loop, because the empty catch skips the re-post.
                                if (normalPlayer == player) {
                                    handler.postDelayed(this, 1000);
                                }
                            } catch (Exception e) {
                            }

                        }
                    });

                    // The button now shows pause, so the next click on it goes to pauseNormal.
                    normalPlayButton.setBackgroundResource(R.drawable.pause_button);

                    // Create new audio player
                    initAudioPlayer();

                    // Looked up again because the earlier release() calls may have left the view
                    // unlinked.
                    visualizer = findViewById(R.id.visualizerView);

                    // Link visualizer to the player
                    visualizer.link(normalPlayer);

                    // The normal voice is always drawn in white; the effect uses the effect's
                    // colour.
                    setVisualizerColor(255, 255, 255);

                    // Set only after start, so a prepare failure leaves the flag false and the
                    // next click tries again.
                    normalPlaying = true;

                    // setup seekbar
                    setupNormalSeekBar();

                    // set listener for complete & on error events
                    normalPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mp) {
                            // Releases the player so the next press builds a new one from the
                            // start, then counts the finished playback toward the interstitial ad.
                            stopNormal();
                            countAndShowAd();
                        }
                    });
                    normalPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(final MediaPlayer mp, int what, final int extra) {
                            stopNormal();
                            // Under MediaPlayer's contract, returning false marks the error as
                            // unhandled, which normally leads on to the completion listener.
                            return false;
                        }
                    });
                } catch (IOException e) {
                    Logger.log(TAG, "prepare() failed");
                    stopNormal();
                }
            } else {
                // Resume path. The tick loop started when the player was created has kept
                // re-posting while paused, so the seek bar starts moving again without a new loop.
                if (!normalPlayer.isPlaying()) {
                    normalPlayer.start();
                    normalPlaying = true;
                    normalPlayButton.setBackgroundResource(R.drawable.pause_button);
                }

            }
        }
    }

    /**
     * Pause normal audio
     */
    private void pauseNormal() {
        // Every condition must hold. A click while stopped or already paused changes nothing.
        if (normalPlaying && normalPlayer != null && normalPlayer.isPlaying()) {
            normalPlayer.pause();
            // Holds the bar at the pause point, for example 12,700 ms gives 12.
            normalSeekBar.setProgress(normalPlayer.getCurrentPosition() / 1000);
            normalPlaying = false;
            normalPlayButton.setBackgroundResource(R.drawable.play_button);
        }
    }

    /**
     * Stop normal audio
     */
    private void stopNormal() {
        // Nulling the field makes the next play build a fresh player, and ends the tick loop whose
        // identity check no longer matches.
        if (normalPlayer != null) {
            normalPlayer.release();
            normalPlayer = null;
        }
        if (normalSeekBar != null) {
            normalSeekBar.setProgress(0);
        }

        if (visualizer != null) {
            // Removes the waveform renderers, so nothing is drawn until setVisualizerColor adds
            // one at the next play.
            visualizer.clearRenderers();
        }

        // Needs the buttons assigned in onCreate; every caller in this class runs after they are
        // set.
        normalPlayButton.setBackgroundResource(R.drawable.play_button);
        normalPlaying = false;
    }

    /**
     * Play effect audio
     */
    private void playEffect() {
        // check the file path
        if (!TextUtil.isEmpty(effectFilePath) && !effectPlaying) {
            // start working with a media player
            if (effectPlayer == null) {
                // Mirrors playNormal with the roles swapped: it stops the normal player, ticks
                // effectSeekBar and draws in the effect's colour.
                try {
                    if (visualizer != null) {
                        visualizer.release();
                    }

                    // create new player
                    effectPlayer = new MediaPlayer();
                    effectPlayer.setDataSource(effectFilePath);
                    effectPlayer.prepare();
                    // Overwrites the shared duration, so the effect bar's maximum comes from the
                    // effect file, for example 9,100 ms gives 9.
                    duration = effectPlayer.getDuration();

                    // stop normal audio if started
                    if (normalPlayer != null) {
                        stopNormal();
                        if (visualizer != null) {
                            visualizer.release();
                        }
                    }

                    // start media player
                    effectPlayer.start();
                    final MediaPlayer player = effectPlayer;
                    Handler handler = new Handler();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (effectPlayer != null && effectPlayer.isPlaying()) {
                                    effectSeekBar.setMax((int) duration / 1000);
                                    int currentPos = effectPlayer.getCurrentPosition() / 1000;
                                    effectSeekBar.setProgress(currentPos);
                                }
                                // The tick loop ends the same way as the normal one: once
                                // effectPlayer is released or replaced, the identity check fails
                                // and nothing is re-posted.
                                if (effectPlayer == player) {
                                    handler.postDelayed(this, 1000);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });

                    effectPlayButton.setBackgroundResource(R.drawable.pause_button);

                    // Create new audio player
                    initAudioPlayer();

                    visualizer = findViewById(R.id.visualizerView);

                    // Link visualizer to the player
                    visualizer.link(effectPlayer);

                    // Uses the colour taken from the effect in onCreate; with no colour array this
                    // stays 0,0,0.
                    setVisualizerColor(red, green, blue);

                    effectPlaying = true;

                    setupEffectSeekBar();

                    effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mp) {
                            stopEffect();
                            countAndShowAd();
                        }
                    });
                    effectPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(final MediaPlayer mp, int what, final int extra) {
                            // Releases the failed player so the next press can try again from
                            // scratch.
                            stopEffect();
                            return false;
                        }
                    });
                } catch (IOException e) {
                    Logger.log(TAG, "prepare() failed");
                    stopEffect();
                }
            } else {
                // A paused effect player is resumed in place, and its running tick loop picks up
                // the new position.
                if (!effectPlayer.isPlaying()) {
                    effectPlayer.start();
                    effectPlaying = true;
                    effectPlayButton.setBackgroundResource(R.drawable.pause_button);
                }
            }
        }
    }

    /**
     * Pause effect audio
     */
    private void pauseEffect() {
        if (effectPlaying && effectPlayer != null && effectPlayer.isPlaying()) {
            effectPlayer.pause();
            // The bar shows the paused second, for example 5,999 ms gives 5.
            effectSeekBar.setProgress(effectPlayer.getCurrentPosition() / 1000);
            effectPlaying = false;
            effectPlayButton.setBackgroundResource(R.drawable.play_button);
        }
    }

    /**
     * Stop effect audio
     */
    private void stopEffect() {
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
        if (effectSeekBar != null) {
            effectSeekBar.setProgress(0);
        }

        if (visualizer != null) {
            visualizer.clearRenderers();
        }

        effectPlayButton.setBackgroundResource(R.drawable.play_button);
        effectPlaying = false;
    }

    /**
     * Set visualizer color
     *
     * @param red   red color value
     * @param green green color value
     * @param blue  blue color value
     */
    private void setVisualizerColor(int red, int green, int blue) {
        // Create paint brush
        Paint paint = new Paint();
        // Alpha 250 out of 255 draws the waveform almost fully opaque.
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(250, red, green, blue));

        Paint loudPaint = new Paint();
        // The loud-part paint uses the same colour with a 1-pixel stroke, thinner than the 3-pixel
        // main line.
        loudPaint.setStrokeWidth(1);
        loudPaint.setAntiAlias(true);
        loudPaint.setColor(Color.argb(250, red, green, blue));

        WaveformVisualizer renderer = new WaveformVisualizer(paint, loudPaint, false);
        // Adds one renderer on each call; stopNormal and stopEffect remove them with
        // clearRenderers.
        visualizer.addRenderer(renderer);
    }

    /**
     * Exports voice effects
     *
     * @param effect voice effect item
     */
    private void exportVoiceFile(final VoiceEffect effect, final ActionCallback callback) {
        // The output goes in the source file's directory. voiceFileName is read here, when the
        // method is called, so it must already hold its final value.
        final File audioFile = new File(audioPath).getParentFile();
        final File outputFile = new File(audioFile, voiceFileName);
        // A separate local EffectPlayer hides the recorder field, so exporting does not disturb
        // the shared recorder's playback stream.
        final EffectPlayer recorder = new EffectPlayer(audioPath);
        new BackgroundTask(new TaskCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onRun() {
                // When prepareForExport fails, nothing is written, yet onFinish still calls the
                // callback; recordVoice's callback checks that the file exists before going on.
                if (recorder != null && recorder.prepareForExport()) {

                    // Set effect value
                    recorder.setPitch(effect.getPitch());
                    recorder.setRate(effect.getRate());
                    recorder.setTempo(effect.getTempo());
                    recorder.setReverse(effect.getReverse());
                    recorder.setEcho(effect.getEcho());
                    recorder.setReverb(effect.getReverb());
                    recorder.setFlanger(effect.getFlanger());
                    recorder.setChorus(effect.getChorus());
                    recorder.setDistortion(effect.getDistortion());
                    recorder.setBassBoost(effect.getBassBoost());
                    recorder.setTreble(effect.getTreble());
                    recorder.setPhaser(effect.getPhaser());
                    recorder.setAutoWah(effect.getAutoWah());
                    recorder.setCompressor(effect.getCompressor());
                    recorder.setGain(effect.getGain());
                    recorder.setVolume(effect.getVolume());
                    recorder.setPan(effect.getPan());
                    recorder.setRotate(effect.getRotate());
                    recorder.setBitCrusher(effect.getBitCrusher());
                    recorder.setLowPass(effect.getLowPass());
                    recorder.setHighPass(effect.getHighPass());

                    // Save to the output file
                    recorder.saveTo(outputFile.getAbsolutePath());

                    // Release the stream
                    recorder.release();
                }
            }

            @Override
            public void onFinish() {
                // Runs after onRun, so the callback sees a finished file or none at all.
                hideProgress();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }).execute();
    }

    /**
     * Loads effect data
     */
    private void loadEffectData(final ActionCallback callback) {
        new BackgroundTask(new TaskCallback() {

            // A field on the anonymous task that carries the parse result from onRun to onFinish.
            public VoiceEffect effect;

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onRun() {
                // get effect data
                effect = EffectParser.parseEffect(RawTextReader.readTextResource(EffectActivity.this, "mo679c.data"), effectId);
                if (effect != null) {
                    // Stored in EffectManager so that initEffect's retry finds it and goes ahead
                    // instead of loading again.
                    EffectManager.getInstance().setCurrentEffect(effect);
                }
            }

            @Override
            public void onFinish() {
                hideProgress();

                // When no effect is found, the callback is skipped, so initEffect does not retry
                // forever; goToChoice deletes the files and leaves.
                if (effect == null) {
                    // effect wasn't found, back to choice activity
                    goToChoice();
                } else if (callback != null) {
                    callback.onComplete();
                }
            }
        }).execute();
    }

    /**
     * Show options: Share, Ringtone, Notification
     *
     * @param effect audio effect
     * @param path   Source file path
     */
    private void showResultOptions(final VoiceEffect effect, final String path) {
        // create dialog
        ListDialog.Builder builder = new ListDialog.Builder(this);

        // set dialog params
        builder.setBackgroundColor(getResources().getColor(R.color.bg_main));
        // The dialog lists the result_options array; its order decides which action each row runs.
        builder.setTitle(R.string.ms_share_via);
        builder.setTitleColor(getResources().getColor(R.color.txt_light));
        builder.setItems(R.array.result_options);
        builder.setItemsColor(getResources().getColor(R.color.txt_light));
        builder.setContentColor(getResources().getColor(R.color.txt_normal));
        builder.setNegativeColor(getResources().getColor(R.color.txt_title));
        builder.setNegativeText(R.string.ms_close);
        builder.setCancelable(true);

        // set typefaces
        builder.setTypefaces(fontButton, fontLight);

        // set event listener
        builder.setItemCallback(new ListDialog.ItemCallback() {
            @Override
            public void onItemSelected(ListDialog dialog, View itemView, int position, CharSequence text) {
                // Row 0 shares, row 1 sets the ringtone, row 2 sets the notification sound; any
                // other index does nothing.
                if (position == 0) {
                    // The path supplies only the directory; the file acted on is voiceFileName
                    // inside it.
                    shareFile(path);
                } else if (position == 1) {
                    setAsRingtone(path);

                } else if (position == 2) {
                    setAsNotification(path);
                }
            }
        });

        // create and show dialog
        builder.build().show();
    }

    /**
     * Save effect to wav file
     *
     * @param effect audio effect
     */
    private void exportEffectFile(final VoiceEffect effect, final ActionCallback callback) {
        // Same flow as exportVoiceFile, but writes effectFileName, which onCreate also uses to
        // build effectFilePath, so playEffect opens this output.
        final File audioFile = new File(audioPath).getParentFile();
        final File outputFile = new File(audioFile, effectFileName);
        final EffectPlayer recorder = new EffectPlayer(audioPath);
        new BackgroundTask(new TaskCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onRun() {
                // If preparing fails, no file is written, and playEffect later fails at prepare
                // and resets through stopEffect.
                if (recorder != null && recorder.prepareForExport()) {
                    // set effect value
                    recorder.setPitch(effect.getPitch());
                    recorder.setRate(effect.getRate());
                    recorder.setTempo(effect.getTempo());
                    recorder.setReverse(effect.getReverse());
                    recorder.setEcho(effect.getEcho());
                    recorder.setReverb(effect.getReverb());
                    recorder.setFlanger(effect.getFlanger());
                    recorder.setChorus(effect.getChorus());
                    recorder.setDistortion(effect.getDistortion());
                    recorder.setBassBoost(effect.getBassBoost());
                    recorder.setTreble(effect.getTreble());
                    recorder.setPhaser(effect.getPhaser());
                    recorder.setAutoWah(effect.getAutoWah());
                    recorder.setCompressor(effect.getCompressor());
                    recorder.setGain(effect.getGain());
                    recorder.setVolume(effect.getVolume());
                    recorder.setPan(effect.getPan());
                    recorder.setRotate(effect.getRotate());
                    recorder.setBitCrusher(effect.getBitCrusher());
                    recorder.setLowPass(effect.getLowPass());
                    recorder.setHighPass(effect.getHighPass());

                    // save to the output file
                    recorder.saveTo(outputFile.getAbsolutePath());

                    // release the stream
                    recorder.release();
                }
            }

            @Override
            public void onFinish() {
                hideProgress();
                // The only shown caller passes an empty callback, so nothing follows once this
                // export finishes.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }).execute();
    }

    /**
     * Show dialog with record file name
     */
    private void promptFileName(final ActionCallback callback) {
        // name input
        final EditText input = new EditText(this);
        // Single line, so the Enter key cannot put a newline into the file name.
        input.setSingleLine(true);

        // set dialog settings
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ms_enter_file_name));
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.ms_okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Hides the keyboard before the dialog closes so it does not stay up over the
                // screen.
                DeviceUtils.hideKeyboard(EffectActivity.this, input);

                // get input name
                String inputName = input.getText().toString();

                // try to export file
                if (!TextUtil.isEmpty(inputName)) {
                    // A name with invalid characters shows a toast and returns without calling the
                    // callback, so no export runs for this request.
                    if (TextUtil.hasInvalidChars(inputName)) {
                        showToastMessage(R.string.ms_invalid_file_name);
                        return;
                    } else {
                        // The extension is always added: "robot" becomes "robot.wav".
                        voiceFileName = inputName + ".wav";
                    }
                }

                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        // Cancel still runs the callback, so the export goes ahead under the default name.
        builder.setNegativeButton(getString(R.string.ms_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (callback != null) {
                    callback.onComplete();
                }

            }
        });

        builder.create().show();
    }

    /**
     * Save raw audio to wav file
     *
     * @param effect audio effect
     */
    private void exportNormalFile(final VoiceEffect effect, final ActionCallback callback) {
        // Writes normalFileName next to the source; onCreate builds normalFilePath from the same
        // name, so playNormal opens this output.
        final File audioFile = new File(audioPath).getParentFile();
        final File outputFile = new File(audioFile, normalFileName);
        final EffectPlayer recorder = new EffectPlayer(audioPath);
        new BackgroundTask(new TaskCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onRun() {
                // The effect passed in is normalEffect, so this render goes through the same
                // pipeline with neutral settings.
                if (recorder != null && recorder.prepareForExport()) {
                    // set effect value
                    recorder.setPitch(effect.getPitch());
                    recorder.setRate(effect.getRate());
                    recorder.setTempo(effect.getTempo());
                    recorder.setReverse(effect.getReverse());
                    recorder.setEcho(effect.getEcho());
                    recorder.setReverb(effect.getReverb());
                    recorder.setFlanger(effect.getFlanger());
                    recorder.setChorus(effect.getChorus());
                    recorder.setDistortion(effect.getDistortion());
                    recorder.setBassBoost(effect.getBassBoost());
                    recorder.setTreble(effect.getTreble());
                    recorder.setPhaser(effect.getPhaser());
                    recorder.setAutoWah(effect.getAutoWah());
                    recorder.setCompressor(effect.getCompressor());
                    recorder.setGain(effect.getGain());
                    recorder.setVolume(effect.getVolume());
                    recorder.setPan(effect.getPan());
                    recorder.setRotate(effect.getRotate());
                    recorder.setBitCrusher(effect.getBitCrusher());
                    recorder.setLowPass(effect.getLowPass());
                    recorder.setHighPass(effect.getHighPass());

                    // save to the output file
                    recorder.saveTo(outputFile.getAbsolutePath());

                    // release the stream
                    recorder.release();
                }
            }

            @Override
            public void onFinish() {
                hideProgress();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }).execute();
    }

    /**
     * Runs the callback after an empty background task
     */
    private void runWithCallback(final ActionCallback callback) {
        // Empty onStart and onRun. The callback runs from onFinish after the task's cycle, not
        // inline in the caller.
        new BackgroundTask(new TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRun() {

            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }).execute();
    }

    /**
     * Delete file if the path isn't empty.
     *
     * @param filePath - file path
     */
    private void removeFile(String filePath) {
        // File.delete returns false instead of throwing when the file is missing; that result is
        // ignored here.
        if (!TextUtil.isEmpty(filePath)) {
            try {
                new File(filePath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Share file using android sharing API
     *
     * @param path File path
     */
    private void shareFile(final String path) {
        // Only the directory comes from the path; the shared file is always voiceFileName inside
        // it.
        File audioFile = new File(path).getParentFile();
        File outputFile = new File(audioFile, voiceFileName);
        // When the export did not produce the file, nothing is shared.
        if (outputFile.exists() && outputFile.isFile()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            if (voiceFileName.endsWith(".mp3")) {
                shareIntent.setType("audio/mp3");
            } else {
                shareIntent.setType("audio/*");
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
            // The chooser lets the user pick the app that receives the stream.
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        }
    }

    /**
     * Set file as device ringtone
     *
     * @param path File path
     */
    private void setAsRingtone(final String path) {
        File audioFile = new File(path).getParentFile();
        File outputFile = new File(audioFile, voiceFileName);

        // The File constructor never returns null, so isFile is the real guard: without a finished
        // export, nothing is registered.
        if (outputFile != null && outputFile.isFile()) {
            ContentValues values = new ContentValues();
            // MediaStore finds the entry by its absolute path in the DATA column.
            values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
            // Only the trailing extension is dropped: "voice_42.wav" becomes "voice_42".
            values.put(MediaStore.MediaColumns.TITLE, voiceFileName.replaceAll("\\.wav$", ""));
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            // The flag marks the entry as a ringtone so it shows among the device's ringtones.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            // Looks for an existing row with this path, so a repeated save updates that row
            // instead of adding another.
            String id = findMediaId(outputFile.getAbsolutePath());
            Uri newUri;
            if (TextUtil.isEmpty(id)) {
                // The insert returns the URI of the new row, which becomes the default ringtone.
                newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(outputFile.getAbsolutePath()), values);
            } else {
                getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + " = ?", new String[]{id});
                newUri = Uri.parse(String.format("content://media/external/audio/media/%1$s", id));

            }
            // Sets the system default ringtone to the row found or inserted above.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            showToastMessage(R.string.ms_set_ringtone);
        }
    }

    /**
     * Set file as device notification
     *
     * @param path File path
     */
    private void setAsNotification(final String path) {
        File audioFile = new File(path).getParentFile();
        File outputFile = new File(audioFile, voiceFileName);

        // Same steps as setAsRingtone, but the row is flagged IS_NOTIFICATION and set as the
        // default notification sound.
        if (outputFile != null && outputFile.isFile()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, voiceFileName.replaceAll("\\.wav$", ""));
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            // Found by path, so saving the same file again reuses its row.
            String id = findMediaId(outputFile.getAbsolutePath());
            Uri newUri;
            if (TextUtil.isEmpty(id)) {
                newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(outputFile.getAbsolutePath()), values);
            } else {
                getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + " = ?", new String[]{id});
                newUri = Uri.parse(String.format("content://media/external/audio/media/%1$s", id));
            }
            // TYPE_NOTIFICATION sets the notification sound instead of the ringtone.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
            showToastMessage(R.string.ms_set_notification);
        }
    }

    /**
     * Finds media file in media storage.
     *
     * @param path - File path
     * @return - media id in storage
     */
    private String findMediaId(String path) {
        // A null path goes straight to returning null.
        if (path != null) {
            try {
                String[] projection = {
                        MediaStore.Audio.Media._ID
                };
                String selection = MediaStore.Audio.Media.DATA + " = ?";
                String[] selectionArgs = {
                        path
                };
                // Asks for only the _ID column of audio rows whose DATA column equals the path.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null);
                // Takes the first matching row. When nothing matches, the cursor is closed and
                // null is returned; on an exception, the stack trace is printed and null is
                // returned.
                if (cursor != null && cursor.moveToFirst()) {
                    // we found the id
                    String mediaId = cursor.getString(cursor.getColumnIndex(projection[0]));
                    cursor.close();
                    return mediaId;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }


    /**
     * With an effect already held by EffectManager, starts BASS and the recorder. Otherwise it
     * loads the effect in the background and calls itself again; loadEffectData calls back only
     * after storing a found effect, so the second pass takes the first branch.
     */
    private void initEffect() {
        currentEffect = EffectManager.getInstance().getCurrentEffect();
        if (currentEffect != null) {
            initBass();
            prepareRecorder();
        } else {
            loadEffectData(new ActionCallback() {
                @Override
                public void onComplete() {
                    initEffect();
                }
            });
        }
    }

    /**
     * Online, a banner is added to the ads container. Offline, the container is hidden and the
     * control panel is pinned to the bottom with the bottom padding as margin.
     */
    private void setupAds() {
        RelativeLayout adsLayout = findViewById(R.id.rlAds);

        if (NetworkUtils.isOnline(this)) {

            adView = new AdView(this);

            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);
            adsLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
            adView.loadAd(adRequest);
        } else {
            // GONE frees the space the banner would have taken.
            adsLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.activity_padding_bottom);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Needs bottomLayout, which onCreate assigns before calling setupAds.
            bottomLayout.setLayoutParams(params);
        }
    }

    private void releaseBass() {
        try {
            // The visualizer is released only when a recorder exists.
            if (recorder != null) {
                recorder.release();
                if (visualizer != null) {
                    visualizer.release();
                }
            }
            // Handle 0 unloads every loaded BASS plugin, done before BASS_Free frees the output
            // device.
            BASS.BASS_PluginFree(0);
            BASS.BASS_Free();
            // Clears the shared effect, so a later screen does not pick up this one through
            // EffectManager.
            EffectManager.getInstance().reset();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back to choice activity
     */
    private void goToChoice() {
        // Deletes the source recording and both rendered files before leaving, so nothing from
        // this session is left in that directory.
        removeFile(audioPath);
        removeFile(normalFilePath);
        removeFile(effectFilePath);
        releaseBass();
        Navigator.navigate(EffectActivity.this, R.anim.no_anim, R.anim.slide_out_down, true, new Intent(EffectActivity.this, ChoiceActivity.class));
    }


    /**
     * Stop the effect player if it is playing.
     */
    private void stopRecording() {
        // EffectManager is reset whether or not the recorder is playing.
        EffectManager.getInstance().reset();
        if (recorder != null && recorder.isPlaying()) {
            recorder.stop();
        }
    }

    /**
     * Renders the effect file in the background; called from onCreate, and runs only while a
     * recorder exists.
     */
    public void recordEffect(final VoiceEffect effect) {
        if (recorder != null) {
            stopRecording();
        }
        // Sets the same fixed name that onCreate uses for effectFilePath, so the render lands
        // where playEffect looks.
        effectFileName = String.format("record_%1$s.wav", "effect");
        runWithCallback(new ActionCallback() {
            @Override
            public void onComplete() {
                // Checked when the deferred callback runs, not when recordEffect was called.
                if (recorder != null) {
                    exportEffectFile(effect, new ActionCallback() {
                        @Override
                        public void onComplete() {
                        }
                    });
                }
            }
        });
    }

    public void recordVoice(final VoiceEffect effect, final String path) {
        if (recorder != null) {
            stopRecording();
        }

        // Plays the click sound before the name prompt opens.
        soundManager.play(this, R.raw.action_click);
        // The default name is the current time in whole seconds: 1,234,567,890 ms gives
        // "voice_1234567.wav".
        voiceFileName = String.format("voice_%1$s.wav", String.valueOf(System.currentTimeMillis() / 1000));
        // Order: prompt, then export, then the success toast and result options. An invalid name
        // stops the chain at the prompt.
        promptFileName(new ActionCallback() {
            @Override
            public void onComplete() {
                if (recorder != null) {
                    exportVoiceFile(effect, new ActionCallback() {
                        @Override
                        public void onComplete() {
                            // The source and both rendered files share one directory, so any of
                            // their paths finds the exported file.
                            File audioFile = new File(path).getParentFile();
                            File outputFile = new File(audioFile, voiceFileName);
                            // The toast and options appear only when the export actually wrote the
                            // file.
                            if (outputFile.exists() && outputFile.isFile()) {
                                String result = String.format(getString(R.string.ms_record_success), outputFile.getAbsolutePath());
                                showToast(result);
                                showResultOptions(effect, path);
                            }
                        }
                    });
                }
            }
        });
        // Runs at once, not after the export. onClick also calls it, so one share or save click
        // adds 2 to the counter.
        countAndShowAd();
    }

    public void recordNormal(final VoiceEffect effect) {
        if (recorder != null) {
            stopRecording();
        }

        // The fixed name matches normalFilePath from onCreate, so playNormal opens this render.
        normalFileName = String.format("record_%1$s.wav", "normal");
        runWithCallback(new ActionCallback() {
            @Override
            public void onComplete() {
                // Exports only when a recorder exists at the moment the deferred callback runs.
                if (recorder != null) {
                    exportNormalFile(effect, new ActionCallback() {
                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Share renders the source with the neutral effect; save renders it with the chosen
            // effect. Both stop playback first. The path argument supplies only the output
            // directory.
            case R.id.btnShare:
                stopNormal();
                stopEffect();
                recordVoice(normalEffect, normalFilePath);
                countAndShowAd();
                break;
            case R.id.btnSave:
                stopNormal();
                stopEffect();
                recordVoice(currentEffect, effectFilePath);
                countAndShowAd();
                break;
            // Toggles by the flag: play when not playing, pause otherwise.
            case R.id.normalPlay:
                if (!normalPlaying) {
                    playNormal();
                } else {
                    pauseNormal();
                }
                break;
            case R.id.effectPlay:
                if (!effectPlaying) {
                    playEffect();
                } else {
                    pauseEffect();
                }
                break;
            // Home deletes the files, frees BASS, stops both players and clears EffectManager,
            // then opens the gallery screen instead of the choice screen.
            case R.id.tvHome:
                soundManager.play(this, R.raw.action_click);
                removeFile(audioPath);
                removeFile(normalFilePath);
                removeFile(effectFilePath);
                releaseBass();
                stopNormal();
                stopEffect();
                EffectManager.getInstance().reset();
                Navigator.navigate(EffectActivity.this, R.anim.slide_in_top, R.anim.slide_out_bottom, true, new Intent(EffectActivity.this, GalleryActivity.class));
                break;
            // Close stops both players, then goToChoice deletes the files and frees BASS.
            case R.id.btnClose:
                soundManager.play(this, R.raw.action_click);
                stopNormal();
                stopEffect();
                goToChoice();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);


        // get source audio path
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are read only when an intent is present; a missing path is handled below
            // by leaving the screen.
            audioPath = intent.getStringExtra("KEY_PATH_AUDIO");
            effectId = intent.getIntExtra("effectId", 0);
        }


        // Assigned before setupAds, which may change its layout params when offline.
        bottomLayout = findViewById(R.id.rlControlPanel);
        normalPlayButton = findViewById(R.id.normalPlay);
        effectPlayButton = findViewById(R.id.effectPlay);

        // get seekbars
        normalSeekBar = findViewById(R.id.seekBarNormal);
        effectSeekBar = findViewById(R.id.seekBarEffect);

        widthSourceView = findViewById(R.id.tvNormal);
        widthTargetView = findViewById(R.id.tvEffect);
        // Posted so it runs after layout; before that the measured width would still be 0.
        widthSourceView.post(new Runnable() {
            @Override
            public void run() {
                int width = widthSourceView.getMeasuredWidth();
                ViewGroup.LayoutParams params = widthTargetView.getLayoutParams();
                params.width = width;
                widthTargetView.setLayoutParams(params);
            }
        });


        titleView = findViewById(R.id.tvTitle);
        titleView.setTypeface(fontTitle);
        // Runs before the file check, so the ad container is set up even when the screen leaves at
        // once.
        setupAds();
        // The source must exist as a regular file; an empty path or a missing file deletes
        // leftovers through goToChoice and returns early.
        if (!TextUtil.isEmpty(audioPath)) {
            File file = new File(audioPath);
            if (file.exists() && file.isFile()) {
                initEffect();
            } else {
                showToast("File not found exception");
                goToChoice();
                return;
            }
        } else {
            goToChoice();
            return;
        }
        // A second initEffect in a row when the file exists: initBass is skipped by its flag, and
        // prepareRecorder releases the recorder and builds a new one.
        initEffect();

        // Parsed synchronously here, so the name, icon and colour below can be read at once,
        // without waiting for the background load.
        currentEffect = EffectParser.parseEffect(RawTextReader.readTextResource(this, "mo679c.data"), effectId);

        // create normal & effect files
        normalFileName = String.format("record_%1$s.wav", "normal");
        effectFileName = String.format("record_%1$s.wav", "effect");
        File normalFile = new File(audioPath).getParentFile();
        File effectFile = new File(audioPath).getParentFile();


        // Both rendered files sit beside the source file, where the export methods write them.
        File normalWavFile = new File(normalFile, normalFileName);
        File effectWavFile = new File(effectFile, effectFileName);
        normalFilePath = normalWavFile.getAbsolutePath();
        effectFilePath = effectWavFile.getAbsolutePath();
        // The constructor arguments are passed as they are; this effect is used for the normal
        // render and for sharing.
        normalEffect = new VoiceEffect(1, "Normal", "normal", 0, 0);
        descriptionView = findViewById(R.id.tvDescription);
        effectIcon = findViewById(R.id.effect_icon);
        descriptionView.setText(currentEffect.getName());

        // The icon is found by its drawable name; getIdentifier returns 0 when no such drawable
        // exists.
        int id = getResources().getIdentifier(currentEffect.getIconName(), "drawable", getPackageName());
        effectIcon.setImageResource(id);
        int[] color = currentEffect.getColor();
        // A missing colour leaves red, green and blue at their default of 0.
        if (color != null) {
            red = color[0];
            green = color[1];
            blue = color[2];
        }
        // Both renders start at creation, so the play buttons can open the files once their
        // exports finish.
        recordEffect(currentEffect);
        recordNormal(normalEffect);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // destroy ad view
        if (adView != null) {
            // Destroying the banner stops its loading and refreshing once the screen is gone.
            adView.destroy();
        }

        // Releases both players, which also ends their tick loops through the identity check.
        stopNormal();
        stopEffect();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // capture back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always goes through goToChoice; returning true stops the default back handling
            // from also running.
            goToChoice();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses. The players are kept so playback resumes from the same point.
        pauseNormal();
        pauseEffect();
    }

    public void initBass() {
        if (!bassInitialized) {
            // Set before the attempt and cleared on failure, so a later call tries again.
            bassInitialized = true;
            //Initialize Bass. Use default device and 44100 frequency
            if (!BASS.BASS_Init(-1, 44100, 0)) {
                new Exception(TAG + " Can't initialize device").printStackTrace();
                bassInitialized = false;
            } else {

                // Get shared application library path
                String libPath = getApplicationInfo().nativeLibraryDir;

                // Load plugins
                try {
                    // The return values are ignored, so a plugin that fails to load does not stop
                    // the others or the screen.
                    BASS.BASS_PluginLoad(libPath + "/libbass_fx.so", 0);
                    BASS.BASS_PluginLoad(libPath + "/libbassenc.so", 0);
                    BASS.BASS_PluginLoad(libPath + "/libbassmix.so", 0);
                    BASS.BASS_PluginLoad(libPath + "/libbasswv.so", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Setup normal seek bar event listener
     */
    public void setupNormalSeekBar() {
        normalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouched) {
                // isTouched filters out the tick loop's own setProgress calls, so only user drags
                // seek; progress 4 becomes 4,000 ms.
                if (normalPlayer != null && isTouched) {
                    normalPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Setup effect seek bar event listener
     */
    public void setupEffectSeekBar() {
        effectSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouched) {
                // Same rule as the normal bar: only user touches seek, and seconds are turned into
                // milliseconds.
                if (effectPlayer != null && isTouched) {
                    effectPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Shows an interstitial ad on every fifth call
     */
    public void countAndShowAd() {
        // The fifth call shows the ad: the counter goes from 4 to 5, is set back to 0, and
        // showThirdInterstitialAd runs.
        adCounter++;
        if (adCounter >= 5) {
            adCounter = 0;
            showThirdInterstitialAd();
        }
    }
}
