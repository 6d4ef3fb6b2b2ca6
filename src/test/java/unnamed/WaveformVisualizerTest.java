/*
 * Tests WaveformVisualizer by rendering 64-sample frames of constant level into a 400 by 300 area
 * on a canvas that draws nothing and only records which Paint each line batch used. The first test
 * expects loud for level 100, quiet for 0, then loud again for 100. The second test expects that,
 * with animation on, the quiet paint's colour changes between two silent frames while its alpha
 * reads 128.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free.view.visualizer.WaveformData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaveformVisualizerTest {
	private final Paint quiet = new Paint(), loud = new Paint();
	/**
	 * JUnit builds a new test instance for each test, so this list and both paints start fresh in
	 * every test.
	 */
	private final List<Paint> drawnWith = new ArrayList<>();
	/**
	 * Both drawLines overloads are recorded, so the result holds whichever one the renderer calls.
	 */
	private final Canvas canvas = new Canvas() {
		@Override
		public void drawLines(float[] points, int offset, int count, Paint paint) {
			drawnWith.add(paint);
		}
		
		@Override
		public void drawLines(float[] points, Paint paint) {
			drawnWith.add(paint);
		}
	};
	
	private void draw(WaveformVisualizer renderer, int level) {
		WaveformData frame = new WaveformData();
		frame.samples = new byte[64];
		Arrays.fill(frame.samples, (byte) level);
		renderer.renderWaveform(canvas, frame, new Rect(0, 0, 400, 300));
	}
	
	@Test
	public void aQuietFrameLetsThePeakFallSoTheNextLoudFrameIsDrawnLoud() {
		WaveformVisualizer renderer = new WaveformVisualizer(quiet, loud, false);
		draw(renderer, 100);
		draw(renderer, 0);
		draw(renderer, 100);
		assertEquals(Arrays.asList(loud, quiet, loud), drawnWith);
	}
	
	@Test
	public void animatedQuietPaintChangesColourFromFrameToFrame() {
		WaveformVisualizer renderer = new WaveformVisualizer(quiet, loud, true);
		draw(renderer, 0);
		int first = quiet.getColor();
		draw(renderer, 0);
		assertNotEquals(first, quiet.getColor());
		assertEquals(128, Color.alpha(quiet.getColor()));
	}
}
