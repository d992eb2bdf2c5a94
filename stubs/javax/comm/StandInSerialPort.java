package javax.comm;

import device.RadioStandIn;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for a serial port opened through the CommPortIdentifier stand-in: two SerialLines, one
 * each way, with the radio stand-in on the far end where one is attached. Closing the port ends its
 * input stream and frees it for the next opener.
 */
class StandInSerialPort extends SerialPort {
	private final CommPortIdentifier id;
	private final SerialLine toHost = new SerialLine();
	private final SerialLine toDevice = new SerialLine();

	StandInSerialPort(CommPortIdentifier id, boolean radioAttached) {
		this.id = id;
		this.name = id.getName();
		if (radioAttached) {
			new RadioStandIn(toDevice.in, toHost.out).start();
		}
	}

	public InputStream getInputStream() {
		return toHost.in;
	}

	public OutputStream getOutputStream() {
		return toDevice.out;
	}

	/** The line has no speed of its own, so any positive baud rate is taken. */
	public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		// Unlike a real port, dataBits, stopBits and parity are never checked.
		if (baud <= 0) {
			throw new UnsupportedCommOperationException();
		}
	}

	public void close() {
		toHost.close();
		toDevice.close();
		id.released(this);
	}
}
