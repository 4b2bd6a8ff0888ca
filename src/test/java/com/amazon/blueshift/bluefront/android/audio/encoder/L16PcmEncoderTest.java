package com.amazon.blueshift.bluefront.android.audio.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.amazon.blueshift.data.format.DataFormatHelper;
import com.amazon.blueshift.data.format.LPCMFormat;

import org.junit.Test;

/** PCM into the upload format, little-endian 16-bit, and a media type the server reads as 16 kHz mono LPCM. */
public class L16PcmEncoderTest {

    @Test
    public void encodesTheFirstSamplesLittleEndian() {
        final L16PcmEncoder encoder = new L16PcmEncoder();
        final short[] samples = {0x1234, -2, Short.MIN_VALUE, 7};
        assertArrayEquals(new byte[] {0x34, 0x12, (byte) 0xFE, (byte) 0xFF, 0x00, (byte) 0x80},
                encoder.encode(samples, 3));
        assertEquals("audio/l16; rate=16000; channels=1", encoder.getMediaType().toString());
        final LPCMFormat format = (LPCMFormat) DataFormatHelper.fromMediaType(encoder.getMediaType());
        assertEquals(16000.0f, format.getSampleRateHz(), 0);
        assertEquals(1, format.getChannelCount());
    }
}
