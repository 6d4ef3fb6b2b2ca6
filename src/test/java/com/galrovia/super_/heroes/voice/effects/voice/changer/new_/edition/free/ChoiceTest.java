/*
 * Robolectric tests for the voice list. They check that it lists ten voices in a fixed order and
 * that a row's button opens recording with that voice's id and quote. They also check that an
 * unreadable list sends the user home, and that EffectParser finds voices by id and returns
 * nothing for bad input. setUp holds background tasks and resets EffectManager, so a list loaded
 * by one test never carries over into the next.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.EffectManager;
import unnamed.EffectParser;
import unnamed.RawTextReader;

@RunWith(RobolectricTestRunner.class)
public class ChoiceTest {
    /**
     * Expected titles in row order; the count check also ties the list's length to this array.
     */
    private static final String[] VOICES = {"Robot", "Giant", "Chipmunk", "Alien", "Monster", "Ghost", "Radio",
            "Speedster", "Titan", "Hero"};

    @Before
    public void setUp() {
        Host.holdBackgroundTasks();
        EffectManager.getInstance().reset();
    }

    /**
     * Reaches the list the way a user would: clicking the record button on the home screen and
     * following the screen it starts.
     */
    private ChoiceActivity openFromHome() {
        MainActivity main = Host.open(MainActivity.class, null);
        main.findViewById(R.id.btn_voice_record).performClick();
        return Host.follow(main, ChoiceActivity.class);
    }

    @Test
    public void listsEveryVoiceAndARowOpensRecordWithItsIdAndQuote() {
        ChoiceActivity choice = openFromHome();
        ListView list = choice.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        assertEquals(VOICES.length, adapter.getCount());
        for (int i = 0; i < VOICES.length; i++) {
            // Rows come straight from the adapter, so all ten are checked whether or not they
            // would fit on screen.
            View row = adapter.getView(i, null, list);
            assertEquals(VOICES[i], ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        }

        // Row 4 is Monster. Its first_button starts RecordActivity with id 5 and its quote as
        // extras.
        adapter.getView(4, null, list).findViewById(R.id.first_button).performClick();
        Intent record = shadowOf(choice).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(5, record.getIntExtra("effectIdFromChoice", 0));
        assertEquals("Nobody escapes the monster under the city.", record.getStringExtra("mQuote"));
    }

    /** A screen whose effect list cannot be read once it is open. */
    public static class UnreadableChoiceActivity extends ChoiceActivity {
        boolean dataGone;

        @Override
        public AssetManager getAssets() {
            // Once dataGone is set, the screen reads the system's assets instead of its own, and
            // the app's asset files are not among them.
            return dataGone ? Resources.getSystem().getAssets() : super.getAssets();
        }
    }

    @Test
    public void anUnreadableListSendsTheUserHome() {
        UnreadableChoiceActivity choice = Robolectric.buildActivity(UnreadableChoiceActivity.class).setup().get();
        // The flag is set only after setup, so the first read succeeds and the failure comes on
        // the later read that settle lets run.
        choice.dataGone = true;
        Host.settle();
        Host.follow(choice, MainActivity.class);
        assertNull(EffectManager.getInstance().getItems());
    }

    @Test
    public void parserFindsVoicesByIdAndGivesNothingForBadData() {
        // Reads the asset by its name as given; voice id 10 is found and id 11 is not.
        String data = RawTextReader.readTextResource(Robolectric.setupActivity(MainActivity.class), "mo679c.data");
        assertNotNull(EffectParser.parseEffect(data, 10));
        assertNull(EffectParser.parseEffect(data, 11));
        // An empty JSON array, truncated JSON and null all give an empty list rather than an
        // exception.
        assertTrue(EffectParser.parse("[]").isEmpty());
        assertTrue(EffectParser.parse("{\"id\": 1").isEmpty());
        assertTrue(EffectParser.parse(null).isEmpty());
    }
}
