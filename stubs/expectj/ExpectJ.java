package expectj;

import java.io.IOException;

/**
 * Stand-in for ExpectJ, with the members Radio_2 calls; the served expectj has another API (its
 * expect returns nothing, and it has no readAll).
 */
public class ExpectJ {
	public Spawn spawn(Executor executor) throws IOException {
		return new Spawn(executor.execute());
	}
}
