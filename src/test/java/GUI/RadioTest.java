/*
 * Connects once, through the Welcome and Connect dialogs, to the radio on COM1, and every test
 * works on that one connection. The tests read its serial number, capture a narrow range, try
 * COM2, disconnect and reconnect while another opener holds the port, and show an error. Each test
 * ends with capturing stopped and COM1 connected, so the others still find a connection in
 * whatever order they run.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import javax.comm.CommPort;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import Exceptions.MDSException;
import Radio.LocalSerialSettings;
import history.RSSIHistory;

/** Connect, capture and analysis options, disconnect and reconnect, on the radio stand-in at COM1. */
public class RadioTest {
	private static GUIMain gui;
	private static GUIController controller;

	@BeforeClass
	public static void connectThroughTheWelcomeDialog() throws Exception {
		gui = Program.start();
		controller = gui.getController();
		Program.click("Welcome", "Connect to a radio...");
		final Window dialog = Program.window("Connect...");
		// The combo box is enabled only once the ports are listed, and a Connect pressed before
		// that does nothing, as connectBeforeThePortsAreListedDoesNothing shows.
		Program.waitUntil(() -> Program.find(dialog, JComboBox.class, null).isEnabled());
		Program.click("Connect...", "Connect");
		Program.waitUntil(() -> "Connected".equals(gui.getStatus().getText()));
	}

	@Test
	public void connectingToCOM1ShowsTheRadiosSerial() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("COM1", controller.getRadio().getPort().getName());
			// The ID is expected to be digits only: the number the device on COM1 sends after "SN
			// " in reply to SER.
			assertTrue(controller.getRadio().getID().matches("\\d+"));
			assertEquals("SER: " + controller.getRadio().getID(), gui.getSerialDisplay().getText());
			assertTrue(gui.getQueryPref().isEnabled());
			assertTrue(Program.find(gui, JButton.class, "Start capturing").isEnabled());
		});
	}

	@Test
	public void connectBeforeThePortsAreListedDoesNothing() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			gui.getConnectMI().doClick();
			// The dialog lists its ports later on this thread, so it still shows its placeholder.
			for (Window w : Window.getWindows()) {
				if (w instanceof SerialDialog && w.isVisible()) {
					SerialDialog dialog = (SerialDialog) w;
					// Pressing Connect while the list still shows its placeholder is expected to
					// leave the button unchanged, and dispose closes the dialog before the Swing
					// call returns.
					dialog.getConnect().doClick();
					assertEquals("Connect", dialog.getConnect().getText());
					dialog.dispose();
					return;
				}
			}
			fail("no Connect dialog");
		});
	}

	@Test
	public void com2HasNoRadioAndTheConnectionOnCOM1Stays() throws Exception {
		try {
			// Nothing is attached to COM2, so the connect is expected to fail with MDSException.
			// The checks after it show that the failed attempt did not drop COM1.
			controller.connectToRadio(new LocalSerialSettings(Program.port("COM2"), 19200));
			fail("COM2 has no radio");
		} catch (MDSException expected) {
		}
		assertTrue(controller.getRadio().isConnected());
		assertEquals("COM1", controller.getRadio().getPort().getName());
	}

	@Test
	public void captureReadsTheRangeOfTheAnalysisOptionsUntilStopped() throws Exception {
		final RSSIHistory history = controller.getHistory();
		final int before = history.length();
		// In tenths of a MHz, 9100 to 9110 in steps of 2 gives six frequencies, 9100, 9102 and so
		// on up to 9110, which the key list and each curve's six points below expect.
		controller.setSampleSettings(9100, 9110, 2);
		Program.click(gui.getTitle(), "Start capturing");
		// Waits for at least two new entries, and for a status that reports a scan, before reading
		// the most recent entry.
		Program.waitUntil(() -> history.length() > before + 1 && gui.getStatus().getText().startsWith("Scanned 9"));

		assertEquals(Arrays.asList(9100, 9102, 9104, 9106, 9108, 9110), new ArrayList<Integer>(history.mostRecent().getRSSIs().keySet()));
		SwingUtilities.invokeAndWait(() -> {
			for (GUIMain.GraphType curve : new GUIMain.GraphType[] { GUIMain.GraphType.MOST_RECENT, GUIMain.GraphType.MAXIMUM, GUIMain.GraphType.OVERALL_AVERAGE }) {
				assertEquals(curve.toString(), 6, Program.curve(gui, curve).getItemCount());
			}
		});

		Program.click(gui.getTitle(), "Stop capturing");
		Program.waitUntil(() -> !controller.isCapturing() && Program.find(gui, JButton.class, "Start capturing").isEnabled());
		int stopped = history.length();
		// Half a second with no new entry shows that capturing really stopped, not only that the
		// button changed.
		Thread.sleep(500);
		assertEquals(stopped, history.length());
	}

	@Test
	public void disconnectThenReconnect() throws Exception {
		SwingUtilities.invokeAndWait(() -> gui.getDisconnectMI().doClick());
		// Disconnecting frees COM1, so the open below gets the port at once, without asking any
		// holder.
		Program.waitUntil(() -> "Not connected".equals(gui.getStatus().getText()) && !controller.isConnected());
		// While another application holds the port, Reconnect says so.
		CommPort other = Program.port("COM1").open("another application", 200);
		SwingUtilities.invokeAndWait(() -> gui.getReconnectMI().doClick());
		assertTrue(Program.find(Program.window("Connection Error"), JOptionPane.class, null).getMessage().toString().startsWith("Another application"));
		Program.click("Connection Error", "OK");
		// Freeing the port lets the second Reconnect succeed, which leaves the shared connection
		// in place for the other tests.
		other.close();
		SwingUtilities.invokeAndWait(() -> gui.getReconnectMI().doClick());
		Program.waitUntil(() -> "Connected".equals(gui.getStatus().getText()) && controller.getRadio().isConnected());
	}

	@Test
	public void theReconnectErrorShowsItsOwnMessage() throws Exception {
		// Uses invokeLater since the error dialog is modal; the test thread finds the dialog by
		// its title and checks that the message is shown unchanged.
		SwingUtilities.invokeLater(() -> gui.displayError("The device connected is not a TransNET unit."));
		assertEquals("The device connected is not a TransNET unit.", Program.find(Program.window("TSA Error"), JOptionPane.class, null).getMessage());
		Program.click("TSA Error", "OK");
	}
}
