/*
 * Immutable holder for one recognition target: the server host, the profile, the primary locale
 * and the locale used as its lookup key, plus fixed request metadata. Builder collects the
 * optional values, and build passes the builder to the private constructor, which copies them.
 */
package com.amazon.dictation.speech;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A simple object holder for the server configuration.
 *
 */
class BluefrontInfo {
  private static String LOG_TAG = "BSTN_BluefrontInfo";

  final Locale locale;
  final Locale fallbackLocale;
  final Map<String, Object> extras;
  final String hostname;
  final String profile;

  private BluefrontInfo(Builder builder) {
    this.hostname = builder.hostname;
    this.profile = builder.profile;
    this.locale = builder.locale;
    // A null fallback is replaced by the primary locale, so fallbackLocale is set whenever locale
    // is. LocaleInfoMap keys its entries by this field.
    this.fallbackLocale = builder.fallbackLocale == null ? builder.locale: builder.fallbackLocale;
    // Every instance gets the same two metadata entries, which are sent with each request as its
    // metadata map.
    this.extras = new HashMap<String, Object>();
    this.extras.put("isLiveTraffic", true);
    this.extras.put("audioInitiator", "KEYBOARD_MICROPHONE_BUTTON_PRESS");
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    builder.append("hostname=").append(this.hostname);
    builder.append(" ");
    builder.append("profile=").append(this.profile);
    builder.append(" ");
    builder.append("profileLocale:").append(this.locale);
    builder.append(" ");
    // The locale label prints fallbackLocale, while profileLocale prints the primary locale.
    builder.append("locale:").append(this.fallbackLocale);

    return builder.toString();
  }
  /**
   * Helps construct immutable {@link BluefrontInfo} objects.
   */
  static class Builder {
    private String hostname;
    private String profile;
    private Locale locale;
    private Locale fallbackLocale;


    Builder setHostname(String hostname) {
      this.hostname = hostname;
      return this;
    }

    Builder setLocale(Locale locale) {
      this.locale = locale;
      return this;
    }

    Builder setProfile(String profile) {
      this.profile = profile;
      return this;
    }

    Builder setFallbackLocale(Locale fallback) {
      this.fallbackLocale = fallback;
      return this;
    }

    BluefrontInfo build() {
      return new BluefrontInfo(this);
    }
  }

}
