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

import com.amazon.textinput.R;

/**
 * Draws a keyboard: each key as a rounded plate with its label or icon, colours from the
 * keyboard theme.
 */
public class KeyboardView extends View {
    private Keyboard mKeyboard;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mKeyColor;
    private final int mFunctionalKeyColor;
    private final int mActionKeyColor;
    private final int mLabelColor;
    private final float mLabelSize;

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
    }

    public void setKeyboard(Keyboard keyboard) {
        mKeyboard = keyboard;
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mKeyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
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
            mPaint.setColor(key.isActionKey() || key.getCode() == '\n' ? mActionKeyColor
                    : key.getCode() < 0 ? mFunctionalKeyColor : mKeyColor);
            mPaint.setAlpha(key.isEnabled() ? 255 : 128);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            final Drawable icon = key.getIconId() == 0 || mKeyboard.q == null ? null : mKeyboard.q.b(key.getIconId());
            if (icon != null) {
                final int size = (int) Math.min(mRect.height() * 0.6f, mRect.width() * 0.6f);
                final int left = (int) (mRect.centerX() - size / 2f);
                final int top = (int) (mRect.centerY() - size / 2f);
                icon.setBounds(left, top, left + size, top + size);
                icon.draw(canvas);
            } else if (key.getLabel() != null) {
                mPaint.setColor(mLabelColor);
                mPaint.setTextSize(key.getLabel().length() > 1 ? mLabelSize * 0.6f : mLabelSize);
                mPaint.setTextAlign(Paint.Align.CENTER);
                final float baseline = mRect.centerY() - (mPaint.descent() + mPaint.ascent()) / 2f;
                canvas.drawText(key.getLabel(), mRect.centerX(), baseline, mPaint);
            }
        }
    }
}
