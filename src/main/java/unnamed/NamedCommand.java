package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Command with a key and explicit short/long labels.
 */
public final class NamedCommand extends Command {

    /**
     * Constructs a new NamedCommand.
     *
     * @param key A unique identifier for the command.
     * @param type The type of the command (e.g., SCREEN, OK, BACK).
     * @param priority The priority of the command (a lower value means higher priority).
     * @param shortLabel The short label for the command.
     * @param longLabel The long label for the command.
     * @param legacyLabel The label passed to the Command itself.
     */
    public NamedCommand(String key, int type, int priority, String shortLabel, String longLabel, String legacyLabel) {
        // Only legacyLabel reaches Command; the short and long labels are kept here alone.
        super(legacyLabel, type, priority);
        this.key = key;
        this.shortLabel = shortLabel;
        this.longLabel = longLabel;
    }

    /**
     * A unique identifier of the command
     */
    public final String key;
    /**
     * Kept for the caller; Command shows legacyLabel as its label.
     */
    public final String longLabel;
    /**
     * Not passed to Command either.
     */
    public final String shortLabel;
}
