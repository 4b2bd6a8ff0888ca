/*
 * Extends a presenter factory with fixed mappings from state ids to presenter classes and to theme
 * attributes that name their styles. The constructor hands two groups of three ids to the
 * StateGroupMap. When a presenter is made, onPresenterCreated gives some presenter types extra
 * sub-style attributes. It then stores the state's style attribute on the presenter and builds its
 * anchor LayoutParams from the same attribute. The superclass is consulted first for styles and is
 * the fallback for presenters.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.Context;

class StyledItemFactory extends PresenterFactory
{
	private static final String TAG = "amazon.fluid.widget.k";


	public StyledItemFactory(StateGroupMap stateGroupMap)
	{
		super(stateGroupMap);

        // The first group holds states that get SashPresenter below, and the second holds states
        // that get TextBadgePresenter.
        stateGroupMap.register(
                AppResources.id.f_state_sample,
                AppResources.id.f_state_saved,
                AppResources.id.f_state_new
        );

        stateGroupMap.register(
                AppResources.id.f_state_readable,
                AppResources.id.f_state_audible,
                AppResources.id.f_state_content_progress
        );
	}


	@Override
	public int getStyleResourceId(int stateId)
	{
		// A nonzero superclass answer wins, so its mappings take precedence over the list below.
		int resourceId = super.getStyleResourceId(stateId);

		if (resourceId != 0) return resourceId;

		// The values returned are theme attribute ids, not style ids; they are later used as the
		// default style attribute when anchor parameters are read.
		if (stateId == AppResources.id.f_state_hd)
		{
			return AppResources.attr.f_hdPresentationStyle;
		}
		else if (stateId == AppResources.id.f_state_prime )
		{
			return AppResources.attr.f_primePresentationStyle;
		}
		else if (stateId == AppResources.id.f_state_selected )
		{
			return AppResources.attr.f_selectedPresentationStyle;
		}
		else if ( stateId == AppResources.id.f_state_sample ||
                stateId == AppResources.id.f_state_saved ||
                stateId == AppResources.id.f_state_new ||
                stateId ==  AppResources.id.f_state_queued ||
                stateId == AppResources.id.f_state_keep ||
                stateId == AppResources.id.f_state_read )
        {
            return AppResources.attr.f_sashPresentationStyle;
        }
        else if (stateId == AppResources.id.f_state_content_progress ||
                stateId == AppResources.id.f_state_readable ||
                stateId == AppResources.id.f_state_audible)
        {
            return AppResources.attr.f_immersionPresentationStyle;
        }
        else if (stateId == AppResources.id.f_state_cancel )
        {
            return AppResources.attr.f_cancelPresentationStyle;
        }
        else if (stateId == AppResources.id.f_state_play ){
            return AppResources.attr.f_playPresentationStyle;
        }
        else if (stateId == AppResources.id.f_state_alert )
        {
            return AppResources.attr.f_alertPresentationStyle;
        }
        else if (stateId == AppResources.id.f_state_retry )
        {
            return AppResources.attr.f_retryPresentationStyle;
        }
        else if (stateId == AppResources.id.f_state_count )
        {
            return AppResources.attr.f_countPresentationStyle;
        }
        else if (stateId == AppResources.id.f_state_action_progress || stateId == AppResources.id.f_state_ready_to_use )
        {
            // Both progress states share one style here; the ready-to-use look is set separately
            // in onPresenterCreated.
            return AppResources.attr.f_progressPresentationStyle;
        }
        else if ( stateId == AppResources.id.f_state_downloaded )
        {
            return AppResources.attr.f_downloadedPresentationStyle;
        }
        else if ( stateId == AppResources.id.f_state_ready_now )
        {
            return AppResources.attr.f_readyNowPresentationStyle;
        }
        else if (stateId == AppResources.id.f_state_published_date ){
            return AppResources.attr.f_publishedDatePresentationStyle;
        }

		// 0 means no style, so the anchor built in onPresenterCreated falls back to WRAP_CONTENT,
		// zero margins and LEFT/TOP.
		return 0;
	}

	@Override
	protected void onPresenterCreated(Context context, ViewStatePresenter presenter, int state)
	{
		super.onPresenterCreated(context, presenter, state);
        if ( presenter instanceof ActionProgressPresenter)
        {
            ActionProgressPresenter progress = (ActionProgressPresenter)presenter;
            // An ActionProgressPresenter serves both progress states, so it receives both styles
            // up front.
            progress.setActionProgressStyle(AppResources.attr.f_progressPresentationStyle);
            progress.setReadyToUseStyle(AppResources.attr.f_readyToUsePresentationStyle);
        }
        else if ( presenter instanceof TextBadgePresenter ){
            TextBadgePresenter badge = (TextBadgePresenter)presenter;
            badge.setAudibleStyleAttr(AppResources.attr.f_audiblePresentationStyle);
            badge.setReadableStyleAttr(AppResources.attr.f_readablePresentationStyle);
            badge.setContentProgressStyleAttr(AppResources.attr.f_contentProgressPresentationStyle);
        }
        else if (presenter instanceof SashPresenter ){
            ((SashPresenter)presenter).setSashTextStyle(AppResources.attr.f_sashTextPresentationStyle);
        }

        // Called virtually, so a subclass's style mapping also decides the anchor.
        int styleResourceId = this.getStyleResourceId(state);
        presenter.setStyleResourceId(styleResourceId);
        // With null attrs, the parameters come only from the style this attribute resolves to,
        // through the defStyle constructor of AnchorLayout.LayoutParams.
        presenter.setAnchorPoint(new AnchorLayout.LayoutParams(context, null, styleResourceId ));
	}


	/**
	 * Maps each known state id to a new presenter, with several ids sharing a class; unknown ids
	 * go to the superclass.
	 */
	@Override protected ViewStatePresenter createPresenter(Context context, int stateId)
	{
		if (stateId == AppResources.id.f_state_prime)  return new MarketBadgePresenter();

		else if ( stateId == AppResources.id.f_state_hd ||
                stateId == AppResources.id.f_state_selected ||
                stateId == AppResources.id.f_state_downloaded ||
                stateId == AppResources.id.f_state_cancel ||
                stateId == AppResources.id.f_state_play   ||
                stateId == AppResources.id.f_state_alert  ||
                stateId == AppResources.id.f_state_retry   )
        {
            // Each of these seven states still gets its own style attribute from
            // getStyleResourceId.
            return new ImageBadgePresenter();
        }
        else if (stateId == AppResources.id.f_state_ready_now)
        {
            return new ReadyNowPresenter();
        }
        else if (stateId == AppResources.id.f_state_sample ||
                stateId == AppResources.id.f_state_saved ||
                stateId == AppResources.id.f_state_new ||
                stateId == AppResources.id.f_state_queued ||
                stateId == AppResources.id.f_state_keep ||
                stateId == AppResources.id.f_state_read )
        {
            return new SashPresenter();
        }
        else if (stateId == AppResources.id.f_state_readable ||
                stateId == AppResources.id.f_state_audible ||
                stateId == AppResources.id.f_state_content_progress)
        {
            return new TextBadgePresenter();
        }
        else if ( stateId == AppResources.id.f_state_count ||
                stateId == AppResources.id.f_state_published_date )
        {
            // count and published_date share TextPresenter but get different styles from
            // getStyleResourceId.
            return new TextPresenter();
        }
        else if (stateId == AppResources.id.f_state_action_progress || stateId == AppResources.id.f_state_ready_to_use)
        {
            return new ActionProgressPresenter();
        }
		else return super.createPresenter(context, stateId);
	}

}
