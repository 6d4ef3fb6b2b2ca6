package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    @Before
    public void setUp() {
        Host.holdBackgroundTasks();
    }

    @Test
    public void aTakeIsAWavFileOfTheSamplesHeard() throws Exception {
        Takes.record();
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Takes.file().toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
        assertEquals(wav.capacity() - 8, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, "US-ASCII"));
        assertEquals(1, wav.getShort(20));
        assertEquals(1, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        assertEquals(Takes.SIGNAL.length * 2, wav.getInt(40));
        short[] samples = new short[Takes.SIGNAL.length];
        wav.position(44);
        wav.asShortBuffer().get(samples);
        assertArrayEquals(Takes.SIGNAL, samples);
    }

    @Test
    public void nextCarriesTheTakeAndVoiceToTheEffectScreen() throws Exception {
        RecordActivity record = Takes.record();
        record.findViewById(R.id.btnNext).performClick();
        Intent effect = shadowOf(record).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        assertEquals(Takes.file().getAbsolutePath(), effect.getStringExtra("KEY_PATH_AUDIO"));
        assertEquals(5, effect.getIntExtra("effectId", 0));
    }

    @Test
    public void backDeletesTheTakeAndReturnsToTheList() throws Exception {
        RecordActivity record = Takes.record();
        assertTrue(Takes.file().exists());
        record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(Takes.file().exists());
        Host.follow(record, ChoiceActivity.class);
    }
}
