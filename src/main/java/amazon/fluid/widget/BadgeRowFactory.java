/*
 * Maps each badge state id to a presenter class and a presentation style, and sets where each new
 * presenter sits inside a row. A style is first requested from the base factory, and this class
 * falls back to its own id-to-style table. createPresenter picks the presenter type for an id.
 * onPresenterCreated then sets the presenter's style, reads width, height and anchor region from
 * that style, and hands the presenter a RowStateContainer.AnchorParams. Action-progress and
 * ready-to-use share one presenter class and one base style, and the two progress styles are
 * injected into that presenter separately.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A PresenterFactory for badges in RowStateContainer
 */
class BadgeRowFactory extends PresenterFactory {
    private static final String TAG = "amazon.fluid.widget.z";

    public BadgeRowFactory(StateGroupMap groups) {
        super(groups);
    }

    /**
     * Maps a badge state id to its presentation style attribute, preferring the style
     * provided by the base factory.
     */
    @Override
    public int getStyleResourceId(int position) {
        // A non-zero id from the base factory overrides every entry of this table.
        int resId = super.getStyleResourceId(position);

        if (resId != 0) {
            return resId;

        } else if (position == AppResources.StateIds.f_state_downloaded) {
            return AppResources.PresentationStyles.f_downloadedPresentationStyle;

        } else if (position == AppResources.StateIds.f_state_ready_now) {
            return AppResources.PresentationStyles.f_readyNowPresentationStyle;

        } else if (position == AppResources.StateIds.f_state_alert) {
            return AppResources.PresentationStyles.f_alertPresentationStyle;

        } else if (position == AppResources.StateIds.f_state_retry) {
            return AppResources.PresentationStyles.f_retryPresentationStyle;

        } else if (position == AppResources.StateIds.f_state_cancel) {
            return AppResources.PresentationStyles.f_cancelPresentationStyle;

        } else if (position == AppResources.StateIds.f_state_count) {
            return AppResources.PresentationStyles.f_countPresentationStyle;

        } else if (position == AppResources.StateIds.f_state_action_progress || position == AppResources.StateIds.f_state_ready_to_use) {
            return AppResources.PresentationStyles.f_progressPresentationStyle;

        } else if (position == AppResources.StateIds.f_state_selected) {
            return AppResources.PresentationStyles.f_selectedPresentationStyle;

        } else if (position == AppResources.StateIds.f_state_new
                || position == AppResources.StateIds.f_state_sample
                || position == AppResources.StateIds.f_state_saved
                || position == AppResources.StateIds.f_state_queued
                || position == AppResources.StateIds.f_state_keep
                || position == AppResources.StateIds.f_state_read) {
            // Six sash-like states share one style and are all created as TextPresenter below.
            return AppResources.PresentationStyles.f_sashPresentationStyle;

        } else if (position == AppResources.StateIds.f_state_hd) {
            return AppResources.PresentationStyles.f_hdPresentationStyle;

        } else if (position == AppResources.StateIds.f_state_prime) {
            return AppResources.PresentationStyles.f_primePresentationStyle;
        } else if (position == AppResources.StateIds.f_state_play) {
            return AppResources.PresentationStyles.f_playPresentationStyle;
        } else if (position == AppResources.StateIds.f_state_readable) {
            return AppResources.PresentationStyles.f_readablePresentationStyle;
        } else if (position == AppResources.StateIds.f_state_audible) {
            return AppResources.PresentationStyles.f_audiblePresentationStyle;
        } else if (position == AppResources.StateIds.f_state_content_progress) {
            return AppResources.PresentationStyles.f_contentProgressPresentationStyle;
        } else if (position == AppResources.StateIds.f_state_published_date) {
            return AppResources.PresentationStyles.f_publishedDatePresentationStyle;
        }

        // Ids missing from this table get 0, which means no style.
        return 0;
    }

    @Override
    protected void onPresenterCreated(Context context, ViewStatePresenter presenter, int position) {
        super.onPresenterCreated(context, presenter, position);

        // Both progress styles are injected regardless of position, because the one presenter
        // switches between them during each update.
        if (presenter instanceof ActionProgressPresenter) {
            ActionProgressPresenter actionProgressPresenter = (ActionProgressPresenter) presenter;
            actionProgressPresenter.setActionProgressStyle(AppResources.PresentationStyles.f_progressPresentationStyle);
            actionProgressPresenter.setReadyToUseStyle(AppResources.PresentationStyles.f_readyToUsePresentationStyle);
        }

        // Uses the overridable lookup again, so a base-factory style still takes precedence here.
        int styleResourceId = getStyleResourceId(position);
        presenter.setStyleResourceId(styleResourceId);

        // The style id is passed as the default style attribute, so the values come from whatever
        // style the current theme assigns to that attribute.
        TypedArray a = context.obtainStyledAttributes(null, AppResources.StyleableResources.f_BadgedRowPresentation, styleResourceId, 0);

        int width = a.getLayoutDimension(AppResources.StyleableResources.f_BadgedRowPresentation_android_layout_width, LinearLayout.LayoutParams.WRAP_CONTENT);
        int height = a.getLayoutDimension(AppResources.StyleableResources.f_BadgedRowPresentation_android_layout_height, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The region is an ordinal into RowStateContainer.AnchorContainer and must lie within its
        // range; the default 0 selects the first constant.
        int containerPos = a.getInt(AppResources.StyleableResources.f_BadgedRowPresentation_f_layout_anchorRegion, 0);

        RowStateContainer.AnchorContainer anchorContainer = RowStateContainer.AnchorContainer.values()[containerPos];
        // Recycled straight after the last read, because TypedArray must be returned before the
        // extracted values are used.
        a.recycle();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        // Centres the badge inside a slot sized by the style, with WRAP_CONTENT when the style
        // gives no width or height.
        layoutParams.gravity = Gravity.CENTER;
        presenter.setAnchorPoint(new RowStateContainer.AnchorParams(anchorContainer, layoutParams));
    }

    @Override
    protected ViewStatePresenter createPresenter(Context context, int position) {
        // Each id in a branch gets a dedicated presenter type; ids not listed in any branch fall
        // through to the base factory.
        if (position == AppResources.StateIds.f_state_prime) {
            return new MarketBadgePresenter();

        } else if (position == AppResources.StateIds.f_state_hd
                || position == AppResources.StateIds.f_state_readable
                || position == AppResources.StateIds.f_state_audible
                || position == AppResources.StateIds.f_state_downloaded
                || position == AppResources.StateIds.f_state_selected
                || position == AppResources.StateIds.f_state_cancel
                || position == AppResources.StateIds.f_state_play
                || position == AppResources.StateIds.f_state_alert
                || position == AppResources.StateIds.f_state_retry) {
            return new ImageBadgePresenter();

        } else if (position == AppResources.StateIds.f_state_ready_now) {
            // Ready-now gets a presenter that builds no view of its own.
            return new NoOpBadgePresenter();

        } else if (position == AppResources.StateIds.f_state_count
                || position == AppResources.StateIds.f_state_content_progress
                || position == AppResources.StateIds.f_state_new
                || position == AppResources.StateIds.f_state_sample
                || position == AppResources.StateIds.f_state_saved
                || position == AppResources.StateIds.f_state_published_date
                || position == AppResources.StateIds.f_state_queued
                || position == AppResources.StateIds.f_state_keep
                || position == AppResources.StateIds.f_state_read) {
            return new TextPresenter();

        } else if (position == AppResources.StateIds.f_state_action_progress || position == AppResources.StateIds.f_state_ready_to_use) {
            // One presenter serves both progress ids and reads both states during each update.
            return new ActionProgressPresenter();

        }

        // Ids not handled above, or unknown ones, are left to the base factory's default choice.
        return super.createPresenter(context, position);
    }
}
