/*
 * A LinearLayout whose only added behaviour is using keyboardViewStyle as its default style
 * attribute when inflated from XML.
 */
package com.amazon.redstone.magicwrite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.amazon.redstone.R;

public class AnswerContainer extends LinearLayout {

    public AnswerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public AnswerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
