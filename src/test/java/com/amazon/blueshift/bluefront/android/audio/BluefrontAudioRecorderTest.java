package com.amazon.blueshift.bluefront.android.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.amazon.blueshift.bluefront.android.audio.encoder.L16PcmEncoder;
import com.amazon.blueshift.bluefront.android.vad.config.DnnVADConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recording with voice activity detection and timeouts, as the builder makes the recorder. */
@RunWith(RobolectricTestRunner.class)
public class BluefrontAudioRecorderTest {

    private final List<String> mEvents = new ArrayList<>();
    private BluefrontAudioRecorder mRecorder;
    private long mElapsed;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Records until the recorder stops or, as the app does, a timeout cancels it. */
    private byte[] record(final int toneMs) throws Exception {
        ShadowAudioRecord.setSource(new PcmSource(toneMs, true));
        mRecorder = new BluefrontAudioRecorderBuilder(RuntimeEnvironment.getApplication())
                .dnnVADConfig(new DnnVADConfig(1.0f, 30, 500))
                .audioTimeouts(new AudioTimeouts(2000, 3000))
                .audioEncoder(new L16PcmEncoder())
                .build();
        mRecorder.setAudioSourceListener(new AudioSourceListener.NullListener() {
            @Override
            public void onBeginningOfSpeech() {
                mEvents.add("speech");
            }

            @Override
            public void onSilenceDetected() {
                mEvents.add("silence");
            }

            @Override
            public void onNoSpeechTimeout() {
                mEvents.add("noSpeechTimeout");
                mRecorder.cancel();
            }

            @Override
            public void onMaxSpeechTimeout() {
                mEvents.add("maxSpeechTimeout");
                mRecorder.cancel();
            }
        });
        final long start = SystemClock.elapsedRealtime();
        mRecorder.startRecording();
        mElapsed = SystemClock.elapsedRealtime() - start;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        final InputStream in = mRecorder.getConsumerStream();
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            audio.write(buffer, 0, n);
        }
        return audio.toByteArray();
    }

    @Test
    public void speechThenSilenceEndsByEndpointing() throws Exception {
        final byte[] audio = record(1000);
        assertEquals(Arrays.asList("speech", "silence"), mEvents);
        assertTrue(mElapsed >= 1500 && mElapsed < 1800);
        assertEquals(mElapsed * 32, audio.length);
        final short[] tone = new short[100];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = PcmSource.sample(i, Long.MAX_VALUE);
        }
        assertArrayEquals(new L16PcmEncoder().encode(tone, 100), Arrays.copyOf(audio, 200));
    }

    @Test
    public void silenceEndsByNoSpeechTimeout() throws Exception {
        record(0);
        assertEquals(Arrays.asList("noSpeechTimeout"), mEvents);
        assertTrue(mElapsed >= 2000 && mElapsed < 2200);
    }

    @Test
    public void longSpeechEndsByMaxSpeechTimeout() throws Exception {
        record(-1);
        assertEquals(Arrays.asList("speech", "maxSpeechTimeout"), mEvents);
        assertTrue(mElapsed >= 3000 && mElapsed < 3300);
    }
}
