/*
 * Drives the record screen with the shadow AudioRecord fed from a chosen source, then checks the
 * take written to Takes.file. Takes.pick opens the Monster voice's record screen, and Takes.record
 * also records Takes.SIGNAL and stops. setUp holds background tasks before any screen opens,
 * because Host needs its paused executor for settle.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    @Before
    public void setUp() {
        Host.holdBackgroundTasks();
    }

    @Test
    public void aTakeIsAWavFileOfTheSamplesHeard() throws Exception {
        Takes.record();
        // WAV header fields are little-endian, so the buffer is read in that byte order.
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Takes.file().toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
        // The RIFF size counts everything after the 8 bytes of the "RIFF" id and the size field.
        assertEquals(wav.capacity() - 8, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, "US-ASCII"));
        // Offsets 20, 22, 24 and 34 hold the format tag (1 for PCM), the channel count, the sample
        // rate and the bits per sample.
        assertEquals(1, wav.getShort(20));
        assertEquals(1, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        // The data size at offset 40 is 20000 samples times 2 bytes, which is 40000.
        assertEquals(Takes.SIGNAL.length * 2, wav.getInt(40));
        short[] samples = new short[Takes.SIGNAL.length];
        // Samples start right after the 44-byte header.
        wav.position(44);
        wav.asShortBuffer().get(samples);
        assertArrayEquals(Takes.SIGNAL, samples);
    }

    @Test
    public void stoppingKeepsTheSamplesOfTheReadUnderWay() throws Exception {
        final CountDownLatch reading = new CountDownLatch(1);
        final AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Read 1 returns a full buffer; read 2 releases the latch, sleeps 300 ms and then
                // returns a full buffer; every later read returns 0.
                if (reads.incrementAndGet() > 2) {
                    return 0;
                }
                if (reads.get() == 2) {
                    reading.countDown();
                    Uninterruptibles.sleepUninterruptibly(300, TimeUnit.MILLISECONDS);
                }
                return size;
            }
        });
        RecordActivity record = Takes.pick();
        record.findViewById(R.id.btnRecord).performClick();
        // Waits until read 2 is under way, so the stop click below lands while that read is still
        // sleeping.
        assertTrue(reading.await(5, TimeUnit.SECONDS));
        record.findViewById(R.id.btnRecord).performClick();
        // The expected length assumes each read asks for 8192 samples: 44 + 2 × 8192 × 2 = 32812
        // bytes, so both reads' samples are kept.
        assertEquals(44 + 2 * 8192 * 2, Takes.file().length());
    }

    @Test
    public void aTakeThatCannotBeWrittenIsNotRecorded() {
        RecordActivity record = Takes.pick();
        // A directory at the take's path means the file cannot be opened for writing, so the
        // record click fails.
        assertTrue(Takes.file().mkdirs());
        record.findViewById(R.id.btnRecord).performClick();
        assertEquals(record.getString(R.string.recorder_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, record.findViewById(R.id.btnBack).getVisibility());
        assertEquals(View.INVISIBLE, record.findViewById(R.id.footerLayout).getVisibility());
    }

    @Test
    public void nextCarriesTheTakeAndVoiceToTheEffectScreen() throws Exception {
        RecordActivity record = Takes.record();
        record.findViewById(R.id.btnNext).performClick();
        Intent effect = shadowOf(record).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        assertEquals(Takes.file().getAbsolutePath(), effect.getStringExtra("KEY_PATH_AUDIO"));
        // 5 is the effect id carried by the Monster item picked in Takes.pick.
        assertEquals(5, effect.getIntExtra("effectId", 0));
    }

    @Test
    public void backDeletesTheTakeAndReturnsToTheList() throws Exception {
        RecordActivity record = Takes.record();
        assertTrue(Takes.file().exists());
        // Sends the back key straight to onKeyDown, with no dispatch through the window.
        record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(Takes.file().exists());
        // follow throws unless ChoiceActivity was the last screen started.
        Host.follow(record, ChoiceActivity.class);
    }
}
