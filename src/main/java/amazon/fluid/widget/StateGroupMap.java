/*
 * Maps each state id to the group array it was registered with, and getGroup returns null for an
 * unregistered id. Every id in one register call shares the same array, and registering an id
 * again replaces its earlier group.
 */
package amazon.fluid.widget;

import android.util.SparseArray;

class StateGroupMap {
    private SparseArray<int[]> groups = new SparseArray<>();

    public void register(int... states) {
        for (int state : states) {
            groups.put(state, states);
        }
    }

    public int[] getGroup(int state) {
        return groups.get(state);
    }

}
