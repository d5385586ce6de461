package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Writes data to a given record of a record store.
 */
public final class RecordWriter {

    /**
     * Writes a string as its UTF-8 bytes.
     */
    public static void write(RecordStore store, int recordId, String value) throws RecordStoreException, UnsupportedEncodingException {
        // A null value throws NullPointerException before the store is touched.
        write(store, recordId, value.getBytes("UTF-8"));
    }

    /**
     * Sets the record where it exists and adds it otherwise; a new store hands out the ids 1, 2, 3, ...
     * in order.
     */
    public static void write(RecordStore store, int recordId, byte[] data) throws RecordStoreException {
        try {
            store.setRecord(recordId, data, 0, data.length);
        } catch(InvalidRecordIDException exc) {
            // A missing id is added under the store's next id, which matches recordId only when
            // records are written in id order.
            store.addRecord(data, 0, data.length);
        }
    }
}
