/*
 * Maps locales to the BluefrontInfo that names the recognition host and profile for each supported
 * language. The constructor registers a fixed table keyed by each entry's fallback locale, plus a
 * separate table from a customer attribute code to a host. lookup tries the exact locale, then its
 * bare language, then the default US entry. When asked, it also swaps in the host registered for
 * the device's code from CustomerAttributeUtils.
 */
package com.amazon.dictation.speech;

import android.content.Context;

import com.amazon.dictation.device.CustomerAttributeUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * A class that maintains all the mappings from Locale to BluefrontInfo.
 */
class LocaleInfoMap extends HashMap<Locale, BluefrontInfo> {
  private static String LOG_TAG = "BSTN_BluefrontInfoMap";
  /**
   * Returned for a null locale and whenever neither the exact key nor the language-only key
   * matches. It is also stored under en_US.
   */
  private final BluefrontInfo defaultInfo;
  /**
   * Keys are codes compared with CustomerAttributeUtils.getPfm. Each value replaces the host in
   * lookup results when lookup's last argument is true.
   */
  private final HashMap<String, String> customerHosts;

  LocaleInfoMap() {
    customerHosts = new HashMap<String, String>();
    customerHosts.put("ATVPDKIKX0DER", "speech-main.example:80");
    customerHosts.put("A1F83G8C2ARO7P", "speech-dub.example:80");
    customerHosts.put("A1PA6795UKMFR9", "speech-dub.example:80");
    customerHosts.put("A1VC38T7YXB528", "speech-west.example:80");
    customerHosts.put("A2EUQ1WTGCTBG2", "speech-main.example:80");
    customerHosts.put("A39IBJ37TRP1C6", "speech-west.example:80");
    customerHosts.put("A21TJRUUN4KGV", "speech-west.example:80");
    customerHosts.put("A13V1IB3VIYZZH", "speech-dub.example:80");
    customerHosts.put("APJ6JRA9NG5V4", "speech-dub.example:80");
    customerHosts.put("A1RKKUPIHCS9HS", "speech-dub.example:80");
    customerHosts.put("A1AM78C64UM0Y8", "speech-main.example:80");
    customerHosts.put("A2Q3Y263D00KWC", "speech-main.example:80");

     defaultInfo =
         new BluefrontInfo.Builder()
             .setHostname("speech-main.example:80")
             .setProfile("projectd-ff")
             .setLocale(Locale.US)
             .build();
     // Order matters only when two entries share a key, because put keeps the last one. In this
     // table every key is distinct, so no entry overwrites another.
     register(defaultInfo);
     // Stored under the bare en key, so English locales without their own entry, such as en-NZ,
     // get this entry's profile and host.
     register(new BluefrontInfo.Builder()
                 .setHostname("speech-main.example:80")
                 .setProfile("projectd-ff")
                 .setLocale(Locale.ENGLISH)
                 .build());
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-dub.example:80")
                  .setProfile("projectd-ff-en_gb")
                  .setLocale(Locale.UK)
                  .build());
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-dub.example:80")
                  .setProfile("projectd-ff-de_de")
                  .setLocale(Locale.GERMANY)
                  .build());
     // This second GERMANY entry has GERMAN as its fallback, so it is stored under the bare de key
     // and serves German locales without their own entry, such as de-AT.
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-dub.example:80")
                  .setProfile("projectd-ff-de_de")
                  .setLocale(Locale.GERMANY)
                  .setFallbackLocale(Locale.GERMAN)
                  .build());

     register(new BluefrontInfo.Builder()
                 .setHostname("speech-west.example:80")
                 .setProfile("projectd-ff-ja_jp")
                 .setLocale(Locale.JAPAN)
                 .build());
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-west.example:80")
                  .setProfile("projectd-ff-ja_jp")
                  .setLocale(Locale.JAPAN)
                  .setFallbackLocale(Locale.JAPANESE)
                  .build());
     register(new BluefrontInfo.Builder()
                     .setHostname("speech-main.example:80")
                     .setProfile("projectd-ff-en_ca")
                     .setLocale(Locale.CANADA)
                     .build());
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-west.example:80")
                  .setProfile("projectd-ff-en_au")
                  .setLocale(new Locale("en", "AU"))
                  .build());
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-west.example:80")
                  .setProfile("projectd-ff-en_in")
                  .setLocale(new Locale("en", "IN"))
                  .build());
     // With FRENCH as its fallback, this entry is keyed by fr, while the next one is keyed by
     // fr_FR. Both send the same French profile.
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-dub.example:80")
                  .setProfile("projectd-ff-fr_fr")
                  .setLocale(Locale.FRANCE)
                  .setFallbackLocale(Locale.FRENCH)
                  .build());
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-dub.example:80")
                  .setProfile("projectd-ff-fr_fr")
                  .setLocale(Locale.FRANCE)
                  .build());
     // Keyed by fr_CA, so Canadian French uses the French profile with FRANCE as the request
     // locale, but on a different host from the fr and fr_FR entries.
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-main.example:80")
                  .setProfile("projectd-ff-fr_fr")
                  .setLocale(Locale.FRANCE)
                  .setFallbackLocale(Locale.CANADA_FRENCH)
                  .build());
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-dub.example:80")
                  .setProfile("projectd-ff-it_it")
                  .setLocale(Locale.ITALY)
                  .build());
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-dub.example:80")
                  .setProfile("projectd-ff-it_it")
                  .setLocale(Locale.ITALY)
                  .setFallbackLocale(Locale.ITALIAN)
                  .build());
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-dub.example:80")
                  .setProfile("projectd-ff-es_es")
                  .setLocale(new Locale("es", "ES"))
                  .build());
    // The es_MX entry uses a different host from es_ES. Other Spanish regions without an entry,
    // such as es-AR, reach the bare es entry registered next, not this one.
    register(new BluefrontInfo.Builder()
                 .setHostname("speech-main.example:80")
                 .setProfile("projectd-ff-es_mx")
                 .setLocale(new Locale("es", "MX"))
                 .build());
    register(new BluefrontInfo.Builder()
                  .setHostname("speech-dub.example:80")
                  .setProfile("projectd-ff-es_es")
                  .setLocale(new Locale("es", "ES"))
                  .setFallbackLocale(new Locale("es"))
                  .build());
    // Keyed by hi, this entry covers Hindi without a region; the following entry covers hi_IN.
    register(new BluefrontInfo.Builder()
                  .setHostname("speech-west.example:80")
                  .setProfile("projectd-ff-hi_in")
                  .setLocale(new Locale("hi", "IN"))
                  .setFallbackLocale(new Locale("hi"))
                  .build());
    register(new BluefrontInfo.Builder()
                  .setHostname("speech-west.example:80")
                  .setProfile("projectd-ff-hi_in")
                  .setLocale(new Locale("hi", "IN"))
                  .build());
    register(new BluefrontInfo.Builder()
                      .setHostname("speech-main.example:80")
                      .setProfile("projectd-ff-pt_br")
                      .setLocale(new Locale("pt", "BR"))
                      .build());
     register(new BluefrontInfo.Builder()
                  .setHostname("speech-main.example:80")
                  .setProfile("projectd-ff-es_us")
                  .setLocale(new Locale("es", "US"))
                  .build());
  }


  /**
   * Keys by fallbackLocale, which the BluefrontInfo constructor sets to the primary locale when
   * none was given. A later entry with the same key would replace an earlier one.
   */
  private void register(BluefrontInfo f) {
    this.put(f.fallbackLocale, f);
  }

  /**
   * For example, ja-JP matches its key directly, fr-BE misses and then matches the entry under fr,
   * and zh-CN misses both and gets defaultInfo. When c is true and the device's code is in
   * customerHosts, lookup returns a new info with that host and the same profile and locales,
   * leaving the stored entry unchanged. A null locale returns defaultInfo before this override is
   * reached.
   */
  public BluefrontInfo lookup(Context context, Locale l, boolean c) {
    if (l == null) {
      return this.defaultInfo;
    }
    BluefrontInfo result = this.get(l);

    if (result == null) {
      // try a weaker match
      result = this.get(new Locale(l.getLanguage()));
    }

    if (result == null) {
      return this.defaultInfo;
    }

    if (c) {
      String pfm = CustomerAttributeUtils.getPfm(context);
      if (this.customerHosts.containsKey(pfm)) {
        String customer = this.customerHosts.get(pfm);
        result = new BluefrontInfo.Builder()
            .setHostname(customer)
            .setProfile(result.profile)
            .setLocale(result.locale)
            .setFallbackLocale(result.fallbackLocale)
            .build();
      }
    }

    return result;
  }
}
