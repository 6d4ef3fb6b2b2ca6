/*
 * Runs EffectPlayer off the device and measures what it saves. wav writes 16-bit 44100 Hz files
 * through WavWriter. run prepares a player, applies one setup, saves and reads the output back as
 * float channels. The measuring helpers (rms, a Goertzel amplitude, zero crossings, a peak-delay
 * search) compare output with input. Each test sets one effect and checks a property that can be
 * measured, such as length, frequency, the level per band, timing or stereo placement.
 * TemporaryFolder gives every test its own files.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs EffectPlayer on WAV files written here and measures what it saves. */
public class EffectPlayerTest {
	private static final int RATE = 44100;
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void neutralValuesGiveBackTheSameSamples() throws IOException {
		// Half a second of seeded noise, plus a 300 Hz tone used as the second channel of a stereo
		// file.
		float[] noise = noise(RATE / 2), other = tone(0.5, 300, 0.4);
		Consumer<EffectPlayer> neutral = p -> {
			p.setPitch(0); p.setRate(0); p.setTempo(0); p.setReverse(false); p.setEcho(0);
			p.setReverb(0); p.setFlanger(0); p.setChorus(0); p.setDistortion(0); p.setBassBoost(0);
			p.setTreble(0); p.setPhaser(0); p.setAutoWah(0); p.setCompressor(0); p.setGain(0);
			p.setVolume(0); p.setPan(0); p.setRotate(0); p.setBitCrusher(0); p.setLowPass(0);
			p.setHighPass(0);
		};
		// Neutral settings must give back exactly what the reader reads from the input, in mono
		// and in stereo.
		assertArrayEquals(read(wav(noise)), run(wav(noise), neutral));
		assertArrayEquals(read(wav(noise, other)), run(wav(noise, other), neutral));
		// chunks are found by name, an odd-sized one skipped with its pad byte
		float[][] out = run(handmade(16), neutral);
		// The handmade samples 8192, -16384 and 4096 over 32768 are 0.25, -0.5 and 0.125, and the
		// delta of 0 demands an exact match.
		assertArrayEquals(new float[] {0.25f, -0.5f, 0.125f}, out[0], 0);
	}
	
	@Test
	public void missingOrNonWavSourceGivesFalseAndWritesNothing() throws IOException {
		File text = folder.newFile("text.wav");
		Files.write(text.toPath(), ascii("not a sound file at all"));
		// Each of these three sources, a missing file, a text file and the 8-bit handmade file,
		// must fail to prepare, and saveTo must then create no file.
		for (File source : new File[] {new File(folder.getRoot(), "missing.wav"), text, handmade(8)}) {
			EffectPlayer player = new EffectPlayer(source.getPath());
			assertFalse(player.prepareForExport());
			File out = new File(folder.getRoot(), "out.wav");
			player.saveTo(out.getPath());
			assertFalse(out.exists());
		}
	}
	
	@Test
	public void pitchRateAndTempoSetLengthAndFrequency() throws IOException {
		File sine = wav(tone(1, 440, 0.5));
		// 12 semitones double 440 Hz to 880 Hz and keep the length at 44100 frames.
		checkSpeed(sine, p -> p.setPitch(12), RATE, 880);
		// -7 semitones give 440 · 2^(-7/12) ≈ 293.7 Hz.
		checkSpeed(sine, p -> p.setPitch(-7), RATE, 440 * Math.pow(2, -7 / 12.0));
		// Rate 30 speeds playback by 1.3, giving 44100 / 1.3 ≈ 33923 frames at 572 Hz.
		checkSpeed(sine, p -> p.setRate(30), RATE / 1.3, 440 * 1.3);
		checkSpeed(sine, p -> p.setRate(-30), RATE / 0.7, 440 * 0.7);
		// Tempo changes only the length: 50 gives 29400 frames and the pitch stays at 440 Hz.
		checkSpeed(sine, p -> p.setTempo(50), RATE / 1.5, 440);
		checkSpeed(sine, p -> p.setTempo(-30), RATE / 0.7, 440);
	}
	
	@Test
	public void reverseEchoAndReverbWorkInTime() throws IOException {
		File noise = wav(noise(1000));
		float[] in = read(noise)[0], back = run(noise, p -> p.setReverse(true))[0];
		assertEquals(in.length, back.length);
		for (int i = 0; i < in.length; i++) {
			assertEquals(in[i], back[in.length - 1 - i], 0);
		}
		float[] burst = tone(1, 1000, 0.8);
		// The burst is 20 ms of a 1 kHz tone followed by silence.
		Arrays.fill(burst, ms(20), burst.length, 0);
		double level = rms(burst, 0, ms(20));
		float[] echo = run(wav(burst), p -> p.setEcho(200))[0];
		// An echo of 200 ms repeats at half the level at 200 ms and at a quarter at 400 ms, with
		// silence between 30 and 190 ms.
		assertEquals(0.5, rms(echo, ms(200), ms(220)) / level, 0.02);
		assertEquals(0.25, rms(echo, ms(400), ms(420)) / level, 0.02);
		assertEquals(0, rms(echo, ms(30), ms(190)), 1e-4);
		float[] reverb = run(wav(burst), p -> p.setReverb(0.5f))[0];
		assertTrue(reverb.length > burst.length);
		double early = rms(reverb, ms(100), ms(300)), late = rms(reverb, ms(600), ms(800));
		// The tail between 100 and 300 ms is above 5% of the burst level, has halved by 600 to 800
		// ms, and has not reached zero.
		assertTrue(early > 0.05 * level && late < early / 2 && late > 0);
		int dense = 0;
		for (int i = ms(100); i < ms(300); i++) {
			dense += Math.abs(reverb[i]) > 1e-3 ? 1 : 0;
		}
		// More than 80% of the 8820 samples from 100 to 300 ms exceed 1e-3, so the tail is dense
		// rather than a few separate repeats.
		assertTrue(dense > 0.8 * ms(200));
	}
	
	@Test
	public void filtersCutOrBoostTheirBand() throws IOException {
		// A 100 Hz and a 6 kHz tone at 0.2 each, so each filter can be checked on one band from
		// each side of 1 kHz.
		File two = wav(tone(0.5, 100, 0.2, 6000, 0.2));
		checkBands(two, p -> p.setLowPass(1000), 1, 0);
		checkBands(two, p -> p.setHighPass(1000), 0, 1);
		// db(9) ≈ 2.818 is the expected gain on the 100 Hz tone, with 6 kHz left unchanged.
		checkBands(two, p -> p.setBassBoost(9), db(9), 1);
		checkBands(two, p -> p.setBassBoost(-9), db(-9), 1);
		checkBands(two, p -> p.setTreble(6), 1, db(6));
	}
	
	@Test
	public void dynamicsAndLevelChangeTheSamples() throws IOException {
		File sine = wav(tone(1, 500, 0.3)), quiet = wav(tone(1, 500, 0.05)), loud = wav(tone(1, 500, 0.5));
		float[] in = read(sine)[0], out = run(sine, p -> p.setDistortion(12))[0];
		// The input has no 1500 Hz (third harmonic) part; distortion must add one above 5% of the
		// 500 Hz fundamental.
		assertTrue(amplitude(in, 0, RATE, 1500) < 1e-3);
		assertTrue(amplitude(out, 0, RATE, 1500) > 0.05 * amplitude(out, 0, RATE, 500));
		// The compressor pulls the 0.5 tone below half its level and leaves the 0.05 tone within
		// 1%.
		assertTrue(gainOf(loud, p -> p.setCompressor(18)) < 0.5);
		assertEquals(1, gainOf(quiet, p -> p.setCompressor(18)), 0.01);
		out = run(sine, p -> p.setBitCrusher(6))[0];
		for (float v : out) {
			assertEquals(Math.round(v * 32), v * 32, 0); // 6 bits: multiples of 1/32
		}
		// Quantizing keeps the overall level within 5% of the input.
		assertEquals(1, rms(out, 0, RATE) / rms(in, 0, RATE), 0.05);
		// A gain of 6 dB is a factor of about 1.995, while volume 30 is a factor of 1.3.
		assertEquals(db(6), gainOf(sine, p -> p.setGain(6)), 0.01);
		assertEquals(1.3, gainOf(sine, p -> p.setVolume(30)), 0.01);
		// 40 dB is a factor of 100, which drives the 0.3 sine far past full scale.
		out = run(sine, p -> p.setGain(40))[0];
		for (int i = 0; i < in.length; i++) {
			// Away from zero crossings the sign must be kept, which rules out wraparound.
			assertTrue(Math.abs(in[i]) < 0.01 || Math.signum(in[i]) == Math.signum(out[i]));
		}
		assertEquals(1, max(out), 0); // clipped at full scale, not wrapped
	}
	
	@Test
	public void modulationEffectsSweepDelaysAndFollowTheLevel() throws IOException {
		float[] click = new float[2 * RATE];
		// A single 0.8 sample at 1 s in two seconds of silence, so the delayed copy shows up as a
		// later peak.
		click[RATE] = 0.8f;
		// The flanger's peak is expected 1 to 5 ms after the click and the chorus's 15 to 30 ms
		// after it.
		assertEquals(3, delayAfter(run(wav(click), p -> p.setFlanger(1))[0]), 2);
		assertEquals(22.5, delayAfter(run(wav(click), p -> p.setChorus(1))[0]), 7.5);
		File sine = wav(tone(2, 1000, 0.5));
		// Sweeping delays on a steady 1 kHz sine make its level vary, so the loudest 20 ms window
		// must be more than twice the quietest.
		assertTrue(spread(run(sine, p -> p.setFlanger(1))[0]) > 2);
		assertTrue(spread(run(sine, p -> p.setChorus(1))[0]) > 2);
		assertTrue(spread(run(sine, p -> p.setPhaser(0.8f))[0]) > 2);
		float[] wah = tone(2, 400, 0.3, 3000, 0.3);
		for (int i = RATE; i < wah.length; i++) {
			// The second second is made 30 times quieter, so the wah filter should follow the
			// level down.
			wah[i] /= 30;
		}
		float[] out = run(wav(wah), p -> p.setAutoWah(1))[0];
		int loud = RATE / 2, quiet = 3 * RATE / 2, end = 2 * RATE;
		// While loud, the 3 kHz part must beat the 400 Hz part by more than 2×, and while quiet it
		// must fall below half of it.
		assertTrue(amplitude(out, loud, RATE, 3000) > 2 * amplitude(out, loud, RATE, 400));
		assertTrue(amplitude(out, quiet, end, 3000) < amplitude(out, quiet, end, 400) / 2);
	}
	
	@Test
	public void panAndRotatePlaceTheSoundInStereo() throws IOException {
		File sine = wav(tone(2, 1000, 0.5));
		float[] in = read(sine)[0];
		// Pan -1 gives two channels: the left one equals the input and the right one is silent.
		float[][] left = run(sine, p -> p.setPan(-1));
		assertEquals(2, left.length);
		assertArrayEquals(in, left[0], 0);
		assertEquals(0, max(left[1]), 0);
		float[][] right = run(sine, p -> p.setPan(0.5f));
		// Pan 0.5 halves the left channel's level and leaves the right channel unchanged.
		assertEquals(0.5, rms(right[0], 0, RATE) / rms(in, 0, RATE), 0.01);
		assertArrayEquals(in, right[1], 0);
		float[][] round = run(sine, p -> p.setRotate(1));
		for (double t : new double[] {0.25, 0.75, 1.25}) {
			// Around 0.75 s the sound must sit in channel 0, and around 0.25 s and 1.25 s in
			// channel 1, checked over 20 ms windows.
			int side = t == 0.75 ? 0 : 1, from = (int)(t * RATE) - ms(10), to = from + ms(20);
			assertTrue(rms(round[side], from, to) > 0.9 * rms(in, from, to));
			assertTrue(rms(round[1 - side], from, to) < 0.05 * rms(in, from, to));
		}
	}
	
	private void checkSpeed(File file, Consumer<EffectPlayer> setup, double length, double hz) throws IOException {
		float[] in = read(file)[0], out = run(file, setup)[0];
		// The length may differ from the expected one by at most 2 frames.
		assertEquals(length, out.length, 2);
		// The first and last tenth are skipped, to keep edge effects out of the count.
		int crossings = 0, from = out.length / 10, to = out.length - from;
		for (int i = from + 1; i < to; i++) {
			crossings += (out[i - 1] < 0) != (out[i] < 0) ? 1 : 0;
		}
		// A sine crosses zero twice per period, so the frequency is crossings / 2 per (to - from)
		// / RATE seconds, within 2%.
		assertEquals(hz, crossings / 2.0 * RATE / (to - from), hz * 0.02);
		assertEquals(1, rms(out, from, to) / rms(in, 0, in.length), 0.15);
	}
	
	/** Output over input level at 100 Hz and 6 kHz, within 15% (or 0.01). */
	private void checkBands(File file, Consumer<EffectPlayer> setup, double low, double high) throws IOException {
		float[] in = read(file)[0], out = run(file, setup)[0];
		for (double[] band : new double[][] {{100, low}, {6000, high}}) {
			// Measuring starts at 100 ms, to leave out the filters' settling time.
			double ratio = amplitude(out, ms(100), in.length, band[0]) / amplitude(in, ms(100), in.length, band[0]);
			// The tolerance is 0.01 plus 15% of the expected ratio, so a ratio of 0 must measure
			// below 0.01.
			assertEquals(band[0] + " Hz", band[1], ratio, 0.01 + 0.15 * band[1]);
		}
	}
	
	/** Output over input RMS in the second half (followers settled). */
	private double gainOf(File file, Consumer<EffectPlayer> setup) throws IOException {
		float[] in = read(file)[0], out = run(file, setup)[0];
		return rms(out, in.length / 2, in.length) / rms(in, in.length / 2, in.length);
	}
	
	/** Milliseconds from the click at 1 s to the loudest sample after it. */
	private static double delayAfter(float[] out) {
		// The search starts 3 samples after the click, so the dry click is skipped; a peak at RATE
		// + 132 gives 132 × 1000 / 44100 ≈ 3 ms.
		int loudest = RATE + 3;
		for (int i = loudest; i < out.length; i++) {
			loudest = Math.abs(out[i]) > Math.abs(out[loudest]) ? i : loudest;
		}
		return (loudest - RATE) * 1000.0 / RATE;
	}
	
	/** Loudest over quietest RMS of 20 ms windows. */
	private static double spread(float[] x) {
		double max = 0, min = Double.MAX_VALUE;
		// Windows are 882 samples (20 ms) long and start at 50 ms; a window that would run past
		// the end is dropped.
		for (int from = ms(50); from + ms(20) <= x.length; from += ms(20)) {
			double level = rms(x, from, from + ms(20));
			max = Math.max(max, level);
			min = Math.min(min, level);
		}
		return max / min;
	}
	
	private float[][] run(File source, Consumer<EffectPlayer> setup) throws IOException {
		EffectPlayer player = new EffectPlayer(source.getPath());
		// Preparing must succeed before the setup is applied, and the player is released once the
		// output is saved.
		assertTrue(player.prepareForExport());
		setup.accept(player);
		File out = folder.newFile();
		player.saveTo(out.getPath());
		player.release();
		return read(out);
	}
	
	private File wav(float[]... channels) throws IOException {
		short[] pcm = new short[channels.length * channels[0].length];
		for (int i = 0; i < pcm.length; i++) {
			// Interleaves the channels: pcm[i] takes channel i % n at frame i / n, scaled by
			// 32767.
			pcm[i] = (short)Math.round(channels[i % channels.length][i / channels.length] * 32767);
		}
		File file = folder.newFile();
		WavWriter writer = new WavWriter(file, RATE, channels.length, 16);
		writer.open();
		writer.write(pcm, 0, pcm.length);
		writer.close();
		return file;
	}
	
	/** Mono, three samples, an odd-sized chunk before "fmt ". */
	private File handmade(int bits) throws IOException {
		// 62 bytes: a 12-byte RIFF header, a 12-byte LIST chunk (3 bytes plus a pad), a 24-byte
		// fmt chunk and a 14-byte data chunk; the RIFF size of 54 is 62 - 8.
		ByteBuffer b = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN);
		// The LIST size of 3 is odd, so "abc" is its content and "!" is the pad byte a reader must
		// skip.
		b.put(ascii("RIFF")).putInt(54).put(ascii("WAVE")).put(ascii("LIST")).putInt(3).put(ascii("abc!"));
		b.put(ascii("fmt ")).putInt(16).putShort((short)1).putShort((short)1).putInt(RATE);
		// The byte rate and block align follow bits; for 16 bits they are 88200 and 2.
		b.putInt(RATE * bits / 8).putShort((short)(bits / 8)).putShort((short)bits);
		// The data size of 6 bytes holds three 16-bit samples.
		b.put(ascii("data")).putInt(6).putShort((short)8192).putShort((short)-16384).putShort((short)4096);
		File file = folder.newFile();
		Files.write(file.toPath(), b.array());
		return file;
	}
	
	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
	
	/** The channels of a WAV that WavWriter wrote, as samples over 32768. */
	private static float[][] read(File file) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// Assumes a 44-byte header and 16-bit samples, so frames = data bytes / 2 / channels.
		int channels = b.getShort(22), frames = (b.limit() - 44) / 2 / channels;
		assertEquals(RATE, b.getInt(24));
		float[][] result = new float[channels][frames];
		for (int i = 0; i < frames * channels; i++) {
			// Samples are divided by 32768, while wav scales by 32767, so round-trip checks
			// compare against read(file) and not the original floats.
			result[i % channels][i / channels] = b.getShort(44 + 2 * i) / 32768f;
		}
		return result;
	}
	
	/** A sum of sines given as frequency, amplitude pairs. */
	private static float[] tone(double seconds, double... parts) {
		// The parts come in pairs of frequency and amplitude, so the tone sums one sine per pair.
		float[] x = new float[(int)(seconds * RATE)];
		for (int i = 0; i < x.length; i++) {
			for (int k = 0; k < parts.length; k += 2) {
				x[i] += (float)(parts[k + 1] * Math.sin(2 * Math.PI * parts[k] * i / RATE));
			}
		}
		return x;
	}
	
	private static float[] noise(int count) {
		// The fixed seed 7 gives the same noise on every call, with a standard deviation of 0.2.
		Random random = new Random(7);
		float[] x = new float[count];
		for (int i = 0; i < count; i++) {
			x[i] = (float)(random.nextGaussian() * 0.2);
		}
		return x;
	}
	
	private static double db(double db) {
		// Turns decibels into a gain factor, for example db(6) ≈ 1.995 and db(-9) ≈ 0.355.
		return Math.pow(10, db / 20);
	}
	
	private static int ms(double ms) {
		// Turns milliseconds into samples, for example ms(20) = 882.
		return (int)(ms * RATE / 1000);
	}
	
	private static double rms(float[] x, int from, int to) {
		double sum = 0;
		for (int i = from; i < to; i++) {
			sum += x[i] * x[i];
		}
		return Math.sqrt(sum / (to - from));
	}
	
	private static float max(float[] x) {
		float max = 0;
		for (float v : x) {
			max = Math.max(max, Math.abs(v));
		}
		return max;
	}
	
	/** Goertzel: the amplitude of the hz component of x[from, to). */
	private static double amplitude(float[] x, int from, int to, double hz) {
		// Goertzel recurrence with c = 2cos(w); for a sine of amplitude A over N samples the
		// magnitude is about A·N/2, so 2·|X|/N gives back about A.
		double w = 2 * Math.PI * hz / RATE, c = 2 * Math.cos(w), s1 = 0, s2 = 0;
		for (int i = from; i < to; i++) {
			double s0 = x[i] + c * s1 - s2;
			s2 = s1;
			s1 = s0;
		}
		return 2 * Math.sqrt(s1 * s1 + s2 * s2 - c * s1 * s2) / (to - from);
	}
}
