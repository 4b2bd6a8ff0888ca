/*
 * Shows a market-specific badge image and spoken label for the first market badge in its state
 * set. The image comes from the style attribute named by the current market, resolved against the
 * presenter's style. updateDescription reloads the image only when the market differs from the
 * cached one, and falls back to DEFAULT when no badge is present. getDescription picks its
 * utterance from the same cached market.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class MarketBadgePresenter extends ViewStatePresenter<ImageView, MarketBadge> {
    private Marketable.Market market = Marketable.Market.DEFAULT;
    private Resources resources;

    private Drawable getMarketDrawable(Context context, Marketable.Market market) {
        return getDrawable(context, styleResourceId, market.getStyleAttribute());
    }

    @Override
    public void initialize(Context context) {
        // Set a default image
        view = new ImageView(context, null, styleResourceId);
        view.setImageDrawable(getMarketDrawable(context, market));
        resources = context.getResources();
    }

    @Override
    public void updateDescription(Context context) {
        MarketBadge badge = null;

        if (getStateCount() > 0) {
            // Only the first state is read; any further badges are ignored.
            badge = getStates().valueAt(0);
        }

        if (badge != null) {
            if (market != badge.getMarket()) {
                market = badge.getMarket();
                view.setImageDrawable(getMarketDrawable(context, market));
            }

        } else {
            // Fall back to default
            if (market != Marketable.Market.DEFAULT) {
                market = Marketable.Market.DEFAULT;
                view.setImageDrawable(getMarketDrawable(context, market));
            }
        }

        super.updateDescription(context);
    }

    @Override
    public CharSequence getDescription() {
        int resId;

        switch(market){
            case SPAIN:
                resId = AppResources.Strings.f_prime_es_state_utterance;
                break;
            case FRANCE:
                resId = AppResources.Strings.f_prime_fr_state_utterance;
                break;
            // JAPAN and DEFAULT both fall here and share the generic utterance.
            default:
                resId = AppResources.Strings.f_prime_state_utterance;
        }

        return resources.getString(resId);
    }
}
