package unnamed;

/**
 * A decorator for {@link TaskListener} that adds common UI feedback behavior.
 * 
 * This listener manages a "busy" indicator in the {@link GameScreen} during task
 * execution and passes the task events on to an optional next listener.
 */
public final class ChainedTaskListener implements TaskListener {

    /**
     * Creates a new ChainedTaskListener.
     *
     * @param screen The GameScreen to update with the busy indicator.
     * @param next The next listener in the chain, which will be notified of task events.
     */
    public ChainedTaskListener(GameScreen screen, TaskListener next) {
        this.screen = screen;
        this.next = next;
    }

    /**
     * Called when the task successfully finishes. Hides the busy indicator and
     * delegates to the next listener.
     */
    public final void onFinish() {
        // Hidden before the next listener runs, so it sees the busy indicator already gone.
        screen.hideBusy();
        if(next != null) {
            next.onFinish();
        }
    }

    /**
     * Called when the task encounters an error. Hides the busy indicator and
     * delegates to the next listener, or else lets the screen handle the error.
     *
     * @param exc The exception that occurred during the task.
     */
    public final void onError(Exception exc) {
        screen.hideBusy();
        if(next != null) {
            next.onError(exc);
        } else {
            // Without a next listener the screen handles the error, so it is never lost.
            screen.handleError(exc);
        }
    }

    /**
     * Called when the task starts. Shows the busy indicator and delegates to
     * the next listener.
     */
    public final void onStart() {
        // Shown before the next listener runs.
        screen.showBusy();
        if(next != null) {
            next.onStart();
        }
    }

    private final GameScreen screen;
    private final TaskListener next;
}
