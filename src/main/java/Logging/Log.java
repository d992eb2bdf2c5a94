package Logging;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Logs messages by category using String "tags". Only messages whose tag is
 * in the tag list are printed, on a background thread.
 * 
 */
public class Log {
	
	/**
	 * The list of tags that should be logged.
	 */
	public static final HashSet<String> tagList = new HashSet<String>(Arrays.asList(new String[]{"here","gui","data med",""}));
	
	/**
	 * Messages that are placed in this list should be reported at the next
	 * opportunity. This list can be arbitrarily modified -- treat this field as
	 * a queue to be polled from the beginning.
	 */
	public static Queue<String> messageQueue = new LinkedList<String>();

	/**
	 * Null until initLogger runs; messages queue up before then but are not printed.
	 */
	private static PrintStream printStream = null;
	private static boolean logAll = false;
	private static boolean logNone = false;

	/**
	 * Initializes the logger and associate it with the given output stream.
	 * Note that this method should only ever be called once. The given output
	 * stream printstream will not be closed. You need to take track of that.
	 * Only the first call of initLogger() should have an effect.
	 * 
	 * @param printStream
	 *            The stream to use to output the log messages.
	 */
	public static void initLogger(PrintStream printStream) {
		// Only the first call with logging enabled starts the print thread; later calls are
		// ignored and the first stream is kept.
		if (Log.printStream == null && logNone == false) {
			Log.printStream = printStream;
			new LogPrintThread().start();
		}
	}

	/**
	 * This is convenience method to allow the user to set up the logger with
	 * System.err for the output stream.
	 * 
	 */
	public static void initLogger() {
		initLogger(System.err);
	}

	/**
	 * @param message
	 *            The message to be printed.
	 * @param tag
	 *            The tag to associate with this message. If you wish to leave
	 *            the tag blank, use a tag of empty string "".
	 */
	public static void log(Object message, String tag) {
		//If we're not logging nothing, AND we're printing tag is  on our list or we're log everything, add the message
		if (logNone == false && (logAll || tagList.contains(tag))) {
			synchronized (messageQueue) {
				messageQueue.add(message.toString());
				messageQueue.notifyAll();
			}
		}
	}

	/**
	 * A message can have multiple tags.
	 * 
	 * @param message
	 *            The message to be printed.
	 * @param tags
	 *            The list of tags to associate with this message.
	 */
	public static void log(Object message, String[] tags) {
		//If we're not logging nothing, AND we're printing tag is  on our list or we're log everything, add the message
		for(String tag: tags) {
			// The first matching tag queues the message, so it is printed once.
			if (logNone == false && (logAll || tagList.contains(tag))) {
				synchronized (messageQueue) {
					messageQueue.add(message.toString());
					messageQueue.notifyAll();
				}
				break;
			}
		}
	}

	// Print Thread
	private static class LogPrintThread extends Thread {
		public void run() {
			setName("Log print thread");
			while (true) {
				//two threads cannot modify messageQueue at the same time
				synchronized(messageQueue) {
					// The queue is drained while holding the lock, so producers wait until the
					// whole batch has been printed.
					while (messageQueue.isEmpty() == false) {
						//print something if there's a message on the queue
						String polledMessage = messageQueue.remove();
						printStream.println(polledMessage);
					}
					// Waiting only after the queue is empty, under the same lock, means no notify
					// sent after the drain is lost.
					try {
						//wait on a signal to print again
						messageQueue.wait();
					} catch (InterruptedException e) {
						// An interrupt does not end the loop; the thread logs the trace and
						// resumes waiting.
						System.err.println("*** Logger Thread Interrupted (That's bad) ***");
						e.printStackTrace();
					}
				}
			}
		}
	}
}
