package com.amazon.blueshift.bluefront.android.audio;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Feeds Robolectric's AudioRecord with 16 kHz PCM: a 440 Hz tone for toneMs (-1: for ever),
 * then silence. Each read either moves the clock on by the audio's length, as a real recorder
 * takes that long, or sleeps a tenth of it.
 */
public final class PcmSource implements ShadowAudioRecord.AudioRecordSource {

    private final long mToneSamples;
    private final boolean mAdvanceClock;
    private long mPosition;

    public PcmSource(final int toneMs, final boolean advanceClock) {
        mToneSamples = toneMs < 0 ? Long.MAX_VALUE : toneMs * 16L;
        mAdvanceClock = advanceClock;
    }

    public static short sample(final long n, final long toneSamples) {
        return n < toneSamples ? (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0)) : 0;
    }

    @Override
    public int readInShortArray(final short[] audioData, final int offset, final int size, final boolean isBlocking) {
        for (int i = 0; i < size; i++) {
            audioData[offset + i] = sample(mPosition++, mToneSamples);
        }
        if (mAdvanceClock) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(size / 16));
        } else {
            try {
                Thread.sleep(size / 160);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return size;
    }
}
