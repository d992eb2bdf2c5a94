/*
 * Checked exception for application errors, created with or without a detail message.
 */
package Exceptions;

public class MDSException extends Exception {

	private static final long serialVersionUID = -4225729389043765909L;

	public MDSException(String message) {
		super(message);
	}

	public MDSException() {
		super();
	}
}
