/*
 * Draws a waveform as connected line segments scaled into a region, with loudPaint or quietPaint
 * picked by the frame's level against a stored peak. With animation on, quietPaint's color cycles
 * on each frame.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free.view.visualizer.FftData;
import com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free.view.visualizer.WaveformData;

public class WaveformVisualizer extends VisualizerRenderer {
	private float peakLevel = 0.0f;
	private Paint quietPaint;
	private Paint loudPaint;
	private boolean animated;
	
	private float phase = 0.0f;
	
	public WaveformVisualizer(Paint quietPaint, Paint loudPaint, boolean animated) {
		this.quietPaint = quietPaint;
		this.loudPaint = loudPaint;
		this.animated = animated;
	}
	
	private void animateColor() {
		// Each channel is a sine shifted by 0, 1 or 7 radians and scaled from -1..1 to 0..256, so
		// the three channels drift out of step.
		int r = (int)Math.floor((Math.sin(phase) + 1.0) * 128.0);
		int g = (int)Math.floor((Math.sin(phase + 1) + 1.0) * 128.0);
		int b = (int)Math.floor((Math.sin(phase + 7) + 1.0) * 128.0);
		
		quietPaint.setColor(Color.argb(128, r, g, b));
		
		// At 0.03 per frame, a full color cycle takes about 209 frames (2π / 0.03).
		phase += 0.03;
	}
	
	@Override
	public void drawWaveform(Canvas canvas, WaveformData wfd, Rect region) {
		if (animated) {
			animateColor();
		}
		
		for (int i = 0; i < wfd.samples.length - 1; i++) {
			points[i * 4] = region.width() * i / (wfd.samples.length - 1);
			// The sum is cast to byte, then scaled with integer math to at most a third of the
			// height from the middle. Height 300 and byte 64 give 150 + 64 * 100 / 128 = 200.
			points[i * 4 + 1] = region.height() / 2 + ((byte) (wfd.samples[i] + 128)) * (region.height() / 3) / 128;
			points[i * 4 + 2] = region.width() * (i + 1) / (wfd.samples.length - 1);
			points[i * 4 + 3] = region.height() / 2 + ((byte) (wfd.samples[i + 1] + 128)) * (region.height() / 3) / 128;
		}

		float rms = 0;

		for (int i = 0; i < wfd.samples.length - 1; i++) {
			// Reads the unshifted samples, skips the last one and divides by the full count times
			// 128, which gives a mean absolute level rather than a root mean square.
			rms += Math.abs(wfd.samples[i]);
		}

		rms /= wfd.samples.length * 128;

		// A frame above the stored peak raises the peak and draws with loudPaint; any other frame
		// lowers the peak by 1% and draws with quietPaint. Only this frame's segments are drawn.
		if (rms > peakLevel) {
			peakLevel = rms;
			canvas.drawLines(points, 0, (wfd.samples.length - 1) * 4, loudPaint);
		} else {
			peakLevel *= 0.99;
			canvas.drawLines(points, 0, (wfd.samples.length - 1) * 4, quietPaint);
		}
	}
	
	@Override
	public void drawFft(Canvas canvas, FftData fftData, Rect region) {
		
		
		
	}
	
}
