package Radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Enumeration;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;

import org.junit.Test;

import GUI.Program;

public class LocalSerialPortTest {
	static CommPortIdentifier com1() {
		for (Enumeration<?> ports = CommPortIdentifier.getPortIdentifiers(); ports.hasMoreElements();) {
			CommPortIdentifier port = (CommPortIdentifier) ports.nextElement();
			if (port.getName().equals("COM1")) {
				return port;
			}
		}
		throw new AssertionError("no COM1");
	}

	/** Answers the holder's prompt, on another thread, while this one opens. */
	private static Thread answer(final String button) {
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
		LocalSerialPort held = new LocalSerialPort(new LocalSerialSettings(com1(), 19200));

		Thread cancel = answer("Cancel");
		try {
			com1().open("another application", 200);
			fail("the holder kept the port");
		} catch (PortInUseException expected) {
		}
		cancel.join();

		Thread ok = answer("OK");
		CommPort other = com1().open("another application", 5000);
		ok.join();
		assertEquals(-1, held.getInputStream().read());
		other.close();
	}
}
