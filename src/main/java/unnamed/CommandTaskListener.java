package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A listener that adds a command to a GameScreen when a background task finishes.
 */
public final class CommandTaskListener implements TaskListener {

    /**
     * Creates a new CommandTaskListener.
     *
     * @param screen The GameScreen to add the command to.
     * @param command The command to add upon task completion.
     */
    public CommandTaskListener(GameScreen screen, Command command) {
        this.screen = screen;
        this.command = command;
    }

    /**
     * Called when the task successfully finishes. Adds the configured command.
     */
    public final void onFinish() {
        // The command appears only after success; an error leaves the screen without it.
        screen.addCommand(command);
    }

    /**
     * Called when the task starts. No action is taken.
     */
    public final void onStart() {
        // Do nothing
    }

    /**
     * Called when the task encounters an error. Delegates to the screen's
     * error handling mechanism.
     *
     * @param exc The exception that occurred during task execution.
     */
    public final void onError(Exception exc) {
        // Reports the error on the screen instead of adding the command.
        screen.showError(exc);
    }

    private final GameScreen screen;
    private final Command command;
}
