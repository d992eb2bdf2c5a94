package device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Device stand-in: plays the radio on the far end of the serial port stand-in COM1, answering the
 * commands that Radio_2 sends. Not a radio: its readings are a noise floor near -110 dBm with
 * random jitter, stronger near a few carrier frequencies.
 * <p>
 * It echoes each character it receives. On "\r" it runs the line after a pause of a few
 * milliseconds, as a unit on a serial line does, and sends "\r\n", its reply and "\r\n" if it has
 * one, then the prompt "&gt;".
 */
public class RadioStandIn extends Thread {
	/** Carriers, in tenths of a MHz, around which the readings are stronger. */
	private static final int[] CARRIERS = { 9053, 9117, 9181, 9245 };
	private static final long PAUSE_MILLIS = 5;

	private final InputStream fromHost;
	private final OutputStream toHost;
	/** One radio, the same serial number at every open of the port. */
	private static final String SERIAL = Integer.toString(1000000 + new Random().nextInt(9000000));

	private final Random random = new Random();
	private int frequency = 9022;

	public RadioStandIn(InputStream fromHost, OutputStream toHost) {
		super("Radio stand-in");
		setDaemon(true);
		this.fromHost = fromHost;
		this.toHost = toHost;
	}

	public void run() {
		StringBuilder line = new StringBuilder();
		try {
			for (int c; (c = fromHost.read()) != -1;) {
				if (c != '\r') {
					line.append((char) c);
					send(String.valueOf((char) c));
					continue;
				}
				Thread.sleep(PAUSE_MILLIS);
				String reply = answer(line.toString().trim());
				line.setLength(0);
				send("\r\n" + (reply == null ? "" : reply + "\r\n") + ">");
			}
		} catch (IOException e) {
			// The port was closed.
		} catch (InterruptedException e) {
			// Unplugged.
		}
	}

	private void send(String text) throws IOException {
		toHost.write(text.getBytes("US-ASCII"));
		toHost.flush();
	}

	/** The reply to a command, or null for a command that only gets the prompt. */
	private String answer(String command) {
		if (command.isEmpty() || command.equals("setup")) {
			return null;
		} else if (command.equals("SREV")) {
			return "06-4040A01";
		} else if (command.equals("SER")) {
			return "SN " + SERIAL;
		} else if (command.equals("rssi!")) {
			return "RSSI " + reading() + " dBm";
		} else if (command.startsWith("RX$ ")) {
			try {
				frequency = (int) Math.round(Double.parseDouble(command.substring(4)) * 10);
				return null;
			} catch (NumberFormatException e) {
				// Falls through to the unknown command.
			}
		}
		return "UNKNOWN COMMAND";
	}

	/** A reading in dBm at the current frequency, different from sample to sample. */
	private int reading() {
		int rssi = -110 + random.nextInt(7) - 3;
		for (int carrier : CARRIERS) {
			int distance = Math.abs(frequency - carrier);
			if (distance < 5) {
				rssi += 40 - 8 * distance;
			}
		}
		return rssi;
	}
}
