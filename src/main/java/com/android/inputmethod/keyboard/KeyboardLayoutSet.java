/*
 * Turns keyboard XML resources into positioned keys for one editor and subtype. The Builder
 * collects the size and option flags, and the constructor derives the editor mode and the layout
 * name once. On a cache miss, getKeyboard calls build. build asks xmlOf for the resource and
 * readRows for key specs, filtered by their "if" conditions. It then lays the specs out row by row
 * into pixel rectangles, narrowing them for a split layout. makeKey turns each spec into a Key
 * with its code, label, icon and more keys. Only the alphabet must load; any other element that
 * fails falls back to it.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.amazon.inputmethod.settings.SettingsManager;
import com.amazon.textinput.R;
import com.android.inputmethod.keyboard.a.KeyboardIconsSet;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.SubtypeUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keyboards of one subtype and editor, one per element (alphabet, shifted, symbols, phone,
 * number), built when first asked for and kept. Each element is read from a keyboard XML:
 * res/xml/kbd_&lt;layout&gt;.xml for the letters of the subtype's layout, kbd_symbols,
 * kbd_symbols_shift, kbd_phone, kbd_phone_symbols and kbd_number for the others.
 */
public final class KeyboardLayoutSet {
    /**
     * These values index MODE_NAMES, so the order here must match that array's order.
     */
    public static final int MODE_TEXT = 0;
    public static final int MODE_URL = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_IM = 3;
    public static final int MODE_PHONE = 4;
    public static final int MODE_NUMBER = 5;
    public static final int MODE_DATE = 6;
    public static final int MODE_TIME = 7;
    public static final int MODE_DATETIME = 8;
    /** The names the keyboard XML's "if" attribute gives the modes, by mode. */
    private static final String[] MODE_NAMES = {
            "text", "url", "email", "im", "phone", "number", "date", "time", "datetime",
    };

    private static final String TAG = "KeyboardLayoutSet";
    /**
     * The code given to keys whose label is not a single code point; such keys carry text to
     * output instead of a character.
     */
    private static final int CODE_OUTPUT_TEXT = -4;
    private static final int CODE_ENTER = '\n';
    /** The gap between the halves of a split keyboard, as a fraction of its width. */
    private static final float SPLIT_GAP = 0.2f;

    /** Builds a layout set from an editor and the service's options. */
    public static final class Builder {
        private final Context mContext;
        private final EditorInfo mEditorInfo;
        private InputMethodSubtype mSubtype;
        private int mWidth;
        private int mHeight;
        private boolean mVoiceKey;
        private boolean mLanguageSwitchKey;
        private boolean mSettingsKey;
        private boolean mEmojiKey;
        private boolean mSplit;
        private boolean mHandwritingKey;

        /**
         * A null editor is replaced by a new EditorInfo, whose input type is TYPE_NULL. Later
         * reads of its fields then need no null checks, and its mode comes out as MODE_TEXT.
         */
        public Builder(Context themeContext, EditorInfo editorInfo) {
            mContext = themeContext;
            mEditorInfo = editorInfo == null ? new EditorInfo() : editorInfo;
        }

        /** The keyboard mode of an editor, from its input type. */
        public static int getKeyboardMode(EditorInfo editorInfo) {
            // Example: TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_URI has the text class bits and
            // the URI variation, so it gives MODE_URL. A null editor gives TYPE_NULL, whose class
            // bits are 0, so it reaches the default case.
            final int inputType = editorInfo == null ? InputType.TYPE_NULL : editorInfo.inputType;
            final int variation = inputType & InputType.TYPE_MASK_VARIATION;
            switch (inputType & InputType.TYPE_MASK_CLASS) {
                case InputType.TYPE_CLASS_NUMBER:
                    return MODE_NUMBER;
                case InputType.TYPE_CLASS_DATETIME:
                    switch (variation) {
                        case InputType.TYPE_DATETIME_VARIATION_DATE:
                            return MODE_DATE;
                        case InputType.TYPE_DATETIME_VARIATION_TIME:
                            return MODE_TIME;
                        // Any datetime variation other than date or time, including none, gives
                        // the combined mode.
                        default:
                            return MODE_DATETIME;
                    }
                case InputType.TYPE_CLASS_PHONE:
                    return MODE_PHONE;
                case InputType.TYPE_CLASS_TEXT:
                    if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                        return MODE_EMAIL;
                    } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                        return MODE_URL;
                    } else if (variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
                        return MODE_IM;
                    }
                    return MODE_TEXT;
                default:
                    return MODE_TEXT;
            }
        }

        public Builder setSubtype(InputMethodSubtype subtype) {
            mSubtype = subtype;
            return this;
        }

        /**
         * Pixels. build splits the height evenly over the rows, so both stay 0 until this is
         * called.
         */
        public Builder setKeyboardGeometry(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /**
         * is() reads these flags when it evaluates the "if" terms of keys. build honours split
         * only if the layout also has a split form.
         */
        public Builder setOptions(boolean voiceKey, boolean languageSwitchKey, boolean settingsKey, boolean emojiKey,
                boolean split) {
            mVoiceKey = voiceKey;
            mLanguageSwitchKey = languageSwitchKey;
            mSettingsKey = settingsKey;
            mEmojiKey = emojiKey;
            mSplit = split;
            return this;
        }

        /** Whether the handwriting mode key (-23) is shown. */
        public Builder setHandwritingKey(boolean handwritingKey) {
            mHandwritingKey = handwritingKey;
            return this;
        }

        /**
         * The set keeps this builder as its parameters and reads it on every lazy build, so
         * setters called after build() change keyboards not yet built.
         */
        public KeyboardLayoutSet build() {
            return new KeyboardLayoutSet(this);
        }
    }

    /** One key or spacer as the XML gives it, before it is placed. */
    private static final class KeySpec {
        String label;
        Integer code;
        String icon;
        String text;
        String moreKeys;
        /** Fraction of the keyboard width; negative: takes what the row leaves. */
        float width;
        boolean spacer;
    }

    private final Builder mParams;
    private final int mMode;
    private final KeyboardIconsSet mIcons;
    private final String mLayoutName;
    /**
     * Element id to built keyboard; getKeyboard fills it.
     */
    private final SparseArray<Keyboard> mKeyboards = new SparseArray<>();

    private KeyboardLayoutSet(Builder params) {
        mParams = params;
        mMode = Builder.getKeyboardMode(params.mEditorInfo);
        mIcons = new KeyboardIconsSet(params.mContext);
        // Mode and layout name are fixed here; every element built later uses them.
        mLayoutName = SubtypeUtils.getSubtypeLayoutName(params.mSubtype);
    }

    /** The element an editor of this set starts with. */
    public int getBaseElementId() {
        // The phone class gives the phone pad; number, date, time and datetime give the number
        // pad; everything else gives the alphabet.
        switch (mMode) {
            case MODE_PHONE:
                return KeyboardId.ELEMENT_PHONE;
            case MODE_NUMBER:
            case MODE_DATE:
            case MODE_TIME:
            case MODE_DATETIME:
                return KeyboardId.ELEMENT_NUMBER;
            default:
                return KeyboardId.ELEMENT_ALPHABET;
        }
    }

    /** The element to show when suggestions are on, or -1: this layout set names none. */
    public int getDefaultKeyboardForPrediction() {
        return -1;
    }

    /**
     * The keyboard of an element, built on first use. A keyboard whose XML can't be read is
     * logged and replaced by the alphabet.
     */
    public Keyboard getKeyboard(int elementId) {
        Keyboard keyboard = mKeyboards.get(elementId);
        if (keyboard == null) {
            try {
                keyboard = build(elementId);
            } catch (XmlPullParserException | IOException | RuntimeException e) {
                // The alphabet is the fallback for every other element, so it must fail loudly
                // here; falling back to itself would recurse without end.
                if (elementId == KeyboardId.ELEMENT_ALPHABET) {
                    throw new IllegalStateException("Cannot read the keyboard of layout " + mLayoutName, e);
                }
                Log.e(TAG, "Cannot read keyboard element " + elementId + " of layout " + mLayoutName, e);
                // The fallback is not stored under elementId, so the next request for this element
                // tries its XML again.
                return getKeyboard(KeyboardId.ELEMENT_ALPHABET);
            }
            mKeyboards.put(elementId, keyboard);
        }
        return keyboard;
    }

    /**
     * The default case covers all five alphabet elements, which share the layout's XML; they
     * differ only by the uppercasing in makeKey. Any unknown element id also lands there.
     */
    private int xmlOf(int elementId) {
        switch (elementId) {
            case KeyboardId.ELEMENT_SYMBOLS:
                return R.xml.kbd_symbols;
            case KeyboardId.ELEMENT_SYMBOLS_SHIFTED:
                return R.xml.kbd_symbols_shift;
            case KeyboardId.ELEMENT_PHONE:
                return R.xml.kbd_phone;
            case KeyboardId.ELEMENT_PHONE_SYMBOLS:
                return R.xml.kbd_phone_symbols;
            case KeyboardId.ELEMENT_NUMBER:
                return R.xml.kbd_number;
            default:
                // Example: layout name "azerty" looks up xml/kbd_azerty. getIdentifier gives 0
                // when no such resource exists.
                final int id = xmlNamed("kbd_" + mLayoutName);
                if (id == 0) {
                    Log.w(TAG, "No keyboard for layout " + mLayoutName + ", using qwerty");
                    return R.xml.kbd_qwerty;
                }
                return id;
        }
    }

    private int xmlNamed(String name) {
        final Context context = mParams.mContext;
        // Searches this package's "xml" resources by name and returns 0 when none matches.
        return context.getResources().getIdentifier(name, "xml", context.getPackageName());
    }

    private Keyboard build(int elementId) throws XmlPullParserException, IOException {
        final Resources res = mParams.mContext.getResources();
        final List<List<KeySpec>> rows = new ArrayList<>();
        // A one-slot array, so that readRows and its recursive includes can change the default key
        // width. The default is 0.1, a tenth of the width, when no Keyboard tag sets keyWidth.
        final float[] keyWidth = {0.1f};
        // Included files append their rows in document order, into the same list.
        readRows(res.getXml(xmlOf(elementId)), elementId, rows, keyWidth);
        final int width = mParams.mWidth;
        final int hGap = res.getDimensionPixelSize(R.dimen.config_key_horizontal_gap);
        final int vGap = res.getDimensionPixelSize(R.dimen.config_key_vertical_gap);
        // Equal row heights, with integer division. For example, a height of 1000 over 3 rows
        // gives 333 per row and a keyboard 999 tall. max(1, …) avoids dividing by zero when the
        // XML has no rows.
        final int rowHeight = mParams.mHeight / Math.max(1, rows.size());
        // Elements 1 to 4; this decides whether labels and more keys are uppercased.
        final boolean shifted = elementId >= KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED
                && elementId <= KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED;
        final Locale locale = locale();
        final List<Key> keys = new ArrayList<>();
        // split only where the service asks for it and the layout has a split form
        final KeyboardId id = new KeyboardId(mParams.mSubtype, elementId, mMode, width, mParams.mHeight,
                mParams.mSplit && SettingsManager.isSplitKeyboardLayout(mLayoutName), mParams.mEditorInfo);
        // Split (pads stay whole): a row's keys narrow so that those whose centre is left of the middle keep to
        // the left edge and the others to the right edge, SPLIT_GAP of the width apart; a space bar across the
        // middle spans the gap.
        final float scale = id.o && !id.isNumberLayout() ? 1 - SPLIT_GAP : 1;
        // For example, a width of 1000 at scale 0.8 gives a gap of about 200 px. When not split,
        // scale is 1 and the gap is 0.
        final float gap = (1 - scale) * width;
        final float middle = width / 2f;
        for (int r = 0; r < rows.size(); r++) {
            final List<KeySpec> row = rows.get(r);
            // First pass: the sum of the fixed fractions and the number of fill keys in the row.
            float fixed = 0;
            int fills = 0;
            for (KeySpec spec : row) {
                if (spec.width < 0) {
                    fills++;
                } else {
                    fixed += spec.width;
                }
            }
            // Fill keys share what the fixed keys leave, equally. For example, fixed keys
            // totalling 0.7 with two fills give 0.15 each. When the fixed keys exceed 1, the fills
            // get 0.
            final float fillWidth = fills == 0 ? 0 : Math.max(0, 1f - fixed) / fills;
            // x runs in unsplit pixels, so the left/right choice below uses the keys' original
            // positions.
            float x = 0;
            final int y = r * rowHeight;
            for (KeySpec spec : row) {
                final float w = (spec.width < 0 ? fillWidth : spec.width) * width;
                // The key's centre must pass the middle by more than half a pixel to count as
                // right. A key centred exactly on the middle stays left.
                final boolean right = x + w / 2 > middle + 0.5f;
                // Only a fill key can span the gap, and only if its unsplit extent crosses the
                // middle.
                final boolean spans = spec.width < 0 && x < middle && x + w > middle;
                // Example, with width 1000, scale 0.8 and gap 200. A right key at x 600, w 100
                // runs from 480+200=680 to 560+200=760. A left key at x 0, w 100 runs from 0 to
                // 80. A fill spanning from 300 to 700 runs from 240 to 560+200=760, covering the
                // gap.
                final float left = x * scale + (right && !spans ? gap : 0);
                final float end = (x + w) * scale + (right || spans ? gap : 0);
                // A spacer uses up its width but yields no key.
                if (!spec.spacer) {
                    // Both edges are rounded before subtracting, so neighbouring keys share exact
                    // pixel edges. Half the horizontal and vertical gaps go on each side.
                    keys.add(makeKey(spec, elementId, shifted, locale, Math.round(left) + hGap / 2, y + vGap / 2,
                            Math.round(end) - Math.round(left) - hGap, rowHeight - vGap));
                }
                // x advances by the unsplit width even for a skipped spacer.
                x += w;
            }
        }
        // The first row's keys start half a vertical gap down: that is the space above it.
        return new Keyboard(id, mIcons, keys, width, rows.size() * rowHeight, vGap / 2, rowHeight,
                Math.round(keyWidth[0] * scale * width), hGap, vGap);
    }

    private Locale locale() {
        // Uses the default locale when there is no subtype or toLocale gives null.
        final Locale locale = mParams.mSubtype == null ? null : LocaleUtils.toLocale(mParams.mSubtype.getLocale());
        return locale == null ? Locale.getDefault() : locale;
    }

    /** Reads the rows of a keyboard XML (following its includes) into specs, leaving out keys whose "if" fails. */
    private void readRows(XmlResourceParser parser, int elementId, List<List<KeySpec>> rows, float[] keyWidth)
            throws XmlPullParserException, IOException {
        // The finally closes every parser, including the parsers of included files, even when
        // reading throws.
        try {
            List<KeySpec> row = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Clearing the row on </Row> makes a Key or Spacer that comes after it fail as
                // being outside a row.
                if (event == XmlPullParser.END_TAG && "Row".equals(parser.getName())) {
                    row = null;
                    continue;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "Keyboard":
                        // The slot is shared with includes, so a Keyboard tag in an included file
                        // also changes the default for keys read after it.
                        final String width = parser.getAttributeValue(null, "keyWidth");
                        if (width != null) {
                            keyWidth[0] = fraction(width);
                        }
                        break;
                    case "Row":
                        row = new ArrayList<>();
                        rows.add(row);
                        break;
                    case "Include":
                        final String name = parser.getAttributeValue(null, "name");
                        final int id = xmlNamed(name);
                        // A missing include throws; getKeyboard catches this and falls back,
                        // unless the element is the alphabet.
                        if (id == 0) {
                            throw new XmlPullParserException("No keyboard XML named " + name);
                        }
                        readRows(mParams.mContext.getResources().getXml(id), elementId, rows, keyWidth);
                        break;
                    case "Key":
                    case "Spacer":
                        if (row == null) {
                            throw new XmlPullParserException(parser.getName() + " outside a Row: "
                                    + parser.getPositionDescription());
                        }
                        // A key whose condition fails is dropped completely and takes no width in
                        // its row.
                        if (!holds(parser.getAttributeValue(null, "if"), elementId)) {
                            break;
                        }
                        final KeySpec spec = new KeySpec();
                        spec.spacer = "Spacer".equals(parser.getName());
                        spec.label = parser.getAttributeValue(null, "label");
                        final String code = parser.getAttributeValue(null, "code");
                        // A code that is not an integer throws NumberFormatException, which
                        // getKeyboard catches as a RuntimeException.
                        spec.code = code == null ? null : Integer.valueOf(code);
                        spec.icon = parser.getAttributeValue(null, "icon");
                        spec.text = parser.getAttributeValue(null, "text");
                        spec.moreKeys = parser.getAttributeValue(null, "moreKeys");
                        final String w = parser.getAttributeValue(null, "width");
                        // No width attribute takes the current default, "fill" becomes -1, and
                        // anything else is a percentage. For example, "15%" becomes 0.15.
                        spec.width = w == null ? keyWidth[0] : "fill".equals(w) ? -1 : fraction(w);
                        row.add(spec);
                        break;
                    default:
                        break;
                }
            }
        } finally {
            parser.close();
        }
    }

    private static float fraction(String percent) {
        // The "%" is optional: "15%" and "15" both give 0.15. Text that is not a number throws
        // NumberFormatException.
        return Float.parseFloat(percent.trim().replace("%", "")) / 100f;
    }

    /** Whether every space-separated term of an "if" attribute holds for this set and element. */
    private boolean holds(String condition, int elementId) {
        if (condition == null) {
            return true;
        }
        // Terms are ANDed. Within a term, names joined by "|" are ORed, and a leading "!" negates
        // that OR. For example, "alphabet !voice|emoji" holds only on alphabet elements when
        // neither the voice key nor the emoji key is on.
        for (String term : condition.trim().split("\\s+")) {
            final boolean negated = term.startsWith("!");
            boolean any = false;
            for (String name : (negated ? term.substring(1) : term).split("\\|")) {
                any |= is(name, elementId);
            }
            // A term fails when nothing matches a plain term, or when something matches a negated
            // term.
            if (any == negated) {
                return false;
            }
        }
        return true;
    }

    private boolean is(String name, int elementId) {
        switch (name) {
            case "alphabet":
                // The same range as isAlphabetLayout: elements 0 to 4.
                return elementId < KeyboardId.ELEMENT_SYMBOLS;
            case "settings":
                return mParams.mSettingsKey;
            case "emoji":
                return mParams.mEmojiKey;
            case "languageSwitch":
                return mParams.mLanguageSwitchKey;
            case "voice":
                return mParams.mVoiceKey;
            case "handwriting":
                return mParams.mHandwritingKey;
            default:
                // Any other name matches only the current mode's name, so "url" holds only in URL
                // mode. A name that is neither a flag nor a mode is always false.
                return name.equals(MODE_NAMES[mMode]);
        }
    }

    private Key makeKey(KeySpec spec, int elementId, boolean shifted, Locale locale, int x, int y, int width,
            int height) {
        String label = spec.label;
        String text = spec.text;
        int iconId = spec.icon == null ? 0 : KeyboardIconsSet.getIconId(spec.icon);
        // Only keys without an explicit code are uppercased, so keys given a code keep their label
        // as written.
        if (shifted && label != null && spec.code == null) {
            label = upper(label, locale);
        }
        int code;
        // The code is chosen in order: an explicit code, then the code point of a one-character
        // label, then CODE_OUTPUT_TEXT with text defaulting to the label. For example, "a" gives
        // 97, and ".com" gives -4 with the text ".com". A key with neither label nor code gives -4
        // with null text.
        if (spec.code != null) {
            code = spec.code;
        } else if (label != null && label.codePointCount(0, label.length()) == 1) {
            code = label.codePointAt(0);
        } else {
            code = CODE_OUTPUT_TEXT;
            text = text != null ? text : label;
        }
        // An unlabelled key with code -1 gets its icon from the shift state. Elements 3 and 4 give
        // the locked icon, checked first because they count as shifted too. Elements 1 and 2 give
        // the shifted icon, and the rest give the plain one.
        if (code == -1 && label == null) {
            iconId = KeyboardIconsSet.getIconId(elementId == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED
                    || elementId == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED ? "shift_key_locked"
                    : shifted ? "shift_key_shifted" : "shift_key");
        }
        if (code == CODE_ENTER) {
            iconId = KeyboardIconsSet.getIconId(enterIconName());
            // With a custom action the editor's actionLabel becomes the label. The action icon
            // chosen above is still kept.
            if (InputTypeUtils.getImeOptionsActionId(mParams.mEditorInfo)
                    == InputTypeUtils.IME_ACTION_CUSTOM_LABEL) {
                label = mParams.mEditorInfo.actionLabel.toString();
            }
        }
        return new Key(code, label, text, iconId, x, y, width, height, moreKeys(spec.moreKeys, shifted, locale));
    }

    private static String upper(String label, Locale locale) {
        final String upper = label.toUpperCase(locale);
        // The label stays as it is when uppercasing changes its length in code points. For
        // example, "ß" uppercases to "SS", 2 code points against 1, so it stays "ß".
        return upper.codePointCount(0, upper.length()) == label.codePointCount(0, label.length()) ? upper : label;
    }

    private static MoreKeySpec[] moreKeys(String specs, boolean shifted, Locale locale) {
        // Null or blank specs give null, not an empty array.
        if (specs == null || specs.trim().isEmpty()) {
            return null;
        }
        // Specs are separated by whitespace. Each one is uppercased when the element is shifted.
        // For example, "é ê .net" gives two character keys and one text key with code -4.
        final String[] labels = specs.trim().split("\\s+");
        final MoreKeySpec[] moreKeys = new MoreKeySpec[labels.length];
        for (int i = 0; i < labels.length; i++) {
            final String label = shifted ? upper(labels[i], locale) : labels[i];
            moreKeys[i] = label.codePointCount(0, label.length()) == 1
                    ? new MoreKeySpec(label, label.codePointAt(0), null)
                    : new MoreKeySpec(label, CODE_OUTPUT_TEXT, label);
        }
        return moreKeys;
    }

    private String enterIconName() {
        // Any action not listed here, including none, gives the plain enter icon.
        switch (InputTypeUtils.getImeOptionsActionId(mParams.mEditorInfo)) {
            case EditorInfo.IME_ACTION_GO:
                return "go_key";
            case EditorInfo.IME_ACTION_SEARCH:
                return "search_key";
            case EditorInfo.IME_ACTION_SEND:
                return "send_key";
            case EditorInfo.IME_ACTION_NEXT:
                return "next_key";
            case EditorInfo.IME_ACTION_DONE:
                return "done_key";
            case EditorInfo.IME_ACTION_PREVIOUS:
                return "previous_key";
            default:
                return "enter_key";
        }
    }
}
