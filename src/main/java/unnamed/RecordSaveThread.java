/*
 * Opens the named record store, creating it if missing, writes five strings to records 1 to 5 and
 * the byte block to record 6 through RecordWriter, then passes the store to GameScreen.closeStore
 * in a finally block. run does not rethrow, so a caller starts the thread, waits for it and then
 * checks error to learn whether the save failed.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * A thread that writes five strings and a block of data to records 1 to 6
 * of the named record store. An exception is kept in {@link #error}.
 */
public final class RecordSaveThread extends Thread {
    public Exception error;
    private final String recordStoreName;
    private final String url;
    private final String title;
    private final String description;
    private final String category;
    private final String author;
    private byte[] map;

    public RecordSaveThread(String recordStoreName,
                            String url,
                            String title,
                            String description,
                            String category,
                            String author,
                            byte[] map) {
        this.recordStoreName = recordStoreName;
        this.url = url;
        this.title = title;
        this.description = description;
        this.category = category;
        this.author = author;
        this.map = map;
    }

    public final void run() {
        RecordStore persistStore = null;
        try {
            persistStore = RecordStore.openRecordStore(recordStoreName, true);
            // Yielding between the writes lets other threads run while the save is in progress.
            Thread.yield();
            RecordWriter.write(persistStore, 1, url);
            RecordWriter.write(persistStore, 2, title);
            RecordWriter.write(persistStore, 3, description);
            RecordWriter.write(persistStore, 4, category);
            RecordWriter.write(persistStore, 5, author);
            Thread.yield();
            RecordWriter.write(persistStore, 6, map);
            // The array is dropped only after record 6 is written; on failure the reference stays.
            map = null;
        } catch(Exception exc) {
            // The first failing write stops the rest, so later records are not written in this
            // run.
            error = exc;
        } finally {
            GameScreen.closeStore(persistStore);
        }
    }
}
