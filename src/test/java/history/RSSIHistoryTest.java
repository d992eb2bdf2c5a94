/*
 * Checks RSSIHistory's CSV round trip, its errors on bad lines, and its maximum and averages over
 * sweeps that cover different frequencies. The sweep helper builds the readings for these tests,
 * and LoadedDataTest uses it too.
 */
package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Exceptions.MDSException;
import Radio.RSSIResult;

public class RSSIHistoryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A sweep from low upwards, a reading each 200 kHz. */
	public static RSSIResult sweep(int low, double... rssis) {
		RSSIResult result = new RSSIResult();
		for (int i = 0; i < rssis.length; i++) {
			// Each reading lies two tenths of a MHz above the last, so sweep(9022, -100, -101)
			// gives -100 at 9022 and -101 at 9024.
			result.putRSSI(low + 2 * i, rssis[i]);
		}
		return result;
	}

	@Test
	public void aSavedLogLoadsBackWithASweepOfANarrowerRange() throws Exception {
		RSSIHistory history = new RSSIHistory();
		long start = history.logFormat.parse("2026-12-12 08:00:00").getTime();
		history.addEntry(start, sweep(9022, -100, -101, -102));
		history.addEntry(start + 1000, sweep(9024, -90));
		File log = folder.newFile("log.csv");
		history.save(log);

		List<String> lines = Files.readAllLines(log.toPath());
		// The header lists every frequency that either entry has, in MHz, so 9022 to 9026 become
		// 902.2 to 902.6.
		assertEquals(" ,902.2,902.4,902.6,", lines.get(0));
		// The second entry has no reading at 902.2, so its cell there is empty.
		assertEquals("2026-12-12 08:00:01,,-90.0,", lines.get(2));

		RSSIHistory loaded = new RSSIHistory();
		loaded.load(log);
		assertEquals(new ArrayList<Long>(history.times()), new ArrayList<Long>(loaded.times()));
		for (long time : history.times()) {
			assertEquals(history.getFromTime(time), loaded.getFromTime(time));
		}
	}

	@Test
	public void aBadCellOrABadDateNamesItsLine() throws Exception {
		assertRefused(" ,902.2,902.4,\n2026-12-12 08:00:00,-100.0,-101.0\n2026-12-12 08:00:01,-100.0,x\n", "Invalid RSSI on line 3");
		assertRefused(" ,902.2,\nyesterday,-100.0\n", "Invalid date value on line 2");
	}

	private void assertRefused(String csv, String message) throws Exception {
		File log = folder.newFile();
		try (FileWriter out = new FileWriter(log)) {
			out.write(csv);
		}
		try {
			new RSSIHistory().load(log);
			fail(message);
		} catch (MDSException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void averagesAndMaximumOverSweepsThatDiffer() {
		RSSIHistory history = new RSSIHistory();
		history.addEntry(1000, sweep(9022, -100, -110));
		history.addEntry(2000, sweep(9024, -120, -80));
		history.addEntry(3000, sweep(9022, -70));

		// Worked example: 9022 has -100 and -70, so its maximum is -70 and its average -85. 9024
		// has -110 and -120, giving -110 and -115. 9026 has only -80. The moving average over the
		// last two entries takes -70, -120 and -80.
		assertEquals(sweep(9022, -70, -110, -80), history.bestRSSI());
		assertEquals(sweep(9022, -85, -115, -80), history.average());
		assertEquals(sweep(9022, -70, -120, -80), history.movingAverage(2));
		assertEquals(sweep(9022, -70), history.mostRecent());
	}
}
