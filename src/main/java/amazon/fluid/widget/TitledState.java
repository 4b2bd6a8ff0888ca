package amazon.fluid.widget;

/**
 * A {@link State2} that carries a subtitle.
 */
@SuppressWarnings("unused")
public class TitledState
extends State2 {

    /**
     * Optional subtitle; may be null.
     */
    private CharSequence subtitle;

    public CharSequence getSubtitle() {
        return subtitle;
    }
}
