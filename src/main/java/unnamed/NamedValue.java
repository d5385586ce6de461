package unnamed;

/**
 * A control that has a name and a current value.
 */
public interface NamedValue {
    String getName();

    /**
     * The control's value at the moment of the call, as a string.
     */
    String getValue();
}
