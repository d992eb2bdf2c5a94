package javax.comm;

/**
 * Stand-in for the Java Communications API's SerialPort: the members the program calls.
 */
public abstract class SerialPort extends CommPort {
	public static final int PARITY_NONE = 0;
	public static final int STOPBITS_1 = 1;

	public abstract void setSerialPortParams(int baud, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException;
}
