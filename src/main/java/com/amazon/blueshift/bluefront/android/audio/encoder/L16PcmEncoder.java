package com.amazon.blueshift.bluefront.android.audio.encoder;

import com.google.common.net.MediaType;

/**
 * Writes 16 kHz mono 16-bit samples as they are, little-endian, with no header.
 */
public class L16PcmEncoder implements AudioEncoder {

    private static final MediaType MEDIA_TYPE = MediaType.parse("audio/l16; rate=16000; channels=1");

    /** One frame is 10 ms: 160 samples of 2 bytes. */
    private static final int FRAME_SIZE = 320;

    @Override
    public int getFrameSize() {
        return FRAME_SIZE;
    }

    /** PCM needs no packets: every frame stands alone. */
    @Override
    public int getPacketSize() {
        return 1;
    }

    @Override
    public MediaType getMediaType() {
        return MEDIA_TYPE;
    }

    @Override
    public AudioEncoder newEncoder() {
        return new L16PcmEncoder();
    }

    @Override
    public byte[] encode(final short[] frames, final int frameSize) {
        final byte[] bytes = new byte[2 * frameSize];
        for (int i = 0; i < frameSize; i++) {
            bytes[2 * i] = (byte) frames[i];
            bytes[2 * i + 1] = (byte) (frames[i] >> 8);
        }
        return bytes;
    }

    @Override
    public void close() {
    }
}
