/*
 * Checks the window as it first appears, before any connection, and that the user's guide sits
 * beside the code's location.
 */
package GUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.ui.Layer;
import org.junit.Test;

import TSA.TSAMain;

public class StartTest {
	@Test
	public void startShowsTheChartTheFooterTheMenusAndTheWelcomeDialog() throws Exception {
		final GUIMain gui = Program.start();
		// The window is found by its title alone, so this also waits for its contents, in the form
		// of the footer's capture button, to exist.
		Program.waitUntil(() -> Program.find(gui, JButton.class, "Start capturing") != null);
		final java.awt.Window welcome = Program.window("Welcome");
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("SER: (not connected)", gui.getSerialDisplay().getText());
			assertEquals("Not connected", gui.getStatus().getText());
			assertFalse(Program.find(gui, JButton.class, "Start capturing").isEnabled());
			assertTrue(Program.find(gui, JButton.class, "Reset").isEnabled());
			assertArrayEquals(new String[] { "Data", "Configure", "Help" }, new String[] {
					gui.getJMenuBar().getMenu(0).getText(), gui.getJMenuBar().getMenu(1).getText(),
					gui.getJMenuBar().getMenu(2).getText() });
			for (String choice : new String[] { "Connect to a radio...", "Load saved data...", "Quit" }) {
				assertTrue(choice, Program.find(welcome, JButton.class, choice) != null);
			}

			JFreeChart chart = Program.find(gui, ChartPanel.class, null).getChart();
			assertEquals("RSSI by Frequency", chart.getTitle().getText());
			XYPlot plot = chart.getXYPlot();
			assertEquals(8, plot.getDomainMarkers(Layer.FOREGROUND).size());
			Range mhz = plot.getDomainAxis().getRange();
			// The axis is in MHz. Its range must reach below 902.2 and above 927.6, with less than
			// 2.2 MHz to spare below and less than 2.4 MHz above.
			assertTrue(mhz.toString(), mhz.getLowerBound() > 900 && mhz.getLowerBound() < 902.2);
			assertTrue(mhz.toString(), mhz.getUpperBound() > 927.6 && mhz.getUpperBound() < 930);
		});
	}

	@Test
	public void theUsersGuideIsWhereTheHelpItemLooks() throws Exception {
		// The location's path ends at the code's jar or classes folder. Cutting at the last '/'
		// keeps the parent folder for a jar, so app.jar in lib gives lib/doc/index.html, but keeps
		// the folder itself when the path ends in '/'.
		String path = "file://" + TSAMain.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		String doc = path.substring(0, path.lastIndexOf('/')) + "/doc/index.html";
		assertTrue(doc, new File(new URI(doc)).isFile());
	}
}
