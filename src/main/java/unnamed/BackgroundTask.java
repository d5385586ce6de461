package unnamed;

/**
 * A Runnable that runs {@link #execute()} and reports its start, its end
 * and any exception to an optional {@link TaskListener}.
 * 
 * Subclasses should implement the {@link #execute()} method to provide
 * the specific logic.
 */
public class BackgroundTask implements Runnable {
    public final GameScreen screen;
    public TaskListener listener;

    public BackgroundTask(GameScreen screen) {
        this.screen = screen;
    }

    /**
     * onFinish is called only if execute throws nothing; an exception skips it and reaches onError
     * instead.
     */
    public final void run() {
        try {
            if(listener != null) {
                listener.onStart();
            }
            execute();
            if(listener != null) {
                listener.onFinish();
            }
        } catch(Exception exc) {
            if(listener != null) {
                listener.onError(exc);
            }
        }
    }

    /**
     * Does nothing here; subclasses override it.
     */
    public void execute() throws Exception {
        // subclass implementations
    }
}
