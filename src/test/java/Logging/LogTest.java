/*
 * Checks which tagged messages Log prints, with its output sent to an in-memory buffer.
 */
package Logging;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

import GUI.Program;

public class LogTest {
	@Test
	public void aMessageWithAListedTagIsPrintedOnceAndOneWithoutNot() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		Log.initLogger(new PrintStream(out, true));
		Log.log("one tag", "gui");
		Log.log("two tags", new String[] { "gui", "here" });
		Log.log("unlisted", "elsewhere");
		Log.log("unlisted too", new String[] { "elsewhere", "nowhere" });
		Log.log("end", "gui");
		Program.waitUntil(() -> out.toString().contains("end"));
		// Exactly three lines, in order: each message with the gui tag appears once, even with a
		// second tag, and the others do not appear at all.
		assertEquals(Arrays.asList("one tag", "two tags", "end"), Arrays.asList(out.toString().split("\\R")));
	}
}
