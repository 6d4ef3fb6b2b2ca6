/*
 * Checks the saved-voices screen against audio files placed in the voice_effects folder of mounted
 * external storage. setUp mounts storage and holds background tasks before any screen opens. save
 * writes a 64-byte file, backdates it and registers a playable duration for it. Each test saves
 * its files first and then opens the screen through Host, because the screen builds its list when
 * it opens. Rows are read by asking the adapter for views, and the per-row options dialog is
 * driven through choose.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.TaskRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private File dir;

    @Before
    public void setUp() {
        // This must run before any screen is built, so that the app's async tasks queue on Host's
        // paused executor and Host.settle can run them.
        Host.holdBackgroundTasks();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This is the folder the gallery reads; mkdirs lets save write into it from the first test
        // on.
        dir = new File(Environment.getExternalStorageDirectory(), "voice_effects");
        dir.mkdirs();
    }

    private File save(String name, long ageSeconds) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[64]);
        // The age is in seconds, so 3 * 3600 backdates the file by three hours, which its row
        // shows as "3 hours ago".
        f.setLastModified(System.currentTimeMillis() - ageSeconds * 1000);
        // Registers a 60000 ms duration for this path so the shadow media player can prepare and
        // play the file when a row's play button is pressed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return f;
    }

    private static View row(GalleryActivity gallery, int i) {
        ListView list = gallery.findViewById(R.id.listView);
        // Building the row with no recycled view works for any position, with no layout pass
        // needed.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens row i's options and picks option n (0 share, 1 ringtone, 2 notification, 3 delete). */
    private static void choose(GalleryActivity gallery, int i, int n) {
        row(gallery, i).findViewById(R.id.second_button).performClick();
        // The options dialog shows its choices as a ListView under the platform list id.
        ListView options = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Clicks item n with position n and id n, so n picks the option in the order the doc
        // comment gives.
        options.performItemClick(options.getAdapter().getView(n, null, options), n, n);
        // Runs on the main looper whatever the option posted, such as a toast or a confirm dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsSavedVoicesNewestFirstWithNamesAndAges() throws Exception {
        // The ages 3 h, 90 s and 3 d give the order Alien, Robot, Heatwave; 90 seconds shows as "a
        // minute ago".
        save("Robot.wav", 3 * 3600);
        save("Alien.mp3", 90);
        save("Heatwave.wav", 3 * 86400);
        // A .txt file is left out of the list, so the count below is 3 and not 4.
        save("notes.txt", 10);
        MainActivity home = Host.open(MainActivity.class, null);
        // Reaching the gallery from the home button also checks that the button starts
        // GalleryActivity.
        home.findViewById(R.id.galleryBtn).performClick();
        GalleryActivity gallery = Host.follow(home, GalleryActivity.class);

        assertEquals(View.GONE, gallery.findViewById(R.id.no_effects_text_view).getVisibility());
        assertEquals(3, ((ListView) gallery.findViewById(R.id.listView)).getAdapter().getCount());
        String[][] expected = {{"Alien", "a minute ago"}, {"Robot", "3 hours ago"}, {"Heatwave", "3 days ago"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], text(row(gallery, i), R.id.text_title));
            assertEquals(expected[i][1], text(row(gallery, i), R.id.text_date));
        }
    }

    @Test
    public void folderWithoutVoicesShowsTheEmptyText() throws Exception {
        save("notes.txt", 10);
        GalleryActivity gallery = Host.open(GalleryActivity.class, null);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.no_effects_text_view).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        File kept = save("Kept.wav", 60);
        File gone = save("Gone.wav", 5);
        GalleryActivity gallery = Host.open(GalleryActivity.class, null);

        // Row 0 is Gone.wav because, at 5 s old, it is the newest; option 3 only asks for
        // confirmation, so the file is still there.
        choose(gallery, 0, 3);
        assertTrue(gone.exists());
        // button1 is the dialog's positive button, which confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Posts a latch count-down to TaskRunner and waits up to 5 s for it to run, giving earlier
        // posted work its turn before the file is checked.
        CountDownLatch drained = new CountDownLatch(1);
        TaskRunner.getInstance().post(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        assertFalse(gone.exists());
        // The list's rows change on the UI thread only, where the list hears of it.
        assertEquals(2, ((ListView) gallery.findViewById(R.id.listView)).getAdapter().getCount());
        // Running the main looper applies the posted row removal, after which the count drops to
        // 1.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(gone.exists());
        assertTrue(kept.exists());
        assertEquals(1, ((ListView) gallery.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("Kept", text(row(gallery, 0), R.id.text_title));
    }

    @Test
    public void ringtoneSetsTheDefaultRingtoneToThatFile() throws Exception {
        // Installed before the screen opens, so the app's media-store calls reach this provider
        // and the stored path can be read back.
        MediaStoreOnDevice store = MediaStoreOnDevice.install();
        // Other.wav (5 s) is newer than Tone.wav (60 s), so Tone.wav is row 1, the row that
        // choose(gallery, 1, 1) uses.
        save("Other.wav", 5);
        File tone = save("Tone.wav", 60);
        GalleryActivity gallery = Host.open(GalleryActivity.class, null);

        choose(gallery, 1, 1);
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(gallery, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone URI points at a row of the fake store, and pathOf turns it back
        // into the file path the app stored.
        assertEquals(tone.getAbsolutePath(), store.pathOf(uri));
        assertEquals(gallery.getString(R.string.ringtone_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playButtonStartsAndPausesPlaybackAndAnotherRowSwitches() throws Exception {
        // Started before the screen opens so that every player the screen creates is captured.
        List<ShadowMediaPlayer> players = Host.watchPlayers();
        File second = save("Second.wav", 60);
        // First.wav is the newer file, so it is row 0.
        File first = save("First.wav", 5);
        GalleryActivity gallery = Host.open(GalleryActivity.class, null);

        row(gallery, 0).findViewById(R.id.play_button).performClick();
        // The last player created is the one this click made.
        ShadowMediaPlayer a = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(first.getAbsolutePath()), a.getDataSource());
        assertEquals(State.STARTED, a.getState());
        // A second click on the same row pauses the same player and creates no new one.
        row(gallery, 0).findViewById(R.id.play_button).performClick();
        assertEquals(State.PAUSED, a.getState());

        row(gallery, 1).findViewById(R.id.play_button).performClick();
        ShadowMediaPlayer b = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(second.getAbsolutePath()), b.getDataSource());
        assertEquals(State.STARTED, b.getState());
        // Starting another row's file moves the earlier player to END, the state it reaches once
        // it is released.
        assertEquals(State.END, a.getState());
    }
}
