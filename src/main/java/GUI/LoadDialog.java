/*
 * Shows a small welcome dialog with three choices: connect to a radio, load saved data, or quit.
 * The constructor builds the button panel through lazily created getters, shows the dialog, and
 * makes a window close end the process. Each button either calls back into the owning GUIMain
 * (showConnectDialog or load) or exits, and the dialog disposes itself once a choice has gone
 * through.
 */
package GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class LoadDialog extends JDialog
{
	private static final long serialVersionUID = -1859631621970172804L;
	
	GUIMain gui;
	
	JPanel configPanel;
	JButton loadButton;
	JButton cancelButton;
	JButton connectButton;
	
	public final static String CONNECT = "Connect to a radio...";
	public final static String LOAD = "Load saved data...";
	public final static String QUIT = "Quit";
	
	public LoadDialog(GUIMain gui)
	{
		// This super constructor gives a modeless dialog, so setVisible below returns at once and
		// the rest of the setup runs while the dialog is already on screen.
		super(gui, "Welcome");
		
		this.gui = gui;
		this.add(getConfigPanel());
		
		pack();
		
		this.setLocationRelativeTo(gui);
		setResizable(false);
		
		setVisible(true);
		
		getRootPane().setDefaultButton(getConnectButton());
		
		//Make the dialog quit the program if the window is closed
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Under DO_NOTHING_ON_CLOSE the window stays up unless this listener acts, so the
		// title-bar close goes through it alone.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
	}

	public JPanel getConfigPanel()
	{
		if(null == configPanel)
		{
			configPanel = new JPanel();
			
			GroupLayout layout = new GroupLayout(configPanel);
		
			// The getters hand back the same button instance on every call, which GroupLayout
			// needs because each component must sit in both the vertical and the horizontal group.
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addComponent(getConnectButton())
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(getLoadButton())
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(getCancelButton()));
			
			// Each button may grow to Short.MAX_VALUE in the parallel group, so all three stretch
			// to the width of the widest one.
			layout.setHorizontalGroup(layout.createParallelGroup()
					.addComponent(getConnectButton(), GroupLayout.PREFERRED_SIZE, 
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(getLoadButton(), GroupLayout.PREFERRED_SIZE, 
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(getCancelButton(), GroupLayout.PREFERRED_SIZE, 
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
			
			configPanel.setLayout(layout);
		
			layout.setAutoCreateContainerGaps(true);
		}
		return configPanel;
	}

	public JButton getLoadButton()
	{
		if(null == loadButton)
		{
			loadButton = new JButton(LOAD);
			loadButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The dialog is disposed only when load() reports success; on false it stays
					// open so another choice can be made.
					if(gui.load())
					{
						dispose();
					}
				}
			});
		}
		return loadButton;
	}

	public JButton getCancelButton()
	{
		if(null == cancelButton)
		{
			cancelButton = new JButton(QUIT);
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					System.exit(0);
				}
			});
		}
		return cancelButton;
	}

	public JButton getConnectButton()
	{
		if(null == connectButton)
		{
			connectButton = new JButton(CONNECT);
			connectButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Unlike the load path, the dialog is disposed here whatever showConnectDialog
					// does.
					gui.showConnectDialog();
					dispose();
				}
			});
		}
		return connectButton;
	}
}
