/*
 * Part of the Bluetooth token stand-in (see HardwareToken): one direction of the token's RFCOMM
 * link. Unlike java.io's piped streams, any thread may read or write it.
 */
package bluetoothtoken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

final class BytePipe {
    private static final int END = -1;

    private final LinkedBlockingQueue<Integer> bytes = new LinkedBlockingQueue<>();

    /** Ends the pipe: its reader sees the end once it has read what came before. */
    void end() {
        bytes.add(END);
    }

    final InputStream in = new InputStream() {
        @Override
        public int read() throws IOException {
            try {
                int b = bytes.take();
                if (b == END) {
                    bytes.add(END); // every later read sees the end too
                }
                return b;
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            int b = read();
            if (b == END) {
                return END;
            }
            buffer[offset] = (byte) b;
            int count = 1;
            for (Integer next; count < length && (next = bytes.peek()) != null && next != END; count++) {
                buffer[offset + count] = (byte) (int) bytes.poll();
            }
            return count;
        }

        @Override
        public void close() {
            end();
        }
    };

    final OutputStream out = new OutputStream() {
        @Override
        public void write(int b) {
            bytes.add(b & 0xFF);
        }

        @Override
        public void close() {
            end();
        }
    };
}
