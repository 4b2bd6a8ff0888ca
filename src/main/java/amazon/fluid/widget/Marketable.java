/*
 * Lists the markets a badge can represent, each tied to a theme attribute that
 * MarketBadgePresenter resolves against its style to find that market's image.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;

public interface Marketable {
    enum Market {
        DEFAULT(AppResources.PresentationStyles.f_marketDefault),
        SPAIN(AppResources.PresentationStyles.f_marketSpain),
        JAPAN(AppResources.PresentationStyles.f_marketJapan),
        FRANCE(AppResources.PresentationStyles.f_marketFrance);

        private int styleAttr;

        private Market(int styleAttr) {
            this.styleAttr = styleAttr;
        }

        public int getStyleAttribute() {
            return styleAttr;
        }
    }
}
