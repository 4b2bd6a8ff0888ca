/*
 * Paints a keyboard model as a view: the constructor reads theme colours once, setKeyboard stores
 * the keyboard and its space-bar language label, onMeasure sizes the view to the keyboard plus
 * padding, and onDraw paints each key. onDraw and drawText share one Paint and one RectF, so
 * drawText always centres in the key whose bounds onDraw set just before the call. Key rectangles
 * are offset by padding in both onDraw and invalidateKey, so a key's redraw region matches its
 * plate.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodSubtype;

import com.amazon.textinput.R;
import com.android.inputmethod.keyboard.a.KeyboardIconsSet;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;

/**
 * Draws a keyboard: each key as a rounded plate (letter, function, action and pressed plates in
 * the keyboard theme's colours) with its label, or its icon and the word that names it, and the
 * language on the space bar.
 */
public class KeyboardView extends View {
    private static final int CODE_SPACE = ' ';

    private Keyboard mKeyboard;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mKeyColor;
    private final int mKeyPressedColor;
    private final int mFunctionalKeyColor;
    private final int mActionKeyColor;
    private final int mLabelColor;
    private final int mHintLabelColor;
    private final float mLabelSize;
    private String mSpaceLabel;

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, defStyleAttr, 0);
        mKeyColor = a.getColor(R.styleable.KeyboardView_keyColor, Color.LTGRAY);
        mFunctionalKeyColor = a.getColor(R.styleable.KeyboardView_functionalKeyColor, Color.GRAY);
        mActionKeyColor = a.getColor(R.styleable.KeyboardView_actionKeyColor, Color.BLUE);
        mLabelColor = a.getColor(R.styleable.KeyboardView_keyLabelColor, Color.BLACK);
        mLabelSize = a.getDimension(R.styleable.KeyboardView_keyLabelSize, 40f);
        a.recycle();
        // A pressed key takes on some of the action colour; the space bar's language is a paler label.
        mKeyPressedColor = blend(mKeyColor, mActionKeyColor, 0.4f);
        // Alpha 160 of 255 with the label's red, green and blue makes the language hint about 63%
        // opaque.
        mHintLabelColor = Color.argb(160, Color.red(mLabelColor), Color.green(mLabelColor), Color.blue(mLabelColor));
    }

    /**
     * Moves red, green and blue each the given fraction from one colour toward the other and
     * returns an opaque colour, dropping both alphas. With the defaults, light gray (204,204,204)
     * at 0.4 toward blue (0,0,255) gives 122 for red and green and 224 for blue.
     */
    private static int blend(int from, int to, float amount) {
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * amount),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * amount),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * amount));
    }

    /**
     * A new keyboard can change the view's size and every key, hence both a new layout and a full
     * redraw.
     */
    public void setKeyboard(Keyboard keyboard) {
        mKeyboard = keyboard;
        mSpaceLabel = spaceLabel(keyboard);
        requestLayout();
        invalidate();
    }

    /** The keyboard shown, or null before one was set. */
    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public void invalidateAllKeys() {
        invalidate();
    }

    public void invalidateKey(Key key) {
        if (key != null) {
            invalidate(getPaddingLeft() + key.getX(), getPaddingTop() + key.getY(),
                    getPaddingLeft() + key.getX() + key.getWidth(), getPaddingTop() + key.getY() + key.getHeight());
        }
    }

    /** The language shown on the space bar, as the subtype switcher says to name it; null for none. */
    private static String spaceLabel(Keyboard keyboard) {
        final InputMethodSubtype subtype = keyboard == null ? null : keyboard.a.a;
        final SubtypeSwitcher switcher = SubtypeSwitcher.getInstance();
        // No label without a keyboard, a subtype or a SubtypeSwitcher instance; otherwise the
        // switcher's format type picks one of two SubtypeLocaleUtils names, and any other type
        // gives none.
        if (subtype == null || switcher == null) {
            return null;
        }
        switch (switcher.getLanguageOnSpacebarFormatType(subtype, false)) {
            case SubtypeSwitcher.SPACEBAR_LANGUAGE_NAME:
                return SubtypeLocaleUtils.b(subtype);
            case SubtypeSwitcher.SPACEBAR_LOCALE_NAME:
                return SubtypeLocaleUtils.a(subtype);
            default:
                return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mKeyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Width is resolved against the parent's spec, but height is always the keyboard's height
        // plus vertical padding, whatever the spec asks.
        setMeasuredDimension(resolveSize(mKeyboard.width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                mKeyboard.height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mKeyboard == null) {
            return;
        }
        final float radius = mKeyboard.horizontalGap;
        for (Key key : mKeyboard.getKeys()) {
            mRect.set(getPaddingLeft() + key.getX(), getPaddingTop() + key.getY(),
                    getPaddingLeft() + key.getX() + key.getWidth(), getPaddingTop() + key.getY() + key.getHeight());
            mPaint.setStyle(Paint.Style.FILL);
            // Pressed beats action and action beats functional; a pressed action key's text also
            // turns from white to the label colour.
            mPaint.setColor(key.isPressed() ? mKeyPressedColor : key.isActionKey() ? mActionKeyColor
                    : key.isFunctional() ? mFunctionalKeyColor : mKeyColor);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            // An enter key that does not show its action always takes the enter_key icon, ignoring
            // its own icon id.
            final int iconId = key.getCode() == '\n' && !key.showsAction() ? KeyboardIconsSet.getIconId("enter_key") : key.getIconId();
            final Drawable icon = iconId == 0 || mKeyboard.q == null ? null : mKeyboard.q.keyIcon(iconId);
            final int textColor = key.isActionKey() && !key.isPressed() ? Color.WHITE : mLabelColor;
            // A label wins over an icon except on such an enter key. Labels of more than one code
            // point are drawn at 70%: with the 40 px default, "abc" gets 28 px, while a single
            // emoji, though two chars, stays at 40.
            if (key.getLabel() != null && (key.getCode() != '\n' || key.showsAction())) {
                drawText(canvas, key.getLabel(), mRect.centerY(), textColor,
                        key.getLabel().codePointCount(0, key.getLabel().length()) > 1 ? mLabelSize * 0.7f : mLabelSize);
            } else if (icon != null) {
                // The icon is a plain shape: the word under it says what the key does.
                final float size = Math.min(mRect.height() * 0.4f, mRect.width() * 0.5f);
                // The icon is a square of the smaller of 40% of key height and 50% of key width: a
                // key 100 wide and 150 high gets min(60, 50) = 50 px.
                final int left = (int) (mRect.centerX() - size / 2f);
                final int top = (int) (mRect.top + mRect.height() * 0.12f);
                icon.setBounds(left, top, left + (int) size, top + (int) size);
                icon.draw(canvas);
                drawText(canvas, KeyboardIconsSet.wordOf(iconId), mRect.top + mRect.height() * 0.75f, textColor, mLabelSize * 0.6f);
            } else if (key.getCode() == CODE_SPACE && mSpaceLabel != null) {
                // Reached only by a space bar that has neither a label nor a drawn icon.
                drawText(canvas, mSpaceLabel, mRect.centerY(), mHintLabelColor, mLabelSize * 0.6f);
            }
        }
    }

    /** Draws a line of text centred in the current key at a height, shrunk to fit its width. */
    private void drawText(Canvas canvas, String text, float centerY, int color, float size) {
        mPaint.setColor(color);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(size);
        // Text wider than 90% of the key shrinks in proportion: 120 px of text in a 100 px key has
        // 90 px of room, so it gets 90/120, that is 0.75 of the asked size.
        final float width = mPaint.measureText(text);
        final float room = mRect.width() * 0.9f;
        if (width > room && width > 0) {
            mPaint.setTextSize(size * room / width);
        }
        // Ascent is negative, so subtracting the mean of descent and ascent puts the middle of the
        // glyph box, not the baseline, at centerY.
        final float baseline = centerY - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText(text, mRect.centerX(), baseline, mPaint);
    }
}
