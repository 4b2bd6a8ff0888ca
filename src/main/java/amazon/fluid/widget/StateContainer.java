package amazon.fluid.widget;

import android.util.SparseArray;

/**
 * Base type holding State2 entries keyed by their int state id.
 */
public abstract class StateContainer
{
    private static final String TAG = "amazon.fluid.widget.b";

    /** The states. Use sparse array to save memory */
    private SparseArray<State2> states = new SparseArray<State2>();

}
