/*
 * Drives DictationManager end to end under Robolectric against a local speech server that always
 * answers with one fixed transcript. Each test initializes the manager, feeds the shadow
 * AudioRecord from a PcmSource, and records the listener callbacks as strings. It then moves the
 * main looper and checks that event list together with the PCM bytes passed to the voice
 * animation, the broadcasts, the toasts and the media-player states. setUp points the host setting
 * at the server, signs in through shared preferences and reports Wi-Fi as connected. tearDown
 * cancels, lets pending looper work run, destroys the manager and stops the server.
 */
package com.amazon.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Pair;

import com.amazon.bluefront.streaming.model.BluefrontStreamingEndpoints;
import com.amazon.blueshift.blueplex.core.protocol.message.server.RequestRejectedMessage;
import com.amazon.blueshift.bluefront.android.audio.PcmSource;
import com.amazon.dictation.auth.MapClient;
import com.amazon.dictation.ui.VoiceAnimationListener;
import com.amazon.tablet.voiceassistant.wakewordservice.WakeWordClientService;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.speech.SpeechServer;

/** Dictation jobs through DictationManager, against the stand-in speech server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DictationManagerTest {

    /**
     * The text the server is built to return; every result must carry exactly this text.
     */
    private static final String TRANSCRIPT = "dictated into the field";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Thread-safe types, because runUntil polls them from the test thread while callbacks and the
     * audio source keep running.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final AtomicInteger audioBytes = new AtomicInteger();
    private SpeechServer server;
    private DictationManager manager;
    /**
     * Lets the availability callback record only changes, so repeating a status leaves the event
     * list as it is.
     */
    private DictationManager.Availability lastAvailability;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which getPort then reads back.
        server = new SpeechServer("127.0.0.1", 0, TRANSCRIPT);
        server.startAndWait();
        // The manager reads its server host from this global setting.
        serverHost("ws://127.0.0.1:" + server.getPort());
        signIn("amzn1.account.A", "token-1");
        // Every media player, each earcon included, reports a 150 ms duration, so an earcon has
        // finished within the 200 ms the tests idle between sessions.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // Frames only when the test moves the clock: the level meter's animation would move it on.
        ShadowChoreographer.setPaused(true);
        // Reports Wi-Fi as connected, so the manager can start out available.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test never called initialize.
        if (manager != null) {
            // Cancelling and then 2 s of looper time let pending timers and earcons run before
            // destroy.
            manager.cancelDictation();
            idleFor(2000);
            manager.destroy();
        }
        // Removes the audio source so the next test's recorder does not read this one.
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    private void serverHost(String host) {
        Settings.Global.putString(app.getContentResolver(), "speech_server_host", host);
    }

    /**
     * Writes the account, token, marketplace and country into the preferences the sign-in client
     * reads; SharedPreferences treats a null value as a removal, so nulls read as signed out, and
     * commit writes synchronously.
     */
    private SharedPreferences signIn(String account, String token) {
        SharedPreferences map = app.getSharedPreferences("map_stand_in", Context.MODE_PRIVATE);
        map.edit().putString("account", account).putString("token", token).putString("marketplace", "ATVPDKIKX0DER")
                .putString("country", "US").commit();
        return map;
    }

    /** Initializes the manager as the keyboard does and records what reaches its listeners. */
    private DictationManager initialize() {
        manager = DictationManager.getInstance();
        manager.initialize(app);
        manager.setListener(new DictationManager.DictationListener() {
            @Override
            public void onAvailabilityStatusChanged(DictationManager.Availability availability) {
                // The first call always counts, because lastAvailability starts out null.
                if (availability != lastAvailability) {
                    events.add(availability.toString());
                }
                lastAvailability = availability;
            }

            @Override
            public void onDictationStarted() {
                events.add("started");
            }

            @Override
            public void onDictationResult(String text) {
                events.add("result: " + text);
            }

            @Override
            public void onDictationPreviewResult(String partialText) {
                events.add("preview: " + partialText);
            }

            @Override
            public void onCurrentVolume(double value) {
            }

            @Override
            public void onDictationTerminated() {
                events.add("terminated");
            }

            @Override
            public void onReportMetrics(List<Pair<String, Long>> value) {
                for (Pair<String, Long> timing : value) {
                    // The greedy pattern removes everything up to the last dot, so
                    // a.b.FirstPreviewResultTime becomes FirstPreviewResultTime.
                    events.add("metric: " + timing.first.replaceAll(".*\\.", ""));
                }
            }
        });
        manager.setVoiceAnimationView(new VoiceAnimationListener() {
            @Override
            public void startVoiceAnimation(byte[] buffer) {
                // Sums the PCM bytes the session passes on to the level meter; at 32000 bytes per
                // second this gives how much audio was heard.
                audioBytes.addAndGet(buffer.length);
            }

            @Override
            public void stopVoiceAnimation() {
            }
        });
        // Runs the initialization work posted to the main looper.
        idle();
        return manager;
    }

    /**
     * Starts a session whose microphone hears toneMs of tone, then silence (-1: tone for ever). The clock follows
     * the audio (read 20 times faster than real time), or stands while it is read about 3 times faster.
     */
    private void dictate(int toneMs, boolean clockFollowsAudio, Bundle extras) {
        PcmSource pcm = new PcmSource(toneMs, clockFollowsAudio);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean isBlocking) {
                try {
                    // real time for each buffer, so that the session stops the recorder in time
                    Thread.sleep(clockFollowsAudio ? 5 : 20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the sleep cleared, so the caller can still
                    // see it.
                    Thread.currentThread().interrupt();
                }
                return pcm.readInShortArray(audio, offset, size, isBlocking);
            }
        });
        // Reset so each session's byte count starts from zero.
        audioBytes.set(0);
        manager.startDictation("en-US", extras);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, with the clock standing, until an event starting with the prefix comes. */
    private void runUntil(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // A null prefix never matches, so the loop then runs for the whole time; the 5 ms sleep
        // lets the socket and audio threads get on between idles.
        while (System.currentTimeMillis() < end && (prefix == null || events.stream().noneMatch(e -> e.startsWith(prefix)))) {
            idle();
            Thread.sleep(5);
        }
    }

    private long count(String event) {
        return events.stream().filter(event::equals).count();
    }

    private static double seconds(int pcmBytes) {
        // 16 kHz 16-bit mono PCM is 32000 bytes per second, so 48000 bytes are 1.5 s.
        return pcmBytes / 32000.0;
    }

    @Test
    public void sessionShowsPreviewsThenCommitsTheFinalTextAndReturnsToIdle() throws Exception {
        initialize();
        events.clear();
        // 1.5 s of tone and then silence, so the session has to end by itself.
        dictate(1500, false, null);
        runUntil("terminated", 20000);
        assertEquals("started", events.get(0));
        assertTrue(events.toString(), events.contains("preview: dictated"));
        // The final text is delivered before the termination.
        assertTrue(events.toString(), events.indexOf("result: " + TRANSCRIPT) < events.indexOf("terminated"));
        assertTrue(events.toString(), events.containsAll(List.of("metric: FirstPreviewResultTime",
                "metric: DictationProcessingTimeByEndOfSpeech", "metric: DictationProcessingTimeByStreamingCompleted")));
        // 200 ms lets the 150 ms stop earcon finish before the next session starts.
        idleFor(200);
        dictate(1500, false, null);
        // A second session starts right away, so the manager is back to idle.
        assertEquals(2, count("started"));
    }

    @Test
    public void stopByTheUserStillGivesTheFinalText() throws Exception {
        initialize();
        dictate(-1, false, null);
        runUntil("preview", 20000);
        // pauseDictation stands for the user's stop and reports true while the session is
        // listening.
        assertTrue(manager.pauseDictation());
        runUntil("terminated", 20000);
        assertTrue(events.toString(), events.contains("result: " + TRANSCRIPT));
        assertTrue(events.toString(), events.contains("metric: DictationProcessingTimeByUserAction"));
        // The tone never ends, so only the user's stop can end this session; less than 30 s of PCM
        // shows it stopped well before the other limits.
        assertTrue(seconds(audioBytes.get()) < 30);
    }

    /** Silence after speech, no speech at all, and speech too long each end the session by themselves. */
    @Test
    public void sessionEndsOnSilenceNoSpeechAndTooLongSpeech() throws Exception {
        initialize();
        // Tone lengths: 1 s of tone and then silence, no tone at all, and tone without end.
        int[] tones = {1000, 0, -1};
        // Bounds in seconds of heard audio for each case: about 1 s of speech plus 1 s of silence
        // ends near 2 s, no speech ends near 30 s, and endless speech ends near 60 s.
        double[][] audio = {{1.9, 4}, {29.9, 35}, {59.9, 65}};
        for (int i = 0; i < tones.length; i++) {
            events.clear();
            // With no tone or an endless tone (0 or -1), the clock follows the audio, so the 30 s
            // and 60 s limits pass in looper time.
            dictate(tones[i], tones[i] <= 0, null);
            runUntil("terminated", 30000);
            assertTrue(i + ": " + events, events.contains("result: " + TRANSCRIPT));
            double heard = seconds(audioBytes.get());
            assertTrue(i + ": " + heard, heard >= audio[i][0] && heard < audio[i][1]);
            idleFor(200);
        }
    }

    @Test
    public void cancelDropsTheSessionWithNoText() throws Exception {
        initialize();
        // Cancelled before listening began: it does not begin later, and the next session starts.
        manager.startDictation("en-US", null);
        manager.cancelDictation();
        idleFor(600);
        // After 600 ms of looper time the cancelled start has still produced no "started".
        assertFalse(events.toString(), events.contains("started"));
        idleFor(1000);
        dictate(-1, false, null);
        assertEquals(1, count("started"));
        // Cancelled after the user stopped it: the text still on its way never arrives.
        runUntil("preview", 20000);
        manager.pauseDictation();
        manager.cancelDictation();
        // Waits up to 1.5 s for a result that must not come.
        runUntil("result", 1500);
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("result")));
        // The cancelled session still reports its end.
        assertTrue(events.contains("terminated"));
        // Cancelled again before listening, when no earcon plays: the session still ends.
        idleFor(200);
        manager.startDictation("en-US", null);
        manager.cancelDictation();
        idleFor(1600);
        dictate(-1, false, null);
        assertEquals(2, count("started"));
    }

    @Test
    public void availabilityFollowsNetworkAndSignIn() throws Exception {
        initialize();
        // The callbacks the manager registered with the connectivity service, copied into a list
        // before they are called.
        List<ConnectivityManager.NetworkCallback> wifi =
                new ArrayList<>(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks());
        for (ConnectivityManager.NetworkCallback callback : wifi) {
            // Losing the network must make the manager unavailable.
            callback.onLost(null);
        }
        manager.refreshAvailability();
        idle();
        for (ConnectivityManager.NetworkCallback callback : wifi) {
            callback.onAvailable(null);
        }
        idle();
        // Signing out clears the preferences, and the account-removed broadcast then makes the
        // manager read them again.
        signIn(null, null);
        app.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.removed"));
        idle();
        // Five changes in order: the first two come from initialize, then one each for losing the
        // network, getting it back and signing out.
        assertEquals("[NOT_AVAILABLE, AVAILABLE, NOT_AVAILABLE, AVAILABLE, NOT_AVAILABLE]", events.toString());
    }

    @Test
    public void tokenIsFetchedRefreshedAndFetchedAgainForANewAccount() throws Exception {
        SharedPreferences map = signIn("amzn1.account.A", "token-1");
        initialize();
        assertEquals("token-1", MapClient.getInstance().getToken());
        map.edit().putString("token", "token-2").commit();
        // After 280 s the cached token is still in use; the further 10 s, 290 s in all, is enough
        // for it to be fetched again.
        idleFor(280_000);
        assertEquals("token-1", MapClient.getInstance().getToken());
        idleFor(10_000);
        assertEquals("token-2", MapClient.getInstance().getToken());
        signIn("amzn1.account.B", "token-3");
        // The account-added broadcast picks up the new account and its token at once, without
        // waiting for the refresh interval.
        app.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.added"));
        idle();
        assertEquals("amzn1.account.B", MapClient.getInstance().getAccount());
        assertEquals("token-3", MapClient.getInstance().getToken());
    }

    /**
     * With the wake-word feature, each session waits for the service's answers, which come before the timeouts.
     * The service reports an error before each answer, and the client goes on.
     */
    @Test
    public void microphoneIsHandedOverByTheWakeWordServiceAndBack() throws Exception {
        // Turning this system feature on makes the manager use the wake-word service for the
        // microphone.
        shadowOf(app.getPackageManager()).setSystemFeature("amazon.speech.wakeword", true);
        ComponentName service = new ComponentName("com.amazon.tablet.voiceassistant",
                "com.amazon.tablet.voiceassistant.wakewordservice.WakeWordClientService");
        Messenger standIn = new Messenger(Robolectric.setupService(WakeWordClientService.class).onBind(new Intent()));
        // Binding to the service's component reaches this handler, which first replies with
        // message 5 carrying an error text and then forwards the request to the service that
        // Robolectric set up.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message request) {
                Message error = Message.obtain(null, 5);
                error.getData().putString("errorKey", "microphone busy");
                try {
                    request.replyTo.send(error);
                    // A copy is sent, because the message being handled is still in use and cannot
                    // be sent again.
                    standIn.send(Message.obtain(request));
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        }).getBinder());
        initialize();
        dictate(1000, false, null);
        // "started" is already the latest event right after dictate, so the handover did not wait
        // for a timeout.
        assertEquals("started", events.get(events.size() - 1));
        runUntil("terminated", 20000);
        idleFor(200);
        dictate(1000, false, null);
        assertEquals(2, count("started"));
    }

    @Test
    public void earconsPlayAndTheStopEarconEndsTheSession() throws Exception {
        List<ShadowMediaPlayer> earcons = new ArrayList<>();
        // Records each media player as it is created; initialize creates the start earcon first
        // and the stop earcon second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> earcons.add(shadow));
        initialize();
        ShadowMediaPlayer start = earcons.get(0);
        ShadowMediaPlayer stop = earcons.get(1);
        dictate(1000, false, null);
        assertEquals(ShadowMediaPlayer.State.STARTED, start.getState());
        runUntil("terminated", 20000);
        assertEquals(ShadowMediaPlayer.State.STARTED, stop.getState());
        // Started while the stop earcon is still playing, so no new session starts and the count
        // stays at 1.
        manager.startDictation("en-US", null);
        idle();
        assertEquals(1, count("started"));
        idleFor(200);
        // After 200 ms the 150 ms earcon has completed, and the next session can start.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, stop.getState());
        dictate(1000, false, null);
        assertEquals(2, count("started"));
    }

    @Test
    public void microphoneOnIsBroadcastEveryTenSecondsOfASession() throws Exception {
        initialize();
        dictate(-1, false, null);
        // One broadcast comes at the start and one more every 10 s, so after 20 s there are three.
        assertEquals(1, microphoneOnBroadcasts());
        idleFor(10_000);
        idleFor(10_000);
        assertEquals(3, microphoneOnBroadcasts());
        manager.cancelDictation();
        // After cancelling, only one more broadcast arrives in 20 s, fewer than a running session
        // would send.
        idleFor(20_000);
        assertEquals(4, microphoneOnBroadcasts());
    }

    private long microphoneOnBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.amazon.bluestone.keyboard.MICROPHONE_ON".equals(i.getAction())).count();
    }

    /** With voice control on, a request's no-speech timeout and endpointing are used. */
    @Test
    public void voiceControlTakesTheRequestsTimeoutAndEndpointing() throws Exception {
        // Listing this accessibility service as enabled turns voice control on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.amazon.charles/com.amazon.charles.FOSVoiceControlService");
        initialize();
        Bundle extras = new Bundle();
        extras.putInt("no_speech_timeout", 2000);
        // Silence only, with a 2 s no-speech timeout: the session ends in under 6 s instead of
        // near 30 s.
        dictate(0, true, extras);
        runUntil("terminated", 20000);
        assertTrue(String.valueOf(seconds(audioBytes.get())), seconds(audioBytes.get()) < 6);
        idleFor(200);
        events.clear();
        // 0.5 s of speech, then 0.1 s of silence ends it (1 s without voice control)
        extras.putInt("endpointing_threshold", 100);
        dictate(500, false, extras);
        runUntil("terminated", 20000);
        // 0.5 s of tone plus 0.1 s of silence is 0.6 s; the 1.45 s bound stays below the 1.5 s
        // that the default 1 s endpointing would give.
        assertTrue(String.valueOf(seconds(audioBytes.get())), seconds(audioBytes.get()) < 1.45);
    }

    /** A request the server rejects ends the session with the failure toast. */
    @Test
    public void rejectedRequestShowsTheFailureToast() throws Exception {
        // A server that answers each opened connection with a rejection, encoded as the
        // speech-to-text endpoint's server side encodes it, and ignores everything else.
        WebSocketServer rejecting = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                try {
                    conn.send(BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1.getProtocolType().getServerEncoder()
                            .encode(new RequestRejectedMessage("not for this account")));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        rejecting.start();
        // Gives the server time to bind before its port is read.
        Thread.sleep(500);
        serverHost("ws://127.0.0.1:" + rejecting.getPort());
        initialize();
        dictate(-1, false, null);
        runUntil("terminated", 20000);
        rejecting.stop();
        // The manager shows its failure toast and delivers no text.
        assertEquals(app.getString(com.amazon.redstone.R.string.toast_dictation_failed_error), ShadowToast.getTextOfLatestToast());
        assertFalse(events.stream().anyMatch(e -> e.startsWith("result")));
    }

    /** A failed session is over: cancelling it afterwards does not end it a second time. */
    @Test
    public void cancelAfterAFailureDoesNotEndTheSessionAgain() throws Exception {
        // Nothing listens on port 1 of the local host, so the connection fails and the session
        // ends with an error.
        serverHost("ws://127.0.0.1:1");
        initialize();
        dictate(-1, false, null);
        runUntil("terminated", 20000);
        manager.cancelDictation();
        idle();
        // Exactly one "terminated": cancelling a session that has already ended must not report
        // its end again.
        assertEquals(events.toString(), 1, count("terminated"));
    }
}
