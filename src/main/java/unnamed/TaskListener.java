package unnamed;

/**
 * A listener interface for background tasks' lifecycle events.
 * 
 * This interface provides callback methods to handle the state of
 * {@link BackgroundTask} execution, including startup, completion, and errors.
 */
public interface TaskListener {
    /**
     * Called before the task's work starts.
     */
    void onStart();

    void onFinish();

    /**
     * Called instead of onFinish when the work throws.
     */
    void onError(Exception exc);
}
