/*
 * Holds one PCM format and writes the standard 44-byte header (format code 1, 16-byte fmt chunk),
 * followed by exactly the requested number of data bytes from a stream. convertPcmToWav wraps a
 * whole raw file. WavClipper calls write directly with a stream already placed at its first frame.
 */
package com.melnodex.child.story.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes raw little-endian PCM samples as a WAV file of the given format. */
public class WavWriter {
    static final int HEADER_SIZE = 44;

    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;

    public WavWriter(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    public void convertPcmToWav(String pcmPath, String wavPath) throws IOException {
        File pcm = new File(pcmPath);
        // Drops a trailing partial frame; a 1003-byte file with 4-byte frames keeps 1000 bytes.
        long length = pcm.length() - pcm.length() % blockAlign();
        InputStream in = new FileInputStream(pcm);
        try {
            write(in, length, wavPath);
        } finally {
            in.close();
        }
    }

    /** Writes a WAV file holding the next dataLength bytes of in. */
    void write(InputStream in, long dataLength, String wavPath) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(wavPath));
        try {
            writeHeader(out, dataLength);
            byte[] buf = new byte[8192];
            long left = dataLength;
            int n;
            // Reads no more than what is left, so bytes beyond dataLength stay in the stream.
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
            // Throws only after the partial file has been written and then closed by the finally
            // block.
            if (left > 0) {
                throw new IOException("pcm data ended early");
            }
        } finally {
            out.close();
        }
    }

    int blockAlign() {
        // Bytes per frame, e.g. 2 channels of 16 bits give 4.
        return channels * bitsPerSample / 8;
    }

    private void writeHeader(OutputStream out, long dataLength) throws IOException {
        int byteRate = sampleRate * blockAlign();
        out.write(new byte[]{'R', 'I', 'F', 'F'});
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        writeInt(out, (int) (dataLength + 36));
        out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, channels);
        writeInt(out, sampleRate);
        writeInt(out, byteRate);
        writeShort(out, blockAlign());
        writeShort(out, bitsPerSample);
        out.write(new byte[]{'d', 'a', 't', 'a'});
        writeInt(out, (int) dataLength);
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        // OutputStream.write(int) keeps only the low 8 bits, so the shifts emit the value
        // little-endian.
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }
}
