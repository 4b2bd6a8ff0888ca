/*
 * Keyboard-area panel shown while waiting, with an animation and a disclaimer. The disclaimer's
 * [URI] placeholder is filled from a string array keyed by the current locale. Taps on a link in
 * the disclaimer do not open it; a custom movement method passes the URL to the ShowLinkCallback
 * the owner sets. The constructor builds the message, onFinishInflate renders it as HTML,
 * onMeasure fixes the height, and startShortcutKeyboardView tints and starts the animation.
 */
package com.amazon.redstone.magicwrite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.inputmethod.LatinEngineBootstrap;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.R;
import com.amazon.redstone.utils.AltKeyboardView;

public class AIWaitingView extends AltKeyboardView {
    private String mFooterMsg;
    private int mHeight;
    private ShowLinkCallback mShowLinkCallback;

    public interface ShowLinkCallback {
        void showUri(Uri uri);
    }

    public AIWaitingView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public AIWaitingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources resources = context.getResources();
        String rcvMsg = resources.getString(R.string.ai_waiting_view_disclaimer);
        String[] urlArray = resources.getStringArray(R.array.config_ai_learn_more_uri);
        // Array entries have the form locale:value; for locale en_US the prefix is "en_US:", and
        // the entry "en_US:path" yields "path".
        String compareEntry = LatinEngineBootstrap.getInstance().getCurrentLocale().toString() +
                                ":";

        mHeight = (int) (resources.getDimension(R.dimen.config_ai_change_tone_view_height) +
                        resources.getDimension(R.dimen.config_suggestions_strip_height) +
                        resources.getDimension(R.dimen.config_ai_panel_footer_for_change_tone_height));

        // If no entry matches, the message keeps its literal [URI] placeholder.
        mFooterMsg = rcvMsg;//set default
        for (String str : urlArray) {
            // The first matching entry wins, and replace substitutes every occurrence of the
            // placeholder.
            if (str.startsWith(compareEntry)) {
                mFooterMsg = rcvMsg.replace("[URI]", str.substring(compareEntry.length()));
                break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        mSuggestionsFrame = (FrameLayout) findViewById(R.id.suggestions_view_placeholder);

        TextView view = (TextView)findViewById(R.id.ai_waiting_view_disclaimer);
        view.setText(
                Html.fromHtml(mFooterMsg,Html.FROM_HTML_MODE_COMPACT)
        );
        // Replaces standard link handling so taps go to mShowLinkCallback.
        view.setMovementMethod(new ALinkMovementMethod());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeight);
    }

    public void setShowLinkCallback(ShowLinkCallback callback) {
        mShowLinkCallback = callback;
    }

    @Override
    public void startShortcutKeyboardView(boolean restartingInput, EditorInfo attr)
    {
        mKeyboardSwitcher = AuxiliaryKeyboardSwitcher.getInstance();

        setAIHeaderBar();

        ImageView view = (ImageView)findViewById(R.id.waiting_animation);
        // In day mode the frames are tinted black; night mode keeps the drawable's own colors.
        if (!isNightMode()) {
            view.setColorFilter(android.graphics.Color.BLACK);
        }
        // The image's drawable has to be an AnimationDrawable, or this cast throws.
        AnimationDrawable anim = (AnimationDrawable)view.getDrawable();

        anim.start();
    }

    private class ALinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget,
                                    Spannable buffer, MotionEvent event) {
            // Only ACTION_UP is inspected, and every event returns true without calling the base
            // method, so the text view consumes all touches.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                Layout layout = widget.getLayout();
                // Maps the touch point to a line, then to the character offset under it.
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // Only the first span at that offset is used, and only a URLSpan leads to a
                // callback.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length > 0) {
                    ClickableSpan span = link[0];
                    if (span instanceof URLSpan) {
                        String url = ((URLSpan)span).getURL();
                        // With no callback set, the tap does nothing.
                        if (mShowLinkCallback != null) {
                            mShowLinkCallback.showUri(Uri.parse(url));
                        }
                    }
                }
            }
            return true;
        }
    }
}
