package unnamed;

/**
 * What a {@link GameScreen} asks of the MIDlet that shows it.
 */
public interface AppControl {
    /**
     * Ends the MIDlet.
     */
    void exit();

    /**
     * Starts the game.
     */
    void restart();
}
