package Radio;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Represents a complete set of RSSI signals at MDS Transnet frequencies from
 * 902.2 to 927.6 MHz
 * 
 */
public class RSSIResult implements Serializable, Iterable<Integer> {

	private static final long serialVersionUID = 7315763439612916777L;

	/**
	 * A TreeMap keeps the frequencies in ascending order, so iteration is sorted. equals and
	 * hashCode depend on this ordering.
	 */
	private NavigableMap<Integer, Double> rssis;
	
	/**
	 * Constructs a valid RSSIResult
	 */
	public RSSIResult() {
		rssis = new TreeMap<Integer, Double>();
	}

	/**
	 * Gets the <freqTenthsMHz, RSSI> mapping
	 * @return the mapping
	 */
	public NavigableMap<Integer, Double> getRSSIs() {
		return rssis;
	}

	/**
	 * Sets an RSSI at a frequency.
	 * @param freqTenthsMHz the frequency
	 * @param rssi the RSSI
	 */
	public void putRSSI(int freqTenthsMHz, double rssi) {
		rssis.put(freqTenthsMHz, rssi);
	}

	/**
	 * Gets the RSSI at a frequency
	 * @param freqTenthsMHz the frequency
	 * @return RSSI at freq
	 */
	public double getRSSI(int freqTenthsMHz) {
		// Unboxing the result throws NullPointerException for a frequency that was never stored;
		// check hasRSSI first.
		return rssis.get(freqTenthsMHz);
	}

	/**
	 * Checks if this result captured RSSI at a frequency.
	 * @param freqTenthsMHz the frequency to check
	 * @return true if we've got the RSSI
	 */
	public boolean hasRSSI(int freqTenthsMHz) {
		return rssis.containsKey(freqTenthsMHz);
	}

	/**
	 * Returns an iterator over the frequencies in this result.
	 * @return the iterator
	 */
	@Override
	public Iterator<Integer> iterator() {
		return rssis.keySet().iterator();
	}

	@Override
	public boolean equals(Object o) {
		if(null == o || !(o instanceof RSSIResult)) {
			return false;
		}
		RSSIResult r = (RSSIResult) o;
		Iterator<Integer> myFreqs = this.iterator();
		Iterator<Integer> hisFreqs = r.iterator();
		
		// Both results iterate in sorted order, so they are compared pairwise, frequency and RSSI
		// together.
		while(myFreqs.hasNext() && hisFreqs.hasNext()) {
			int myFreq = myFreqs.next(), hisFreq = hisFreqs.next();
			if(myFreq != hisFreq)
				return false;
			if(this.getRSSI(myFreq) != r.getRSSI(hisFreq))
				return false;
		}
		
		// Equal only if both results run out of frequencies at the same time.
		return !(myFreqs.hasNext() || hisFreqs.hasNext());
	}
	
	@Override
	public int hashCode() {
		int result = 0;
		int prime = 37;
		for(int f : this) {
			// The hash depends on order, which is consistent because iteration is always sorted.
			result *= prime;
			result += f;
			long rssiBits = Double.doubleToLongBits(this.getRSSI(f));
			// Folds the 64 bits of the double into an int, the same way Double.hashCode does.
			result += (int)(rssiBits ^ (rssiBits >>> 32));
		}
		return result;
	}
}
