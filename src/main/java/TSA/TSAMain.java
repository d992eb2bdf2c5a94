package TSA;

import GUI.GUIController;

import Logging.Log;

/**
 * Starts the program: the logger, then the controller, which builds the main window and shows it
 * on the Swing thread.
 */
public class TSAMain {
	public static void main(String[] args) {
		// The logger is set up before the controller, which may log while it starts.
		Log.initLogger();
		new GUIController();
	}
}
