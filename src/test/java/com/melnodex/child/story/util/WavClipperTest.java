/*
 * Builds one second of 16 kHz mono 16-bit PCM in which sample i holds the value i. It wraps that
 * PCM in a 44-byte WAV header and checks the header fields at their offsets. It then clips two
 * spans and locates each cut by reading the sample values back.
 */
package com.melnodex.child.story.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class WavClipperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAndClipsToTheGivenTimes() throws Exception {
        // one second of 16 kHz mono 16-bit samples; sample i holds the value i
        ByteBuffer pcm = ByteBuffer.allocate(32000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 16000; i++) {
            pcm.putShort((short) i);
        }
        File pcmFile = tmp.newFile("a.pcm");
        try (FileOutputStream out = new FileOutputStream(pcmFile)) {
            out.write(pcm.array());
        }
        File wav = new File(tmp.getRoot(), "a.wav");
        new WavWriter(16000, 1, 16).convertPcmToWav(pcmFile.getPath(), wav.getPath());

        ByteBuffer w = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 32000, w.capacity());
        // The RIFF size is the file length minus 8, that is 36 header bytes plus 32000 data bytes.
        assertEquals(36 + 32000, w.getInt(4));
        assertEquals(1, w.getShort(22));
        assertEquals(16000, w.getInt(24));
        // The byte rate is 16000 samples × 1 channel × 2 bytes = 32000.
        assertEquals(32000, w.getInt(28));
        assertEquals(16, w.getShort(34));
        assertEquals(32000, w.getInt(40));

        // 250 ms .. 750 ms in microseconds, as the poetry clip passes them
        File clip = new File(tmp.getRoot(), "a_clip.wav");
        WavClipper.clip(wav.getPath(), clip.getPath(), 250 * 1000, 750 * 1000);
        ByteBuffer c = ByteBuffer.wrap(Files.readAllBytes(clip.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The 500 ms span at 32000 bytes per second gives 16000 data bytes, or 8000 samples.
        assertEquals(16000, c.getInt(40));
        assertEquals(44 + 16000, c.capacity());
        // The first sample sits at 250 ms, that is 0.25 × 16000 = sample 4000, and the last is
        // 4000 + 8000 − 1 = 11999.
        assertEquals(4000, c.getShort(44));
        assertEquals(11999, c.getShort(44 + 16000 - 2));

        // an end past the recording stops at its end
        WavClipper.clip(wav.getPath(), clip.getPath(), 900 * 1000, 5000 * 1000);
        // 900 ms to the recording's 1000 ms end is 100 ms, or 3200 bytes; the second clip
        // overwrites the first file.
        assertEquals(44 + 3200, clip.length());
    }
}
