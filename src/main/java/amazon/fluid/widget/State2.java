/*
 * Describes one displayable state by id, with an optional content description and a property bag.
 * Once a StateManager attaches it, the state holds that manager's handler. Its setters then post
 * an invalidate message carrying the id, so the presenter for that id is described again on the
 * main thread. Equality compares every field including the handler, while the hash uses only the
 * id, so equal states always hash alike.
 */
package amazon.fluid.widget;

import android.os.Handler;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class State2
{
    private Handler handler;

    public State2(int stateId) {
        this.stateId = stateId;
    }

    /**
     * Setters call this so the attached container describes the state again.
     */
    protected void invalidate() {
        if (handler != null) {
            // The id is boxed into the message's obj. A state with no handler, which is a state
            // not yet attached, changes without notifying anyone.
            handler.obtainMessage(StateManager.INVALIDATE_MSG, stateId).sendToTarget();
        }
    }

    void setHandler(Handler handler) {
        this.handler = handler;
    }

    public CharSequence getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(CharSequence contentDescription) {
        this.contentDescription = contentDescription;
        invalidate();
    }

    public Integer getContentDescriptionResourceId() {
        return contentDescriptionResourceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        return equals((State2) o);
    }

    private boolean equals(State2 o) {
        if (stateId != o.stateId) {
            return false;
        }
        if (contentDescription != null ? !contentDescription.equals(o.contentDescription) : o.contentDescription != null) {
            return false;
        }
        if (contentDescriptionResourceId != null ? !contentDescriptionResourceId.equals(o.contentDescriptionResourceId) : o.contentDescriptionResourceId != null) {
            return false;
        }
        // Because the handler is compared, a state with the same values compares unequal before
        // and after it is attached.
        if (handler != null ? !handler.equals(o.handler) : o.handler != null) {
            return false;
        }
        if (!propertyBag.equals(o.propertyBag)) {
            return false;
        }
        return true;
    }

    public final int getStateId() {
        return stateId;
    }

    private int stateId;

    /**
     * Consistent with equals since equal states share an id; states with the same id but different
     * descriptions share a hash.
     */
    @Override
    public int hashCode() {
        return stateId;
    }

    private CharSequence contentDescription;
    private Integer contentDescriptionResourceId;
    private HashMap<String, Object> propertyBag = new HashMap<>();

    @Override
    public String toString() {
        return "State{" +
                "mStateId='" + stateId + '\'' +
                ", mContentDescription='" + contentDescription + '\'' +
                ", mContentDescriptionResourceId=" + contentDescriptionResourceId +
                ", mPropertyBag=" + Integer.toHexString(propertyBag.hashCode()) + " " + propertyBag +
                '}';
    }
}
