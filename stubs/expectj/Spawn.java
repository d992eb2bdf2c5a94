package expectj;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for ExpectJ's Spawn: talks to a process, with a thread that reads what the process
 * sends into a buffer, from which expect and readAll take it. Timeouts are in milliseconds.
 */
public class Spawn {
	private final Process process;
	private final StringBuilder buffer = new StringBuilder();
	private boolean ended;

	Spawn(final Process process) {
		this.process = process;
		Thread reader = new Thread("Spawn reader") {
			public void run() {
				byte[] chunk = new byte[256];
				try {
					InputStream in = process.getInputStream();
					for (int n; (n = in.read(chunk)) != -1;) {
						synchronized (buffer) {
							buffer.append(new String(chunk, 0, n, StandardCharsets.ISO_8859_1));
							buffer.notifyAll();
						}
					}
				} catch (IOException e) {
					// Ends like the end of the stream.
				}
				synchronized (buffer) {
					ended = true;
					buffer.notifyAll();
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public void send(String text) throws IOException {
		OutputStream out = process.getOutputStream();
		out.write(text.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/**
	 * Waits until the text read holds pattern, then returns and removes the text up to and
	 * including it.
	 * 
	 * @throws TimeoutException when timeoutMillis pass first
	 * @throws IOException when the stream ends first
	 */
	public String expect(String pattern, long timeoutMillis) throws IOException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (buffer) {
			int at;
			while ((at = buffer.indexOf(pattern)) < 0) {
				if (ended) {
					throw new IOException("The stream ended before \"" + pattern + "\"");
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new TimeoutException("No \"" + pattern + "\" within " + timeoutMillis + " ms");
				}
				try {
					buffer.wait(left);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
			String text = buffer.substring(0, at + pattern.length());
			buffer.delete(0, at + pattern.length());
			return text;
		}
	}

	/** Returns and removes what has arrived, without waiting. */
	public String readAll() {
		synchronized (buffer) {
			String text = buffer.toString();
			buffer.setLength(0);
			return text;
		}
	}

	public void stop() {
		process.destroy();
	}
}
