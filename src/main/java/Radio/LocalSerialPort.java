package Radio;

import Logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JOptionPane;

/**
 * Class to make a serial port connection to a host machine. <BR>
 * Obtains a reference to a port from the predefined port identifier [which
 * should already be instantiated]. Also makes sure only we can access the port
 * at this time: asks for access if another process has it.
 * 
 *  
 */
public class LocalSerialPort {

	//STUFF FOR THE SERIAL PORT
	private int nTimeout = 5;

	private int nBaud = 19200;
	private static final int PARITY = SerialPort.PARITY_NONE; //0
	private static final int STOP = SerialPort.STOPBITS_1; //1
	private static final int DATA_BITS = 8;

	protected PrintStream outputStream;
	private InputStream inputStream;
	private CommPortIdentifier portID;
	private SerialPort port;
	private MyResolver resolver = new MyResolver();

	/**
	 * Construct a LocalSerialPort from a LocalSerialSettings
	 * @param sets settings to open comm port
	 * @throws NoSuchPortException
	 * @throws PortInUseException
	 * @throws UnsupportedCommOperationException
	 */
	public LocalSerialPort(LocalSerialSettings sets) throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException {
		this(sets.getCommID(), sets.getBaud());
	}

	/**
	 * Initialize serial connection on a particular port at a particular baud
	 * 
	 * @param newPort
	 *            the port identifier
	 * @param newBaud
	 *            the baud rate
	 * @throws UnsupportedCommOperationException 
	 * @throws PortInUseException 
	 * @throws NoSuchPortException 
	 */
	public LocalSerialPort(CommPortIdentifier newPort, int newBaud) throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException  {

		Log.log("baud="+newBaud, "comm");
		nBaud = newBaud;
		portID = newPort;
		// Registered before opening so the resolver sees PORT_OWNED and answers other applications
		// that ask for the port.
		portID.addPortOwnershipListener(resolver);
		// The owner name is shown to other applications that want the port; the timeout is 5 *
		// 1000 = 5000 ms.
		try {
			port = (SerialPort) portID.open("Transnet Spectrum Analyzer",
					nTimeout * 1000);
		} catch (PortInUseException e) {
			portID.removePortOwnershipListener(resolver);
			throw e;
		}
		// Always 8 data bits, 1 stop bit and no parity; only the baud rate varies.
		// Settings the port refuses close it again, so it is not left held.
		try {
			port.setSerialPortParams(nBaud, DATA_BITS, STOP, PARITY);
		} catch (UnsupportedCommOperationException e) {
			close();
			throw e;
		}

		// If getting either stream fails, the trace is printed and that stream stays null.
		try {
			inputStream = port.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Autoflush is on, so println output reaches the port without an explicit flush.
			outputStream = new PrintStream(port.getOutputStream(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}				
	}

	/**
	 * Closes the underlying port.
	 */
	public void close() {
		port.close();
		portID.removePortOwnershipListener(resolver);
	}

	/**
	 * Get the input stream of this local serial port.
	 * @return the InputStream
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * Get the output stream of this local serial port.
	 * @return the OutputStream
	 */
	public OutputStream getOutputStream() {
		return outputStream;
	}

	/**
	 * Get the comm port identifiaer for this LocalSerialPort.
	 * @return the CommPortIdentifier
	 */
	public CommPortIdentifier getPort() {
		return portID;
	}

	/**
	 * Tracks whether this process owns the port so it can handle requests from other applications.
	 */
	class MyResolver implements CommPortOwnershipListener {
		protected boolean owned = false;

		public void ownershipChange(int type) {
			switch (type) {
			case PORT_OWNED:
				owned = true;
				break;
			case PORT_OWNERSHIP_REQUESTED:
				// Only asks the user when the port is actually held; if they choose OK, the port
				// is closed and handed over.
				if (owned) {
					if (JOptionPane
							.showConfirmDialog(
									null,
									"I've been asked to give up the port, should I?",
									"Port Conflict (" + port.getName() + ")",
									JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

						port.close();
					}
				}
				break;
			case PORT_UNOWNED:
				owned = false;
				break;
			}
		}
	}

	/**
	 * Empty constructor.
	 */
	public LocalSerialPort(){

	}
}
