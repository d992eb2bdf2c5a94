/*
 * Checks how LocalSerialPort holds COM1 and reads from it. When another opener asks for the port,
 * the holder shows a prompt: it keeps the port on Cancel and closes it on OK. A refused baud rate
 * leaves the port free. A CommPortListener splits the device's replies at the prompt.
 */
package Radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.comm.CommPort;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;

import org.junit.Test;

import GUI.Program;

public class LocalSerialPortTest {
	/** Answers the holder's prompt, on another thread, while this one opens. */
	private static Thread answer(final String button) {
		// The open below blocks the test thread, so another thread waits for the prompt and
		// presses its button.
		Thread answer = new Thread(() -> {
			try {
				Program.click("Port Conflict (COM1)", button);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		answer.start();
		return answer;
	}

	@Test
	public void aContestedOpenAsksTheHolderAndGetsThePortWhenTheHolderGivesItUp() throws Exception {
		LocalSerialPort held = new LocalSerialPort(new LocalSerialSettings(Program.port("COM1"), 19200));

		Thread cancel = answer("Cancel");
		try {
			Program.port("COM1").open("another application", 200);
			fail("the holder kept the port");
		} catch (PortInUseException expected) {
		}
		cancel.join();

		Thread ok = answer("OK");
		// The port identifier asks its listeners before its timed wait starts, and 5 s leaves time
		// for the holder to close the port after OK.
		CommPort other = Program.port("COM1").open("another application", 5000);
		ok.join();
		// The holder's stream has ended: it was closed on OK and nothing was sent to it, so read
		// returns -1 at once.
		assertEquals(-1, held.getInputStream().read());
		other.close();
	}

	/** Were the port still held after the refused open, this open would ask its holder and wait. */
	@Test(timeout = 10000)
	public void aBaudRateThePortRefusesLeavesThePortFree() throws Exception {
		try {
			new LocalSerialPort(new LocalSerialSettings(Program.port("COM1"), 0));
			fail("a baud rate of 0");
		} catch (UnsupportedCommOperationException expected) {
		}
		Program.port("COM1").open("another application", 200).close();
	}

	@Test
	public void aCommPortListenerNotifiesEachMessageBetweenItsDelimiters() throws Exception {
		LocalSerialPort port = new LocalSerialPort(new LocalSerialSettings(Program.port("COM1"), 19200));
		CommPortListener listener = new CommPortListener(">", port);
		final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		listener.addObserver((o, message) -> messages.add(((String) message).trim()));
		new Thread(listener).start();

		port.getOutputStream().write("SREV\rSER\r".getBytes());
		Program.waitUntil(() -> messages.size() == 2);
		Collections.sort(messages);
		// Each message is the echoed command, a line break and the reply, with the trailing line
		// break and ">" trimmed off. Sorting puts SER before SREV, because 'E' comes before 'R'.
		assertTrue(messages.get(0), messages.get(0).matches("SER\r\nSN \\d+"));
		assertEquals("SREV\r\n06-4040A01", messages.get(1));
		port.close();
	}
}
