/*
 * Adds a subtitle to a state; setting it invalidates the state, so an attached state is described
 * again.
 */
package amazon.fluid.widget;

/**
 * A {@link State2} that carries a subtitle.
 */
@SuppressWarnings("unused")
public class TitledState
extends State2 {

    private CharSequence subtitle;

    public TitledState(int stateId) {
        super(stateId);
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        invalidate();
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }
}
