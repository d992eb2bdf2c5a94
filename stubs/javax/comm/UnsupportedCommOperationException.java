package javax.comm;

/**
 * Stand-in for the Java Communications API's UnsupportedCommOperationException.
 */
public class UnsupportedCommOperationException extends Exception {
	/**
	 * Lacks the real class's message constructor.
	 */
	private static final long serialVersionUID = 1L;
}
