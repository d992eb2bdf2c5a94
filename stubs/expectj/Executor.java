package expectj;

import java.io.IOException;

/**
 * Stand-in for ExpectJ's Executor: starts the process that a Spawn talks to.
 */
public interface Executor {
	Process execute() throws IOException;
}
