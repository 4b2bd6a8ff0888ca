package com.amazon.textinput.engine.xt9;

import android.util.SparseArray;

/**
 * Maps numeric language IDs to locale strings. An ID is either a dedicated regional ID looked up
 * as is, or a primary ID plus DEFAULT_SECONDARY_ID.
 */
public class LanguageID {

    private static final int DEFAULT_SECONDARY_ID = 0x100;

    /**
     * Look up the locale of a language ID.
     *
     * @param languageId the XT9 language ID
     * @return locale string, or null.
     */
    public static String getLocaleByLID(int languageId) {
      // Regional IDs are checked first. Their low byte equals the primary ID of the same language,
      // such as 0x0809 "en_GB" and 0x09 "en". Subtraction never reaches them: 0x0809 - 0x100 =
      // 0x709, which is not a primary key.
      String primaryLanguageID = DEDICATED_LANGUAGE_IDS.get(languageId);
      if (primaryLanguageID != null) {
        return primaryLanguageID;
      }

      // Anything not dedicated is read as 0x100 plus a primary ID: 0x109 gives 0x09, which is
      // "en". IDs below 0x100 go negative and return null. So do table gaps such as 0x37 or 0x40.
      return PRIMARY_LANGUAGE_IDS.get(languageId - DEFAULT_SECONDARY_ID);
    }

    /**
     * Keys are primary IDs without the 0x100 offset. 0x00 maps explicitly to null, so 0x100 yields
     * no locale. Some locales sit under two keys, for example "hr" at 0x1A and 0x59, and "ro" at
     * 0x18 and 0x6C, so two IDs can give the same string. Values are bare language codes without a
     * region.
     */
    private static final SparseArray<String> PRIMARY_LANGUAGE_IDS = new SparseArray<String>() {{
      put(0x00, null); // IDS_LANGLID_NONE
      put(0x01, "ar"); // IDS_LANGLID_ARABIC
      put(0x02, "bg"); // IDS_LANGLID_BULGARIAN
      put(0x03, "ca"); // IDS_LANGLID_CATALAN
      put(0x04, "zh"); // IDS_LANGLID_CHINESE
      put(0x05, "cs"); // IDS_LANGLID_CZECH
      put(0x06, "da"); // IDS_LANGLID_DANISH
      put(0x07, "de"); // IDS_LANGLID_GERMAN
      put(0x08, "el"); // IDS_LANGLID_GREEK
      put(0x09, "en"); // IDS_LANGLID_ENGLISH
      put(0x0A, "es"); // IDS_LANGLID_SPANISH
      put(0x0B, "fi"); // IDS_LANGLID_FINNISH
      put(0x0C, "fr"); // IDS_LANGLID_FRENCH
      put(0x0D, "he"); // IDS_LANGLID_HEBREW
      put(0x0E, "hu"); // IDS_LANGLID_HUNGARIAN
      put(0x0F, "is"); // IDS_LANGLID_ICELANDIC
      put(0x10, "it"); // IDS_LANGLID_ITALIAN
      put(0x11, "ja"); // IDS_LANGLID_JAPANESE
      put(0x12, "ko"); // IDS_LANGLID_KOREAN
      put(0x13, "nl"); // IDS_LANGLID_DUTCH
      put(0x14, "no"); // IDS_LANGLID_NORWEGIAN
      put(0x15, "pl"); // IDS_LANGLID_POLISH
      put(0x16, "pt"); // IDS_LANGLID_PORTUGUESE
      put(0x17, "roa"); // IDS_LANGLID_ROA
      put(0x18, "ro"); // IDS_LANGLID_ROMANIAN
      put(0x19, "ru"); // IDS_LANGLID_RUSSIAN
      put(0x1A, "hr"); // IDS_LANGLID_CROATIAN
      put(0x1B, "sk"); // IDS_LANGLID_SLOVAK
      put(0x1C, "sq"); // IDS_LANGLID_ALBANIAN
      put(0x1D, "sv"); // IDS_LANGLID_SWEDISH
      put(0x1E, "th"); // IDS_LANGLID_THAI
      put(0x1F, "tr"); // IDS_LANGLID_TURKISH
      put(0x20, "ur"); // IDS_LANGLID_URDU
      put(0x21, "id"); // IDS_LANGLID_INDONESIAN
      put(0x22, "uk"); // IDS_LANGLID_UKRAINIAN
      put(0x23, "be"); // IDS_LANGLID_BELARUSIAN
      put(0x24, "sl"); // IDS_LANGLID_SLOVENIAN
      put(0x25, "et"); // IDS_LANGLID_ESTONIAN
      put(0x26, "lv"); // IDS_LANGLID_LATVIAN
      put(0x27, "lt"); // IDS_LANGLID_LITHUANIAN
      put(0x28, "mi"); // IDS_LANGLID_MAORI
      put(0x29, "fa"); // IDS_LANGLID_FARSI
      put(0x2A, "vi"); // IDS_LANGLID_VIETNAMESE
      put(0x2B, "lo"); // IDS_LANGLID_LAO
      put(0x2C, "km"); // IDS_LANGLID_CAMBODIAN
      put(0x2D, "eu"); // IDS_LANGLID_BASQUE
      put(0x2E, "wen"); // IDS_LANGLID_SORBIAN
      put(0x2F, "mk"); // IDS_LANGLID_MACEDONIAN
      put(0x30, "st"); // IDS_LANGLID_SUTU
      put(0x31, "ts"); // IDS_LANGLID_TSONGA
      put(0x32, "tn"); // IDS_LANGLID_TSWANA
      put(0x33, "ve"); // IDS_LANGLID_VENDA
      put(0x34, "xh"); // IDS_LANGLID_XHOSA
      put(0x35, "zu"); // IDS_LANGLID_ZULU
      put(0x36, "af"); // IDS_LANGLID_AFRIKAANS
      put(0x38, "fo"); // IDS_LANGLID_FAROESE
      put(0x39, "hi"); // IDS_LANGLID_HINDI
      put(0x3A, "mt"); // IDS_LANGLID_MALTESE
      put(0x3B, "se"); // IDS_LANGLID_SAAMI
      put(0x3C, "gd"); // IDS_LANGLID_SCOTTISH_GAELIC
      put(0x3E, "ms"); // IDS_LANGLID_MALAY
      put(0x41, "sw"); // IDS_LANGLID_SWAHILI

      put(0x42, "aa"); // Afar
      put(0x43, "ab"); // Abkhaz
      put(0x44, "am"); // Amharic
      put(0x45, "as"); // Assamese
      put(0x46, "ay"); // Aymara
      put(0x47, "az"); // Azerbaijani
      put(0x48, "ba"); // Bashkir
      put(0x49, "bh"); // Bihari
      put(0x4A, "bi"); // Bislama
      put(0x4B, "bn"); // Bengali; Bangla
      put(0x4C, "bo"); // Tibetan
      put(0x4D, "br"); // Breton
      put(0x4E, "co"); // Corsican
      put(0x4F, "cy"); // Welsh
      put(0x50, "dz"); // Dzongkha; Bhutani
      put(0x51, "eo"); // Esperanto
      put(0x52, "fj"); // Fijian
      put(0x53, "fy"); // Frisian
      put(0x54, "ga"); // Irish
      put(0x55, "gl"); // Galician
      put(0x56, "gn"); // Guarani
      put(0x57, "gu"); // Gujarati
      put(0x58, "ha"); // Hausa
      put(0x59, "hr"); // Croatian
      put(0x5A, "hy"); // Armenian
      put(0x5B, "ia"); // Interlingua
      put(0x5C, "ie"); // Interlingue
      put(0x5D, "ik"); // Inupiak
      put(0x5E, "iu"); // Inuktitut; Eskimo
      put(0x5F, "jv"); // Javanese
      put(0x60, "ka"); // Georgian
      put(0x61, "kk"); // Kazakh
      put(0x62, "kl"); // Greenlandic
      put(0x63, "kn"); // Kannada
      put(0x64, "ks"); // Kashmiri
      put(0x65, "ku"); // Kurdish
      put(0x66, "ky"); // Kyrgyz
      put(0x67, "la"); // Latin
      put(0x68, "ln"); // Lingala
      put(0x69, "mg"); // Malagasy
      put(0x6A, "ml"); // Malayalam
      put(0x6B, "mn"); // Mongolian
      put(0x6C, "ro"); // Moldavian
      put(0x6D, "mr"); // Marathi
      put(0x6E, "my"); // Burmese
      put(0x6F, "na"); // Nauru
      put(0x70, "ne"); // Nepali
      put(0x71, "oc"); // Occitan
      put(0x72, "om"); // (Afan) Oromo
      put(0x73, "or"); // Oriya
      put(0x74, "pa"); // Punjabi
      put(0x75, "ps"); // Pashto; Pushto
      put(0x76, "qu"); // Quechua
      put(0x77, "rn"); // Kirundi
      put(0x78, "rw"); // Kinyarwanda
      put(0x79, "sa"); // Sanskrit
      put(0x7A, "sd"); // Sindhi
      put(0x7B, "sg"); // Sango
      put(0x7C, "si"); // Singhalese; Sinhalese
      put(0x7D, "sm"); // Samoan
      put(0x7E, "sn"); // Shona
      put(0x7F, "so"); // Somali
      put(0x80, "sr"); // Serbian
      put(0x81, "ss"); // Siswati
      put(0x82, "st"); // Sotho
      put(0x83, "su"); // Sundanese
      put(0x84, "ta"); // Tamil
      put(0x85, "te"); // Telugu
      put(0x86, "tg"); // Tajik
      put(0x87, "ti"); // Tigrinya
      put(0x88, "tk"); // Turkmen
      put(0x89, "tl"); // Tagalog
      put(0x8A, "tn"); // Tswana
      put(0x8B, "to"); // Tonga
      put(0x8C, "tt"); // Tatar
      put(0x8D, "tw"); // Twi
      put(0x8E, "ug"); // Uighur
      put(0x8F, "uz"); // Uzbek
      put(0x90, "vo"); // Volapuk
      put(0x91, "wo"); // Wolof
      put(0x92, "yi"); // Yiddish
      put(0x93, "yo"); // Yoruba
      put(0x94, "za"); // Zhuang
      put(0x95, "ig"); // Igbo
      put(0x96, "zgh"); // Central Atlas Tamazight
      put(0x97, "bs"); // Bosnian
      put(0x98, "prs"); // Dari
      put(0x99, "su"); // Sundanese
      put(0x9A, "ceb"); // Cebuano
      put(0x9B, "nv"); // Navajo
      put(0x9C, "haw"); // Hawaiian
      put(0x9D, "szl"); // Silesian
      put(0x9E, "tlh"); // Klingon
    }};

    /**
     * Full IDs, region included, matched before the offset rule. Values join language and region
     * with an underscore.
     */
    private static final SparseArray<String> DEDICATED_LANGUAGE_IDS = new SparseArray<String>() {{
      put(0x0809, "en_GB"); // IDS_LANGLID_UK_ENGLISH
      put(0x0909, "en_AU"); // IDS_LANGLID_AUSTRALIAN_ENGLISH
      put(0x0A09, "en_IN"); // IDS_LANGLID_INDIAN_ENGLISH
      put(0x0B09, "en_US"); // IDS_LANGLID_US_ENGLISH
      put(0x080A, "es_MX"); // IDS_LANGLID_MEXICAN_SPANISH
      put(0x0C0C, "fr_CA"); // IDS_LANGLID_CANADIAN_FRENCH
      put(0x100C, "fr_CH"); // IDS_LANGLID_SWISS_FRENCH
      put(0x110C, "fr_FR"); // French (France)
      put(0x0810, "it_CH"); // IDS_LANGLID_SWISS_ITALIAN
      put(0x0813, "nl_BE"); // IDS_LANGLID_BELGIAN_DUTCH
      put(0x0816, "pt_PT"); // IDS_LANGLID_INTERNATIONAL_PORTUGUESE
      put(0x0916, "pt_BR"); // IDS_LANGLID_BRAZILIAN_PORTUGUESE
    }};
}
