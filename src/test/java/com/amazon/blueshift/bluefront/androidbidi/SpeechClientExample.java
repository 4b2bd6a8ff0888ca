/*
 * Streams a PCM file through the Android bidirectional client to a speech server and prints every
 * listener callback, running under Robolectric so Android classes work on the JVM. When no audio
 * path is given, it first writes a two-second file of 16-bit samples. When no server address is
 * given, it starts a SpeechServer on a loopback port the system picks. Callbacks arrive through a
 * dynamic proxy of the listener interface. The main thread pumps the Robolectric main looper until
 * a terminal callback or a 30-second limit, then cancels the client and stops any server it
 * started.
 */
package com.amazon.blueshift.bluefront.androidbidi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.bluefront.android.audio.ChunkedAudioStream;
import com.amazon.blueshift.bluefront.android.audio.PcmSource;
import com.amazon.blueshift.bluefront.android.audio.encoder.L16PcmEncoder;
import com.amazon.blueshift.bluefront.androidbidi.common.AndroidDevice;
import com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequest;
import com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener;
import com.amazon.blueshift.types.pryon.PreviewResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.speech.SpeechServer;

/**
 * Example, not a test: streams a PCM file (16 kHz, 16-bit, mono, little-endian) through ChunkedAudioStream and
 * BidirectionalClient to a speech server and prints what comes back. Run it with
 * {@code mvn -B -ntp test -Dtest=SpeechClientExample}. Settings: -Dspeech.audio=file (default: makes
 * target/speech-example.pcm, 1.5 s of tone then 0.5 s of silence); -Dspeech.server=ws://host:port (default: starts
 * the stand-in speech server on loopback, answering -Dspeech.transcript).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechClientExample {

    @Test
    @SuppressWarnings("unchecked")
    public void streamFile() throws Exception {
        File audio = new File(System.getProperty("speech.audio", "target/speech-example.pcm"));
        // The file is generated only when no path was supplied, so a file the user names is never
        // overwritten, while the default path is rewritten on every run.
        if (System.getProperty("speech.audio") == null) {
            // 32000 samples at 16 kHz is 2 s, and 24000 samples is 1.5 s, which matches the tone
            // and silence split in the class comment.
            final short[] samples = new short[32000];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = PcmSource.sample(i, 24000);
            }
            try (OutputStream out = new FileOutputStream(audio)) {
                out.write(new L16PcmEncoder().encode(samples, samples.length));
            }
        }
        String server = System.getProperty("speech.server");
        SpeechServer standIn = null;
        if (server == null) {
            // Port 0 lets the system choose a free port, which is why the URL is built from
            // getPort only after startAndWait returns.
            standIn = new SpeechServer("127.0.0.1", 0, System.getProperty("speech.transcript", "hello from the stand in"));
            standIn.startAndWait();
            server = "ws://127.0.0.1:" + standIn.getPort();
        }
        System.out.println("streaming " + audio + " (" + audio.length() + " bytes) to " + server);

        final BidiClientRequest<SIRF> request = BidiClientRequest.speechToTextRequestBuilder()
                .hostname(server)
                .device(new AndroidDevice.Builder(RuntimeEnvironment.getApplication()).build())
                .locale(Locale.US)
                .isPreviewResultNeeded(true)
                .build();
        final BidirectionalClient<SIRF> client = new BidirectionalClient<>(request,
                new ChunkedAudioStream(new L16PcmEncoder().getMediaType(), new FileInputStream(audio)), null);
        final AtomicBoolean done = new AtomicBoolean();
        client.setBidiClientRequestListener((BidiClientRequestListener<SIRF>) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {BidiClientRequestListener.class}, (proxy, method, args) -> {
                    // A method called with no arguments prints an empty value. Otherwise only the
                    // first argument is printed, and recognition and preview results are reduced
                    // to their token strings in quotes.
                    Object value = args == null ? "" : args[0];
                    if (value instanceof SIRF) {
                        value = "\"" + ((SIRF) value).toBestTokenString() + "\"";
                    } else if (value instanceof PreviewResult) {
                        value = "\"" + ((PreviewResult) value).getTokenString() + "\"";
                    }
                    System.out.println(method.getName() + " " + value);
                    // compareAndSet from false can only move done to true. A later non-terminal
                    // callback, whose computed value is false, cannot reset it after
                    // onStreamingCompleted or onError.
                    done.compareAndSet(false, Arrays.asList("onStreamingCompleted", "onError").contains(method.getName()));
                    return null;
                }));
        client.start();
        // Robolectric runs main-looper work only when the looper is idled, so callbacks posted to
        // the main thread would never run without this loop. The 5 ms sleep keeps the loop from
        // spinning, and the deadline ends the run after 30 s even if no terminal callback arrives.
        for (final long end = System.currentTimeMillis() + 30000; !done.get() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // cancel is called on both paths, whether the stream completed or the deadline passed.
        client.cancel();
        if (standIn != null) {
            standIn.stop();
        }
    }
}
