/*
 * Dialog for choosing the graph mode, overall or moving average, and the number of entries, seeded
 * from the main window's current values. OK writes both back to the main window and asks the
 * controller to redraw, and any choice on the option pane disposes the dialog.
 */
package GUI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

public class DisplayConfig extends JDialog {
	private static final long serialVersionUID = 8586415508772875496L;

	/**
	 * Dialog to allow the user to choose the graph averaging mode and the number
	 * of entries used.
	 */

	private JPanel panel;
	private JOptionPane options;
	private JSpinner countSpin;
	private JLabel countLabel;
	private JComboBox modeSelector;
	private JLabel modeLabel;
	private GUIMain gui;

	public DisplayConfig(GUIMain owner) {
		super(owner, "Averaging preferences");
		gui = owner;

		// Adding the option pane builds the panel and its controls, so the selector and spinner
		// exist before they are seeded from the main window.
		add(this.getOptions());
		this.getModeSelector().setSelectedItem(gui.getMode());
		this.getCountSpin().setValue(gui.getCount());

		pack();
		this.setResizable(false);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		this.setLocationRelativeTo(owner);
	}

	private JOptionPane getOptions() {
		if (null == options) {
			options = new JOptionPane(getPanel(), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

			options.addPropertyChangeListener("value", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// Only OK commits; any other value just closes the dialog.
					if (event.getNewValue().equals(JOptionPane.OK_OPTION))
						commitSettings();
					DisplayConfig.this.dispose();
				}
			});
		}
		return options;
	}

	private JPanel getPanel() {
		if (null == this.panel) {
			panel = new JPanel();
			GroupLayout layout = new GroupLayout(panel);
			panel.setLayout(layout);

			// Vertically, each label shares a baseline row with its control; horizontally, the
			// labels form one left-aligned column and the controls another.
			layout.setVerticalGroup(layout
					.createSequentialGroup()
					.addGroup(
							layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.getModeLabel())
									.addComponent(this.getModeSelector()))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(
							layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
									.addComponent(this.getCountLabel()).addComponent(this.getCountSpin()))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED));

			layout.setHorizontalGroup(layout
					.createSequentialGroup()
					.addGroup(
							layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.getModeLabel())
									.addComponent(this.getCountLabel()))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(
							layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(this.getModeSelector()).addComponent(this.getCountSpin())));
		}
		return this.panel;
	}

	private JSpinner getCountSpin() {
		if (null == this.countSpin)
			countSpin = new JSpinner(new SpinnerNumberModel(this.gui.getCount(), 0, Integer.MAX_VALUE, 1));

		return this.countSpin;
	}

	private JLabel getCountLabel() {
		if (null == this.countLabel)
			countLabel = new JLabel("Number of entries");

		return this.countLabel;
	}

	private JComboBox getModeSelector() {
		if (null == this.modeSelector)
			this.modeSelector = new JComboBox(
					new GUIMain.GraphType[] { GUIMain.GraphType.OVERALL_AVERAGE, GUIMain.GraphType.MOVING_AVERAGE });

		return this.modeSelector;
	}

	private JLabel getModeLabel() {
		if (null == this.modeLabel)
			modeLabel = new JLabel("Graph mode");

		return this.modeLabel;
	}

	/**
	 * copies values from dialog into the display settings.
	 */
	private void commitSettings() {
		this.gui.setMode((GUIMain.GraphType) getModeSelector().getSelectedItem());
		this.gui.setCount((Integer) this.getCountSpin().getValue());
		// The redraw goes through the controller, so the graph is rebuilt from the current history
		// using the new mode and count.
		this.gui.getController().redraw();
	}

}
