/*
 * Runs one speech-to-text session at a time through a BidirectionalClient and relays its callbacks
 * to a single WakeWordStateListener. initialize must run first, because it stores the Context and
 * creates the BluefrontConfig that startListening reads; without it, startListening logs a warning
 * and returns. startListening resolves the locale to server info, builds the request and an audio
 * recorder whose VAD and timeout settings may come from stored preferences, then starts the
 * client. Timeouts and detected silence stop the session, and stopListening, cancel and
 * isListening act on the most recently created client.
 */
package com.amazon.dictation.speech;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.bluefront.api.common.TranslateToObfuscatedCustomerIdFrom;
import com.amazon.bluefront.api.v2.DialogHint;
import com.amazon.bluefront.streaming.model.server.message.TimeoutMessage;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.bluefront.android.audio.BluefrontAudioRecorder;
import com.amazon.blueshift.bluefront.android.audio.BluefrontAudioRecorderBuilder;
import com.amazon.blueshift.bluefront.android.audio.encoder.L16PcmEncoder;
import com.amazon.blueshift.bluefront.androidbidi.BidiClientException;
import com.amazon.blueshift.bluefront.androidbidi.BidirectionalClient;
import com.amazon.blueshift.bluefront.androidbidi.common.AndroidDevice;
import com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequest;
import com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener;
import com.amazon.blueshift.bluefront.androidbidi.request.SpeechToTextRequestBuilder;
import com.amazon.blueshift.types.pryon.PreviewResult;
import com.amazon.dictation.voice.WakeWordDetector;
import com.amazon.dictation.auth.MapClient;

import java.util.Locale;
import java.util.UUID;

/**
 * A singleton speech recognizer that streams microphone audio through a Bluefront client.
 */
public class BluefrontSpeechService implements WakeWordDetector {
  private static String LOG_TAG = "BSTN_" + BluefrontSpeechService.class.getSimpleName();

  private Context context;
  private BidirectionalClient<SIRF> client;
  private final AudioLevelMeter levelMeter = new AudioLevelMeter();
  private WakeWordStateListener listener;

  /**
   * The holder class is initialized on the first getInstance call, so JVM class initialization
   * creates the instance lazily and exactly once.
   */
  private static class SingletonHolder {
    private static final BluefrontSpeechService INSTANCE = new BluefrontSpeechService();
  }

  public static BluefrontSpeechService getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * The callbacks read the service's current listener field, so a listener set by a later
   * startListening receives events from a client that is still running.
   */
  private final BidiClientRequestListener<SIRF> requestListener =
      new BidiClientRequestListener() {
    @Override
    public void onStartRequest() {
      // Pass
    }

    @Override
    public void onReadyForSpeech() {
      if (listener != null) {
        listener.onReadyForSpeech();
      }
    }

    @Override
    public void onBeginningOfSpeech() {
      if (listener != null) {
        listener.onBeginningOfSpeech();
      }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
      // Pass
    }

    @Override
    public void onTimeoutMessage(TimeoutMessage.TimeoutType timeoutType) {
      // Pass
    }

    // Each timeout, and detected silence, first tells the listener and then stops the client.
    // stopListening does nothing if the client has already stopped listening.
    @Override
    public void onNoSpeechTimeout() {
      if (listener != null) {
        listener.onStopListening();
      }
      stopListening();
    }

    @Override
    public void onMaxSpeechTimeout() {
      if (listener != null) {
        listener.onStopListening();
      }
      stopListening();
    }

    @Override
    public void onSilenceDetected() {
      if (listener != null) {
        listener.onStopListening();
      }
      stopListening();
    }

    @Override
    public void onStreamingCompleted() {
      // Streaming is completed from the perspective of Bluefront client at this point.
      if (listener != null) {
        listener.onStreamingCompleted();
      }
    }

    // Each raw buffer is measured by the shared AudioLevelMeter, whose minimum and maximum carry
    // over across sessions. Both the normalized level and the bytes go to the listener.
    @Override
    public void onBufferReceived(byte[] buffer) {
      double level = BluefrontSpeechService.this.levelMeter.measure(buffer);
      BluefrontSpeechService.this.listener.onAudioLevel(level);
      BluefrontSpeechService.this.listener.onAudioBuffer(buffer);
    }

    @Override
    public void onEndOfSpeech() {
      if (listener != null) {
        listener.onEndOfSpeech();
      }
    }

    @Override
    public void onError(BidiClientException exception) {
      Log.e(LOG_TAG, "BidiClientRequestListener.onError", exception);

      if (listener != null) {
        listener.onError();
      }
    }

    // The final transcription passed to onResult is the SIRF's best token string.
    public void handleSirf(SIRF sirf) {
      String transcription = sirf.toBestTokenString();

      if (listener != null) {
        listener.onResult(transcription);
      }
    }

    @Override
    public void onPreviewResults(PreviewResult previewResult) {
      String previewText = previewResult.getTokenString();

      if (listener != null) {
        listener.onPartialResult(previewText);
      }
    }

    // Results must be SIRF instances; any other type fails the cast with a ClassCastException.
    @Override
    public void onBluefrontResults(Object results) {
      handleSirf((SIRF) results);
    }
  };

  @Override
  public void startListening(String localeTag,
                             String profile,
                             Bundle extras,
                             WakeWordDetector.WakeWordStateListener listener) {
    // The listener is replaced before any check. Even when the call returns early, because the
    // config is missing or a session is already running, later callbacks go to this listener.
    this.listener = listener;

    BluefrontConfig config = BluefrontConfig.getInstance();
    if (config == null) {
      Log.w(LOG_TAG, "Config is not ready yet!");
      return;
    }

    // A second call while a session is listening starts nothing new.
    if (isListening()) {
      return;
    }

    // A null tag uses the device default locale. lookup then maps the locale; for example, de-AT
    // has no entry of its own and reaches the German entry through its bare language.
    Locale locale = localeTag == null ? null : Locale.forLanguageTag(localeTag);
    if (locale == null) {
      locale = Locale.getDefault();
    }

    BluefrontInfo info =
      config.getInfoMap().lookup(this.context, locale, true);
    if (info == null) {
      Log.e(LOG_TAG, "Failed to locate the info for the given locale: " +
                     Locale.getDefault().getDisplayName());
      listener.onError();
      return;
    }

    String requestId = UUID.randomUUID().toString();

    // The setting "speech_server_host" (e.g. ws://127.0.0.1:38123, a server on this machine) replaces the
    // looked-up host, the marketplace's included.
    String serverHost = Settings.Global.getString(context.getContentResolver(), "speech_server_host");

    SpeechToTextRequestBuilder builder = BidiClientRequest
        .speechToTextRequestBuilder()
        .hostname(TextUtils.isEmpty(serverHost) ? info.hostname : serverHost)
        .customer(config.getCustomerId(), TranslateToObfuscatedCustomerIdFrom.DIRECTED_ID)
        .device(new AndroidDevice.Builder(this.context).deviceId(config.getDeviceId()).build())
        .locale(info.locale)
        .requestId(requestId)
        .saveRecords(false)
        .metadataMap(info.extras)
        .isPreviewResultNeeded(true)
        .dialogHint(new DialogHint("DefaultDialogState", "DialogActs=SlotValueElicitation(MessageContent)"));

    // A profile supplied by the caller overrides the one from the locale lookup.
    if (profile != null) {
      builder.profile(profile);
    } else {
      // Use the profile from lookup if no given profile
      builder.profile(info.profile);
    }

    // Include the MAP access token when one is available
    String accessToken = MapClient.getInstance() == null ? null : MapClient.getInstance().getToken();
    if (!TextUtils.isEmpty(accessToken)) {
      builder.mapAccessToken(accessToken);
    }

    BidiClientRequest request = builder.build();

    // These are written before the VC check and the recorder build, so getVadConfig and
    // getAudioTimeouts below already see the new values. They stay stored for later sessions until
    // init resets them.
    if (extras != null) {
      if (extras.containsKey("endpointing_threshold")) {
        config.putPreference(this.context, "endpointing_threshold", extras.getInt("endpointing_threshold"));
      }
      if (extras.containsKey("no_speech_timeout")) {
        config.putPreference(this.context, "no_speech_timeout", extras.getInt("no_speech_timeout"));
      }
    }

    String enabledServices = Settings.Secure.getString(
        context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    // VC mode is on when the list of enabled accessibility services contains the named voice
    // control component. Only then do the stored preferences replace the cached defaults.
    boolean isVC = enabledServices != null && enabledServices.contains("com.amazon.charles/com.amazon.charles.FOSVoiceControlService");


    // If building the recorder throws, the error is reported and the previous client, if any,
    // stays in place.
    BluefrontAudioRecorder audioRecorder = null;
    try {
      audioRecorder = new BluefrontAudioRecorderBuilder(this.context)
          .dnnVADConfig(config.getVadConfig(isVC))
          .audioTimeouts(config.getAudioTimeouts(isVC))
          .audioEncoder(new L16PcmEncoder()).build();
    } catch (Exception e) {
      Log.e(LOG_TAG, "Failed to create audio recorder", e);
      if (this.listener != null) {
        this.listener.onError();
      }
      return;
    }

    // The new client replaces the field, so stopListening, cancel and isListening act only on it
    // from here on.
    this.client = new BidirectionalClient(request, audioRecorder, null);
    this.client.setBidiClientRequestListener(requestListener);
    this.client.start();
  }

  @Override
  public boolean initialize(Context context) {
    this.context = context;
    BluefrontConfig.init(this.context);
    return true;
  }

  @Override
  public void release() {
    BluefrontConfig.shutdown();
  }

  @Override
  public void stopListening() {
    if (isListening()) {
      this.client.stopListening();
    }
  }

  /**
   * Notifies the listener with onCanceled even when no client exists.
   */
  @Override
  public void cancel() {
    if (this.client != null) {
      this.client.cancel();
    }

    if (this.listener != null) {
      this.listener.onCanceled();
    }
  }

  @Override
  public boolean isListening() {
    return this.client != null && this.client.isListening();
  }
}
