/*
 * Tooltip view that displays itself inside a PopupWindow anchored to the switcher's input view.
 * onFinishInflate creates the window and wires the OK button, which dismisses the popup and stores
 * true under PREF_KEY in default preferences. show sizes the window to its content and places it
 * at a fixed x and at the caller's top minus an offset. hide and isShowing use the window created
 * in onFinishInflate, so inflation has to come first.
 */
package com.amazon.redstone.magicwrite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.R;

public class AITooltip extends LinearLayout {

    public static final String PREF_KEY = "MAGIC_WRITE_TOOLTIP";

    private Context mContext;
    private View mContent;
    private Button mOKButton;
    private PopupWindow mWindow;
    private TextView mMessage;
    private int mTooltipX;
    private int mTooltipY;
    private int mOffsetY;

    public AITooltip(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public AITooltip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        final Resources res = context.getResources();
        // Position values from dimension resources, truncated to whole pixels.
        mTooltipX = (int)res.getDimension(R.dimen.config_ai_tooltip_x);
        mTooltipY = (int)res.getDimension(R.dimen.config_ai_tooltip_y);
        mOffsetY = (int)res.getDimension(R.dimen.config_ai_tooltip_y_offset);
    }

    public void hide() {
        // Uses the window created in onFinishInflate.
        mWindow.dismiss();
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    @Override
    protected void onFinishInflate() {
        mWindow = new PopupWindow(mContext);
        mOKButton = (Button) findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWindow.dismiss();
                Context context = mContext.getApplicationContext();
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor pedit = prefs.edit();
                pedit.putBoolean(PREF_KEY, true);
                // Writes synchronously after the popup is dismissed.
                pedit.commit();
            }
        });
    }

    /**
     * The y position is the caller's top minus mOffsetY, e.g. a top of 500 with an offset of 120
     * places the popup at y 380; x is always mTooltipX.
     */
    public void show(int top) {
        mWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        // The tooltip view itself becomes the popup's content.
        mWindow.setContentView(this);
        mWindow.showAtLocation(AuxiliaryKeyboardSwitcher.getInstance().getInputView(),
                               Gravity.NO_GRAVITY, mTooltipX, top - mOffsetY);
    }
}
