package Radio;

import javax.comm.CommPortIdentifier;

/**
 * Data structure for a local serial port
 *
 */
public class LocalSerialSettings {

	private CommPortIdentifier commID;
	/**
	 * Mutable so a failing radio can be retried at a lower baud; the next port opened from these
	 * settings uses the new value.
	 */
	private int baud;
	
	/**
	 * Constructs a LocalSerialSettings
	 * @param comID the CommPortIdentifier
	 * @param baud the baud rate to use at the port
	 */
	public LocalSerialSettings(CommPortIdentifier comID, int baud) {
		this.commID = comID;
		this.baud = baud;
	}

	/**
	 * Gets the Comm port for this setting
	 * 
	 * @return commport of these settings
	 */
	public CommPortIdentifier getCommID() {
		return commID;
	}

	/**
	 * Gets the baudrate for these settings
	 * 
	 * @return baudrate of these settings
	 */
	public int getBaud(){
		return baud;
	}

	/**
	 * Sets the comm ID for this setting
	 * 
	 * @param cp CPI
	 */
	public void setCommID(CommPortIdentifier cp){
		commID = cp;
	}
	
	/**
	 * Sets the baud rate for these settings
	 * @param b the baud rate
	 */
	public void setBaud(int b){
		baud = b;
	}
}
