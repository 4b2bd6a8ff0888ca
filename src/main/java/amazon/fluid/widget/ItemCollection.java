/*
 * Declares operations to add, remove and clear ViewStatePresenter items and to update them from
 * two State2 collections.
 */
package amazon.fluid.widget;

import java.util.ArrayList;
import java.util.Set;

public interface ItemCollection {

    public void addItem(ViewStatePresenter item);
    public void removeItem(ViewStatePresenter item);
    public void updateItems(Set<State2> state2s, ArrayList<State2> State2s);
    public void clearItems();
}
