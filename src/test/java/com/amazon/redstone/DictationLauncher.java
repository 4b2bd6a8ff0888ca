/*
 * Runs one dictation pass end to end under Robolectric and prints what the keyboard did instead of
 * asserting it. A local speech server starts first, because its port goes into a global setting
 * written before the keyboard host starts. The emulated network, microphone permission and audio
 * source are set next, then input begins on the host's field with British English current. The
 * voice key is sent and the main looper is pumped until the field holds exactly the transcript or
 * 30 seconds pass. A text watcher prints each composing preview and saves one PNG of the shortcut
 * view on the first one; teardown stops the host, clears the shared audio source and stops the
 * server.
 */
package com.amazon.redstone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.amazon.blueshift.bluefront.android.audio.PcmSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.speech.SpeechServer;

/**
 * Not a test (Surefire's default includes skip it): dictates into a text field through the keyboard, against the
 * stand-in speech server on loopback, with a tone for the microphone; prints the committed text and writes a picture
 * of the shortcut view while it listens:
 *
 *   mvn -B -ntp test -Dtest=DictationLauncher [-Dspeech.transcript="..."] [-Dlauncher.out=target/dictation.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DictationLauncher {

    @Test
    public void dictate() throws Exception {
        String transcript = System.getProperty("speech.transcript", "hello from the keyboard");
        File out = new File(System.getProperty("launcher.out", "target/dictation.png"));
        // Port 0 is passed and the settings entry below uses whatever port the server reports
        // through getPort, so no fixed free port is needed.
        SpeechServer server = new SpeechServer("127.0.0.1", 0, transcript);
        server.startAndWait();

        // The device: signed in, on Wi-Fi, set up, the microphone allowed; the speech server on this machine.
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putString(app.getContentResolver(), "speech_server_host", "ws://127.0.0.1:" + server.getPort());
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        app.getSharedPreferences("map_stand_in", Context.MODE_PRIVATE).edit().putString("account", "amzn1.account.A")
                .putString("token", "token-1").putString("marketplace", "ATVPDKIKX0DER").commit();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Both the legacy NetworkInfo and the capabilities of the active network are set, so code
        // that checks connectivity through either API sees Wi-Fi with internet.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Frames are spaced 1 ms apart so the short idle loops below still advance frame
        // callbacks.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        // The microphone: a tone as long as the words take, then silence, in real time.
        PcmSource pcm = new PcmSource(transcript.split(" ").length * 600 + 500, false);
        // The tone source is sized by word count: the default four words give 4 * 600 + 500 =
        // 2900. The split is on single spaces, so doubled spaces add empty words to the count.
        // Every recorder read is served from that source through the pacing wrapper below.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean isBlocking) {
                try {
                    // Sleeping size / 16 ms paces reads at 16 samples per millisecond, so a
                    // 1600-sample read takes 100 ms, as a real recorder would block.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the read still goes ahead, so the
                    // recording thread can see the interrupt itself.
                    Thread.currentThread().interrupt();
                }
                return pcm.readInShortArray(audio, offset, size, isBlocking);
            }
        });

        ImeHost host = ImeHost.start();
        // The engine writes into the field from its own thread (on a device the connection hands that to the
        // app's thread): no blinking cursor reads the field's layout meanwhile.
        host.editor.setCursorVisible(false);
        // British English, whose xt9 engine shows the previews as composing text.
        host.ime.onCurrentInputMethodSubtypeChanged(new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale("en_GB").setSubtypeMode("keyboard").setSubtypeExtraValue("KeyboardLayoutSet=qwerty")
                .build());
        // Input starts on a fresh connection only after the subtype change, so the field opens
        // with British English current.
        host.inputMethod.startInput(host.editor.onCreateInputConnection(new EditorInfo()), new EditorInfo());
        ImeHost.idle();
        // The engine's handler thread is reached by reflection through mEngine and mHandlerThread;
        // idling its looper runs the work queued there at startup before the voice key is checked.
        Looper engine = ReflectionHelpers.<HandlerThread>getField(ReflectionHelpers.getField(host.ime, "mEngine"),
                "mHandlerThread").getLooper();
        shadowOf(engine).idle();
        // Up to 100 idles wait for the voice key to become available; the result is printed either
        // way, and the run goes on even when it stays false.
        for (int i = 0; i < 100 && !host.ime.shouldShowVoiceInputKey(); i++) {
            ImeHost.idle();
        }
        System.out.println("launcher: voice key shown=" + host.ime.shouldShowVoiceInputKey());
        View shortcut = host.inputView().findViewById(R.id.shortcut_keyboard_view);
        // A one-element array so the anonymous watcher can flip it; only the first preview is
        // pictured.
        boolean[] pictured = {false};
        host.editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable field) {
                // getComposingSpanStart returns -1 when the field has no composing span, so
                // committed text alone prints nothing.
                int from = BaseInputConnection.getComposingSpanStart(field);
                if (from >= 0) {
                    System.out.println("launcher: preview \"" + field.subSequence(from,
                            BaseInputConnection.getComposingSpanEnd(field)) + "\", shortcut view shown="
                            + shortcut.isShown());
                    if (!pictured[0]) {
                        pictured[0] = true;
                        picture(shortcut, out);
                    }
                }
            }
        });

        // The voice key, as the keyboard view sends it.
        host.ime.onCodeInput(-7, -1, -1, false);
        // The wait ends only on an exact match with the transcript, so a trailing space or a
        // change of case keeps it polling until the 30-second deadline. The 5 ms sleep gives the
        // audio and server threads real time between idles.
        long end = System.currentTimeMillis() + 30000;
        while (!transcript.equals(host.editor.getText().toString()) && System.currentTimeMillis() < end) {
            ImeHost.idle();
            Thread.sleep(5);
        }
        // keyboard back is true once the shortcut view is GONE.
        System.out.println("launcher: committed text=\"" + host.editor.getText() + "\"; keyboard back="
                + (shortcut.getVisibility() == View.GONE));
        // Three more simulated seconds let delayed main-thread work finish before teardown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        host.stop();
        // The source was set through a static method on the shadow, so it is cleared for later
        // runs in the same JVM.
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    /**
     * Draws the view into an ARGB bitmap of its current size and writes it as PNG. It is called
     * from afterTextChanged, which cannot throw checked exceptions, so the IOException is wrapped
     * in an IllegalStateException. A view with zero width or height makes createBitmap throw.
     */
    private static void picture(View view, File out) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The absolute file is used so that a bare name such as dictation.png still has a parent
        // directory to create.
        File dir = out.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            System.out.println("launcher: wrote " + out.getAbsolutePath() + " (" + bitmap.getWidth() + "x"
                    + bitmap.getHeight() + ")");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
