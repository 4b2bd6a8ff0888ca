/*
 * Shows a ready-now badge as an icon followed by a line of text, both aligned to the bottom of a
 * horizontal layout. updateDescription fills the text from the ready-now state's subtitle, or from
 * a built-in string when there is no subtitle, and clears the text when the state is absent.
 * getDescription prefers the state's own content description. Otherwise it reads back whatever
 * text is shown, so its result reflects the last update.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ReadyNowPresenter extends ViewStatePresenter<ViewGroup, State2> {
    /**
     * Kept so updates and getDescription can reach the text without searching the layout.
     */
    private TextView textView;

    @Override
    public void initialize(Context context) {
        view = new LinearLayout(context, null, styleResourceId);

        ImageView image = new ImageView(context, null, AppResources.PresentationStyles.f_readyNowPresentationIconStyle);
        LinearLayout.LayoutParams iconPosition = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconPosition.gravity = Gravity.BOTTOM;
        image.setLayoutParams(iconPosition);
        view.addView(image);

        textView = new TextView(context, null, AppResources.PresentationStyles.f_readyNowPresentationTextStyle);
        // MATCH_PARENT lets the text take the remaining row width after the icon.
        LinearLayout.LayoutParams textPosition = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textPosition.gravity = Gravity.BOTTOM;
        textView.setLayoutParams(textPosition);
        view.addView(textView);
    }

    @Override
    public void updateDescription(Context context) {
        // The cast assumes the ready-now state is a TitledState.
        TitledState readyNowState = (TitledState) getState(AppResources.StateIds.f_state_ready_now);
        // The text follows the ready-now state, and is cleared without it.
        if (hasState(AppResources.StateIds.f_state_ready_now) && readyNowState != null) {
            CharSequence subTitle = readyNowState.getSubtitle();
            if (subTitle != null) {
                textView.setText(subTitle);
            } else {
                // use default ready now text when subtitle is not set
                textView.setText(AppResources.Strings.f_ready_now_state_text);
            }
        } else {
            // Clearing with null leaves empty text, so getDescription then returns an empty
            // string.
            textView.setText(null);
        }
        super.updateDescription(context);
    }

    @Override
    public CharSequence getDescription() {
        TitledState readyNowState = (TitledState) getState(AppResources.StateIds.f_state_ready_now);
        // A content description on the state overrides the visible text for accessibility.
        if (hasState(AppResources.StateIds.f_state_ready_now) && readyNowState != null && readyNowState.getContentDescription() != null) {
            return readyNowState.getContentDescription();
        } else {
            return textView.getText();
        }
    }
}
