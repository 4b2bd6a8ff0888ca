package com.amazon.redstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;

import com.amazon.blueshift.bluefront.android.audio.PcmSource;
import com.amazon.dictation.auth.MapClient;
import com.amazon.dictation.ui.VoiceAnimation;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.permissions.PermissionsActivity;
import com.android.inputmethod.latin.permissions.PermissionsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.speech.SpeechServer;

/**
 * Dictation from the keyboard against the stand-in speech server on loopback. A session runs
 * within one run of the main looper: the voice animation asks for frame after frame until the session ends. What
 * happens on the way is seen by a watcher on the field.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardDictationTest {

    private static final String TRANSCRIPT = "typed by voice";

    private final Application app = RuntimeEnvironment.getApplication();
    /** Each composing text the field showed, with the shortcut view's visibility and the animation's top level. */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private SpeechServer server;
    private ImeHost host;
    private Runnable onFirstPreview;

    @Before
    public void setUp() throws Exception {
        // Each test is a new process to the keyboard: the singletons that outlive a service forget the last one.
        ReflectionHelpers.setField(AuxiliaryKeyboardSwitcher.getInstance(), "mMainKeyboardView", null);
        ReflectionHelpers.setStaticField(PermissionsManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MapClient.class, "instance", null);
        server = new SpeechServer("127.0.0.1", 0, TRANSCRIPT);
        server.startAndWait();
        Settings.Global.putString(app.getContentResolver(), "speech_server_host", "ws://127.0.0.1:" + server.getPort());
        signIn("amzn1.account.A");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        // The voice animation asks for frame after frame, each moving the clock on: by 1 ms rather than 15, so
        // that the clock keeps near the audio and its timeouts.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            // The session's end runs out (earcon, wake word) and the service goes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            host.stop();
        }
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    private void signIn(String account) {
        app.getSharedPreferences("map_stand_in", Context.MODE_PRIVATE).edit().putString("account", account)
                .putString("token", "token-1").putString("marketplace", "ATVPDKIKX0DER").putString("country", "US")
                .commit();
    }

    private void start() {
        host = ImeHost.start();
        // The engine writes into the field from its own thread (on a device the connection hands that to the
        // app's thread): no blinking cursor reads the field's layout meanwhile.
        host.editor.setCursorVisible(false);
        // British English, whose xt9 engine shows the previews as composing text.
        host.ime.onCurrentInputMethodSubtypeChanged(new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale("en_GB").setSubtypeMode("keyboard").setSubtypeExtraValue("KeyboardLayoutSet=qwerty")
                .build());
        host.inputMethod.startInput(host.editor.onCreateInputConnection(new EditorInfo()), new EditorInfo());
        ImeHost.idle();
        // The engine loads its dictionary on its own thread: let it finish, as a user waits for the keyboard.
        Object engine = ReflectionHelpers.getField(host.ime, "mEngine");
        shadowOf(ReflectionHelpers.<HandlerThread>getField(engine, "mHandlerThread").getLooper()).idle();
        // Dictation turns available once the account's token is fetched; the keyboard is then reloaded with its key.
        for (int i = 0; i < 100 && key(-7) == null; i++) {
            ImeHost.idle();
        }
        watch(host.editor);
    }

    /** The microphone hears toneMs of tone, then silence, read twice as fast as real time. */
    private static void microphone(int toneMs) {
        PcmSource pcm = new PcmSource(toneMs, false);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean isBlocking) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return pcm.readInShortArray(audio, offset, size, isBlocking);
            }
        });
    }

    private void watch(EditText editor) {
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable field) {
                int from = BaseInputConnection.getComposingSpanStart(field);
                if (from < 0) {
                    return;
                }
                VoiceAnimation animation = shortcutView().findViewById(R.id.voice_id);
                double[] levels = ReflectionHelpers.getField(animation, "targetLevels");
                seen.add(field.subSequence(from, BaseInputConnection.getComposingSpanEnd(field)) + " shortcut="
                        + (shortcutView().getVisibility() == View.VISIBLE) + " animated="
                        + (Arrays.stream(levels).max().getAsDouble() > 0));
                if (seen.size() == 1 && onFirstPreview != null) {
                    new Handler(Looper.getMainLooper()).post(onFirstPreview);
                }
            }
        });
    }

    private static Key key(int code) {
        return AuxiliaryKeyboardSwitcher.getInstance().getKeyboard().b(code);
    }

    /** Taps the key with the code on the keyboard view, as a finger does, and runs the main looper. */
    private static void tap(int code) {
        View view = AuxiliaryKeyboardSwitcher.getInstance().getKeyboardView();
        Key key = key(code);
        assertNotNull("key " + code, key);
        float x = key.getX() + key.getWidth() / 2f;
        float y = key.getY() + key.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ImeHost.idle();
    }

    private View shortcutView() {
        return host.inputView().findViewById(R.id.shortcut_keyboard_view);
    }

    /** Runs the main looper until the field holds the text, or for the whole time. */
    private void runUntilText(EditText editor, String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !text.equals(editor.getText().toString())) {
            ImeHost.idle();
            Thread.sleep(5);
        }
    }

    private void assertKeyboardBack() {
        assertEquals(View.GONE, shortcutView().getVisibility());
        assertTrue(AuxiliaryKeyboardSwitcher.getInstance().getKeyboardView().isShown());
    }

    /** The voice key dictates, previews compose, silence ends it, the text is committed. */
    @Test
    public void voiceKeyDictatesIntoTheField() throws Exception {
        start();
        microphone(6000);
        tap(-7);
        runUntilText(host.editor, TRANSCRIPT, 20000);
        assertEquals(TRANSCRIPT, host.editor.getText().toString());
        assertTrue(seen.toString(), seen.contains("typed shortcut=true animated=true"));
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editor.getText()));
        assertKeyboardBack();
    }

    /** The shortcut view's keyboard button stops listening; what was said is still committed. */
    @Test
    public void keyboardButtonStopsAndTheTextStillComes() throws Exception {
        start();
        microphone(20000);
        onFirstPreview = () -> shortcutView().findViewById(R.id.keyboard_button).performClick();
        tap(-7);
        runUntilText(host.editor, TRANSCRIPT, 20000);
        assertEquals(TRANSCRIPT, host.editor.getText().toString());
        assertKeyboardBack();
    }

    /** A new field cancels the session; its text reaches neither field. */
    @Test
    public void anotherFieldCancelsDictation() throws Exception {

        start();
        microphone(20000);
        EditText other = new EditText(host.activity);
        EditorInfo info = new EditorInfo();
        onFirstPreview = () -> host.inputMethod.restartInput(other.onCreateInputConnection(info), info);
        tap(-7);
        runUntilText(other, TRANSCRIPT, 3000);
        assertFalse(seen.isEmpty());
        assertFalse(host.editor.getText().toString().contains(TRANSCRIPT));
        assertEquals("", other.getText().toString());
        assertKeyboardBack();
    }

    /** The voice key needs dictation available; without the permission it asks for it. */
    @Test
    public void voiceKeyFollowsAvailabilityAndAsksForThePermission() throws Exception {
        start();
        assertNotNull(key(-7));
        // the settings' voice input switch holds from the next field on
        for (boolean on : new boolean[] {false, true}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("voice_input", on).commit();
            host.inputMethod.startInput(host.editor.onCreateInputConnection(new EditorInfo()), new EditorInfo());
            ImeHost.idle();
            assertEquals(on, key(-7) != null);
        }
        signIn(null);
        app.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.removed"));
        ImeHost.idle();
        assertNull(key(-7));
        signIn("amzn1.account.A");
        app.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.added"));
        ImeHost.idle();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        tap(-7);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(View.GONE, shortcutView().getVisibility());
    }

    /** A server that can't be reached ends the session with the failure toast and the keyboard back. */
    @Test
    public void unreachableServerShowsTheFailureToast() throws Exception {
        server.stop();
        start();
        microphone(20000);
        tap(-7);
        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            ImeHost.idle();
            Thread.sleep(5);
        }
        assertEquals(app.getString(R.string.toast_dictation_failed_error), ShadowToast.getTextOfLatestToast());
        assertKeyboardBack();
    }

    /** The in-process broadcasts start and stop dictation. */
    @Test
    public void broadcastsStartAndStopDictation() throws Exception {

        start();
        microphone(20000);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        onFirstPreview = () -> broadcasts.sendBroadcast(new Intent("com.amazon.redstone.action.STOP_DICTATION"));
        broadcasts.sendBroadcast(new Intent("com.amazon.redstone.action.START_DICTATION")
                .putExtra("endpointing_threshold", 500).putExtra("no_speech_timeout", 5000));
        ImeHost.idle();
        runUntilText(host.editor, TRANSCRIPT, 20000);
        assertEquals(TRANSCRIPT, host.editor.getText().toString());
        assertKeyboardBack();
    }
}
