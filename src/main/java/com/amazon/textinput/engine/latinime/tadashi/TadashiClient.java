/*
 * Sends text to a remote tone-rewriting service and fetches that service's configuration, both
 * over HTTP with a session token header. The constructor fixes both endpoint URLs from a global
 * setting. When the auth client initializes, it also seeds the token and registers a listener that
 * keeps the token current. changeTone and getMaxNumOfInputTokens each check connectivity and
 * authentication first, then issue one request and parse the JSON reply with a strict key-order
 * reader. Every failure surfaces as a TadashiClientException carrying a display message, whose two
 * parts are joined by a NUL character, plus an error-type string.
 */
package com.amazon.textinput.engine.latinime.tadashi;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import com.amazon.dictation.auth.MapClient;
import com.amazon.inputmethod.LatinEngineBootstrap;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.android.inputmethod.keyboard.ChangeToneStyle;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/*
 * *** Call changeTone() when you need a Tadashi response ***
 */
public class TadashiClient {
  private final boolean DEBUG = false;
  private final String TAG = "TadashiClient";
  private final String CHANGE_TONE_URL;
  private final String ANDON_CORD_URL;
  /**
   * Read at request time by both network calls; stays null when the auth client fails to
   * initialize, and is replaced whenever the listener below fires.
   */
  private String mToken = null;
  /**
   * Re-reads the token from the auth client on every update notification, whatever the success
   * flag says.
   */
  private MapClient.TokenListener mMapClientListener = new MapClient.TokenListener() {
    @Override
    public void onTokenUpdated(boolean success) {
      mToken = MapClient.getInstance().getToken();
    }
  };
  /**
   * Consulted by changeTone just before sending, so a request is not started once the keyboard has
   * stopped waiting for an AI reply.
   */
  private AuxiliaryKeyboardSwitcher mKeyboardSwitcher;

  /**
   * Inner non-static class, so each instance belongs to an enclosing client; the error type lets
   * callers branch without parsing the message text.
   */
  public class TadashiClientException extends Exception {
    private String mErrorType;

    public TadashiClientException(String errorMessage, String errorType) {
      super(errorMessage);
      mErrorType = errorType;
    }

    public String getErrorType() {
      return mErrorType;
    }
  }

  /**
   * Both URLs are computed once here, so changing the setting later only affects clients
   * constructed afterwards.
   */
  public TadashiClient(Context context) {
    mKeyboardSwitcher = AuxiliaryKeyboardSwitcher.getInstance();
    // The setting "ai_server_host" (e.g. 127.0.0.1:8080, a server on this machine) replaces the
    // service's host.
    final String host = Settings.Global.getString(context.getContentResolver(), "ai_server_host");
    final String service = host == null ? "https://prod.service.example" : "http://" + host;
    CHANGE_TONE_URL = service + "/ChangeTone";
    ANDON_CORD_URL = service + "/Config";

    // The listener and the initial token are set up only when initialization succeeds; otherwise
    // mToken remains null.
    if (MapClient.initialize2(context)) {
      MapClient.getInstance().addListener(mMapClientListener);
      mToken = MapClient.getInstance().getToken();
    }
  }

  /**
   * Maps a non-200 status to the display text used in changeTone's exception. 500, 502 and 504
   * share one message, 403 and 503 report guideline rejections, and any unlisted code falls to the
   * generic message.
   */
  private String getHttpStatusMessage(int code) {
    switch(code) {
    case HttpURLConnection.HTTP_OK:
      return "OK.";
    case HttpURLConnection.HTTP_BAD_REQUEST:
      return "Bad Request.\0" + "Please try again later.";
    case HttpURLConnection.HTTP_UNAUTHORIZED:
      return "Unauthorized Request.\0Please try again.";
    case HttpURLConnection.HTTP_INTERNAL_ERROR:
    case HttpURLConnection.HTTP_BAD_GATEWAY:
    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
      return "Server encountered an unexpected error.\0Please try again later.";
    case HttpURLConnection.HTTP_FORBIDDEN:
      return "Oops, this text does not meet our guidelines.\0Please try again.";
    case HttpURLConnection.HTTP_UNAVAILABLE:
      return "Oops, the response does not meet our guidelines.\0Please try again.";
    default:
      return "There was an unexpected error.\0Please try again later.";
    }
  }

  private boolean isAuthenticated() {
    return MapClient.getInstance().isAuthenticated();
  }

  /**
   * Returns the "output" string only when it is the first key of the top-level object:
   * {"output":"Hi","id":3} yields "Hi", while {"id":3,"output":"Hi"} yields null. Malformed, empty
   * or wrongly typed input is caught and also yields null.
   */
  private String processJsonResultFromTadashiChangeToneService (String result) {
    String action = null;
    try {
      JsonReader jReader = new JsonReader(new StringReader(result));
      jReader.beginObject();
      if (jReader.nextName().equals("output")) {
        action = jReader.nextString();
      } else {
        Log.e(TAG, "ignore unexpected response from Tadashi ChangeToneService: " + result);
        jReader.endObject();
        return null;
      }
      // Consumes the remaining members so endObject succeeds; without this, extra keys after
      // "output" would throw and discard a valid result.
      while (jReader.hasNext()) {
        jReader.nextName();
        jReader.skipValue();
      }
      jReader.endObject();
    } catch (IOException | IllegalStateException e) {
      Log.e(TAG, "exception when process json result from Tadashi ChangeToneService: " + e);
      return null;
    }
    return action;
  }

  /**
   * Holds the two values parsed from the Config reply; only the getters are used within this
   * class.
   */
  private class AndonCordResult {
    boolean mChangeToneServiceIsEnabled;
    int mMaxNumOfInputTokens;

    public AndonCordResult(boolean enabled, int numOfToken) {
      this.mChangeToneServiceIsEnabled = enabled;
      this.mMaxNumOfInputTokens = numOfToken;
    }

    public boolean getChangeToneServiceIsEnabled() {
      return mChangeToneServiceIsEnabled;
    }

    public int getMaxNumOfInputTokens() {
      return mMaxNumOfInputTokens;
    }

    public void setChangeToneServiceIsEnabled(boolean enabled) {
      mChangeToneServiceIsEnabled = enabled;
    }

    public void setMaxNumOfTokenAllowed(int numOfToken) {
      mMaxNumOfInputTokens = numOfToken;
    }
  }

  /**
   * Accepts only objects whose first two keys are "enabled" then "maxInputTokens", in that order;
   * {"enabled":true,"maxInputTokens":512} gives (true, 512). Any other layout, a wrong value type
   * or a parse error returns null.
   */
  private AndonCordResult processJsonResultFromTadashiConfigService (String result) {
    try {
      JsonReader jReader = new JsonReader(new StringReader(result));
      jReader.beginObject();
      if (jReader.nextName().equals("enabled")) {
        boolean enabled = jReader.nextBoolean();
        if (jReader.nextName().equals("maxInputTokens")) {
          int maxToken = jReader.nextInt();

          while (jReader.hasNext()) {
            jReader.nextName();
            jReader.skipValue();
          }
          jReader.endObject();
          return new AndonCordResult(enabled, maxToken);
        } else {
          Log.e(TAG, "ignore unexpected response from Tadashi Andon Cord Service: " +
            result);
          jReader.endObject();
          return null;
        }
      } else {
        Log.e(TAG, "ignore unexpected response from Tadashi Andon Cord Service: " + result);
        jReader.endObject();
        return null;
      }
    } catch (IOException | IllegalStateException e) {
      Log.e(TAG, "exception when process json result from TadashiService: " + e);
    }
    return null;
  }

  /**
   * Returns the rewritten text for the given tone or throws. The checks run in order:
   * connectivity, authentication, body construction, interruption, then the network call, so local
   * failures are reported before any request is sent.
   */
  public String changeTone(String text, ChangeToneStyle tone) throws TadashiClientException{
    String rewriteAction;
    int responseCode = HttpURLConnection.HTTP_OK;

    // Check Network Connection
    if (!LatinEngineBootstrap.getInstance().isEnabled()) {
      Log.e(TAG, "no internet connection.");
      throw new TadashiClientException("You're not connected." + "\0" +
          "Check your connection, then try again.", "NOT_CONNECTED");
    }

    // Check Authentication
    if (!isAuthenticated()) {
      Log.e(TAG, "no authentication.");
      throw new TadashiClientException("It seems that your device has not been registered" +
          " with an Amazon account yet." + "\0" + "Please try again.",
          "TEXT_EXCEEDS_MAX");
    }

    // Build json string from request payload
    String jString = null;
    // The request body is {"input":<text>,"tone":<constant name>}, e.g. text "hi" becomes
    // {"input":"hi","tone":...} with the ChangeToneStyle constant's name as the tone.
    StringWriter sWriter = new StringWriter();
    try {
      JsonWriter jWriter = new JsonWriter(sWriter);
      jWriter.beginObject();
      jWriter.name("input").value(text);
      jWriter.name("tone").value(tone.name());
      jWriter.endObject();
      jString = sWriter.toString();
    } catch (IOException e) {
      Log.e(TAG, "exception when constructing request body: " + e);
      throw new TadashiClientException("We encountered error when processing your selected text."
              + "\0" + "Please try again.", "TEXT_EXCEEDS_MAX");
    }

    // Checked after the body is built and right before the network call, so a workflow cancelled
    // in the meantime ends without contacting the server.
    if (!mKeyboardSwitcher.isAiWaitingActive()) {
      throw new TadashiClientException("The workflow was interrupted." + "\0"
          + "Please try again.", "TEXT_EXCEEDS_MAX");
    }

    try {
      // Allows up to 45 seconds (45000 ms) for a reply; a read timeout surfaces as the TAKING_TIME
      // exception in the catch below.
      final HttpRequest request = HttpRequest.post(CHANGE_TONE_URL, true)
          .acceptJson()
          .header("x-amzn-tadashi-token", mToken)
          .readTimeout(45000);

      request.send(jString);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (request.ok()) {
        request.receive(out);
        String result = out.toString();
        rewriteAction = processJsonResultFromTadashiChangeToneService(result);
        // A null from the parser (unexpected layout) and an empty "output" string both end as the
        // same empty-response exception.
        if (TextUtils.isEmpty(rewriteAction)) {
          throw new TadashiClientException("The AI response is empty." + "\0"
              + "Please try again.", "TEXT_EXCEEDS_MAX");
        }
      } else {
        Log.e(TAG, "HTTP response is not OK("+ HttpURLConnection.HTTP_OK + "). Code = "
            + request.code());
        responseCode = request.code();
        // Starts a token refresh so that a later retry can carry a new token, delivered through
        // the listener; this call still fails with the 401 message.
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
          Log.e(TAG, "HTTP response is 401. Refresh token");
          MapClient.getInstance().refreshNow(true);
        }

        String description = getHttpStatusMessage(responseCode);

        throw new TadashiClientException(description, "TEXT_EXCEEDS_MAX");
      }
    } catch (HttpRequest.HttpRequestException e) {
      Log.e(TAG, "exception when sending request: " + e);
      // Only HttpRequestException is caught here, so TadashiClientException instances thrown
      // inside the try pass through unchanged. The cause decides the error type: a timeout gives
      // TAKING_TIME, an unresolved host gives NOT_CONNECTED, and anything else gives the generic
      // error.
      if (e.getCause() instanceof SocketTimeoutException) {
        throw new TadashiClientException("This is taking a while." + "\0" +
            "Check your connection, then try again.", "TAKING_TIME");
      } else if (e.getCause() instanceof UnknownHostException) {
        throw new TadashiClientException("Server is not available." + "\0" +
            "Please try again later.", "NOT_CONNECTED");
      } else {
        throw new TadashiClientException("There was an unexpected error." + "\0" +
            "Please try again.", "TEXT_EXCEEDS_MAX");
      }
    }

    return rewriteAction;
  }

  /**
   * Returns the server's maximum number of input tokens, using the same precondition checks as
   * changeTone with error types suffixed _WHEN_GETTING_AI_CONFIG. A missing, malformed or disabled
   * config all throw the same "Server is not available" exception, so callers cannot tell them
   * apart.
   */
  public int getMaxNumOfInputTokens() throws TadashiClientException {
    int responseCode = HttpURLConnection.HTTP_OK;

    // Check Network Connection
    if (!LatinEngineBootstrap.getInstance().isEnabled()) {
      Log.e(TAG, "no internet connection.");
      throw new TadashiClientException("You're not connected." + "\0" +
          "Check your connection, then try again.", "NOT_CONNECTED_WHEN_GETTING_AI_CONFIG");
    }

    // Check Authentication
    if (!isAuthenticated()) {
      Log.e(TAG, "no authentication.");
      throw new TadashiClientException("It seems that your device has not been registered" +
          " with an Amazon account yet." + "\0" + "Please try again.",
          "TEXT_EXCEEDS_MAX_WHEN_GETTING_AI_CONFIG");
    }

    try {
      // A GET with no body and a 10-second (10000 ms) read timeout.
      final HttpRequest request = HttpRequest.get(ANDON_CORD_URL, true)
          .acceptJson()
          .header("x-amzn-tadashi-token", mToken)
          .readTimeout(10000);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (request.ok()) {
        request.receive(out);
        String result = out.toString();
        AndonCordResult andonCordResult = processJsonResultFromTadashiConfigService(result);
        if (andonCordResult == null) {
          throw new TadashiClientException("Server is not available." + "\0" +
              "Please try again later.", "NOT_CONNECTED_WHEN_GETTING_AI_CONFIG");
        } else if (!andonCordResult.getChangeToneServiceIsEnabled()) {
          throw new TadashiClientException("Server is not available." + "\0" +
              "Please try again later.", "NOT_CONNECTED_WHEN_GETTING_AI_CONFIG");
        }

        return andonCordResult.getMaxNumOfInputTokens();
      } else {
        Log.e(TAG, "HTTP response is not OK("+ HttpURLConnection.HTTP_OK + "). Code = "
            + request.code());
        responseCode = request.code();
        // Refreshes the token on a 401 as changeTone does, but here every non-200 status maps to
        // the single unavailable message instead of getHttpStatusMessage.
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
          Log.e(TAG, "HTTP response is 401. Refresh token");
          MapClient.getInstance().refreshNow(true);
        }

        throw new TadashiClientException("Server is not available." + "\0" +
            "Please try again later.", "NOT_CONNECTED_WHEN_GETTING_AI_CONFIG");
      }
    } catch (HttpRequest.HttpRequestException e) {
      Log.e(TAG, "exception when sending request: " + e);
      if (e.getCause() instanceof SocketTimeoutException) {
        throw new TadashiClientException("This is taking a while." + "\0" +
            "Check your connection, then try again.",
            "TAKING_TIME_WHEN_GETTING_AI_CONFIG");
      } else if (e.getCause() instanceof UnknownHostException) {
        throw new TadashiClientException("Server is not available." + "\0" +
            "Please try again later.", "NOT_CONNECTED_WHEN_GETTING_AI_CONFIG");
      } else {
        throw new TadashiClientException("There was an unexpected error." + "\0" +
            "Please try again.", "TEXT_EXCEEDS_MAX_WHEN_GETTING_AI_CONFIG");
      }
    }
  }
}
