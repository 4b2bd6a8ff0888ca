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

    /** The container's StateManager, set by the container that hands out this factory. */
    StateManager<?> stateManager;

    /**
     * Shows the state on the container, in place of any state with the same id.
     */
    public void addState(State2 state) {
        states.put(state.getStateId(), state);
        stateManager.add(state);
    }

    public void removeState(int stateId) {
        states.remove(stateId);
        stateManager.remove(stateId);
    }

    public State2 getState(int stateId) {
        return states.get(stateId);
    }
}
