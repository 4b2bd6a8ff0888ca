package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.Context;

/**
 * Class used to manage a set of presenter objects. This class is responsible for
 * creation of presenters, creation of view objects, and managing the presenter pool.
 *
 */
abstract class PresenterFactory extends PresenterPool
{
    /**
     * @param host The state-group map that this factory is acting for
     */
    public PresenterFactory(final StateGroupMap host)
    {
        super(host);

        // teach the library that other types of states work like ready to use
        host.register(AppResources.id.f_state_action_progress, AppResources.id.f_state_ready_to_use);
    }

    /**
     * Change this method to change what the presenter will look like.
     * @param context The application's environment.
     * @param presenter The created presenter.
     * @param type State type for this state.
     */
    @Override
    protected void onPresenterCreated(final Context context, final ViewStatePresenter presenter, final int type)
    {
        // The base hook runs first, and the styles below are set on top of it.
        super.onPresenterCreated(context, presenter, type);

        if (presenter instanceof ActionProgressPresenter)
        {
            final ActionProgressPresenter actionPresenter = (ActionProgressPresenter) presenter;
            // These are theme attribute ids, not style resource ids.
            actionPresenter.setActionProgressStyle(AppResources.attr.f_progressPresentationStyle);
            actionPresenter.setReadyToUseStyle(AppResources.attr.f_readyToUsePresentationStyle);
        }
    }

    @Override
    protected ViewStatePresenter createPresenter(final Context context, final int type)
    {
        // Each type id should appear in exactly one branch. A duplicate would be caught by the
        // earlier branch, and the later one would never run.
        if (type == AppResources.id.f_state_hd
            || type == AppResources.id.f_state_downloaded
            || type == AppResources.id.f_state_selected
            || type == AppResources.id.f_state_cancel
            || type == AppResources.id.f_state_play
            || type == AppResources.id.f_state_alert
            || type == AppResources.id.f_state_retry)
        {
            // Images
            return new ImageBadgePresenter();
        }
        else if (type == AppResources.id.f_state_ready_now)
        {
            return new ReadyNowPresenter();
        }
        else if (type == AppResources.id.f_state_count
                 || type == AppResources.id.f_state_new
                 || type == AppResources.id.f_state_sample
                 || type == AppResources.id.f_state_saved
                 || type == AppResources.id.f_state_published_date
                 || type == AppResources.id.f_state_queued
                 || type == AppResources.id.f_state_keep
                 || type == AppResources.id.f_state_read)
        {
            // Text
            return new TextPresenter();
        }
        else if (type == AppResources.id.f_state_action_progress || type == AppResources.id.f_state_ready_to_use)
        {
            return new ActionProgressPresenter();
        }
        else if (type == AppResources.id.f_state_prime)
        {
            return new MarketBadgePresenter();
        }
        else
        {
            // Give up...
            return null;
        }
    }
}
