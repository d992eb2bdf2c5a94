/*
 * Lets the user pick a serial port and baud rate, then connects to a radio through the parent's
 * GUIController. Port discovery and each connection attempt run on new background threads, and
 * every change to Swing components goes back to the event thread through invokeLater. Until
 * discovery finishes, the port box holds a disabled placeholder. During an attempt the Connect
 * button is disabled; success disposes the dialog, and a failure shows an error and re-enables the
 * button.
 */
package GUI;

import Exceptions.MDSException;

import Radio.LocalSerialSettings;
import Radio.Radio_2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerListModel;
import javax.swing.SwingUtilities;

public class SerialDialog extends JDialog
{
	private static final long serialVersionUID = -3295822414762729274L;
	
	GUIController controller;
	JButton connect;
	JButton cancel;
	private static final String CONNECT = "Connect";
	private static final String LOAD = "Loading ports...";
	JPanel panel;
	JComboBox ports;
	JSpinner bauds;
	JLabel portsLabel;
	JLabel baudsLabel;
	
	public SerialDialog(GUIMain parent)
	{
		super(parent, "Connect...");
		this.controller = parent.getController();
		
		add(getPanel());
		getRootPane().setDefaultButton(getConnect());
		pack();
		
		setLocationRelativeTo(parent);
		// Discovery starts before the dialog is shown, but its results reach the combo box only
		// when the event thread runs the queued update.
		this.populate();
		setVisible(true);
	}

	private JPanel getPanel()
	{
		if(null == panel)
		{
			panel = new JPanel();
			GroupLayout layout = new GroupLayout(panel);
		
			// Horizontally, the labels form one column with the port box and spinner in a second
			// column beside it, and the two buttons form a row below.
			layout.setHorizontalGroup(layout.createParallelGroup()
				.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup()
								.addComponent(getPortsLabel())
								.addComponent(getBaudsLabel()))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup()
								.addComponent(getPorts()).addComponent(getBauds()))
				)
				.addGroup(layout.createSequentialGroup()
						.addComponent(getConnect())
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(getCancel()))
				);
			// Vertically, each label shares a baseline with its field, and an UNRELATED gap sets
			// the button row apart.
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(getPortsLabel()).addComponent(getPorts()))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(getBaudsLabel()).addComponent(getBauds()))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(getConnect()).addComponent(getCancel()))
			);
			panel.setLayout(layout);
		
			layout.setAutoCreateContainerGaps(true);
		}
		return panel;
	}

	public JSpinner getBauds()
	{
		if(null == bauds)
		{
			// The list model takes the radio's baud-rate array as it stands. The array must be
			// non-empty because its last entry becomes the start value: with four rates, index 3.
			Integer[] baudRates = Radio_2.baudRates;
			bauds = new JSpinner(new SpinnerListModel(baudRates));
			bauds.setValue(baudRates[baudRates.length - 1]);
			
			// A spinner on a SpinnerListModel gets a ListEditor, which is a DefaultEditor
			// subclass, so this cast holds.
			JFormattedTextField textField = ((JSpinner.DefaultEditor)bauds.getEditor()).getTextField();
			if(textField != null)
			{
				textField.setColumns(6);
				textField.setHorizontalAlignment(JTextField.RIGHT);
			}
		}
		return bauds;
	}

	public JComboBox getPorts()
	{
		if(null == ports)
		{
			// The placeholder is a plain String, not a CommPortWrapper, so commit() skips it;
			// populate() removes it by value.
			ports = new JComboBox(new String[] { LOAD });
			ports.setEnabled(false);
		}
		return ports;
	}

	public JLabel getPortsLabel()
	{
		if(null == portsLabel)
		{
			portsLabel = new JLabel("Port:");
		}
		return portsLabel;
	}

	public JLabel getBaudsLabel()
	{
		if(null == baudsLabel)
		{
			baudsLabel = new JLabel("Baud rate:");
		}
		return baudsLabel;
	}

	private void populate()
	{
		new Thread()
		{
			public void run()
			{
				// Enumeration runs here, off the event thread, so the dialog stays responsive
				// while ports are listed.
				final CommPortWrapper[] ports = getCommPorts();
				
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						final JComboBox portsBox = getPorts();
						
						// With an empty result, this leaves the box enabled but holding no items.
						portsBox.removeItem(LOAD);
						
						for(final CommPortWrapper p : ports)
						{
							portsBox.addItem(p);
						}
						
						portsBox.setEnabled(true);
					}
				});
			}
		}.start();
	}
	
	public static CommPortWrapper[] getCommPorts()
	{
		final List<CommPortWrapper> l = new ArrayList<CommPortWrapper>();
		final Enumeration connectedPorts = CommPortIdentifier.getPortIdentifiers();
	
		while(connectedPorts.hasMoreElements())
		{
			final CommPortIdentifier id = (CommPortIdentifier)connectedPorts.nextElement();
			l.add(new CommPortWrapper(id));
		}
		return l.toArray(new CommPortWrapper[0]);
	}
	
	JButton getConnect()
	{
		if(null == connect)
		{
			connect = new JButton(CONNECT);
			connect.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					commit();
				}
			});
		}
		return connect;
	}

	JButton getCancel()
	{
		if(null == cancel)
		{
			cancel = new JButton("Cancel");
			cancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});
		}
		return cancel;
	}
	
	private void commit()
	{
		// Only a listed port is connected to; while the placeholder shows, or where no port was
		// found, the press does nothing.
		if(!(getPorts().getSelectedItem() instanceof CommPortWrapper))
		{
			return;
		}
		final CommPortWrapper w = (CommPortWrapper)getPorts().getSelectedItem();
		final CommPortIdentifier port = w.getPort();
		final LocalSerialSettings s = new LocalSerialSettings(port, (Integer)getBauds().getValue());
		
		// Disabling the button first stops repeated presses from starting a second connection
		// thread while this one runs.
		getConnect().setEnabled(false);
		getConnect().setText("Working...");
		
		new Thread()
		{
			public void run()
			{
				try
				{
                    controller.connectToRadio(s);
					// On success the dialog is disposed on the event thread, and the return skips
					// the button reset below.
					runLater(new Runnable() { public void run()
					{
						dispose();
					}});
					return;
				}
				catch(NoSuchPortException ex)
				{
					// Each caught exception type maps to its own message, and after any of them
					// control falls through to restore the button.
					displayErrorDialog("That serial port could not be found.  Check that it is still attached and try again.");
				}
				catch(PortInUseException ex)
				{
					displayErrorDialog("Another application is currently using this serial port.  Please disconnect that application and try again.");
				}
				catch(IOException ex)
				{
					displayErrorDialog("An unknown I/O error occured. Details:\n" + ex);
				}
				catch(MDSException e)
				{
					displayErrorDialog("The device connected to that serial port is not a TransNET unit.");
				}
				catch(UnsupportedCommOperationException e)
				{
					displayErrorDialog("An unknown error occured. Details:\n" + e);
				}
				
				// This is reached only after a caught failure; the label and enabled state are put
				// back so the user can try again.
				runLater(new Runnable() { public void run()
				{
					getConnect().setText(CONNECT);
					getConnect().setEnabled(true);
				}});
			}
		}.start();
	}

	private void displayErrorDialog(final String s)
	{
		runLater(new Runnable()
		{
			public void run()
			{
				// Opened on the event thread and parented to this dialog, because
				// displayErrorDialog is called from the connection thread.
				JOptionPane.showMessageDialog(SerialDialog.this,
						s, "Connection error", JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	private static void runLater(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}
	
	/**
	 * Wraps a port identifier so the combo box shows its name through toString, while commit() can
	 * still get the identifier back.
	 */
	private static class CommPortWrapper
	{
		private CommPortIdentifier port;
		
		CommPortWrapper(CommPortIdentifier port)
		{
			this.port = port;
		}
		
		public String toString()
		{
			return port.getName();
		}
		
		public CommPortIdentifier getPort()
		{
			return port;
		}
	}
}
