package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayDeque;

/**
 * Stand-in part: one direction of a serial line, a buffer that one end writes and the other reads,
 * from any threads. Closing it ends the reading end's stream at the bytes still buffered.
 */
class SerialLine {
	private final ArrayDeque<Byte> bytes = new ArrayDeque<Byte>();
	private boolean closed;

	final InputStream in = new InputStream() {
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
		}

		/** Waits for at least one byte, then returns what has arrived. */
		public int read(byte[] b, int off, int len) throws IOException {
			synchronized (SerialLine.this) {
				while (bytes.isEmpty() && !closed) {
					try {
						SerialLine.this.wait();
					} catch (InterruptedException e) {
						throw new InterruptedIOException();
					}
				}
				if (bytes.isEmpty()) {
					return -1;
				}
				int n = 0;
				while (n < len && !bytes.isEmpty()) {
					b[off + n++] = bytes.poll();
				}
				return n;
			}
		}

		public int available() {
			synchronized (SerialLine.this) {
				return bytes.size();
			}
		}
	};

	final OutputStream out = new OutputStream() {
		public void write(int b) throws IOException {
			synchronized (SerialLine.this) {
				if (closed) {
					throw new IOException("The port is closed");
				}
				bytes.add((byte) b);
				SerialLine.this.notifyAll();
			}
		}
	};

	synchronized void close() {
		closed = true;
		notifyAll();
	}
}
