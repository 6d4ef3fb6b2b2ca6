package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free.view.visualizer;

/** One FFT capture, as the Visualizer gives it. */
public class FftData {
    public byte[] bins;
}
