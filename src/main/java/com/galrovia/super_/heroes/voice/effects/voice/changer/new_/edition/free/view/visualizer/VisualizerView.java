package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import unnamed.VisualizerRenderer;

/**
 * Draws what a player is playing: each waveform and FFT capture of the player's audio session is
 * handed to the renderers on the next draw.
 */
public class VisualizerView extends View {
    private static final int CAPTURE_SIZE = 1024;

    private final ArrayList<VisualizerRenderer> renderers = new ArrayList<>();
    private final WaveformData waveformData = new WaveformData();
    private final FftData fftData = new FftData();
    private final Rect region = new Rect();
    private Visualizer visualizer;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void link(MediaPlayer player) {
        release();
        visualizer = new Visualizer(player.getAudioSessionId());
        visualizer.setCaptureSize(CAPTURE_SIZE);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                waveformData.samples = waveform;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                fftData.bins = fft;
                invalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
        visualizer.setEnabled(true);
    }

    public void addRenderer(VisualizerRenderer renderer) {
        renderers.add(renderer);
    }

    public void clearRenderers() {
        renderers.clear();
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        region.set(0, 0, getWidth(), getHeight());
        for (VisualizerRenderer renderer : renderers) {
            if (waveformData.samples != null) {
                renderer.renderWaveform(canvas, waveformData, region);
            }
            if (fftData.bins != null) {
                renderer.renderFft(canvas, fftData, region);
            }
        }
    }
}
