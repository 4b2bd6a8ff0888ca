package amazon.fluid.widget;

public class MarketBadge extends State2 implements Marketable {
    private Market market;

    /**
     * MarketBadgePresenter reads this to choose the drawable and the utterance.
     */
    public Market getMarket() {
        return market;
    }
}
