package Radio;

import Logging.Log;

import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Scanner;

/**
 * Simple class that fires off listeners when it receives a comm message
 * 
 *
 */
public class CommPortListener extends Observable implements Runnable {

	private String delimiter;
	private LocalSerialPort commPort;

	/**
	 * Constructs a CommPortListener
	 * @param delimiter string that separates the messages we write on the commport
	 * @param commPort the SP we use to send/listen
	 */
	public CommPortListener(String delimiter, LocalSerialPort commPort) {
		this.delimiter = delimiter;
		this.commPort = commPort;
	}

	/**
	 * Spins off new threads every time that it receives input, and notifies its listeners
	 * of the message sent.
	 */
	public void run() {
		// Messages arrive on the port's input stream and are split on the delimiter instead of on
		// whitespace.
		Scanner portScanner = new Scanner(commPort.getInputStream());
		String message = null;

		portScanner.useDelimiter(delimiter);
		boolean keepRunning = true;

		// Stop listening once the scanner runs out of input or is closed
		while (keepRunning) {
			try {
				// Blocks until a whole delimited message arrives. Throws NoSuchElementException at
				// end of stream and IllegalStateException once the scanner is closed; both end the
				// loop.
				message = portScanner.next();
				Log.log("--message:"+message.trim(), "comm");

				//Do this in a new thread
				Thread mt = new MessageThread(message);
				mt.start();				
			} catch (NoSuchElementException e) {
				keepRunning = false;
			} catch (IllegalStateException s) {
				keepRunning = false;
			}

		}
		Log.log("A comm port stopped listening for input - probably closed.", "comm");
	}

	/**
	 * Helper thread that sends a message to all of the observers.
	 *
	 */
	private class MessageThread extends Thread {
		String message;

		/**
		 * Constructs a new message thread
		 * @param message the message to send
		 */
		public MessageThread (String message) {
			this.message = message;
		}

		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		public void run() {
			// clearChanged is overridden to do nothing, so the changed flag stays set and
			// concurrent message threads never cancel each other's notification.
			setChanged();
			notifyObservers(message);
		}
	}

	/**
	 * Empty.. we don't want this to wait yet
	 */
	protected void clearChanged(){}
}
