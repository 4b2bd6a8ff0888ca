/*
 * add and remove change the live state list at once but only queue the change, posting a single
 * update message to a main-thread handler. That message, or an earlier
 * ensureStateTransactionsComplete call, applies the queue. Applying lets the ItemCollection
 * reorder the states first, then detaches removed states and attaches added ones to presenters,
 * which related ids share through the StateGroupMap, and finally commits the views. The container
 * and listener are held weakly, and nothing is applied while either is gone.
 */
package amazon.fluid.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds the states and presenters of a state container and applies pending state
 * transactions to it on the UI thread.
 */
class StateManager<CONTAINER extends View & StateHost<? extends StateContainer>> {

    static final int INVALIDATE_MSG = 0;
    private static final int UPDATE_MSG = 1;

    private final ArrayList<State2> states = new ArrayList<>();
    /**
     * Maps each state id to its presenter; ids from one group can map to the same presenter.
     */
    private final SparseArray<ViewStatePresenter> presenters = new SparseArray<>();

    /**
     * The container host
     */
    private final WeakReference<CONTAINER> container;

    /**
     * Receives the reorder, add, remove and clear callbacks during an apply.
     */
    private final WeakReference<ItemCollection> listener;

    private final StateGroupMap stateRelations;

    private static final String LOG_TAG = "amazon.fluid.widget.ae";
    /**
     * Changes queued since the last apply: adds keep their order and removals form a set. Only
     * commitTransactions clears them.
     */
    private final ArrayList<State2> pendingAdds = new ArrayList<>();
    private final HashSet<State2> pendingRemovals = new HashSet<>();
    private final UpdateHandler updateHandler = new UpdateHandler();

    public StateManager(CONTAINER container, ItemCollection listener, StateGroupMap stateRelations) {
        this.listener = new WeakReference<>(listener);
        this.container = new WeakReference<>(container);
        this.stateRelations = stateRelations;
    }

    /**
     * Expects a presenter mapped for the id; remove drops states that were never applied, so every
     * queued removal was attached before.
     */
    private void detachState(State2 state) {
        final int stateId = state.getStateId();
        presenters.get(stateId).removeState(state);
    }

    /**
     * Removes the view through the listener, returns the presenter to the host's pool, and unmaps
     * every id in the state's group. Ids outside any group are unmapped by the caller instead.
     */
    private void releasePresenter(ViewStatePresenter presenter, int stateId) {
        final ItemCollection listener = this.listener.get();
        if (listener != null) {
            listener.removeItem(presenter);
        }
        final StateHost container = this.container.get();
        if (container != null) {
            container.getStatePresenterFactory().releasePresenter(stateId, presenter);
        }
        final int[] stateGroup = stateRelations.getGroup(stateId);
        if (stateGroup != null) {
            for (final int relationId : stateGroup) {
                presenters.remove(relationId);
            }
        }
    }

    private void attachState(final State2 state) {
        final ViewStatePresenter displayPresenter = this.getOrCreatePresenter(state);
        displayPresenter.addState(state);
        // Giving the state this handler lets its setters trigger redescriptions.
        state.setHandler(updateHandler);
    }

    /**
     * Tries the state's own id, then any other id in its group, and only then acquires a new
     * presenter from the host's pool; the result is mapped under the state's id. For example, with
     * group {A, B} and a presenter already mapped for A, a new B state reuses A's presenter.
     * Returns null if the container is gone and throws if the pool has no presenter.
     */
    private ViewStatePresenter getOrCreatePresenter(State2 state) {
        final int stateId = state.getStateId();
        ViewStatePresenter displayPresenter = presenters.get(stateId);
        final int[] stateGroup = stateRelations.getGroup(stateId);
        if (displayPresenter == null && stateGroup != null) {
            for (final int relationId : stateGroup) {
                if (relationId != stateId) {
                    displayPresenter = presenters.get(relationId);
                    if (displayPresenter != null) {
                        break;
                    }
                }
            }
        }
        if (displayPresenter == null) {
            View container = this.container.get();
            if (container == null) {
                return null;
            }
            //noinspection unchecked
            StateHost<? extends StateContainer> host = (StateHost<? extends StateContainer>)container;
            displayPresenter = host
                    .getStatePresenterFactory()
                    .acquirePresenter(host.getPresentationContext(), stateId);
            if (displayPresenter == null) {
                throw new IllegalStateException("Unable to locate presenter for state " + state);
            }
        }
        presenters.put(stateId, displayPresenter);
        return displayPresenter;
    }

    private void applyPendingTransactions() {
        if (pendingAdds.isEmpty() && pendingRemovals.isEmpty()) {
            return;
        }
        ItemCollection listener = this.listener.get();
        StateHost container = this.container.get();
        if (listener == null || container == null) {
            return;
        }
        // Called before detach and attach so the listener can reorder the already updated state
        // list that the commit walks.
        listener.updateItems(pendingRemovals, pendingAdds);
        for (State2 removed : pendingRemovals) {
            detachState(removed);
        }
        for (State2 added : pendingAdds) {
            attachState(added);
        }
        commitTransactions();
        listener.clearItems();
    }

    public void ensureStateTransactionsComplete() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ensureStateTransactionsComplete must be called from the UI thread");
        }
        // Applies queued changes now only if an update message is waiting, and removes that
        // message so the changes are not applied a second time.
        synchronized (updateHandler) {
            if (updateHandler.hasMessages(UPDATE_MSG)) {
                updateHandler.removeMessages(UPDATE_MSG);
                applyPendingTransactions();
            }
        }
    }

    public List<State2> getStates() {
        return states;
    }

    /**
     * Queues the state for display, replacing a state with the same id.
     */
    void add(State2 state) {
        // Removing first keeps at most one state per id in the list.
        remove(state.getStateId());
        states.add(state);
        pendingAdds.add(state);
        postUpdate();
    }

    /**
     * Queues the removal of the state with this id. A state still waiting to be added is just
     * dropped, since it has no presenter to detach.
     */
    void remove(int stateId) {
        for (State2 state : states) {
            if (state.getStateId() == stateId) {
                // The loop returns right after this removal, so iteration never continues over the
                // changed list.
                states.remove(state);
                if (!pendingAdds.remove(state)) {
                    pendingRemovals.add(state);
                }
                postUpdate();
                return;
            }
        }
    }

    private void postUpdate() {
        synchronized (updateHandler) {
            // Coalesces changes: any number of adds and removes before the message runs lead to a
            // single apply.
            if (!updateHandler.hasMessages(UPDATE_MSG)) {
                updateHandler.sendEmptyMessage(UPDATE_MSG);
            }
        }
    }

    class UpdateHandler extends Handler {
        public UpdateHandler() {
            // Bound to the main looper, so messages are handled on the UI thread whichever thread
            // posts them.
            super(Looper.getMainLooper());
        }

        @Override
        public String getMessageName(Message message) {
            switch (message.what) {
                case INVALIDATE_MSG:
                    return "INVALIDATE_MSG";
                case UPDATE_MSG:
                    return "UPDATE_MSG";
            }
            return super.getMessageName(message);
        }

        @Override
        public void handleMessage(Message message) {
            // Redescribes the presenter currently mapped for the id, if there is one. A state not
            // yet applied has no presenter, and the commit describes it later anyway.
            if (message.what == INVALIDATE_MSG && message.obj != null && message.obj instanceof Integer) {
                int stateId = (int) message.obj;
                ViewStatePresenter presenter = presenters.get(stateId);
                if (presenter != null) {
                    View container = StateManager.this.container.get();
                    if (container != null) {
                        //noinspection unchecked
                        presenter.updateDescription(((StateHost<? extends StateContainer>)container).getPresentationContext());
                    }
                }
            } else if (message.what == UPDATE_MSG) {
                applyPendingTransactions();
            }
            super.handleMessage(message);
        }
    }

    /**
     * A removed state's presenter is released only once it holds no states, and its id mapping is
     * dropped unless a state added under the same id holds it. Every remaining state's presenter
     * is then initialized on first use, re-added to the container, which raises it to the top, and
     * described again.
     */
    protected void commitTransactions() {
        View view = container.get();
        ItemCollection listener = this.listener.get();
        if (listener == null || view == null) {
            return;
        }
        for (State2 removedState : pendingRemovals) {
            int stateId = removedState.getStateId();
            ViewStatePresenter viewStatePresenter = presenters.get(stateId);
            if (viewStatePresenter == null) {
                continue;
            }

            if (viewStatePresenter.getStateCount() == 0) {
                releasePresenter(viewStatePresenter, stateId);
            }
            if (!viewStatePresenter.hasState(stateId)) {
                presenters.remove(stateId);
            }
        }

        for (State2 state : states) {
            int stateId = state.getStateId();
            ViewStatePresenter viewStatePresenter = presenters.get(stateId);
            // attachState has mapped a presenter for every added state, and states applied earlier
            // kept theirs.
            if (viewStatePresenter.getView() == null) {
                viewStatePresenter.initialize(((StateHost) view).getPresentationContext());
            }
            listener.addItem(viewStatePresenter);
            viewStatePresenter.updateDescription(((StateHost) view).getPresentationContext());
        }

        // Cleared only after both loops have read them.
        pendingRemovals.clear();
        pendingAdds.clear();
    }
}
