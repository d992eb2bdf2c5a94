package GUI;

import Exceptions.MDSException;

import Radio.RSSIResult;
import Radio.Radio_2;

import TSA.TSAMain;

import history.RSSIHistory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.TextAnchor;

/** The main GUI of the TSA. Takes care of making the radio-related calls and presenting the user with the data. */
public class GUIMain extends JFrame implements Runnable {
	private static final long serialVersionUID = -6171085656794600430L;

	/** The controller that handles data and passes commands to the radio. */
	private GUIController controller;

	JButton dataButton;
	JPanel footerPanel;
	JLabel status;
	JMenuItem openMenuItem;
	JMenuItem connectMI, reconnectMI, disconnectMI, queryPref;

	private XYSeries lastSeries = new XYSeries(GraphType.MOST_RECENT, false, false),
			average = new XYSeries(GraphType.MOVING_AVERAGE, false, false),
			overall = new XYSeries(GraphType.OVERALL_AVERAGE, false, false),
			best = new XYSeries(GraphType.MAXIMUM, false, false);

	private XYSeriesCollection graphSeries;

	private JFreeChart chart;

	/** The graph to display */
	private GraphType mode;

	/** The file chooser for save and open */
	private JFileChooser chooser = new JFileChooser();

	/** Displays the connected radio's serial number */
	JLabel serialDisplay;

	/** Starts the radio capturing data */
	private ActionListener start = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			controller.startAnalysis();
		}
	};

	/** Stops the radio capturing data */
	private ActionListener stop = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			controller.stopAnalysis();
			getDataButton().setEnabled(false); // The command doesn't occur immediately, so disable the button until it does.
		}
	};

	/** Number in the moving-average */
	int count = 3;

	private Action forgetAction;
	private JButton forgetButton;

	/**
	 * Constructs a GUI with a button and stuff.
	 */
	public GUIMain(GUIController c) {
		super("MDS TransNET Spectrum Analyzer (v1.0.0)");
		controller = c;
		setLayout(new BorderLayout());
	}

	/**
	 * Invoked by the SwingUtilities thread; when the JFrame is actually displayed.
	 */
	public void run() {
		controller.addObserver(new ControllerObserver());

		// Closing is routed through onExit so unsaved data can be saved or the exit cancelled; the
		// default close would skip that prompt.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				onExit();
			}
		});

		add(createGUI());
		setJMenuBar(createMenu());
		pack();

		// Allow saving and opening .csv files
		chooser.setFileFilter(new CSVOnly());

		setVisible(true);

		// Opened only after the frame is visible, so the dialog has a shown owner to sit over.
		new LoadDialog(this);
	}

	/** Create the GUI for this view */
	public JPanel createGUI() {
		// Set the icons for the window
		setIconImages(Arrays.asList(getIcon(16), getIcon(32), getIcon(48)));

		JPanel content = new JPanel(new BorderLayout());
		content.add(getFooterPanel(), BorderLayout.SOUTH);

		graphSeries = new XYSeriesCollection();
		chart = ChartFactory.createXYLineChart("RSSI by Frequency", "Frequency (MHz)", "RSSI (dBm)", graphSeries, PlotOrientation.VERTICAL, true, false, false);
		addToGraph(best);
		// Occupies a legend slot and a series index with a fully transparent paint, so the series
		// added after it keep their own colours; its toString is empty, so the legend shows no
		// label for it.
		addToGraph(new XYSeries(GraphType.DUMMY_SERIES)); // Empty, transparent placeholder series
		addToGraph(lastSeries);

		// Set the domain range; otherwise JFreeChart does "nice rounding"
		XYSeries rangeSetter = new XYSeries(GraphType.DUMMY_SERIES); // Ignored in legend & graph
		rangeSetter.add(AnalysisConfig.MIN, Radio_2.MIN_RSSI);
		rangeSetter.add(AnalysisConfig.MAX, Radio_2.MIN_RSSI);
		addToGraph(rangeSetter);
		setupIntervals();

		ChartPanel panel = new ChartPanel(chart);
		panel.setPreferredSize(new Dimension(850, 350));

		// Must run after graphSeries and chart exist, since setMode calls addToGraph; mode is
		// still null here, so nothing is removed first.
		setMode(GraphType.OVERALL_AVERAGE);

		content.add(panel, BorderLayout.CENTER);
		return content;
	}

	/**
	 * Returns an icon image of the specified size.
	 *
	 * @param size the size of the icon
	 * @return the specified icon
	 */
	private Image getIcon(int size) {
		return Toolkit.getDefaultToolkit().createImage(getClass().getResource("/GUI/images/icon" + size + ".png"));
	}

	/** Generates the footer: the serial number, the status text, and the "Reset" and capture buttons. */
	public JPanel getFooterPanel() {
		if (footerPanel == null) {
			footerPanel = new JPanel();
			BoxLayout layout = new BoxLayout(footerPanel, BoxLayout.LINE_AXIS);
			footerPanel.setLayout(layout);

			footerPanel.add(getSerialDisplay());
			footerPanel.add(Box.createHorizontalStrut(20));
			footerPanel.add(getStatus());
			footerPanel.add(Box.createHorizontalGlue());

			footerPanel.add(getForgetButton());
			footerPanel.add(Box.createHorizontalStrut(5));
			footerPanel.add(getDataButton());
		}
		return footerPanel;
	}

	public JLabel getSerialDisplay() {
		if (null == serialDisplay) {
			serialDisplay = new JLabel();
			serialDisplay.setText("SER: (not connected)");
		}
		return serialDisplay;
	}

	public JLabel getStatus() {
		if (null == status) {
			status = new JLabel("Not connected");
		}
		return status;
	}

	private JButton getDataButton() {
		if (dataButton == null) {
			dataButton = new JButton("Get Data");
			dataButton.setEnabled(false);

			// These calls run getDataButton again; dataButton is already non-null here, so the
			// recursion ends at once.
			setCapturing(false);
			// Both setters post their work with invokeLater, so the button state set here takes
			// effect only after this getter has returned.
			setCaptureEnabled(false);
		}
		return dataButton;
	}

	private JButton getForgetButton() {
		if (null == forgetButton) {
			forgetButton = new JButton(getForgetAction());
		}
		return forgetButton;
	}

	public JMenuItem getOpenMenuItem() {
		if (null == openMenuItem) {
			openMenuItem = new JMenuItem("Open log...");
			openMenuItem.setAccelerator(KeyStroke.getKeyStroke("ctrl O"));
			openMenuItem.setEnabled(true);
			openMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (saveOrDont("Save unsaved RSSI data before loading old data?")) {
						load();
					}
				}
			});
		}
		return openMenuItem;
	}

	private void showDisplayConfigPanel() {
		new DisplayConfig(this).setVisible(true);
	}

	private void setupIntervals() {
		// Each adjacent pair of boundaries forms one numbered band, so n boundaries give n-1 bands
		// numbered 1 to n-1; fewer than two boundaries draw nothing.
		final double[] skips = Radio_2.SKIPS;
		boolean odd = true;
		for (int i = 0; i < skips.length - 1; i++) { // Create the plot's intervals
			// Bands alternate starting with SKIP_RANGE_B, so band 1 is white, band 2 orange, band
			// 3 white again.
			Color color = odd ? GraphType.SKIP_RANGE_B.getColor() : GraphType.SKIP_RANGE_A.getColor();

			// Shaded region between two skip boundaries
			double start, end;
			start = skips[i];
			end = skips[i + 1];

			IntervalMarker marker = new IntervalMarker(start, end, color);
			XYPlot plot = chart.getXYPlot();
			plot.addDomainMarker(marker);

			// Place text at the top of the interval
			XYTextAnnotation annotation = new XYTextAnnotation(Integer.toString(i + 1), (start + end) / 2.0, -5);
			annotation.setFont(new Font("Tahoma", Font.BOLD, 24));
			annotation.setPaint(GraphType.SKIP_RANGE_NUMBER.getColor());
			annotation.setTextAnchor(TextAnchor.TOP_CENTER);
			plot.addAnnotation(annotation);

			odd = !odd;
		}
	}

	/** Initialize and return the main menu bar */
	private JMenuBar createMenu() {
		JMenu file = new JMenu("Data");
		JMenu settings = new JMenu("Configure");

		file.add(getConnectMI());

		file.add(getOpenMenuItem());

		JMenuItem save = new JMenuItem("Save log...");
		save.setAccelerator(KeyStroke.getKeyStroke("ctrl S"));
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		file.add(save);

		file.addSeparator();
		file.add(getReconnectMI());
		file.add(getDisconnectMI());

		file.addSeparator();
		file.add(new JMenuItem(getForgetAction()));

		file.addSeparator();
		JMenuItem exit = new JMenuItem("Exit");
		exit.setAccelerator(KeyStroke.getKeyStroke("ctrl Q"));
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Posting WINDOW_CLOSING sends the menu exit through the same save prompt as the
				// window's close button.
				getToolkit().getSystemEventQueue().postEvent(new WindowEvent(GUIMain.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		file.add(exit);

		final JMenuItem displayConfig = new JMenuItem("Averaging preferences");
		displayConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showDisplayConfigPanel();
			}
		});
		settings.add(displayConfig);
		settings.add(getQueryPref());

		JMenu helpMenu = new JMenu("Help");
		JMenuItem helpMenuItem = new JMenuItem("User's Guide");

		helpMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The guide is looked for in a doc folder next to the location the TSAMain
					// class was loaded from; any failure only shows a message.
					String path = "file://" + TSAMain.class.getProtectionDomain().getCodeSource().getLocation().getPath();
					String doc = path.substring(0, path.lastIndexOf('/')) + "/doc/index.html"; // Grab the file
					Desktop.getDesktop().browse(new URI(doc));
				} catch (Exception e1) {
					JOptionPane.showMessageDialog(GUIMain.this, "Couldn't launch the user's guide. Check for documentation included in the distribution.", "Error opening help", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});

		helpMenuItem.setAccelerator(KeyStroke.getKeyStroke("F1"));
		helpMenu.add(helpMenuItem);

		JMenuBar menu = new JMenuBar();
		menu.add(file);
		menu.add(settings);
		menu.add(helpMenu);

		return menu;
	}

	public Action getForgetAction() {
		if (forgetAction == null) {
			forgetAction = new AbstractAction("Reset") {

				private static final long serialVersionUID = -8107103579228084206L;

				public void actionPerformed(ActionEvent arg0) {
					if (saveOrDont("Save current RSSI data before resetting?")) {
						controller.forget();
					}
				}
			};
		}
		return forgetAction;
	}

	public JMenuItem getConnectMI() {
		if (null == connectMI) {
			connectMI = new JMenuItem("Connect...");
			connectMI.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showConnectDialog();
				}
			});
			connectMI.setAccelerator(KeyStroke.getKeyStroke("ctrl N"));
		}
		return connectMI;
	}

	public JMenuItem getReconnectMI() {
		if (null == reconnectMI) {
			reconnectMI = new JMenuItem("Reconnect");
			reconnectMI.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The reconnect runs off the event thread so the window stays responsive;
					// errors shown to the user are posted back with invokeLater.
					new Thread("Reconnecting") {
						public void run() {
							try {
								controller.reconnect();
							} catch (MDSException re) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										displayError("The device connected is not a TransNET unit.");
									}
								});
							} catch (final IOException ioe) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										displayError("An unknown I/O error occured.\nDetails: " + ioe);
									}
								});
							} catch (final NoSuchPortException ex) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										displayError(ex);
									}
								});
							} catch (final PortInUseException ex) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										displayError(ex);
									}
								});
							} catch (final UnsupportedCommOperationException ex) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										displayError(ex);
									}
								});
							}
						}
					}.start();
				}
			});
		}
		return reconnectMI;
	}

	public JMenuItem getDisconnectMI() {
		if (null == disconnectMI) {
			disconnectMI = new JMenuItem("Disconnect");
			disconnectMI.setEnabled(false);
			disconnectMI.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Disconnecting runs off the event thread so the window does not freeze while
					// it happens.
					new Thread() {
						public void run() {
							controller.radioDisconnect();
						}
					}.start();
				}
			});
		}
		return disconnectMI;
	}

	public JMenuItem getQueryPref() {
		if (null == queryPref) {
			queryPref = new JMenuItem("Analysis options");
			queryPref.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showAnalysisConfigPanel();
				}
			});
			queryPref.setEnabled(false);
		}
		return queryPref;
	}

	/**
	 * Shows the "Save" dialog and handles the case where the user didn't specify the correct file name.
	 * @return the file that the user requested
	 */
	private File showFileDialog() {
		if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(this)) {
			File ret = chooser.getSelectedFile();
			// Appends the extension whenever the chosen name lacks it, so "log" is saved as
			// "log.csv".
			if (!ret.getName().endsWith(".csv")) {
				ret = new File(ret + ".csv");
			}
			return ret;
		}

		return null;
	}

	/**
	 * Show a file chooser to select a file to load.
	 * @return true if a file was loaded from disk
	 */
	boolean load() {
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				controller.load(chooser.getSelectedFile());
				return true;
			} catch (MDSException e) { // Invalid data was fed in
				JOptionPane.showMessageDialog(this, e.getMessage(), "Invalid data", JOptionPane.ERROR_MESSAGE);
				return false;
			} catch (IOException e) { // Some other error on reading in.
				JOptionPane.showMessageDialog(this, "Could not load data from the file.", "Loading error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		return false;
	}

	/** Display the dialog to change config settings */
	private void showAnalysisConfigPanel() {
		new AnalysisConfig(this, controller).setVisible(true);
	}

	/**
	 * Adds the information from the RSSIResult to the series
	 * @param series where to add
	 * @param result the RSSIResult whose properties are getting read
	 */
	private static void convertMapToSeries(XYSeries series, RSSIResult result) {
		series.clear(); // Get rid of all old data
		if (result == null) {
			return;
		}

		for (int freqTenthsMHz : result) {
			// Keys are in tenths of MHz, so 9154 plots at 915.4 MHz; a null result leaves the
			// series empty, which blanks that line.
			series.add(freqTenthsMHz / 10d, result.getRSSI(freqTenthsMHz));
		}
		// Signals listeners once the series has been rebuilt.
		series.fireSeriesChanged();
	}

	/**
	 * Display the status as capturing or not, and switch the data button accordingly.
	 * @param capturing whether the radio is capturing
	 */
	public void setCapturing(final boolean capturing) {
		final JButton dataButton = getDataButton();
		final JMenuItem loadItem = getOpenMenuItem();
		final JLabel status = getStatus();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Both listeners are removed before one is added, so a button never carries start
				// and stop together, however often this runs.
				dataButton.removeActionListener(stop);
				dataButton.removeActionListener(start);

				if (capturing) {
					status.setText("Capturing...");
					loadItem.setEnabled(false); // Can't capture and load at the same time

					// connectMI and reconnectMI are read directly, so the menu must be built
					// before this task runs; otherwise it throws NullPointerException.
					connectMI.setEnabled(false); // Can't connect while capturing
					reconnectMI.setEnabled(false);

					dataButton.addActionListener(stop); // Go into stopping state.
					dataButton.setText("Stop capturing");
				} else {
					loadItem.setEnabled(true);

					connectMI.setEnabled(true);
					reconnectMI.setEnabled(true);

					// Re-enables the button that the stop listener disabled while the stop command
					// was pending.
					dataButton.setEnabled(true);
					dataButton.addActionListener(start);
					dataButton.setText("Start capturing");
				}
			}
		});
	}

	/**
	 * Specifies if the capture button is clickable.
	 * @param status whether capturing is possible
	 */
	public void setCaptureEnabled(final boolean status) {
		final JButton dataButton = getDataButton();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dataButton.setEnabled(status);
				// queryPref is read directly, so the task needs the menu to exist already;
				// otherwise it throws NullPointerException.
				queryPref.setEnabled(status);
				getDisconnectMI().setEnabled(status);
			}
		});
	}

	public void displayError(NoSuchPortException e) {
		JOptionPane.showMessageDialog(this, "The comm port could not be found.  Check that it is still attached and try again.", "Connection Error", JOptionPane.ERROR_MESSAGE);
	}

	public void displayError(PortInUseException e) {
		JOptionPane.showMessageDialog(this, "Another application is already using this comm port.  Disconnect that application and try again.", "Connection Error", JOptionPane.ERROR_MESSAGE);
	}

	public void displayError(UnsupportedCommOperationException e) {
		JOptionPane.showMessageDialog(this, "An unknown I/O error occured.\nDetails: " + e, "TSA Error", JOptionPane.ERROR_MESSAGE);
	}

	public void displayError(Object o) {
		JOptionPane.showMessageDialog(this, "Repeated errors have occured reading from the radio, even after lowering the baud rate two steps.  Check the physical connection to the radio.", "TSA Error", JOptionPane.ERROR_MESSAGE);
	}

	public void displayError(String message) {
		JOptionPane.showMessageDialog(this, message, "TSA Error", JOptionPane.ERROR_MESSAGE);
	}

	// --------------------- GUI Callbacks ------------------------

	/** Called after reading in one block of data to change the graph. Must be invoked only from within the SwingUtilities thread. */
	public void redraw(RSSIHistory o) {
		// Each call rebuilds all four series, including the one not on the chart, so switching
		// mode shows current data at once.
		convertMapToSeries(lastSeries, o.mostRecent());
		convertMapToSeries(average, o.movingAverage(count));
		convertMapToSeries(best, o.bestRSSI());
		convertMapToSeries(overall, o.average());
	}

	/**
	 * This method can also be called if the user changes the value of 'N'.
	 */
	public void setMode(GraphType type) {
		// Only OVERALL_AVERAGE or MOVING_AVERAGE may ever be stored in mode; any other value
		// reaching here throws before the new series is added.
		if (null != mode) {
			switch (mode) {
				case OVERALL_AVERAGE:
					graphSeries.removeSeries(overall);
					break;

				case MOVING_AVERAGE:
					graphSeries.removeSeries(average);
					break;

				default:
					throw new RuntimeException("Type must be one of OVERALL_AVERAGE or MOVING_AVERAGE");
			}
		}

		// The new series is appended last, so the averaging line is drawn on top of the maximum,
		// placeholder, most-recent and range series added in createGUI.
		switch (type) {
			case OVERALL_AVERAGE:
				addToGraph(overall);
				break;

			case MOVING_AVERAGE:
				addToGraph(average);
				break;

			default:
				throw new RuntimeException("We're set to " + type);
		}

		mode = type;
	}

	private void addToGraph(XYSeries series) {
		graphSeries.addSeries(series);
		// The paint is keyed by the series' current index, so it is set right after adding; the
		// series key must be a GraphType or the cast throws ClassCastException.
		chart.getXYPlot().getRenderer().setSeriesPaint(graphSeries.indexOf(series), ((GraphType) series.getKey()).getColor());
	}

	/** return which mode we're set to */
	public GraphType getMode() {
		return mode;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int c) {
		count = c;
		// Re-applying the current mode removes and re-adds the same series; redraw reads count, so
		// a new value shows from the next redraw.
		setMode(getMode());
	}

	/** Show the dialog to connect to the device */
	void showConnectDialog() {
		new SerialDialog(this);
	}

	GUIController getController() {
		return controller;
	}

	// ------------------ Convenience Methods (With Gui Components) --------------- //

	/**
	 * Checks if the data should be saved and does so. If the save is cancelled or is unsuccessful, the method returns false.
	 * @param message the message to display if raw data is in the buffer
	 * @return true if the save was 1) successful or 2) not needed
	 */
	private boolean saveOrDont(String message) {
		// With nothing unsaved, the caller goes ahead without asking.
		if (!controller.isUnsavedData()) { // If there's no unsaved data
			return true; // No raw data to save
		}

		// Yes returns whether the save succeeded, No lets the caller go on without saving, and
		// Cancel or closing the dialog stops the caller's action.
		int result = JOptionPane.showConfirmDialog(this, message, "Save new RSSI data?", JOptionPane.YES_NO_CANCEL_OPTION);
		if (JOptionPane.YES_OPTION == result) { // If they wanted to save the data
			return save();
		} else if (JOptionPane.NO_OPTION == result) {
			return true; // Do NOT save
		} else
			return false; // Cancel closing
	}

	private boolean save() {
		int result = JOptionPane.NO_OPTION;
		File file;

		// Loops until a save succeeds or the user cancels; answering No to overwrite or a failed
		// write shows the chooser again.
		do {
			file = showFileDialog();
			if (null == file) {
				return false;
			}

			if (file.exists()) {
				result = JOptionPane.showConfirmDialog(this, "Do you want to overwrite\n" + file + "?", "Overwrite?", JOptionPane.YES_NO_CANCEL_OPTION);
				if (JOptionPane.NO_OPTION == result) {
					continue;
				} else if (JOptionPane.YES_OPTION != result) {
					return false;
				}
			}

			try {
				controller.save(file); // Everything's good, try to save the file
				return true;
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, "Couldn't save data to " + file + ".", "Couldn't save", JOptionPane.ERROR_MESSAGE);
			}
		} while (true);
	}

	private void onExit() {
		if (saveOrDont("Save before quitting?")) {
			// Exits only when saving succeeded, was declined, or was not needed.
			System.exit(0);
		}
	}

	/**
	 * Set the string of the frequency currently being scanned
	 * @param tenthsMHz The frequency that just got scanned, in tenths of MHz.
	 */
	public void setScanFreq(int tenthsMHz) {
		getStatus().setText("Scanned " + tenthsMHz / 10.0 + " MHz");
	}

	public void updateEnabled() {
		// Loaded data stays viewable but disables capture and reconnect, since it is not tied to a
		// connected radio.
		if (GUIController.GUIMode.LOADED_DATA == controller.getMode()) {
			getStatus().setText("Viewing loaded data");
			getSerialDisplay().setText("SER: (not connected)");
			setCaptureEnabled(false);
			getReconnectMI().setEnabled(false);
		} else if (GUIController.GUIMode.MONITOR_RADIO == controller.getMode()) {
			// With no radio connected, capture is shown stopped and disabled whatever the
			// controller last reported.
			if (!controller.isConnected()) {
				setCapturing(false);
				setCaptureEnabled(false);

				getStatus().setText("Not connected");
				getSerialDisplay().setText("SER: (not connected)");
			} else {
				getSerialDisplay().setText("SER: " + controller.getRadio().getID());
				setCapturing(controller.isCapturing());
				setCaptureEnabled(controller.isCanCapture());
				getStatus().setText("Connected");
			}
		}
	}

	// ----------- Inner private classes -----------

	static class CSVOnly extends FileFilter {
		/**
		 * Folders and names ending in ".csv" are listed, so the chooser can move into folders.
		 */
		public boolean accept(File file) {
			return file.isDirectory() || file.getName().endsWith(".csv");
		}

		public String getDescription() {
			return "Comma-separated values";
		}
	}

	// ----------- Enum Classes ------------

	/**
	 * A label also encapsulates the render details
	 */
	enum GraphType {
		DUMMY_SERIES {
			// Fully transparent, so anything painted with it stays invisible.
			public final Color color = new Color(0, 0, 0, 0);

			public String toString() {
				return "";
			}

			public Color getColor() {
				return color;
			}
		}, SKIP_RANGE_A { // 0xFCB134 (orange yellow) with alpha, A=1/4
			// Alpha 64 of 255 is one quarter, so the grid and lines still show through the
			// shading.
			public final Color color = new Color(252, 177, 52, 64);

			public String toString() {
				return "Skip ranges";
			}

			public Color getColor() {
				return color;
			}
		},
		SKIP_RANGE_B { // FFFFFF with alpha, A=1/4
			public final Color color = new Color(0xFF, 0xFF, 0xFF, 0x40);

			public String toString() {
				return "Skip ranges";
			}

			public Color getColor() {
				return color;
			}
		}, SKIP_RANGE_NUMBER {
			public final Color color = new Color(0x00, 0x00, 0x00, 0x80);

			public String toString() {
				return "Range number";
			}

			public Color getColor() {
				return color;
			}
		}, MOVING_AVERAGE {
			public String toString() {
				return "Moving average";
			}

			public Color getColor() {
				return Color.BLUE;
			}
		}, OVERALL_AVERAGE {
			public final Color color = new Color(0x10, 0x73, 0x00);

			public String toString() {
				return "Overall average";
			}

			public Color getColor() {
				return color;
			}
		}, MOST_RECENT {
			public String toString() {
				return "Most recent reading";
			}

			public Color getColor() {
				return Color.BLACK;
			}
		}, MAXIMUM {
			public String toString() {
				return "Maximum";
			}

			public Color getColor() {
				return Color.RED;
			}
		};

		public abstract Color getColor();
	}

	// --------------------------- Observer Pattern ----------------------------------//

	private class ControllerObserver implements Observer {
		public void update(Observable o, Object arg) {
			// The update may come from any thread, so the Swing changes are posted to the event
			// thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateEnabled();
				}
			});
		}
	}
}
