/*
 * Looks up the server host, recognition profile and locale for several language tags, with unknown
 * locales falling back to US English. It then signs in with a marketplace and shows that the host
 * moves for that marketplace only when the lookup is told to go by marketplace.
 */
package com.amazon.dictation.speech;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The server host and recognition profile come from the locale, and the marketplace can move the host. */
@RunWith(RobolectricTestRunner.class)
public class LocaleInfoMapTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String lookup(String languageTag, boolean byMarketplace) {
        BluefrontInfo info = new LocaleInfoMap().lookup(app, Locale.forLanguageTag(languageTag), byMarketplace);
        // Joins the three fields, so each case is a single string comparison.
        return info.hostname + " " + info.profile + " " + info.locale;
    }

    @Test
    public void hostAndProfileFollowLocaleThenMarketplace() {
        assertEquals("speech-dub.example:80 projectd-ff-de_de de_DE", lookup("de-DE", true));
        // Austrian German falls back to the German entry.
        assertEquals("speech-dub.example:80 projectd-ff-de_de de_DE", lookup("de-AT", true));
        // Canadian French takes the French profile but the other host.
        assertEquals("speech-main.example:80 projectd-ff-fr_fr fr_FR", lookup("fr-CA", true));
        // A locale with no entry falls back to the US English profile.
        assertEquals("speech-main.example:80 projectd-ff en_US", lookup("pt-PT", true));
        // Writes a signed-in account with a marketplace into the preferences the sign-in client
        // reads.
        app.getSharedPreferences("map_stand_in", Context.MODE_PRIVATE).edit()
                .putString("account", "amzn1.account.A").putString("marketplace", "A1VC38T7YXB528").commit();
        assertEquals("speech-west.example:80 projectd-ff-de_de de_DE", lookup("de-DE", true));
        // With byMarketplace false the marketplace is ignored, and the locale's own host stays.
        assertEquals("speech-dub.example:80 projectd-ff-de_de de_DE", lookup("de-DE", false));
    }
}
