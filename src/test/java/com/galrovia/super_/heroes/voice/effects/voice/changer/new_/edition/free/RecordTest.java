package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /** What the microphone hears: a known signal, then silence that yields no samples. */
    private final short[] signal = new short[20000];
    private volatile int fed;

    @Before
    public void setUp() {
        Host.holdBackgroundTasks();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < signal.length; i++) {
            signal[i] = (short) (Math.sin(i / 7.0) * 12000 + (i % 13));
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                int count = Math.min(size, signal.length - fed);
                System.arraycopy(signal, fed, buffer, offset, count);
                fed += count;
                return count;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Picks the Monster voice on the list, then records the signal for three seconds. */
    private RecordActivity recordATake() throws InterruptedException {
        ChoiceActivity choice = Host.open(ChoiceActivity.class, null);
        choice.onItemClick(unnamed.EffectManager.getInstance().getItems().get(4));
        RecordActivity record = Host.follow(choice, RecordActivity.class);
        assertEquals("Monster", ((TextView) record.findViewById(R.id.txtEffectName)).getText().toString());

        record.findViewById(R.id.btnRecord).performClick();
        Host.pass(3050);
        assertEquals("00:03", ((TextView) record.findViewById(R.id.txtTimer)).getText().toString());
        for (int wait = 0; fed < signal.length && wait < 100; wait++) {
            Thread.sleep(50);
        }
        record.findViewById(R.id.btnRecord).performClick();
        return record;
    }

    private static File take() {
        return new File(Environment.getExternalStorageDirectory(), "voice_effects/record.wav");
    }

    @Test
    public void aTakeIsAWavFileOfTheSamplesHeard() throws Exception {
        recordATake();
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(take().toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
        assertEquals(wav.capacity() - 8, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, "US-ASCII"));
        assertEquals(1, wav.getShort(20));
        assertEquals(1, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        assertEquals(signal.length * 2, wav.getInt(40));
        short[] samples = new short[signal.length];
        wav.position(44);
        wav.asShortBuffer().get(samples);
        assertArrayEquals(signal, samples);
    }

    @Test
    public void nextCarriesTheTakeAndVoiceToTheEffectScreen() throws Exception {
        RecordActivity record = recordATake();
        record.findViewById(R.id.btnNext).performClick();
        Intent effect = shadowOf(record).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        assertEquals(take().getAbsolutePath(), effect.getStringExtra("KEY_PATH_AUDIO"));
        assertEquals(5, effect.getIntExtra("effectId", 0));
    }

    @Test
    public void backDeletesTheTakeAndReturnsToTheList() throws Exception {
        RecordActivity record = recordATake();
        assertTrue(take().exists());
        record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(take().exists());
        Host.follow(record, ChoiceActivity.class);
    }
}
