/*
 * Checks that looking up each listed audio format by its own media type gives back the same format
 * class, that 16 kHz mono 16-bit PCM converts between bytes, samples and milliseconds, and that
 * stereo PCM rounds offsets down to whole four-byte frames counted from the end of any preamble. A
 * non-audio media type is refused with an IllegalArgumentException whose message names the type.
 */
package com.amazon.blueshift.data.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.net.MediaType;

import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

import org.junit.Test;

/** Data formats are found from their media types and convert bytes to samples to milliseconds. */
public class DataFormatHelperTest {

    @Test
    public void everyFormatIsFoundFromItsMediaType() {
        for (DataFormat format : Arrays.asList(new LPCMFormat(16000f), new LPCMPreambleFormat(44, 16000f, 16, 1, false),
                new MSBCPreambleFormat(), new CBROpusPreambleFormat(32000, 20), new ULawFormat(8000f),
                new SpeexFormat(16000, 8, 1), new CBROpusFormat(32000, 20, 16000), new OggContainerWithOpusFormat(16000f),
                new AEROFormat(), new Mp3Format(16000f), new WavFormat(16000f, 16))) {
            // Round trip: each format's own media type must lead back to its class, and the media
            // type string is the failure message, so a miss names the type.
            DataFormat found = DataFormatHelper.fromMediaType(format.getMediaType());
            assertEquals(format.getMediaType().toString(), format.getClass(), found.getClass());
        }
    }

    @Test
    public void pcmAndOpusConvertBytesSamplesAndMilliseconds() {
        DataFormat pcm = DataFormatHelper.fromMediaType(MediaType.parse("audio/l16; rate=16000; channels=1"));
        // 16-bit mono at 16000 Hz is 2 bytes per sample and 32000 bytes per second, so 32000 bytes
        // are 16000 samples and one second, or 1000 ms.
        assertEquals(16000, pcm.convertBytesToSamples(32000));
        assertEquals(32000, pcm.convertSamplesToBytes(16000));
        assertEquals(1000, pcm.convertOffsetToMilliseconds(32000));
        // 100 ms at 32000 bytes per second is 3200 bytes.
        assertEquals(3200, pcm.convertMillisecondsToOffset(100));
        // The bare x-l16 type, with no rate or channels parameters, still maps to LPCM.
        assertEquals(LPCMFormat.class, DataFormatHelper.fromMediaType(MediaType.parse("audio/x-l16")).getClass());

        DataFormat opus = DataFormatHelper.fromMediaType(new CBROpusFormat(32000, 20, 16000).getMediaType());
        // This Opus format counts 4000 bytes as one second, which is 32000 bits per second divided
        // by 8.
        assertEquals(1000, opus.convertOffsetToMilliseconds(4000));
    }

    @Test
    public void stereoPcmStepsByWholeFrames() {
        LPCMFormat stereo = new LPCMFormat(16000f, 2);
        // Two channels of 16-bit samples make a 4-byte frame.
        assertEquals(4, stereo.getFrameSizeBytes());
        // Offset 6 falls inside the second frame and rounds down to 4.
        assertEquals(4, stereo.roundOffsetToFrameBoundary(6));
        // The factory builds an equal format from a 16 kHz, 16-bit, two-channel, signed,
        // little-endian AudioFormat.
        assertEquals(stereo, new LPCMFormat.Factory().fromAudioFormat(new AudioFormat(16000f, 16, 2, true, false)));
        // Frames are counted after the 42-byte preamble: 48 is 6 bytes in, which rounds down to 4,
        // giving 46.
        assertEquals(46, new LPCMPreambleFormat(42, 16000f, 16, 2, false).roundOffsetToFrameBoundary(48));
    }

    @Test
    public void unknownMediaTypeIsRefused() {
        try {
            DataFormatHelper.fromMediaType(MediaType.parse("video/mp4"));
            // Reached only when no exception was thrown; an AssertionError is not caught by the
            // handler below, so the test fails.
            throw new AssertionError("video is no audio format");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("video/mp4"));
        }
    }
}
