/*
 * Robolectric tests for the effect screen reached after a take. They cover the two exports written
 * on opening, closing with cleanup, a missing take, saving under a name with the ringtone option,
 * playback with its seek bar, and rejecting a bad file name. setUp holds background tasks and
 * installs MediaStoreOnDevice so ringtone changes can be read back as file paths. It also takes
 * the take file's folder, where every export and save is looked for.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import unnamed.EffectManager;
import unnamed.ListDialog;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {
    private MediaStoreOnDevice mediaStore;
    private File folder;

    @Before
    public void setUp() {
        Host.holdBackgroundTasks();
        mediaStore = MediaStoreOnDevice.install();
        folder = Takes.file().getParentFile();
    }

    /**
     * Goes through the record screen's next button, so each test starts from a real take and the
     * files it produces.
     */
    private EffectActivity openAfterATake() throws InterruptedException {
        RecordActivity record = Takes.record();
        record.findViewById(R.id.btnNext).performClick();
        return Host.follow(record, EffectActivity.class);
    }

    private byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(folder, name).toPath());
    }

    @Test
    public void opensWithBothExportsAndCloseDeletesThemWithTheTake() throws Exception {
        EffectActivity effect = openAfterATake();
        // The normal export matches the take in length, while the effect export differs in
        // content. ISO-8859-1 maps each byte to one character, so comparing the strings compares
        // the bytes.
        assertEquals(read("record.wav").length, read("record_normal.wav").length);
        assertFalse(new String(read("record.wav"), "ISO-8859-1").equals(new String(read("record_effect.wav"), "ISO-8859-1")));

        assertNotNull(EffectManager.getInstance().getCurrentEffect());
        // Closing clears the current effect, deletes the take and both exports, and returns to the
        // list.
        effect.findViewById(R.id.btnClose).performClick();
        assertNull(EffectManager.getInstance().getCurrentEffect());
        assertFalse(Takes.file().exists());
        assertFalse(new File(folder, "record_normal.wav").exists());
        assertFalse(new File(folder, "record_effect.wav").exists());
        Host.follow(effect, ChoiceActivity.class);
    }

    @Test
    public void aMissingTakeSendsTheUserBackToTheList() {
        // KEY_PATH_AUDIO names a file that does not exist, and opening with it leads straight back
        // to the list.
        Intent intent = new Intent().putExtra("KEY_PATH_AUDIO", new File(folder, "gone.wav").getAbsolutePath());
        Host.follow(Host.open(EffectActivity.class, intent), ChoiceActivity.class);
    }

    @Test
    public void saveWritesTheVoiceUnderTheTypedNameAndCanSetItAsRingtone() throws Exception {
        EffectActivity effect = openAfterATake();
        Takes.save(effect, "take1");
        // The saved file is a byte-for-byte copy of the effect export.
        assertArrayEquals(read("record_effect.wav"), read("take1.wav"));

        ListDialog options = (ListDialog) ShadowDialog.getLatestDialog();
        ListView list = options.findViewById(android.R.id.list);
        // The dialog shown after saving offers three choices. The one at position 1 sets the saved
        // file as the default ringtone and shows the ms_set_ringtone toast.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(new File(folder, "take1.wav").getAbsolutePath(),
                mediaStore.pathOf(RingtoneManager.getActualDefaultRingtoneUri(effect, RingtoneManager.TYPE_RINGTONE)));
        assertEquals(effect.getString(R.string.ms_set_ringtone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void effectPlaysAndPausesTheVoiceWithItsSeekBarFollowing() throws Exception {
        List<ShadowMediaPlayer> players = Host.watchPlayers();
        // Registers a 3000 ms clip for the effect export's path before the screen opens, so the
        // player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, "record_effect.wav").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        EffectActivity effect = openAfterATake();

        effect.findViewById(R.id.effectPlay).performClick();
        // The newest player is the one the effect play button created.
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        // The seek bar's maximum is in seconds, so 3000 ms gives 3.
        assertEquals(3, ((SeekBar) effect.findViewById(R.id.seekBarEffect)).getMax());
        effect.findViewById(R.id.effectPlay).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, playing.getState());

        // A third click resumes. After the full 3000 ms the player reaches END, and 2000 ms more
        // leaves no task scheduled on the main looper, so the seek bar updates have stopped.
        effect.findViewById(R.id.effectPlay).performClick();
        Host.pass(3000);
        assertEquals(ShadowMediaPlayer.State.END, playing.getState());
        Host.pass(2000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aNameAFileMayNotHoldSavesNothing() throws Exception {
        EffectActivity effect = openAfterATake();
        // The folder listing must match before and after, so a name holding a slash creates no
        // file and the effect export is kept.
        String[] before = folder.list();
        Takes.save(effect, "bad/name");
        assertEquals(effect.getString(R.string.ms_invalid_file_name), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, folder.list());
        assertTrue(new File(folder, "record_effect.wav").exists());
    }
}
