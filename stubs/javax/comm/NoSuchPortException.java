package javax.comm;

/**
 * Stand-in for the Java Communications API's NoSuchPortException.
 */
public class NoSuchPortException extends Exception {
	private static final long serialVersionUID = 1L;
}
