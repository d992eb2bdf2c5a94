package GUI;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.comm.CommPortIdentifier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import TSA.TSAMain;

/** Test helper: starts the program as a user does, waits for it, and presses its buttons. */
public class Program {
	static GUIMain start() throws Exception {
		// main returns once the window is queued on the Swing thread, so the window is then found
		// by its title.
		TSAMain.main(new String[0]);
		return (GUIMain) window("MDS TransNET Spectrum Analyzer (v1.0.0)");
	}

	/** Waits up to 30 s for the condition, checked on the Swing thread. */
	public static void waitUntil(final Callable<Boolean> condition) throws Exception {
		// An array, so the task run on the Swing thread can hand back its result.
		final boolean[] met = new boolean[1];
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			SwingUtilities.invokeAndWait(() -> {
				try {
					met[0] = condition.call();
				} catch (Exception e) {
					// A condition that throws counts as not met yet, for example a curve read
					// before the chart exists.
					met[0] = false;
				}
			});
			if (met[0]) {
				return;
			}
		}
		fail("Timed out waiting");
	}

	/** The showing window with this title, once there is one. */
	public static Window window(final String title) throws Exception {
		final Window[] found = new Window[1];
		waitUntil(() -> {
			for (Window w : Window.getWindows()) {
				// Only frames and dialogs have titles, so no other window matches.
				String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
				if (w.isShowing() && title.equals(t)) {
					// Where several showing windows share the title, the last one found is
					// returned.
					found[0] = w;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Presses the button with this text in the window with this title, on the Swing thread. */
	public static void click(String title, final String text) throws Exception {
		final Window w = window(title);
		// invokeLater, so a button that opens a modal dialog doesn't block the caller.
		SwingUtilities.invokeLater(() -> find(w, AbstractButton.class, text).doClick());
	}

	/** The first component of this type whose text starts with prefix; any, where prefix is null. */
	static <T extends Component> T find(Container c, Class<T> type, String prefix) {
		// Depth first. Only buttons give a text here, so a non-null prefix matches only buttons.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				String text = child instanceof AbstractButton ? ((AbstractButton) child).getText() : null;
				if (prefix == null || text != null && text.startsWith(prefix)) {
					return type.cast(child);
				}
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, prefix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The chart's curve of this type, or null where the chart doesn't show it. */
	static XYSeries curve(GUIMain gui, GUIMain.GraphType type) {
		XYSeriesCollection curves = (XYSeriesCollection) find(gui, ChartPanel.class, null).getChart().getXYPlot().getDataset();
		// The series are keyed by GraphType, so indexOf finds a curve by its type.
		int index = curves.indexOf(type);
		return index < 0 ? null : curves.getSeries(index);
	}

	/** The port identifier with this name. */
	public static CommPortIdentifier port(String name) {
		for (Enumeration<?> ports = CommPortIdentifier.getPortIdentifiers(); ports.hasMoreElements();) {
			CommPortIdentifier port = (CommPortIdentifier) ports.nextElement();
			if (port.getName().equals(name)) {
				return port;
			}
		}
		throw new AssertionError(name);
	}
}
