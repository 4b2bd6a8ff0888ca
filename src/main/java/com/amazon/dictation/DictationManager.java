/*
 * Runs one shared voice-dictation session as a state machine. startSession asks the wake word
 * client to stop recording, and the STOP_RECORDING reply (or a 500 ms timeout) starts the speech
 * engine. The end of speech, an error or a cancel plays the STOP earcon, and its completion (or a
 * 1000 ms fallback) asks the wake word client to resume. Speech engine events arrive through the
 * WakeWordDetector.SpeechCallback methods and go to one DictationListener, while MetricsManager2
 * timers measure each phase and are reported when the session stops. Availability combines a Wi-Fi
 * network callback with the MapClient authentication flag, and the alexa_enabled secure setting
 * registers or releases the wake word client. initialize must run before any session, since later
 * calls use the context, keep-alive and overlay it creates.
 */
package com.amazon.dictation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.amazon.dictation.auth.MapClient;
import com.amazon.dictation.device.DeviceFeatures;
import com.amazon.dictation.metrics.MetricName;
import com.amazon.dictation.metrics.MetricsManager2;
import com.amazon.dictation.speech.WakeWordDetector;
import com.amazon.dictation.speech.BluefrontSpeechService;
import com.amazon.dictation.ui.EarconPlayer;
import com.amazon.dictation.ui.VoiceAnimationListener;
import com.amazon.util.GeminiInstallCheck;
import com.amazon.wakeword.WakeWordClient;
import com.amazon.wakeword.WakeWordConstants;
import com.amazon.wakeword.WakeWordStateListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class DictationManager implements WakeWordStateListener, WakeWordDetector.SpeechCallback {
    /**
     * Ignores userChanged: any token update only re-runs the availability check on the singleton.
     */
    private static final MapClient.TokenListener tokenListener = new MapClient.TokenListener() {
        @Override
        public void onTokenUpdated(boolean userChanged) {
            DictationManager.notifyTokenUpdated();
        }
    };
    private final BluefrontSpeechService speechEngine = BluefrontSpeechService.getInstance();
    /**
     * NONE is the only state from which startSession begins a new session, and FINALIZED keeps the
     * STOP earcon completion from running its work twice.
     */
    private DictationState state = DictationState.NONE;
    private DictationListener listener;
    /**
     * Counts partial results in the current session so that only the first stops the first-preview
     * timer; startSession resets it.
     */
    private int previewResultCount = 0;
    /**
     * Null before createOverlay and after dismissOverlay, which is why setOverlayState checks it.
     */
    private EarconPlayer overlay = null;
    private VoiceAnimationListener voiceAnimationView;
    /**
     * Null when alexa_enabled is off, the device lacks the wake word feature or isGeminiAbsent is
     * false; requestWakeWordState then completes each transition locally.
     */
    private WakeWordClient wakeWordService;
    private MicrophoneKeepAlive microphoneKeepAlive;
    private Context context;
    private ContentObserver alexaSettingObserver;
    private ContentResolver contentResolver;
    /**
     * Stored by startSession and read by beginListening, which may run up to the 500 ms timeout
     * later.
     */
    private String sessionName;
    private String sessionTag;
    private Bundle sessionExtras;
    /**
     * Read once in initialize; registerWakeWordListener never re-checks the device feature.
     */
    private boolean wakeWordAvailable;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Main-looper fallback that completes a wake word transition when the client never replies.
     */
    private final WakeWordTimeoutHandler wakeWordTimeoutHandler = new WakeWordTimeoutHandler(this);
    /**
     * Volatile because ConnectivityManager's callback writes it on its own thread while
     * checkAvailability reads it on the main looper.
     */
    private volatile boolean networkAvailable;

    private final MetricsManager2 metrics = new MetricsManager2();

    /**
     * Set by createOverlay; stopEarconTimeout calls it, so that timeout must not run before
     * initialize.
     */
    private EarconPlayer.OnDoneListener stopEarconDone;
    /**
     * Ends the session as the STOP earcon's end would, when that earcon does not finish playing
     * (for example because it was the last one played, so setState plays nothing).
     */
    private final Runnable stopEarconTimeout = new Runnable() {
        @Override
        public void run() {
            stopEarconDone.onDone();
        }
    };

    /**
     * Tracks Wi-Fi only: a Wi-Fi network appearing marks the network available and refreshes
     * MapClient, and losing one pauses MapClient.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            networkAvailable = true;
            MapClient.refreshNow(false);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            networkAvailable = false;
            MapClient.pause();
        }
    };

    private DictationManager() {

    }

    /**
     * Shared end-of-session step: plays the STOP earcon, arms the 1000 ms fallback that finishes
     * the session if the earcon's completion never fires, stops the keep-alive broadcast and hands
     * timings to the listener. Timers are cleared only when they were reported, so with no
     * listener they remain until the next startSession calls stopAll.
     */
    private void stopAndReportMetrics() {
        setOverlayState(EarconPlayer.EarconState.STOP);
        mainHandler.postDelayed(stopEarconTimeout, 1000);
        microphoneKeepAlive.stop();
        List<Pair<String, Long>> values = metrics.getTimings();
        if (listener != null && !values.isEmpty()) {
            listener.onReportMetrics(values);
            metrics.stopAll();
        }
    }

    private void setState(DictationState newState) {
        state = newState;
    }

    private void setOverlayState(EarconPlayer.EarconState overlayState) {
        if (overlay != null) {
            overlay.setState(overlayState);
        }
    }

    /**
     * Request a wake word state change
     * <p>
     * When the client is not available, this method will notify the internal state machine
     * with the expected state on the main thread.
     * </p>
     *
     * @param enable Indicates whether the client will enable the wake word detector.
     */
    private void requestWakeWordState(boolean enable) {
        // START_RECORDING turns wake word detection back on after a session; STOP_RECORDING frees
        // it before listening.
        final WakeWordConstants.State stateToSend = enable ? WakeWordConstants.State.START_RECORDING : WakeWordConstants.State.STOP_RECORDING;
        // Needs both a client and the device setting; otherwise the reply is simulated with
        // isAlreadyInState true.
        if (wakeWordService != null && DeviceFeatures.isWakewordEnabled(context)) {
            try {
                wakeWordService.requestWakeWordStateChange(stateToSend);
            } catch (RemoteException | RuntimeException e) {
                // A RemoteException, or a client not bound yet, produces no state callback. The
                // pending timeout message finishes the transition instead.
                Log.e("BSTN_DictationManager", "RemoteException when request wake word state change", e);
            }
        } else {
            // Without a client, finish the state change directly so that no timeout is needed.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted rather than called so the caller first finishes its own setState and
                    // timeout scheduling; startSession, for example, sets INITIALIZING after this
                    // call, and beginListening needs that state.
                    onStateChanged(stateToSend, true);
                }
            });
        }

    }

    /**
     * The instance is created on first use through InstanceHolder's class initialisation.
     */
    public static DictationManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Before initialize, networkAvailable is false, so this check reports NOT_AVAILABLE.
     */
    public static void notifyTokenUpdated() {
        DictationManager dictationManager = DictationManager.getInstance();
        if (dictationManager != null) {
            dictationManager.checkAvailability();
        }
    }

    /**
     * Reads the current Wi-Fi state synchronously so the checkAvailability at the end of
     * initialize already sees a value.
     */
    private void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        networkAvailable = network != null && network.isConnected();

        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), networkCallback);
    }

    private void unregisterNetworkCallback2() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    /**
     * onConnected, onStateReceived and onDisconnected do nothing; only onStateChanged drives the
     * state machine.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onStateReceived(WakeWordConstants.State state) {
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Callback for the wake word service
     *
     * @param state            The {@link com.amazon.wakeword.WakeWordConstants.State} the detector is now in.
     * @param isAlreadyInState Indicates whether the detector was in that state already.
     */
    @Override
    public void onStateChanged(WakeWordConstants.State state, boolean isAlreadyInState) {
        if (state != WakeWordConstants.State.UNKNOWN) {
            // A known reply, real or simulated, makes the fallback message unneeded; the client
            // and WakeWordTimeoutHandler both enter here.
            wakeWordTimeoutHandler.cancelPending();

            switch (state) {
                case START_RECORDING:
                    // Wake word detection is back on, so the session is over
                    setState(DictationState.NONE);
                    break;
                case STOP_RECORDING:
                    // Wake word detection is off, so listening can begin
                    beginListening();
                    break;
            }
        } else {
            // An unknown state is only logged. The pending timeout still fires and treats the
            // change as done.
            Log.e("BSTN_DictationManager", "Failed to request the wake word state update");
        }

    }

    /**
     * Must run once before any session. The context is stored first because every later step uses
     * it, and checkAvailability runs last so it sees the seeded network flag and MapClient setup.
     */
    public void initialize(Context context) {
        this.context = context;

        registerNetworkCallback();

        // The token listener is added only when MapClient initialises; otherwise token updates
        // never trigger checkAvailability.
        if (MapClient.initialize2(context)) {
            MapClient.getInstance().addListener(tokenListener);
        }

        speechEngine.initialize(context);
        microphoneKeepAlive = new MicrophoneKeepAlive(context);
        contentResolver = this.context.getContentResolver();
        wakeWordAvailable = DeviceFeatures.hasWakewordFeature(this.context);

        createOverlay();
        registerWakeWordListener();
        observeAlexaSetting();
        checkAvailability();
    }

    /**
     * Reports every check to the listener, even an unchanged one, and NOT_AVAILABLE also cancels a
     * running session.
     */
    public void updateAvailability(Availability availability) {
        if (listener != null) {
            listener.onAvailabilityStatusChanged(availability);
        }
        if (availability == Availability.NOT_AVAILABLE) {
            cancelDictation();
        }
    }

    public void setListener(DictationListener listener) {
        this.listener = listener;
    }

    public void setVoiceAnimationView(VoiceAnimationListener voiceAnimationView) {
        this.voiceAnimationView = voiceAnimationView;
    }

    @Override
    public void onFinalResult(String text) {
        if (listener != null) {
            listener.onDictationResult(text);
        }
    }

    /**
     * Start the dictation
     *
     * @param name  name of the dictation session.
     * @param extra an extra Bundle for the session.
     */
    public void startDictation(String name, Bundle extra) {
        startSession(name, null, extra);
    }

    /**
     * Start a new session
     *
     * @param name     name of the session.
     * @param metadata additional session data (nullable)
     * @param extra    an extra Bundle for the session.
     */
    public void startSession(String name, String metadata, Bundle extra) {
        // A call during a running session only replaces the stored name, metadata and extras;
        // before beginListening runs they take effect, after it they do not reach the running
        // engine.
        if (state == DictationState.NONE) {
            previewResultCount = 0;
            // Clears timings left from a previous session, for example when no listener took the
            // last report.
            metrics.stopAll();
            metrics.startTimer(MetricName.METRIC_START_TIME);
            metrics.startTimer(MetricName.METRIC_WAKEWORD_INIT_TIME);
            requestWakeWordState(false);
            microphoneKeepAlive.start();
            setState(DictationState.INITIALIZING);
            // If no STOP_RECORDING reply arrives within 500 ms, the handler acts as if it had.
            wakeWordTimeoutHandler.scheduleDisable();
        }
        sessionName = name;
        sessionTag = metadata;
        sessionExtras = extra;
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        if (voiceAnimationView != null) {
            voiceAnimationView.startVoiceAnimation(buffer);
        }
    }

    @Override
    public void onCurrentVolume(double value) {
        if (listener != null) {
            listener.onCurrentVolume(value);
        }
    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onPartialResult(String text) {
        // Post-increment: the test sees 0 only on the session's first partial result, so counts 0,
        // 1, 2 stop the timer once.
        if (previewResultCount++ == 0) {
            metrics.stopTimer(MetricName.METRIC_FIRST_PREVIEW_RESULT_TIME);
        }
        if (listener != null) {
            listener.onDictationPreviewResult(text);
        }
    }

    /**
     * Undoes initialize; afterwards the overlay and wake word client are null, so earcons are
     * skipped and wake word requests complete locally.
     */
    public void destroy() {
        MapClient.shutdown();
        speechEngine.release();
        releaseWakeWordService();
        dismissOverlay();
        unregisterContentObserver();
        unregisterNetworkCallback2();
    }

    /**
     * Closes the init and start timers and begins timing the wait for speech, which
     * onSpeechDetected stops.
     */
    @Override
    public void onReady() {
        metrics.stopTimer(MetricName.METRIC_BLUEFRONT_INIT_TIME);
        metrics.startTimer(MetricName.METRIC_DICTATION_TIME);
        metrics.stopTimer(MetricName.METRIC_START_TIME);
    }

    /**
     * Ends the session like onEndOfSpeech, but without checking the state, then forces a MapClient
     * refresh and shows a toast using the context from initialize.
     */
    @Override
    public void onError() {
        if (voiceAnimationView != null) {
            voiceAnimationView.stopVoiceAnimation();
        }
        if (listener != null) {
            listener.onDictationTerminated();
        }
        stopAndReportMetrics();
        setState(DictationState.ENDED);
        MapClient.refreshNow(true);
        Toast.makeText(context, DictationResources.StringResources.toast_dictation_failed_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTerminated() {
        // A cancelled session ends its voice animation too, as every other end of a session does.
        if (voiceAnimationView != null) {
            voiceAnimationView.stopVoiceAnimation();
        }
        if (listener != null) {
            listener.onDictationTerminated();
        }
    }

    /**
     * Starts the timer that onPartialResult stops on its first call.
     */
    @Override
    public void onFirstPreviewResult() {
        metrics.startTimer(MetricName.METRIC_FIRST_PREVIEW_RESULT_TIME);
    }

    /**
     * A user stop closes the pause timer from pauseDictation and the end-of-speech timer, then
     * times how long streaming takes to finish, which onEndOfSpeech stops.
     */
    @Override
    public void onEndOfSpeechByUser() {
        metrics.stopTimer(MetricName.METRIC_TIME_BY_USER_ACTION);
        metrics.stopTimer(MetricName.METRIC_TIME_BY_END_OF_SPEECH);
        metrics.startTimer(MetricName.METRIC_TIME_BY_STREAMING_COMPLETED);
    }

    @Override
    public void onEndOfSpeech() {
        metrics.stopTimer(MetricName.METRIC_TIME_BY_STREAMING_COMPLETED);
        if (voiceAnimationView != null) {
            voiceAnimationView.stopVoiceAnimation();
        }
        if (listener != null) {
            listener.onDictationTerminated();
        }
        // Skips the stop step once the session has ended, for example after cancelDictation or
        // onError set ENDED, so the STOP earcon and the metrics report happen once.
        if (state != DictationState.NONE && state != DictationState.FINALIZED && state != DictationState.ENDED) {
            stopAndReportMetrics();
            setState(DictationState.ENDED);
        }
    }

    /**
     * First detected speech ends the wait timed since onReady and starts timing until end of
     * speech.
     */
    @Override
    public void onSpeechDetected() {
        metrics.stopTimer(MetricName.METRIC_DICTATION_TIME);
        metrics.startTimer(MetricName.METRIC_TIME_BY_END_OF_SPEECH);
    }

    /**
     * Re-checks availability.
     */
    public void refreshAvailability() {
        checkAvailability();
    }

    /**
     * Posted to the main looper so listener calls and cancelDictation run there whatever thread
     * calls this. Example: network available but not authenticated gives NOT_AVAILABLE.
     */
    public void checkAvailability() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean isAuthenticated = false;
                // When MapClient.getInstance returns null, the user counts as not authenticated.
                if (MapClient.getInstance() != null) {
                    isAuthenticated = MapClient.getInstance().isAuthenticated();
                }
                updateAvailability(networkAvailable && isAuthenticated ? Availability.AVAILABLE : Availability.NOT_AVAILABLE);
            }
        });
    }

    /**
     * Has no effect in NONE, ENDED or FINALIZED, so a repeated cancel or one after the session
     * ended does nothing.
     */
    public void cancelDictation() {
        // Check if the dictation is ongoing
        if (state == DictationState.INITIALIZING || state == DictationState.INITIALIZED || state == DictationState.STARTED) {
            // Also after a stop, while results are still on their way: they must not reach the
            // next text field.
            speechEngine.cancel();
            stopAndReportMetrics();
            // A wake word reply or timeout still pending must not begin listening.
            setState(DictationState.ENDED);
        }
    }

    /**
     * Returns true for any STARTED session, even when the engine had already stopped listening;
     * onEndOfSpeechByUser stops the user-action timer started here.
     */
    public boolean pauseDictation() {
        if (state == DictationState.STARTED) {
            metrics.stopTimer(MetricName.METRIC_DICTATION_TIME);
            metrics.startTimer(MetricName.METRIC_TIME_BY_USER_ACTION);
            if (speechEngine.isListening()) {
                speechEngine.stopListening();
            }
            return true;
        }
        return false;
    }

    /**
     * Watches the alexa_enabled secure setting, including descendant URIs, on the main handler, so
     * the wake word client follows the setting at run time.
     */
    private void observeAlexaSetting() {
        final Uri alexaEnabledUriSetting = Settings.Secure.getUriFor("alexa_enabled");
        alexaSettingObserver = new ContentObserver(mainHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // Routes the one-argument form to the two-argument one so both notification paths
                // share the same logic.
                this.onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange);
                final boolean enabled = isAlexaEnabled();
                // Acts only when the setting and the client disagree, so repeated notifications
                // never register twice.
                if (enabled && wakeWordService == null) {
                    registerWakeWordListener();
                } else if (!enabled && wakeWordService != null) {
                    releaseWakeWordService();
                }
            }
        };
        contentResolver.registerContentObserver(alexaEnabledUriSetting, true, alexaSettingObserver);
    }

    /**
     * A missing setting counts as enabled (default 1); any value other than 1 disables it.
     */
    private boolean isAlexaEnabled() {
        return Settings.Secure.getInt(contentResolver, "alexa_enabled", 1) == 1;
    }

    /**
     * Runs only from INITIALIZING, so duplicate STOP_RECORDING replies start the engine at most
     * once.
     */
    private void beginListening() {
        if (state == DictationState.INITIALIZING) {
            setState(DictationState.INITIALIZED);
            metrics.stopTimer(MetricName.METRIC_WAKEWORD_INIT_TIME);
            metrics.startTimer(MetricName.METRIC_EARCON_START);
            // The START earcon plays before the engine starts; the earcon timer measures only this
            // setState call.
            setOverlayState(EarconPlayer.EarconState.START);
            metrics.stopTimer(MetricName.METRIC_EARCON_START);
            metrics.startTimer(MetricName.METRIC_BLUEFRONT_INIT_TIME);
            if (listener != null) {
                listener.onDictationStarted();
            }
            setState(DictationState.STARTED);
            // Last, so that an error it reports at once ends the session that has just started.
            speechEngine.startListening(sessionName, sessionTag, sessionExtras, new WakeWordDetector.Listener(this));
        }
    }

    /**
     * Whichever comes first, the STOP earcon's completion or the 1000 ms timeout, moves ENDED to
     * FINALIZED and turns wake word detection back on; removeCallbacks and the FINALIZED check
     * keep the other from repeating it.
     */
    private void createOverlay() {
        overlay = new EarconPlayer(context);
        overlay.playWithCompletion(EarconPlayer.EarconState.STOP, stopEarconDone = new EarconPlayer.OnDoneListener() {
            @Override
            public void onDone() {
                mainHandler.removeCallbacks(stopEarconTimeout);
                if (state != DictationState.FINALIZED) {
                    requestWakeWordState(true);
                    setState(DictationState.FINALIZED);
                    // 500 ms fallback to NONE if the START_RECORDING reply never comes.
                    wakeWordTimeoutHandler.scheduleEnable();
                }
            }
        });
    }

    private void dismissOverlay() {
        if (overlay != null) {
            overlay.release();
            overlay = null;
        }
    }

    /**
     * Nulling the field makes later requests complete locally through requestWakeWordState.
     */
    private void releaseWakeWordService() {
        if (wakeWordService != null) {
            wakeWordService.unregister(this);
            wakeWordService = null;
        }
    }

    private void unregisterContentObserver() {
        if (alexaSettingObserver != null) {
            contentResolver.unregisterContentObserver(alexaSettingObserver);
            alexaSettingObserver = null;
        }
    }

    /**
     * Registers only when alexa_enabled is on, the device has the wake word feature and
     * isGeminiAbsent returns true; the setting observer calls this again when the setting turns
     * on.
     */
    private void registerWakeWordListener() {
        if (!isAlexaEnabled()) {
            return;
        }
        if (wakeWordAvailable && GeminiInstallCheck.isGeminiAbsent(context)) {
            wakeWordService = WakeWordClient.getInstance(context);
            if (wakeWordService != null) {
                wakeWordService.register(this);
            }
        } else {
            Log.e("BSTN_DictationManager", "The alexa app experience is not enabled. Skip registering WakeWordStateListener.");
        }
    }

    public enum Availability {NOT_AVAILABLE, AVAILABLE}

    /**
     * A session moves through these states in order, then returns to NONE on the START_RECORDING
     * reply or its timeout.
     */
    public enum DictationState {NONE, INITIALIZING, INITIALIZED, STARTED, ENDED, FINALIZED}

    /**
     * Posts timeout messages on the main looper. The WeakReference keeps pending messages from
     * holding the manager, and at most one message is pending because each schedule call cancels
     * the others first.
     */
    private static class WakeWordTimeoutHandler extends Handler {

        private static final String logTag = "b$e";
        /**
         * Both directions wait 500 ms for the wake word reply.
         */
        private static final int DISABLE_WW_DELAY = 500;
        private static final int ENABLE_WW_DELAY = DISABLE_WW_DELAY;
        private static final int MSG_ENABLE_WW = 1;
        private static final int MSG_DISABLE_WW = 2;

        private final WeakReference<DictationManager> managerRef;

        public WakeWordTimeoutHandler(DictationManager manager) {
            super(Looper.getMainLooper());
            managerRef = new WeakReference<>(manager);
        }

        public void scheduleEnable() {
            cancelPending();
            sendMessageDelayed(obtainMessage(MSG_ENABLE_WW), ENABLE_WW_DELAY);
        }

        public void scheduleDisable() {
            cancelPending();
            sendMessageDelayed(obtainMessage(MSG_DISABLE_WW), DISABLE_WW_DELAY);
        }

        public void cancelPending() {
            removeMessages(MSG_ENABLE_WW);
            removeMessages(MSG_DISABLE_WW);
        }

        @Override
        public void handleMessage(Message message) {
            WakeWordConstants.State state;
            switch (message.what) {
                case MSG_ENABLE_WW:
                    state = WakeWordConstants.State.START_RECORDING;
                    Log.w(logTag, "enable wakeword detector has timed out");
                    break;
                case MSG_DISABLE_WW:
                    state = WakeWordConstants.State.STOP_RECORDING;
                    Log.w(logTag, "disable wakeword detector has timed out");
                    break;
                default:
                    super.handleMessage(message);
                    return;
            }

            // If the manager has been collected, the timeout is dropped.
            DictationManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            // Passes isAlreadyInState true, so the transition proceeds as if the client had
            // answered.
            manager.onStateChanged(state, true);
        }
    }

    /**
     * Every call site checks the listener for null, so a session can run without one, but its
     * metrics are then never reported.
     */
    public interface DictationListener {
        void onAvailabilityStatusChanged(Availability availability);

        void onDictationStarted();

        void onDictationResult(String text);

        void onDictationPreviewResult(String partialText);

        void onCurrentVolume(double value);

        void onDictationTerminated();

        void onReportMetrics(List<Pair<String, Long>> value);
    }

    private static class InstanceHolder {
        private static final DictationManager instance = new DictationManager();
    }
}
