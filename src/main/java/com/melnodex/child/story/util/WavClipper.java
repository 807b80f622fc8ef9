/*
 * Reads a RIFF/WAVE file chunk by chunk. The fmt chunk supplies channels, sample rate and bits per
 * sample, and other chunks are skipped. At the data chunk, the requested time span becomes whole
 * frames that are copied through WavWriter, which writes a fresh 44-byte header in the same
 * format. The fmt chunk must come before data, and the input stream is closed on every path.
 */
package com.melnodex.child.story.util;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Cuts a time span out of a PCM WAV file into a new WAV file. */
public class WavClipper {

    /** Copies the samples from startUs to endUs (microseconds, clamped to the recording) of src into dst. */
    public static void clip(String src, String dst, int startUs, int endUs) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            byte[] head = new byte[12];
            readFully(in, head, 12);
            if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
                throw new IOException("not a wav file: " + src);
            }
            int channels = 0, sampleRate = 0, bits = 0;
            byte[] chunk = new byte[8];
            while (true) {
                readFully(in, chunk, 8);
                String id = new String(chunk, 0, 4, "US-ASCII");
                // Chunk sizes are unsigned 32-bit little-endian values, masked into a long so that
                // sizes over 2 GB stay positive.
                long size = readInt(chunk, 4) & 0xffffffffL;
                if ("fmt ".equals(id)) {
                    // Chunks are padded to an even length, so an odd size reads one extra byte,
                    // e.g. size 17 reads 18.
                    byte[] fmt = new byte[(int) size + (int) (size & 1)];
                    readFully(in, fmt, fmt.length);
                    // Inside fmt, channels sit at offset 2, sample rate at 4 and bits per sample
                    // at 14, all little-endian.
                    channels = readShort(fmt, 2);
                    sampleRate = readInt(fmt, 4);
                    bits = readShort(fmt, 14);
                } else if ("data".equals(id)) {
                    if (sampleRate <= 0 || channels <= 0 || bits <= 0) {
                        throw new IOException("no format before data in " + src);
                    }
                    WavWriter writer = new WavWriter(sampleRate, channels, bits);
                    int block = writer.blockAlign();
                    long frames = size / block;
                    // Microseconds become frame indexes clamped to 0..frames. For example,
                    // 1,500,000 us at 44100 Hz is frame 66150, and with 4-byte frames the copy
                    // starts 264600 bytes into the data.
                    long from = Math.min(frames, Math.max(0, (long) startUs * sampleRate / 1000000L));
                    long to = Math.min(frames, Math.max(0, (long) endUs * sampleRate / 1000000L));
                    if (to <= from) {
                        throw new IOException("empty clip " + startUs + ".." + endUs + " us");
                    }
                    skipFully(in, from * block);
                    writer.write(in, (to - from) * block, dst);
                    return;
                } else {
                    skipFully(in, size + (size & 1));
                }
            }
        } finally {
            in.close();
        }
    }

    private static void readFully(InputStream in, byte[] b, int len) throws IOException {
        int off = 0;
        while (off < len) {
            int n = in.read(b, off, len - off);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
        }
    }

    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            // When skip makes no progress, a single read tells the end of the stream apart from a
            // stream that just won't skip.
            if (s <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                s = 1;
            }
            n -= s;
        }
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static int readShort(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }
}
