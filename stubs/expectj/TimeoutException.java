package expectj;

import java.io.IOException;

/**
 * Stand-in for ExpectJ's TimeoutException: an expected text did not arrive in time.
 */
public class TimeoutException extends IOException {
	private static final long serialVersionUID = 1L;

	TimeoutException(String message) {
		super(message);
	}
}
