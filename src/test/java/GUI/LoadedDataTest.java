/*
 * Runs loaded-data actions against one shared window. Each test writes a two-sweep log into its
 * temporary folder and loads it through the controller on the Swing thread. It then uses Program
 * to press menu items, buttons or dialog controls, and polls until the chart, the status text or
 * the saved file shows the result. The window and controller come from start once for the class,
 * so a test also sees whatever earlier tests left behind.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static history.RSSIHistoryTest.sweep;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Radio.RSSIMessage;
import history.RSSIHistory;

/** Open log, Save log, Reset, Averaging preferences and Exit, on loaded data. */
public class LoadedDataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static GUIMain gui;
	private static GUIController controller;

	@BeforeClass
	public static void start() throws Exception {
		// Program.start runs main and returns the main window once it is showing, failing after 30
		// s.
		gui = Program.start();
		controller = gui.getController();
	}

	/** Loads a log of two sweeps, the second over a narrower range, as Open log does. */
	private void load() throws Exception {
		RSSIHistory history = new RSSIHistory();
		// Frequencies are in tenths of a MHz, two apart. The first sweep covers 9022 to 9030, five
		// readings, and this one only 9024 and 9026, so the maximum curve has five points and the
		// most recent has two.
		history.addEntry(1000000, sweep(9022, -100, -100, -100, -100, -100));
		history.addEntry(2000000, sweep(9024, -80, -80));
		final File log = folder.newFile("log.csv");
		history.save(log);
		// The load runs on the Swing thread, and invokeAndWait hands any failure inside it back to
		// the test thread, wrapped.
		SwingUtilities.invokeAndWait(() -> {
			try {
				controller.load(log);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	private static JMenuItem dataMenuItem(String text) {
		// Menu 0 is Data. Its components can include separators, hence the type check, and a
		// missing item fails the test with its text.
		for (Component item : gui.getJMenuBar().getMenu(0).getMenuComponents()) {
			if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
				return (JMenuItem) item;
			}
		}
		throw new AssertionError(text);
	}

	@Test
	public void openLogChartsItAndResetClearsIt() throws Exception {
		load();
		Program.waitUntil(() -> "Viewing loaded data".equals(gui.getStatus().getText()) && Program.curve(gui, GUIMain.GraphType.MOST_RECENT).getItemCount() == 2);
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(Program.find(gui, JButton.class, "Start capturing").isEnabled());
			assertEquals(5, Program.curve(gui, GUIMain.GraphType.MAXIMUM).getItemCount());
		});

		Program.click(gui.getTitle(), "Reset");
		Program.waitUntil(() -> controller.getHistory().length() == 0 && Program.curve(gui, GUIMain.GraphType.MAXIMUM).getItemCount() == 0
				&& Program.curve(gui, GUIMain.GraphType.OVERALL_AVERAGE).getItemCount() == 0);
	}

	@Test
	public void saveLogAddsCsvToTheNameAndTheChooserListsFolders() throws Exception {
		load();
		// This uses invokeLater, not invokeAndWait, since the Save dialog is modal and doClick
		// would not return until it closed; the test thread then finds the dialog by its title.
		SwingUtilities.invokeLater(() -> dataMenuItem("Save log...").doClick());
		final JFileChooser chooser = Program.find(Program.window("Save"), JFileChooser.class, null);
		final File copy = new File(folder.getRoot(), "copy");
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(chooser.getFileFilter().accept(folder.getRoot()));
			// The name has no extension, and the save is expected to write it as copy.csv.
			chooser.setSelectedFile(copy);
			chooser.approveSelection();
		});
		Program.waitUntil(() -> !controller.isUnsavedData() && new File(folder.getRoot(), "copy.csv").isFile());
		RSSIHistory saved = new RSSIHistory();
		saved.load(new File(folder.getRoot(), "copy.csv"));
		assertEquals(controller.getHistory().times(), saved.times());
	}

	@Test
	public void movingAverageOverTwoEntriesReplacesTheOverallAverage() throws Exception {
		load();
		SwingUtilities.invokeLater(() -> new DisplayConfig(gui).setVisible(true));
		final java.awt.Window dialog = Program.window("Averaging preferences");
		SwingUtilities.invokeAndWait(() -> {
			Program.find(dialog, JComboBox.class, null).setSelectedItem(GUIMain.GraphType.MOVING_AVERAGE);
			Program.find(dialog, JSpinner.class, null).setValue(2);
		});
		Program.click("Averaging preferences", "OK");
		Program.waitUntil(() -> Program.curve(gui, GUIMain.GraphType.OVERALL_AVERAGE) == null && Program.curve(gui, GUIMain.GraphType.MOVING_AVERAGE) != null
				&& Program.curve(gui, GUIMain.GraphType.MOVING_AVERAGE).getItemCount() == 5);
		// Worked example: the second point, at 9024, averages -100 from the first sweep and -80
		// from the second, so (-100 + -80) / 2 = -90.
		SwingUtilities.invokeAndWait(() -> assertEquals(-90.0, Program.curve(gui, GUIMain.GraphType.MOVING_AVERAGE).getY(1).doubleValue(), 1e-9));
	}

	@Test
	public void exitWithUnsavedDataCanBeCancelled() throws Exception {
		load();
		RSSIMessage reading = new RSSIMessage();
		reading.rssi = sweep(9022, -95);
		reading.timeCaptured = 3000000;
		// Feeds a reading as the radio does, at a time after both loaded entries, so the history
		// now holds data that is in no file.
		controller.getHistory().update(null, reading);
		assertTrue(controller.isUnsavedData());

		SwingUtilities.invokeLater(() -> dataMenuItem("Exit").doClick());
		final java.awt.Window asked = Program.window("Save new RSSI data?");
		Program.click("Save new RSSI data?", "Cancel");
		Program.waitUntil(() -> !asked.isShowing());
		// If the Cancel had not stopped the exit, this pause gives the window time to close before
		// the check.
		Thread.sleep(500);
		assertTrue(gui.isDisplayable());
	}
}
