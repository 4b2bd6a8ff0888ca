/*
 * Badge state that carries a market, DEFAULT until set; setting a market calls invalidate.
 */
package amazon.fluid.widget;

public class MarketBadge extends State2 implements Marketable {
    private Market market = Market.DEFAULT;

    public MarketBadge(int stateId) {
        super(stateId);
    }

    public void setMarket(Market market) {
        this.market = market;
        invalidate();
    }

    public Market getMarket() {
        return market;
    }
}
