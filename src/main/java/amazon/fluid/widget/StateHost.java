package amazon.fluid.widget;

import android.content.Context;

/**
 * Interface to implement to indicate a class can host and display states
 */
public interface StateHost<STATEFACTORY extends StateContainer> {
    
    /**
     * Gets the selected presenter factory for the classes implementing this interface
     */
    PresenterPool getStatePresenterFactory();

    /**
     * Themed context that presenters are created, initialized and described with.
     */
    Context getPresentationContext();
}
