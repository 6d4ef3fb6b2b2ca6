/*
 * Base for visualizer renderers that keeps grow-only coordinate buffers, four floats per sample or
 * bin, for subclasses to fill and draw as line segments. Callers go through renderWaveform or
 * renderFft, which size the buffer before calling the abstract draw method.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free.view.visualizer.FftData;
import com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free.view.visualizer.WaveformData;

public abstract class VisualizerRenderer {
	protected float[] points;
	protected float[] fftPoints;
	
	public abstract void drawWaveform(Canvas canvas, WaveformData wfd, Rect region);
	public abstract void drawFft(Canvas canvas, FftData fftData, Rect region);
	
	public final void renderWaveform(Canvas canvas, WaveformData wfd, Rect region) {
		// Reallocated only when too small, so a shorter frame reuses a larger buffer.
		if (points == null || points.length < wfd.samples.length * 4) {
			points = new float[wfd.samples.length * 4];
		}

		drawWaveform(canvas, wfd, region);
	}
	
	public final void renderFft(Canvas canvas, FftData fftData, Rect region) {
		if (fftPoints == null || fftPoints.length < fftData.bins.length * 4) {
			fftPoints = new float[fftData.bins.length * 4];
			
		}
		
		drawFft(canvas, fftData, region);
	}
}
