/*
 * Checks that LimitedInputStream stops reads and skips at its limit and that position counts the
 * bytes actually consumed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class LimitedInputStreamTest {

    /**
     * The source holds only zero bytes, so a single read returns 0 and not -1 until the limit or
     * the source's end.
     */
    private static LimitedInputStream limit(int sourceLength, int limit) {
        return new LimitedInputStream(new ByteArrayInputStream(new byte[sourceLength]), limit);
    }

    /**
     * Trace with limit 10: read takes 1 byte, skip takes 3 (4 in total), and a read asking for 8
     * gets only 6 (10 in total), so the next skip returns 0.
     */
    @Test
    public void readsAndSkipsStopAtTheLimit() throws Exception {
        LimitedInputStream in = limit(20, 10);
        assertEquals(0, in.read());
        assertEquals(3, in.skip(3));
        assertEquals(6, in.read(new byte[8], 0, 8));
        assertEquals(0, in.skip(5));
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(new byte[8], 0, 8));
        assertEquals(10, in.position);
    }

    /**
     * Here the source ends at 4 bytes, before the limit, and position stops there.
     */
    @Test
    public void positionCountsTheBytesReadWhenTheSourceEndsFirst() throws Exception {
        LimitedInputStream in = limit(4, 10);
        assertEquals(4, in.read(new byte[8], 0, 8));
        assertEquals(-1, in.read(new byte[8], 0, 8));
        assertEquals(4, in.position);
    }
}
