/*
 * Keeps a history of RSSI readings keyed by capture time and derives summaries from it. As an
 * observer it records each incoming RSSIMessage and then notifies its own observers, which also
 * hear about resets. Per-frequency maxima, moving averages and newest-first lookups all walk one
 * time-ordered map. Save and load turn that map into comma-separated rows and back, writing
 * frequencies divided by ten in the header and multiplying by ten on reading.
 */
package history;

import Exceptions.MDSException;

import Radio.RSSIMessage;
import Radio.RSSIResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class RSSIHistory extends Observable
				implements Serializable, Observer, Iterable<RSSIResult> {

	private static final long serialVersionUID = 9140885756093242780L;
	
	/**
	 * The TreeMap keeps capture times ascending, so lastEntry is the newest reading and
	 * descendingMap walks newest first; a second reading with the same time replaces the first.
	 */
	private NavigableMap<Long, RSSIResult> results = new TreeMap<Long, RSSIResult>();
	
	/**
	 * Second resolution, so saved times lose milliseconds and readings within one second share a
	 * key after loading.
	 */
	SimpleDateFormat logFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
	
	/**
	 * Add results to our history when we get a new one
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Any other argument is ignored and observers are not notified.
		if (arg instanceof RSSIMessage) {
			RSSIMessage m = (RSSIMessage) arg;
			addEntry(m.timeCaptured, m.rssi);
			
			// Observable only notifies once it has been marked changed.
			setChanged();
			notifyObservers();
		}
		
	}
	
	public synchronized void addEntry(long when, RSSIResult avg) {
		results.put(when, avg);
	}
	
	/**
	 * Keeps the highest strength seen per frequency across all entries, e.g. readings of -60 and
	 * -55 at one frequency yield -55; an empty history gives an empty result.
	 */
	public synchronized RSSIResult bestRSSI() {
		RSSIResult result = new RSSIResult();
		Map<Integer, Double> resultMap = result.getRSSIs();
		
		for ( RSSIResult r : results.values()) {
			for (int freq :  r) {
				double strength = r.getRSSI(freq);
				if (!resultMap.containsKey(freq) ||
					strength > resultMap.get(freq)) {
					
					resultMap.put(freq, strength);
				}
			}
		}
		
		return result;
	}
	
	public synchronized RSSIResult mostRecent() {
		// An empty history yields null rather than an exception.
		if (results.lastEntry() == null) {
			return null;
		}
		
		return results.lastEntry().getValue();
	}
	
	/**
	 * Computes a moving average of RSSI ranges
	 * @param maxRange
	 * 			The number of recent measurements to take average from. If -1, average of
	 * 			entire history is taken.
	 * @return the per-frequency average over the selected measurements
	 */
	public synchronized RSSIResult movingAverage(int maxRange) {
		RSSIResult result = new RSSIResult();
		Map<Integer, Integer> n = new TreeMap<Integer, Integer>();
				
		int i = 0;
		// With maxRange -1 the counter never matches, so every entry is used; with 0 none are. A
		// frequency present in only some entries is divided by its own count, e.g. one reading of
		// -50 among three entries averages to -50.
		for (RSSIResult r : results.descendingMap().values()) {
			if (i == maxRange) break;
			i++;
			
			for (int freq :  r) {
				double strength = r.getRSSI(freq);
				
				// The first reading for a frequency starts its sum
				if (!result.hasRSSI(freq)) {
					result.putRSSI(freq, strength);
				} else {
					result.putRSSI(freq, strength + result.getRSSI(freq));
				}
				
				if (!n.containsKey(freq)) {
					n.put(freq, 1);
				} else {
					n.put(freq, n.get(freq) + 1);
				}
			}
		}
		    
		// Each frequency in result was counted at least once, so the divisor is never zero.
		for (int freq : result) {
			double strength = result.getRSSI(freq) / n.get(freq);
			
			result.putRSSI(freq, strength);
		}
		
		return result;
	}
	
	public synchronized RSSIResult getNthLast(int n) {
		if (0 > n) {
			throw new IndexOutOfBoundsException("There are no negative results.");
		}
		
		Iterator<RSSIResult> iter = results.descendingMap().values().iterator();

		// An n of 0 returns the newest entry; an n at or beyond length makes the iterator throw
		// NoSuchElementException.
		for (int x = 0; x < n; x++) iter.next();
		
		return iter.next();
	}
	
	public int length() {
		return results.size();
	}
	
	@Override
	public Iterator<RSSIResult> iterator() {
		return results.values().iterator();
	}
	
	/**
	 * Returns the map's live key view in ascending time order.
	 */
	public Set<Long> times() {
		return results.keySet();
	}
	
	public RSSIResult getFromTime(long time) {
		return results.get(time);
	}
	
	/* average() is just an alias for movingAverage(-1) */
	public RSSIResult average() {
		return movingAverage(-1);
	}
	
	public synchronized void reset() {
		results.clear();
		this.setChanged();
		this.notifyObservers();
	}
	
	/**
	 * Saves all RSSI results to a file as comma separated values
	 */
	public void save(File f) throws IOException {
		f.delete();
		BufferedWriter o = new BufferedWriter(new FileWriter(f));
		try {
			// Compile a list of available frequencies
			SortedSet<Integer> frequencies = new TreeSet<Integer>();
			for (RSSIResult result : this) {
				for (int freq : result) {
					frequencies.add(freq);
				}
			}
			
			// Write our frequencies in the top row.
			o.write(" ,");
			for (int freq : frequencies) {
				// A stored 1465 is written as 146.5; the first header cell stays blank to sit
				// above the time column.
				o.write(freq/10.0 + ",");
			}
			o.write("\n");
			
			// Now write frequency data
			for (long time : times()) {
				Date d = new Date(time);
				o.write(logFormat.format(d));
				RSSIResult result = this.getFromTime(time);
				
				// Write each frequency out...
				for (int freq : frequencies) {
					o.write(",");
					String rssi = "";
					// A frequency missing from this entry still gets an empty cell so columns stay
					// aligned.
					if (result.hasRSSI(freq)) {
						rssi = Double.toString(result.getRSSI(freq));
					}
					o.write(rssi);
				}
				o.write("\n");
			}
		} finally {
			o.close();
		}
	}
	
	public void load(File f) throws IOException, MDSException {
		// Clears the history and notifies observers before reading; entries parsed before a
		// failure stay in the history.
		reset();
		
		BufferedReader i = new BufferedReader(new FileReader(f));
		try {
			int lineNumber = 1;
		
			// First line describes frequencies
			String line = i.readLine();
			if (null == line)
				throw new MDSException("No frequencies on line " + lineNumber);
			line = line.trim();
				
			List<Integer> frequencies = new ArrayList<Integer>();
			try {
				String[] row = line.split(",");
				for (int j = 1; j < row.length; j++) {
					// The small offset keeps a product landing just below a whole number, such as
					// 1464.9999, from truncating one too low.
					frequencies.add((int)(10 * (Double.parseDouble(row[j]) + 0.01)));
				}
			} catch (NumberFormatException e) {
				throw new MDSException("Invalid frequency on line " + lineNumber);
			}
		
			try {
				while ((line = i.readLine()) != null) {
					lineNumber++;
					line = line.trim();
					// split drops trailing empty strings, so a row ending in missing readings is
					// simply shorter.
					String[] row = line.split(",");
				
					// First entry is the date
					long capturedTime = logFormat.parse(row[0]).getTime();
					RSSIResult result = new RSSIResult();
					for (int j = 1; j < row.length; j++) {
						// An empty cell, as written by save for a missing frequency, holds no reading.
						if (row[j].trim().isEmpty())
							continue;
						double strength = Double.parseDouble(row[j].trim());
						// More cells than header frequencies make get throw, reported as too many
						// RSSIs.
						result.putRSSI(frequencies.get(j-1), strength);
					}
					this.addEntry(capturedTime, result);
				}
			} catch (NumberFormatException e) {
				throw new MDSException("Invalid RSSI on line " + lineNumber);
			} catch (ParseException e) {
				throw new MDSException("Invalid date value on line " + lineNumber);
			} catch (IndexOutOfBoundsException e) {
				throw new MDSException("Too many RSSIs on line " + lineNumber);
			}
		} finally {
			i.close();
		}
	}

}
