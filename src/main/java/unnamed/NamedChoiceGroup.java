package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

/**
 * A ChoiceGroup that associates each option with a string value.
 * 
 * This control maintains a list of values parallel to the displayed
 * items, so the displayed text can differ from the value returned.
 */
public final class NamedChoiceGroup extends ChoiceGroup implements NamedValue {
    /**
     * Kept parallel to the items: the index of a value is the index of its item.
     */
    private final Vector values = new Vector();

    /**
     * Creates a new NamedChoiceGroup with the specified name.
     *
     * @param name The name of the ChoiceGroup.
     */
    public NamedChoiceGroup(String name) {
        // Popup with no label; the name is kept separately for getName.
        super(null, ChoiceGroup.POPUP);
        this.name = name;
    }

    /**
     * Appends an item to the ChoiceGroup with its text as value.
     *
     * @param string  The text to display for the item.
     * @param image   The image to display for the item.
     * @return The index of the appended item.
     */
    public final int append(String string, Image image) {
        return appendWithValue(string, image, string);
    }

    /**
     * Appends an item to the ChoiceGroup with a separate value.
     *
     * @param string  The display text of the item.
     * @param image   The image to display for the item.
     * @param value   The value associated with the item.
     * @return The index of the appended item.
     */
    public final int appendWithValue(String string, Image image, String value) {
        // Added before the item so both lists keep the same length.
        values.addElement(value);
        return super.append(string, image);
    }

    /**
     * Gets the value of the currently selected item.
     *
     * @return The value of the selected item, or an empty string if no item is selected.
     */
    public final String getValue() {
        int selection = getSelectedIndex();
        if(selection == -1) {
            return "";
        }
        // Items removed through ChoiceGroup alone would shift the indices and break this lookup.
        return values.elementAt(selection).toString();
    }

    /**
     * Gets the name of the ChoiceGroup.
     *
     * @return The name of the ChoiceGroup.
     */
    public final String getName() {
        return name;
    }

    private final String name;
}
