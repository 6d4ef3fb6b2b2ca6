package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free.view.visualizer;

/** One waveform capture: 8-bit unsigned samples. */
public class WaveformData {
    public byte[] samples;
}
