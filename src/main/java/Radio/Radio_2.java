package Radio;

import Exceptions.MDSException;

import expectj.Executor;
import expectj.ExpectJ;
import expectj.Spawn;
import expectj.TimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Scanner;
import java.util.Set;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;

/**
 * Fascade over a physical radio device. <BR>
 * Register with this object to be notified of scans. This object will notify
 * observers with an RSSIMessage during a scan.<BR>
 * Has two values of interest: low, high. Use these to set the first
 * and last frequency of a sweep.
 * 
 * 
 */
public class Radio_2 extends Observable {
	/**
	 * 9022 means 902.2 MHz. All frequencies here are tenths of a MHz.
	 */
	public static final int MIN_FREQ = 9022;// in units of 100 Khz
	public static final int MAX_FREQ = 9276;
	public static final double MIN_RSSI = -120;

	private static final int DEFAULT_TIMEOUT = 10000;

	/**
	 * A step of 2 is 200 kHz, so a full sweep covers 9022, 9024 up to 9276.
	 */
	public static final int FREQ_STEP = 2;

	/**
	 * Must stay in ascending order, because doAnalysis steps down by taking the entry just before
	 * the current baud.
	 */
	public static final Integer[] baudRates = new Integer[] { 1200, 2400, 4800,
			9600, 19200, 38400, 57600, 115200 };

	public static final double SKIPS[] = { 902.2, 905.3, 908.5, 911.7, 914.9,
			918.1, 921.3, 924.5, 927.6 };

	private Spawn port;
	private LocalSerialPort commPort;
	String serial;
	boolean restart;
	boolean connected;
	private int low = MIN_FREQ;
	private int high = MAX_FREQ;
	private int samples = 1;

	private volatile boolean continueRunning;

	private LocalSerialSettings sets;

	public static final Set<String> VALID_SREVS = new HashSet<String>() {
		/**
		 * Boilerplate
		 */
		private static final long serialVersionUID = -5436012521315569556L;
		{
			add("06-4040A01");
		}
	};
	
	/**
	 * With 4 samples, up to 2 failed rssi requests per frequency are tolerated; a third failure
	 * aborts the sweep.
	 */
	public static final double ACCEPTABLE_FAIL_PERCENT = 0.5;
	private String dollarSign;

	/**
	 * Constructs a new Radio_2. Makes a connection with a physical radio
	 * device on the given port. This must be a port to which we can write. We
	 * send ASCII commands to the radio to identify it.
	 * 
	 * @param sets LocalSerialSettings to open the device
	 * @throws NoSuchPortException
	 * @throws PortInUseException
	 * @throws UnsupportedCommOperationException
	 * @throws IOException
	 * @throws MDSException
	 */
	public Radio_2(LocalSerialSettings sets)
			throws NoSuchPortException, PortInUseException,
			UnsupportedCommOperationException, IOException, MDSException {
		connected = false;
		dollarSign =  null;
		this.sets = sets;
		// A radio that fails to initialize after its port was opened closes the port again.
		try {
			initialize();
		} catch (MDSException | IOException | RuntimeException e) {
			if (connected)
				close();
			throw e;
		}
	}

	private void open() throws NoSuchPortException, PortInUseException,
			UnsupportedCommOperationException, IOException, MDSException {
		commPort = new LocalSerialPort(sets);
		System.err.println("Opened new port");

		try {
			port = new ExpectJ().spawn(new RadioExecutor(commPort));
		} catch (Exception e) {
			// A failed spawn closes the serial port again and is passed on, so no radio is left
			// connected without a port to talk through.
			commPort.close();
			throw e;
		}
		connected = true;
	}

	/**
	 * Initializer method
	 * 
	 * @throws MDSException
	 * @throws IOException
	 * @throws NoSuchPortException
	 * @throws PortInUseException
	 * @throws UnsupportedCommOperationException
	 */
	public void initialize() throws MDSException, IOException,
			NoSuchPortException, PortInUseException,
			UnsupportedCommOperationException {
		if (!connected) {
			open();
		}

		try {
			port.send("\'");
		} catch (IOException e) {
			// Ignore it
		}
		boolean retry = true;
		// Tries up to 5 times, 500 ms each, to get a prompt back before the full-timeout attempt
		// below.
		for (int i = 0; i < 5 && retry; ++i) {
			try {
				sendCommand("", 500);
				retry = false;
			} catch (TimeoutException e) {
			
			}
		}
		try {
			sendCommand("");// expect command
		} catch (IOException e) {
			throw new MDSException("Not a TransNet unit");
		}
		port.readAll();

		// Get the revision
		String revision = sendCommand("SREV").split("\\s")[0];
		if (!VALID_SREVS.contains(revision)) {
			throw new MDSException("Radio on "+this.getID()+" has invalid software revision \"" + revision
					+ "\".");
		}

		// get serial
		serial = sendCommand("SER").substring(3);
		sendCommand("setup");

		// Determine if we need a dollar sign or not.
		if(dollarSign == null)
			dollarSign = (sendCommand("RX$ 905").contains("UNKNOWN COMMAND")) ? "" : "$";
	}

	/**
	 * Closes this radio's input objects and underlying physical radio
	 * port.
	 */
	public void close() {
		continueRunning = false;
		connected = false;
		commPort.close();
		port.stop();
	}

	/**
	 * Sweeps through all the frequencies specified and returns a complete set
	 * of RSSI values for all of these frequencies
	 * 
	 * @param numSamples
	 *            the number of samples to use when capturing
	 * @return a valid RSSIResult
	 * @throws MDSException
	 * @throws NoSuchPortException
	 * @throws PortInUseException
	 * @throws UnsupportedCommOperationException
	 */
	public RSSIResult spectrumAnalyze(int numSamples, int low, int high)
			throws MDSException, NoSuchPortException, PortInUseException,
			UnsupportedCommOperationException {
		String line;
		try {
			line = port.readAll();
			// restart is set by doAnalysis after it closes the port; a "CLOSED" in pending output
			// also forces a full reinitialize.
			if (line.contains("CLOSED") || restart) {
				initialize();
				restart = false;
			}
			sendCommand("setup");
		} catch (IOException e) {
			throw new MDSException("Couldn't connect to the radio");
		}

		RSSIResult results = new RSSIResult();

		for (int i = low; i <= high; i += FREQ_STEP) {
			// stopAnalysis makes an in-progress sweep return null rather than a partial result.
			if (!continueRunning)
				return null;
			double total = 0;
			int missCount = 0;
			// For example, i = 9053 gives "RX$ 905.3", or "RX 905.3" when no dollar sign is
			// needed.
			String fixedCommand = String.format("RX%s %d.%01d", dollarSign,
					i / 10, i % 10);

			try {
				sendCommand(fixedCommand);
			} catch (IOException e) {
				throw new MDSException(
						"Couldn't set the radio's RX frequency to "
								+ (double) i / 10);
			}

			for (int j = 0; j < numSamples; ++j) {
				try {
					String response = sendCommand("rssi!");
					total += parseRSSIFromAscii(response);
				} catch (IOException|NumberFormatException e) {
					missCount++;
				}
			}
			if (missCount > ACCEPTABLE_FAIL_PERCENT * numSamples) {
				throw new MDSException(
						"Error, more than "
								+ (100 * ACCEPTABLE_FAIL_PERCENT)
								+ "% (missCount = "
								+ missCount
								+ ") of the rssi requests for frequency "
								+ (double) i / 10 + " failed.");
			}
			this.setChanged();
			// Observers get the Integer frequency as sweep progress, separately from the
			// RSSIMessage that doAnalysis sends.
			this.notifyObservers(i);

			// Averages only the successful samples. If numSamples is 0, this is 0.0 / 0, which is
			// NaN.
			results.putRSSI(i, total / (numSamples - missCount));
		}

		return results;
	}

	/**
	 * Utility method for sending an Ascii Command to the radio device
	 * 
	 * @param cmd
	 *            - text for sending
	 * @return resulting text from device
	 */
	private String sendCommand(String cmd) throws TimeoutException, IOException {
		return sendCommand(cmd, DEFAULT_TIMEOUT);
	}

	/**
	 * Utility method for sending an Ascii Command to the radio device
	 * 
	 * @param cmd
	 *            - text for sending
	 * @param timeout
	 *            timeout in milliseconds
	 * @return resulting text from device
	 */
	private String sendCommand(String cmd, long timeout) throws TimeoutException, IOException {
		// The command is terminated with a single "\r" here, so embedded line breaks would split
		// it into several commands.
		if (cmd.contains("\r") || cmd.contains("\n"))
			throw new IllegalArgumentException(
					"Message should not include any carriage returns or newlines");
		port.send(cmd);
		port.send("\r");
		// Reads everything up to the next ">" prompt. Throws TimeoutException if no prompt arrives
		// within the timeout.
		StringBuilder sb = new StringBuilder(port.expect(">", timeout));

		// Strip the echoed command and the two characters after it
		sb.delete(0, cmd.length() + 2);
		// Drops the text after the last CRLF, which is the line holding the prompt.
		if (sb.length() > 3) {
			int index = sb.lastIndexOf("\r\n");
			if (-1 != index)
				sb.delete(index, sb.length());
		}

		return sb.toString();
	}

	/**
	 * Parses the received RSSI value from the radio's reply
	 * 
	 * @param reply
	 *            Reply from the radio from a RSSI command
	 * @return the numeric RSSI level
	 */
	private int parseRSSIFromAscii(String reply) {
		int rssi = 1;
		Scanner s = new Scanner(reply);
		String out = s.findWithinHorizon("RSSI.*dBm", 0);
		if (out != null) {
			// Takes the four characters starting five past the start of "RSSI" and trims them
			// before parsing.
			rssi = Integer.parseInt(out.substring(5, 9).trim());
		}
		// 1 is the not-found sentinel, so a genuine reading of 1 is also rejected.
		if (1 == rssi) {
			throw new NumberFormatException("Could not parse number out of " + reply);
		}
		return rssi;
	}

	/**
	 * Does repeated analysis on the radio, until stopAnalysis is called. Notifies its
	 * observers whenever the radio is capturing an analysis, and as the capture progresses.
	 * @throws MDSException
	 * @throws NoSuchPortException
	 * @throws PortInUseException
	 * @throws UnsupportedCommOperationException
	 */
	public void doAnalysis() throws MDSException, NoSuchPortException,
			PortInUseException, UnsupportedCommOperationException {
		continueRunning = true;

		int fail = 0;
		while (continueRunning) {
			try {
				RSSIMessage m = new RSSIMessage();
				m.rssi = this.spectrumAnalyze(this.samples, this.low, this.high);
				m.timeCaptured = System.currentTimeMillis();

				// Skips notifying if stopAnalysis was called during the sweep, when m.rssi may be
				// null.
				if (continueRunning) {
					this.setChanged();
					this.notifyObservers(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
				fail++;
				if (continueRunning) {
					if(e instanceof NoSuchPortException)
						throw (NoSuchPortException) e;
					if(e instanceof PortInUseException)
						throw (PortInUseException) e;
					if(e instanceof UnsupportedCommOperationException)
						throw (UnsupportedCommOperationException) e;
					// fail is never reset. The 1st failure retries; the 2nd closes and reopens;
					// the 3rd and 4th also drop the baud one step, for example 19200 to 9600; the
					// 5th rethrows.
					switch(fail) {
					case 1:
						continue;
					case 2:
						// Close port and re-open.
						this.close();
						continueRunning = true;
						restart = true;
						continue;
					case 3: case 4:
						// Close port and re-open, reset baud.
						this.close();
						continueRunning = true;
						restart = true;
						// Step down to the next lower baud rate.
						int baud = sets.getBaud();
						boolean succ = false;
						for(int i = 0; i < baudRates.length - 1; ++i) {
							if(baudRates[i + 1] == baud) {
								sets.setBaud(baudRates[i]);
								succ = true;
								break;
							}
						}
						// At 1200, the lowest entry, there is no lower rate, so the error is
						// rethrown.
						if(!succ)
							throw e;
						continue;
					default:
						// Give up and rethrow.
						throw e;
					}
				}
			} 
		}
	}

	/**
	 * Stops repeated analysis on the radio
	 */
	public void stopAnalysis() {
		continueRunning = false;
	}

	/**
	 * Accessor for unique ID of this particular radio. Note that this is only
	 * valid if you've called initialize, and you must be connected.
	 * 
	 * @return radio's ID, the serial number reported by the radio.
	 */
	public String getID() {
		return serial;
	}

	/**
	 * Gets the port we're communicating on.
	 * 
	 * @return the port we're communicating to the radio on.
	 */
	public CommPortIdentifier getPort() {
		return commPort.getPort();
	}

	/**
	 * Utility method for printing a map to STDERR
	 * 
	 * @param m
	 *            map to be printed
	 */
	public static void printMap(Map<Object,Object> m) {
		for (Object k : m.keySet())
			System.err.println(k.toString() + "=>" + m.get(k));
	}

	/**
	 * Get the lowest frequency that the radio will sweep on
	 * 
	 * @return the lowest radio frequency
	 */
	public int getLow() {
		return low;
	}

	/**
	 * Set the lowest frequency that the radio will sweep on
	 * 
	 * @param the lowest radio frequency
	 */
	public int setLow(int l) {
		this.low = clamp(l);
		return this.low;
	}

	/**
	 * Get the highest frequency that the radio will sweep on
	 * 
	 * @return the highest radio frequency
	 */
	public int getHigh() {
		return high;
	}

	/**
	 * Set the highest frequency that the radio will sweep on
	 * 
	 * @param the highest radio frequency
	 */
	public int setHigh(int h) {
		this.high = clamp(h);
		return this.high;
	}

	/**
	 * Gets the number of samples the radio captures at a frequency.
	 * @return the number of samples
	 */
	public int getSamples() {
		return samples;
	}

	/**
	 * Sets the number of samples the radio captures at a frequency.
	 * @param s the number to set the samples to
	 */
	public void setSamples(int s) {
		this.samples = s;
	}
	
	/**
	 * Whether we're conencted to an actual radio at the moment.
	 * @return true if we're known to be connected, false if we know that we're not
	 */
	public boolean isConnected() {
		return connected;
	}
	
	private int clamp(int level) {
		// Rounds down onto the 200 kHz grid: 9025 becomes 9024. Integer division rounds toward
		// zero, so 9021 becomes 9022. The result is not limited to MAX_FREQ.
		return ((level - MIN_FREQ) / FREQ_STEP) * FREQ_STEP + MIN_FREQ;
	}

	private class RadioExecutor implements Executor {

		private RadioProcess proc;
		
		/**
		 * Make me a new radio executor over the localserial port
		 * @param port the port to make the executor on
		 */
		public RadioExecutor(LocalSerialPort port) {
			proc = new RadioProcess(port);
		}
		
		/**
		 * Returns the same wrapper every time. ExpectJ talks to the serial port through its
		 * streams.
		 */
		public Process execute() throws IOException {
			return proc;
		}

		private class RadioProcess extends Process {

			LocalSerialPort port;

			public RadioProcess(LocalSerialPort port) {
				this.port = port;
			}

			@Override
			public void destroy() {
				// Stopping the spawn closes the serial port through this method.
				port.close();
			}

			@Override
			public int exitValue() {
				// There is no real process, so the exit value and waitFor are always 0.
				return 0;
			}

			@Override
			public InputStream getErrorStream() {
				return null;
			}

			@Override
			public InputStream getInputStream() {
				return port.getInputStream();
			}

			@Override
			public OutputStream getOutputStream() {
				return port.getOutputStream();
			}

			@Override
			public int waitFor() throws InterruptedException {
				return 0;
			}
		}
	}
}
