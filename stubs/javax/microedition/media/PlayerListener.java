// Stand-in for JSR-135's PlayerListener, for the compile only: MicroEmulator's media API lacks STOPPED_AT_TIME.
package javax.microedition.media;

public interface PlayerListener {
    String END_OF_MEDIA = "endOfMedia";
    String STOPPED = "stopped";
    String STOPPED_AT_TIME = "stoppedAtTime";

    void playerUpdate(Player player, String event, Object eventData);
}
