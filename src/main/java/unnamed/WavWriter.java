/*
 * Streams PCM into a file in three steps that must come in order. open empties the file and writes
 * a 44-byte header with zero sizes. write appends samples after the header and counts their bytes.
 * close rewrites the header with the final counts. All three are synchronized on the writer, so
 * calls from different threads do not interleave, and writes after close are ignored.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes 16-bit PCM samples to a WAV file. The RIFF and data sizes are filled in on close.
 */
public class WavWriter {
	private static final int HEADER_SIZE = 44;
	
	private final File file;
	private final int sampleRate;
	private final int channels;
	private final int bits;
	private RandomAccessFile output;
	private int dataSize;
	
	public WavWriter(File file, int sampleRate, int channels, int bits) {
		this.file = file;
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bits = bits;
	}
	
	public synchronized void open() throws IOException {
		output = new RandomAccessFile(file, "rw");
		output.setLength(0);
		dataSize = 0;
		writeHeader();
	}
	
	/** Writes count samples from offset, each as two little-endian bytes; nothing once closed. */
	public synchronized void write(short[] samples, int offset, int count) throws IOException {
		if (output != null) {
			// A negative count gives an empty array and writes nothing. Example: sample 0x1234
			// becomes byte 0x34, then byte 0x12.
			byte[] bytes = new byte[Math.max(count, 0) * 2];
			for (int i = 0; i < count; i++) {
				bytes[i * 2] = (byte)samples[offset + i];
				bytes[i * 2 + 1] = (byte)(samples[offset + i] >> 8);
			}
			output.write(bytes);
			dataSize += bytes.length;
		}
	}
	
	public synchronized void close() throws IOException {
		if (output != null) {
			writeHeader();
			output.close();
			output = null;
		}
	}
	
	private void writeHeader() throws IOException {
		int blockAlign = channels * bits / 8;
		output.seek(0);
		output.writeBytes("RIFF");
		// RandomAccessFile writes big-endian, so every number is byte-reversed into the
		// little-endian order WAV uses. Example for mono 16-bit audio at 44100 Hz after 1000
		// samples: dataSize is 2000, the RIFF size is 44 - 8 + 2000 = 2036, blockAlign is 2 and
		// the byte rate is 88200.
		output.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + dataSize));
		output.writeBytes("WAVEfmt ");
		output.writeInt(Integer.reverseBytes(16));
		output.writeShort(Short.reverseBytes((short)1));
		output.writeShort(Short.reverseBytes((short)channels));
		output.writeInt(Integer.reverseBytes(sampleRate));
		output.writeInt(Integer.reverseBytes(sampleRate * blockAlign));
		output.writeShort(Short.reverseBytes((short)blockAlign));
		output.writeShort(Short.reverseBytes((short)bits));
		output.writeBytes("data");
		output.writeInt(Integer.reverseBytes(dataSize));
		// Seeks back to the end of the data so the next write appends instead of overwriting
		// samples.
		output.seek(HEADER_SIZE + dataSize);
	}
}
