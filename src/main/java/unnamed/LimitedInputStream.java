package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream wrapper that limits the number of bytes read.
 *
 * This class allows you to create an InputStream from another InputStream,
 * but it will cut off the stream after a certain number of bytes.
 */
public final class LimitedInputStream extends InputStream {

    /**
     * Reads a single byte from the stream.
     *
     * @return The next byte of data, or -1 if the limit is reached.
     * @throws IOException If an I/O error occurs.
     */
    public final int read() throws IOException {
        // Once position reaches the limit, the stream reports its end even if the source has more
        // bytes.
        if(position >= length) {
            return -1;
        }
        int temp = source.read();
        if(temp != -1) {
            position++;
        }
        return temp;
    }

    /**
     * Reads up to len bytes of data from the stream into an array of bytes.
     *
     * @param b   The buffer into which the data is read.
     * @param off The start offset in the array.
     * @param len The maximum number of bytes to read.
     * @return The total number of bytes read into the buffer, or -1 if the limit is reached.
     * @throws IOException If an I/O error occurs.
     */
    public final int read(byte[] b, int off, int len) throws IOException {
        if(position >= length) {
            return -1;
        }
        // Clamps the request to the bytes left; with a limit of 10 and position 8, a request for 5
        // becomes 2.
        if(position + len >= length) {
            len = length - position;
        }
        int x = source.read(b, off, len);
        if(x > 0) {
            position += x;
        }
        return x;
    }

    /**
     * Skips over and discards n bytes of data from this input stream.
     *
     * @param n The number of bytes to be skipped.
     * @return The actual number of bytes skipped.
     * @throws IOException If an I/O error occurs.
     */
    public final long skip(long n) throws IOException {
        // Clamps the skip to the limit; the source may skip fewer bytes than asked.
        if(n + position > length) {
            n = length - position;
        }
        long x = source.skip(n);
        position += x;
        return x;
    }

    /**
     * Creates a new LimitedInputStream with the given source stream and limit.
     *
     * @param is     The source InputStream to read from.
     * @param length The maximum number of bytes to read.
     */
    public LimitedInputStream(InputStream is, long length) {
        source = is;
        // Limits beyond the int range are truncated.
        this.length = (int) length;
    }

    private final InputStream source;
    public int position;
    private final int length;
}
