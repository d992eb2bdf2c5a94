/*
 * Dialog that edits the radio's scan range and samples per frequency through spinners inside an
 * OK/Cancel option pane. The constructor loads the controller's settings, stored as integers ten
 * times the MHz value, into the spinners. Listeners on the two frequency spinners push each other
 * so that From stays below To. OK converts the values back and passes them to the controller.
 */
package GUI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalysisConfig extends JDialog {
	private static final long serialVersionUID = 8586415508772875496L;

	/**
	 * Dialog to allow the user to edit the radio scan settings.
	 */

	public static final double MIN = 902.2;
	/**
	 * Frequency limits and spinner step are in MHz; EPSILON absorbs floating-point error when
	 * these decimal steps are compared or converted.
	 */
	public static final double MAX = 927.6;
	public static final double STEP = .2;
	public static final double EPSILON = .01;

	private JPanel panel;
	private JOptionPane options;
	private GUIController controller;
	private JSpinner from, to, count;
	private JLabel fromLabel, toLabel, lastLabel, countLabel;

	public AnalysisConfig(GUIMain owner, GUIController controller) {
		super(owner, "Analysis Options");
		this.controller = controller;

		// Adding the option pane builds the panel and so creates both frequency spinners, which
		// must exist before either gets a value because each one's listener reads the other.
		add(getOptions());
		pack();
		this.setResizable(false);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		int[] settings = controller.getSampleSettings();
		// Settings arrive in tenths of MHz, so 9022 shows as 902.2; setting From first may push To
		// up a step if From reaches it, before To gets its own value.
		getFrom().setValue(settings[0] / 10.0);
		getTo().setValue(settings[1] / 10.0);
		getCount().setValue(settings[2]);

		this.setLocationRelativeTo(owner);
	}

	private JOptionPane getOptions() {
		if (null == this.options) {
			options = new JOptionPane(this.getPanel(), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

			options.addPropertyChangeListener("value", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// Any new pane value closes the dialog, but only OK stores the spinner values.
					if (event.getNewValue().equals(JOptionPane.OK_OPTION))
						commitSettings();
					AnalysisConfig.this.dispose();
				}
			});
		}
		return options;
	}

	private JPanel getPanel() {
		if (null == panel) {
			panel = new JPanel();
			GroupLayout l = new GroupLayout(panel);
			l.setHorizontalGroup(l
					.createParallelGroup()
					.addGroup(
							l.createSequentialGroup().addComponent(this.getFromLabel()).addComponent(this.getFrom())
									.addComponent(this.getToLabel()).addComponent(this.getTo())
									.addComponent(this.getLastLabel()))
					.addGroup(l.createSequentialGroup().addComponent(this.getCountLabel())
							.addComponent(this.getCount())));
			l.setVerticalGroup(l
					.createSequentialGroup()
					.addGroup(
							l.createBaselineGroup(false, false).addComponent(this.getFromLabel())
									.addComponent(this.getFrom()).addComponent(this.getToLabel())
									.addComponent(this.getTo()).addComponent(this.getLastLabel()))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(
							l.createBaselineGroup(false, false).addComponent(this.getCountLabel())
									.addComponent(this.getCount())));
			panel.setLayout(l);
		}
		return panel;
	}

	public JSpinner getFrom() {
		if (null == from) {
			// The upper bound stops one step short of MAX, plus EPSILON so rounding in the sum
			// cannot put 927.4 out of range.
			from = new JSpinner(new SpinnerNumberModel(MIN, MIN, MAX - STEP + EPSILON, STEP));
			from.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent event) {
					Double val = (Double) from.getValue();
					// When From comes within EPSILON of To, To moves one step above it: From 905.0
					// with To 905.0 sets To to 905.2, and To's listener then leaves From alone.
					if (val.compareTo((Double) to.getValue() - EPSILON) >= 0)
						to.setValue(val + STEP);
				}
			});
		}
		return from;
	}

	public JSpinner getTo() {
		if (null == to) {
			to = new JSpinner(new SpinnerNumberModel(MAX, MIN + STEP - EPSILON, MAX, STEP));
			to.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent event) {
					Double val = (Double) to.getValue();
					// Same rule the other way: To at or below From drops From to one step below
					// To.
					if (val.compareTo((Double) from.getValue() + EPSILON) <= 0)
						from.setValue(val - STEP);
				}
			});
		}
		return to;
	}

	public JSpinner getCount() {
		if (null == count)
			count = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		return count;
	}

	public JLabel getFromLabel() {
		if (null == fromLabel)
			fromLabel = new JLabel("Sample frequencies from ");
		return fromLabel;
	}

	public JLabel getToLabel() {
		if (null == toLabel)
			toLabel = new JLabel(" MHz to ");
		return toLabel;
	}

	public JLabel getLastLabel() {
		if (null == lastLabel)
			lastLabel = new JLabel(" MHz");
		return lastLabel;
	}

	public JLabel getCountLabel() {
		if (null == countLabel)
			countLabel = new JLabel("Samples per frequency: ");
		return countLabel;
	}

	/**
	 * copies values from dialog into the search settings.
	 */
	private void commitSettings() {
		// EPSILON is added before the int cast so a product landing just under a whole number,
		// such as 9021.9999, is not truncated to 9021.
		int low = (int) (((Double) getFrom().getValue()) * 10 + EPSILON);
		int high = (int) (((Double) getTo().getValue()) * 10 + EPSILON);
		controller.setSampleSettings(low, high, (Integer) this.count.getValue());
	}
}
