/*
 * Holds the speech endpointing and timeout settings that build the voice activity detection and
 * audio timeout objects, plus the customer and device identifiers and the locale-to-server map.
 * init creates the single instance and writes an endpointing value of 400 and a no-speech value of
 * 10000 into a private preferences file. getVadConfig and getAudioTimeouts either return the
 * cached objects built from the fields or, when called with true, build fresh ones from those
 * stored preferences. onReceive can overwrite the fields from intent extras and then rebuild the
 * cached objects.
 */
package com.amazon.dictation.speech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.blueshift.bluefront.android.audio.AudioTimeouts;
import com.amazon.blueshift.bluefront.android.vad.config.DnnVADConfig;
import com.amazon.dictation.auth.MapClient;

import java.util.HashMap;
import java.util.Map;

class BluefrontConfig extends BroadcastReceiver {
  private static String LOG_TAG = "BSTN_BluefrontConfig";
  /**
   * Null until init runs. init replaces it on every call, and shutdown does not clear it, so
   * getInstance still returns it afterwards.
   */
  private static BluefrontConfig instance = null;

  private final IntentFilter receiverFilter;
  private final Context context;

  // The config data is all parsed into these fields
  private float vadThreshold = 1f;
  private int speechPadding = 9;
  /**
   * These defaults feed rebuildConfigs in the constructor. The 1000 endpointing and 30000
   * no-speech values differ from the 400 and 10000 that init stores, which is what makes
   * getVadConfig(true) and getAudioTimeouts(true) build new objects.
   */
  private int endpointingThreshold = 1000;
  private int noSpeechTimeout = 30000;
  private int maxSpeechTimeout = 60000;
  private String platformFamily;
  String platformName;
  String languageTag;

  private DnnVADConfig vadConfig;
  private AudioTimeouts audioTimeouts;

  private final String unknownCustomerId = "BLUESTONE_UNKNOWN";
  private String unknownDeviceId = "BLUESTONE_UNKNOWN_DEVICE";

  private final LocaleInfoMap infoMap = new LocaleInfoMap();

  /**
   * onReceive looks up the PFM extra here; any family without an entry yields a null platformName.
   */
  private final Map<String, String> platformMap = new HashMap<String, String>();

  public static BluefrontConfig getInstance() {
    return instance;
  }

  /**
   * Overwrites both stored preferences on every call, so values saved by an earlier startListening
   * are reset to 400 and 10000 whenever the service is initialized again.
   */
  public static void init(Context context) {
    instance = new BluefrontConfig(context);
    putPreference(context, "endpointing_threshold", 400);
    putPreference(context, "no_speech_timeout", 10000);
  }

  public static void putPreference(Context context, String key, int value) {
    preferences(context).edit().putInt(key, value).apply();
  }

  public static int getPreference(Context context, String key, int defaultValue) {
    return preferences(context).getInt(key, defaultValue);
  }

  /**
   * All preference reads and writes go to this one private file, shared by init, getVadConfig,
   * getAudioTimeouts and the request extras handled in BluefrontSpeechService.
   */
  private static SharedPreferences preferences(Context context) {
    return context.getSharedPreferences("voice_access_timeouts", Context.MODE_PRIVATE);
  }

  public static void shutdown() {
    if (instance != null) {
      instance.unregister();
    }
  }

  private BluefrontConfig(Context context) {
    this.context = context;

    this.rebuildConfigs();

    // The receiver is never registered, so there is no filter to unregister later
    this.receiverFilter = null;
  }

  /**
   * Builds the cached objects from the current fields. onReceive must call it after changing them,
   * or the getters keep returning the old values.
   */
  private void rebuildConfigs() {
    this.vadConfig = new DnnVADConfig(
      Float.valueOf(this.vadThreshold),
      speechPadding, endpointingThreshold);
    this.audioTimeouts = new AudioTimeouts(
      this.noSpeechTimeout,
      this.maxSpeechTimeout);
  }

  public void onConfigUpdated() {
    // No action needed by default
  }

  public LocaleInfoMap getInfoMap() {
    return this.infoMap;
  }

  /**
   * Falls back to the placeholder when no MapClient exists or when its account is null or empty.
   */
  public String getCustomerId() {
    MapClient map = MapClient.getInstance();
    if (map != null) {
      String directedId = map.getAccount();
      if (!TextUtils.isEmpty(directedId)) {
        return directedId;
      }
    }
    return unknownCustomerId;
  }

  public String getDeviceId() {
    String serial = Build.SERIAL;
    if (!TextUtils.isEmpty(serial)) {
      return serial;
    }
    return unknownDeviceId;
  }

  /**
   * With vc true, the stored endpointing preference wins when it differs from the field, clamped
   * to at least 1. After init stores 400 while the field holds 1000, each call builds a new config
   * with 400, and a stored 0 or a negative value becomes 1. If the two match, or vc is false, the
   * cached config is returned.
   */
  public DnnVADConfig getVadConfig(boolean vc) {
    if (vc) {
      int ep = getPreference(context, "endpointing_threshold", 400);
      if (ep != endpointingThreshold) {
        return new DnnVADConfig(Float.valueOf(vadThreshold), speechPadding, Math.max(ep, 1));
      }
    }
    return vadConfig;
  }

  public int getEndpointingThreshold() {
    return endpointingThreshold;
  }

  /**
   * Same rule as getVadConfig, applied to the no-speech timeout. A stored 10000 against the
   * field's 30000 gives new AudioTimeouts(10000, maxSpeechTimeout), and the max-speech value
   * always comes from the field.
   */
  public AudioTimeouts getAudioTimeouts(boolean vc) {
    if (vc) {
      int ns = getPreference(context, "no_speech_timeout", 10000);
      if (ns != noSpeechTimeout) {
        return new AudioTimeouts(Math.max(ns, 1), maxSpeechTimeout);
      }
    }
    return audioTimeouts;
  }

  public int getNoSpeechTimeout(){
    return noSpeechTimeout;
  }

  private void unregister() {
    if (this.receiverFilter != null){
      this.context.unregisterReceiver(this);
      Log.d(LOG_TAG, "com.amazon.bluestone.bluefront.CONFIG is UNREGISTERED!");
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(LOG_TAG, "onReceive");

    // A GET extra only triggers the hook and takes precedence over SET when both are present.
    if (intent.hasExtra("GET")) {
      this.onConfigUpdated();
      return;
    }

    if (intent.hasExtra("SET")) {
      // Each numeric extra falls back to the current field value, so a SET intent need carry only
      // the values it changes.
      this.vadThreshold = intent.getFloatExtra("T", this.vadThreshold);
      this.speechPadding = intent.getIntExtra("SP", this.speechPadding);
      this.endpointingThreshold = intent.getIntExtra("EP", this.endpointingThreshold);
      this.noSpeechTimeout = intent.getIntExtra("NS", this.noSpeechTimeout);
      this.maxSpeechTimeout = intent.getIntExtra("MS", this.maxSpeechTimeout);
      // Unlike the numeric fields, these become null when the extra is absent.
      this.platformFamily = intent.getStringExtra("PFM");;
      this.platformName = this.platformMap.get(this.platformFamily);
      this.languageTag = intent.getStringExtra("L");

      Log.d(LOG_TAG, "Config has been updated.");
      // The hook runs before rebuildConfigs, so while it runs the cached VAD and timeout objects
      // still reflect the previous values.
      this.onConfigUpdated();
      this.rebuildConfigs();
    }
  }
}
