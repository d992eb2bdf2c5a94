/*
 * Links the main window, the radio and the RSSI history. As an Observable it notifies the window
 * whenever its connected, capturing or can-capture flag changes. As an Observer it hears the
 * radio, whose Integer updates give the scan frequency, and the history, whose updates mark data
 * unsaved and trigger a redraw. It either monitors a live radio or shows data loaded from a file,
 * and switching detaches the previous source's observers.
 */
package GUI;

import Exceptions.MDSException;

import Radio.LocalSerialSettings;
import Radio.Radio_2;

import history.RSSIHistory;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.Observer;

import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.SwingUtilities;

public class GUIController extends Observable implements Observer {
	private GUIMain guiMain;
	private Radio_2 radio;
	private RSSIHistory history;
	private boolean unsavedData;
	private boolean connected;
	private boolean capturing;
	private boolean canCapture;
	GUIMode mode;

	public GUIController() {
		guiMain = new GUIMain(this);
		// The window is set up on the Swing event thread rather than the caller's.
		SwingUtilities.invokeLater(guiMain);
	}

	/**
	 * Detaches this controller and the history from the current source and clears the mode; in
	 * radio mode the radio is closed as well.
	 */
	private void disconnect() {
		if (GUIMode.MONITOR_RADIO == mode) {
			if (null != radio) {
				this.radioDisconnect();
			}
			radio.deleteObserver(history);
			radio.deleteObserver(this);
			history.deleteObserver(this);
		} else if (GUIMode.LOADED_DATA == mode) {
			history.deleteObserver(this);
		}

		mode = null;
	}

	public void radioDisconnect() {
		// Analysis is stopped before the port is closed, and each flag change notifies observers.
		radio.stopAnalysis();
		this.setCapturing(false);
		radio.close();
		this.setConnected(false);
	}

	void connectToRadio(LocalSerialSettings settings) throws UnknownHostException, NoSuchPortException,
			PortInUseException, UnsupportedCommOperationException, IOException, MDSException {

		boolean wasConnected = false;
		if (null != radio) {
			wasConnected = radio.isConnected();
			// A live connection is closed first only when the new settings name its port; a radio
			// on another port stays open until the new one is built.
			if (wasConnected)
				if (settings.getCommID() == radio.getPort())
					this.radioDisconnect();
		}

		Radio_2 newRadio = null;
		try {
			newRadio = new Radio_2(settings);
		} catch (IOException e) {
			// If the new radio cannot be created, a radio that was connected is reinitialized and
			// its flags restored before the error is rethrown.
			if (wasConnected) {
				radio.initialize();
				this.setConnected(true);
				this.setCanCapture(true);
			}
			throw e;
		} catch (MDSException e) {
			if (wasConnected) {
				radio.initialize();
				this.setConnected(true);
				this.setCanCapture(true);
			}
			throw e;
		}

		RSSIHistory newHistory = new RSSIHistory();
		newRadio.addObserver(newHistory);

		// The old source is detached only after the new radio exists, so a failed connection keeps
		// the previous state.
		disconnect();
		radio = newRadio;
		history = newHistory;

		radio.addObserver(history);

		radio.addObserver(this);
		history.addObserver(this);

		setMode(GUIMode.MONITOR_RADIO);
		unsavedData = false;
		this.setConnected(true);
		this.setCanCapture(true);
		redraw();
	}

	void reconnect() throws MDSException, IOException, NoSuchPortException, PortInUseException,
			UnsupportedCommOperationException {
		if (null != radio) {
			this.radioDisconnect();
			radio.initialize();
			this.setConnected(true);
			this.setCanCapture(true);
		}
	}

	void load(File file) throws IOException, MDSException {
		RSSIHistory newHistory = new RSSIHistory();
		// The file is read before anything is detached, so a failed load keeps the current radio
		// or data.
		newHistory.load(file);

		disconnect();
		radio = null;
		history = newHistory;
		history.addObserver(this);

		setMode(GUIMode.LOADED_DATA);
		// No flag setter runs here, so observers are notified of the new mode directly.
		this.setChanged();
		this.notifyObservers();

		redraw();
		unsavedData = false;
	}

	void save(File file) throws IOException {
		history.save(file);
		unsavedData = false;
	}

	void startAnalysis() {
		if (this.mode != GUIMode.MONITOR_RADIO)
			return;

		this.setCapturing(true);

		// Analysis runs on its own thread; each caught error and the final flag reset are passed
		// to the event thread before touching the window.
		new Thread("RSSI analysis thread") {
			public void run() {
				try {
					radio.doAnalysis();
				} catch (final MDSException e) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							guiMain.displayError(e);
						}
					});
				} catch (final NoSuchPortException missingPort) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							guiMain.displayError(missingPort);
						}
					});
				} catch (final PortInUseException portError) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							guiMain.displayError(portError);
						}
					});
				} catch (final UnsupportedCommOperationException commError) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							guiMain.displayError(commError);
						}
					});
				}

				// Runs after success or any of the caught errors, leaving capture idle and allowed
				// again.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setCapturing(false);
						setCanCapture(true);
					}
				});
			}
		}.start();
	}

	void stopAnalysis() {
		radio.stopAnalysis();
	}

	void forget() {
		history.reset();
		unsavedData = false;
	}

	void setSampleSettings(int low, int high, int samples) {
		// With no radio, as after loading a file, the settings are dropped.
		if (null != radio) {
			radio.setLow(low);
			radio.setHigh(high);
			radio.setSamples(samples);
		}
	}

	int[] getSampleSettings() {
		return new int[] { radio.getLow(), radio.getHigh(), radio.getSamples() };
	}

	Radio_2 getRadio() {
		return radio;
	}

	RSSIHistory getHistory() {
		return history;
	}

	@Override
	public void update(Observable item, final Object arg) {
		if (item == this.getHistory()) {
			unsavedData = true;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					guiMain.redraw(getHistory());
				}
			});
		} else if (item == this.getRadio() && arg instanceof Integer) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					guiMain.setScanFreq((Integer) arg);
				}
			});
		}
	}

	void redraw() {
		guiMain.redraw(getHistory());
	}

	boolean isUnsavedData() {
		return unsavedData;
	}

	boolean isConnected() {
		return connected;
	}

	private void setConnected(boolean connected) {
		this.connected = connected;
		this.setChanged();
		this.notifyObservers();
	}

	boolean isCapturing() {
		return capturing;
	}

	private void setCapturing(boolean capturing) {
		this.capturing = capturing;
		this.setChanged();
		this.notifyObservers();
	}

	boolean isCanCapture() {
		return canCapture;
	}

	private void setCanCapture(boolean canCapture) {
		this.canCapture = canCapture;
		this.setChanged();
		this.notifyObservers();
	}

	GUIMode getMode() {
		return mode;
	}

	private void setMode(GUIMode mode) {
		this.mode = mode;
	}

	static enum GUIMode {
		MONITOR_RADIO, LOADED_DATA;
	}
}
