/*
 * Records a take through the real screens while the shadow microphone plays a known signal. pick
 * mounts storage, opens the voice list and picks the Monster item, returning its record screen.
 * record installs a source that hands out SIGNAL, records for three timer ticks, waits for the
 * signal to be used up and stops. save works the effect screen's name prompt. The tests call
 * Host.holdBackgroundTasks first, since these helpers open screens through Host.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.EffectManager;

/** Records a take through the app, while the microphone hears a known signal. */
final class Takes {
    /** What the microphone hears: a tone of about 1 kHz with a ripple, then silence that yields no samples. */
    static final short[] SIGNAL = new short[20000];

    static {
        for (int i = 0; i < SIGNAL.length; i++) {
            // With i / 7 radians per sample the period is 2π·7 ≈ 44 samples, about 1 kHz at 44100
            // Hz; i % 13 adds a ripple of 0 to 12.
            SIGNAL[i] = (short) (Math.sin(i / 7.0) * 12000 + (i % 13));
        }
    }

    private Takes() {
    }

    static File file() {
        // The fixed path where the record screen writes its take.
        return new File(Environment.getExternalStorageDirectory(), "voice_effects/record.wav");
    }

    /** Picks the Monster voice on the list, which opens its record screen. */
    static RecordActivity pick() {
        // Storage must be mounted before the screens check for it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChoiceActivity choice = Host.open(ChoiceActivity.class, null);
        // Item index 4 is the voice whose record screen shows "Monster", as the assertion below
        // checks.
        choice.onItemClick(EffectManager.getInstance().getItems().get(4));
        RecordActivity record = Host.follow(choice, RecordActivity.class);
        assertEquals("Monster", ((TextView) record.findViewById(R.id.txtEffectName)).getText().toString());
        return record;
    }

    /** Picks the Monster voice, then records the signal for three seconds. */
    static RecordActivity record() throws InterruptedException {
        final AtomicInteger fed = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Hands out SIGNAL in order, at most size samples per read; once all 20000 are
                // used, every read returns 0.
                int count = Math.min(size, SIGNAL.length - fed.get());
                System.arraycopy(SIGNAL, fed.get(), buffer, offset, count);
                fed.addAndGet(count);
                return count;
            }
        });

        RecordActivity record = pick();
        record.findViewById(R.id.btnRecord).performClick();
        // 3050 ms moves the main clock just past the third timer tick, so the timer reads "00:03".
        Host.pass(3050);
        assertEquals("00:03", ((TextView) record.findViewById(R.id.txtTimer)).getText().toString());
        // The recorder reads on its own thread in real time, so this waits up to 100 × 50 ms = 5 s
        // for all of SIGNAL to be read before stopping.
        for (int wait = 0; fed.get() < SIGNAL.length && wait < 100; wait++) {
            Thread.sleep(50);
        }
        record.findViewById(R.id.btnRecord).performClick();
        return record;
    }

    /** Saves the voice on the effect screen under the typed name. */
    static void save(EffectActivity effect, String name) {
        effect.findViewById(R.id.btnSave).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(name);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the saving task that the positive button queued.
        Host.settle();
    }
}
