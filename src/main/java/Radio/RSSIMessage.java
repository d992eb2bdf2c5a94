package Radio;

/**
 * Contains all the information required to capture an RSSI message - in particular,
 * contains a string identifier of the radio that captured this, and RSSI at each frequency,
 * and the time when the capture started.
 *  
 */
public class RSSIMessage {
	/**
	 * the radio that sent this message
	 * 
	 */
	public String radioID;
	
	/**
	 * the results from the analysis, a mapping of frequency to RSSI
	 * 
	 */
	public RSSIResult rssi;
	
	/**
	 * the time that the capture started
	 * 
	 */
	public long timeCaptured;
}
