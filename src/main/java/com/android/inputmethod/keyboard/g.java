package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.amazon.textinput.R;
import com.android.inputmethod.keyboard.a.ab;
import com.android.inputmethod.latin.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keyboards of one subtype and editor, one per element (alphabet, shifted, symbols, phone,
 * number), built when first asked for and kept.
 */
public final class g {
    public static final int MODE_TEXT = 0;
    public static final int MODE_URL = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_IM = 3;
    public static final int MODE_PHONE = 4;
    public static final int MODE_NUMBER = 5;
    public static final int MODE_DATE = 6;
    public static final int MODE_TIME = 7;
    public static final int MODE_DATETIME = 8;

    private static final int CODE_SHIFT = -1;
    private static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    private static final int CODE_DELETE = -5;
    private static final int CODE_SETTINGS = -6;
    private static final int CODE_VOICE = -7;
    private static final int CODE_LANGUAGE_SWITCH = -10;
    private static final int CODE_EMOJI = -11;
    private static final int CODE_ENTER = '\n';
    private static final int CODE_SPACE = ' ';

    /** Builds a layout set from an editor and the service's options. */
    public static final class a {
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

        public a(Context themeContext, EditorInfo editorInfo) {
            mContext = themeContext;
            mEditorInfo = editorInfo == null ? new EditorInfo() : editorInfo;
        }

        /** The keyboard mode of an editor, from its input type. */
        public static int a(EditorInfo editorInfo) {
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

        public a setSubtype(InputMethodSubtype subtype) {
            mSubtype = subtype;
            return this;
        }

        public a setKeyboardGeometry(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public a setOptions(boolean voiceKey, boolean languageSwitchKey, boolean settingsKey, boolean emojiKey,
                boolean split) {
            mVoiceKey = voiceKey;
            mLanguageSwitchKey = languageSwitchKey;
            mSettingsKey = settingsKey;
            mEmojiKey = emojiKey;
            mSplit = split;
            return this;
        }

        public g build() {
            return new g(this);
        }
    }

    private final a mParams;
    private final int mMode;
    private final ab mIcons;
    private final SparseArray<c> mKeyboards = new SparseArray<>();

    private g(a params) {
        mParams = params;
        mMode = a.a(params.mEditorInfo);
        mIcons = new ab(params.mContext);
    }

    /** The element an editor of this set starts with. */
    public int getBaseElementId() {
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

    /** The keyboard of an element, built on first use. */
    public c a(int elementId) {
        c keyboard = mKeyboards.get(elementId);
        if (keyboard == null) {
            keyboard = build(elementId);
            mKeyboards.put(elementId, keyboard);
        }
        return keyboard;
    }

    private c build(int elementId) {
        final Resources res = mParams.mContext.getResources();
        final boolean shifted = elementId > KeyboardId.ELEMENT_ALPHABET && elementId < KeyboardId.ELEMENT_SYMBOLS;
        final int rowsId;
        if (elementId < KeyboardId.ELEMENT_SYMBOLS) {
            rowsId = R.array.keyboard_rows_alphabet;
        } else if (elementId == KeyboardId.ELEMENT_SYMBOLS_SHIFTED || elementId == KeyboardId.ELEMENT_PHONE_SYMBOLS) {
            rowsId = R.array.keyboard_rows_symbols_shifted;
        } else if (elementId == KeyboardId.ELEMENT_SYMBOLS) {
            rowsId = R.array.keyboard_rows_symbols;
        } else {
            rowsId = R.array.keyboard_rows_number;
        }
        final String[] rows = res.getStringArray(rowsId);
        final Locale subtypeLocale = mParams.mSubtype == null ? null : LocaleUtils.toLocale(mParams.mSubtype.getLocale());
        final Locale locale = subtypeLocale == null ? Locale.getDefault() : subtypeLocale;
        final int width = mParams.mWidth;
        final int height = mParams.mHeight;
        final int rowCount = rows.length + 1;
        final int rowHeight = height / rowCount;
        final int columns = 10;
        final int keyWidth = width / columns;
        final int hGap = res.getDimensionPixelSize(R.dimen.config_key_horizontal_gap);
        final int vGap = res.getDimensionPixelSize(R.dimen.config_key_vertical_gap);
        final List<Key> keys = new ArrayList<>();
        final boolean numberPad = rowsId == R.array.keyboard_rows_number;
        for (int r = 0; r < rows.length; r++) {
            final String[] labels = rows[r].trim().split("\\s+");
            final boolean last = r == rows.length - 1;
            final int slotWidth = numberPad ? width / labels.length : keyWidth;
            final int sideKeys = last && !numberPad ? 2 : 0;
            final float sideWidth = sideKeys == 0 ? 0 : (width - labels.length * slotWidth) / 2f;
            float x = sideKeys == 0 ? (width - labels.length * slotWidth) / 2f : 0;
            final int y = r * rowHeight;
            if (sideKeys > 0) {
                final boolean alphabet = elementId < KeyboardId.ELEMENT_SYMBOLS;
                keys.add(key(CODE_SHIFT, alphabet ? null : shiftedSymbolsLabel(elementId),
                        alphabet ? ab.a(shifted ? "shift_key_shifted" : "shift_key") : 0, x, y, sideWidth, rowHeight, hGap, vGap));
                x += sideWidth;
            }
            for (String label : labels) {
                final String text = shifted ? label.toUpperCase(locale) : label;
                keys.add(key(text.codePointAt(0), text, 0, x, y, slotWidth, rowHeight, hGap, vGap));
                x += slotWidth;
            }
            if (sideKeys > 0) {
                keys.add(key(CODE_DELETE, null, ab.a("delete_key"), x, y, sideWidth, rowHeight, hGap, vGap));
            }
        }
        addBottomRow(keys, elementId, rows.length * rowHeight, width, keyWidth, rowHeight, hGap, vGap);
        final KeyboardId id = new KeyboardId(mParams.mSubtype, elementId, mMode, width, height, mParams.mSplit,
                mParams.mEditorInfo);
        return new c(id, mIcons, keys, width, rowCount * rowHeight, 0, rowHeight, keyWidth, hGap, vGap);
    }

    private static String shiftedSymbolsLabel(int elementId) {
        return elementId == KeyboardId.ELEMENT_SYMBOLS ? "=\\<" : "?123";
    }

    private void addBottomRow(List<Key> keys, int elementId, int y, int width, int keyWidth, int rowHeight, int hGap,
            int vGap) {
        final boolean alphabet = elementId < KeyboardId.ELEMENT_SYMBOLS;
        float x = 0;
        keys.add(key(CODE_SWITCH_ALPHA_SYMBOL, alphabet ? "?123" : "ABC", 0, x, y, keyWidth * 1.5f, rowHeight, hGap, vGap));
        x += keyWidth * 1.5f;
        final List<Integer> extras = new ArrayList<>();
        if (mParams.mSettingsKey) {
            extras.add(CODE_SETTINGS);
        }
        if (mParams.mEmojiKey) {
            extras.add(CODE_EMOJI);
        }
        if (mParams.mLanguageSwitchKey) {
            extras.add(CODE_LANGUAGE_SWITCH);
        }
        if (mParams.mVoiceKey) {
            extras.add(CODE_VOICE);
        }
        for (int code : extras) {
            keys.add(key(code, null, ab.a(iconName(code)), x, y, keyWidth, rowHeight, hGap, vGap));
            x += keyWidth;
        }
        final float enterWidth = keyWidth * 1.5f;
        final float spaceWidth = width - x - keyWidth - enterWidth;
        keys.add(key(CODE_SPACE, null, ab.a("space_key"), x, y, spaceWidth, rowHeight, hGap, vGap));
        x += spaceWidth;
        keys.add(key('.', ".", 0, x, y, keyWidth, rowHeight, hGap, vGap));
        x += keyWidth;
        keys.add(key(CODE_ENTER, null, ab.a(enterIconName()), x, y, enterWidth, rowHeight, hGap, vGap));
    }

    private static String iconName(int code) {
        switch (code) {
            case CODE_SETTINGS:
                return "settings_key";
            case CODE_EMOJI:
                return "emoji_key";
            case CODE_LANGUAGE_SWITCH:
                return "language_switch_key";
            default:
                return "voice_key";
        }
    }

    private String enterIconName() {
        switch (com.android.inputmethod.latin.utils.s.a(mParams.mEditorInfo)) {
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

    private static Key key(int code, String label, int iconId, float x, float y, float width, int height, int hGap,
            int vGap) {
        return new Key(code, label, null, iconId, Math.round(x) + hGap / 2, Math.round(y) + vGap / 2,
                Math.round(width) - hGap, height - vGap, null);
    }
}
