package com.qualara.vis.util;

import com.qualara.pes.util.locale.UILocale;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

/**
 * Displays an information message dialog with a check box to allow the user to prevent this message from being displayed
 * repeatedly.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Inc. " +
		"2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP " +
		"Schedule Contract with Example Vendor Inc.\r\n\r\n")
public class InfoMessageDialog extends JDialog {
	private String msg;
	private boolean checked = false;
	private JCheckBox checkBox;
	private Object[] msgParameters;
	private String key;

	/**
	 * Constructor. Sets the contents of the pane and configures the visibility and close options.
	 * @param component Parent component.
	 * @param key key to message.
	 * @param parameters Object[] of parameters to formatted message.
	 */
	public InfoMessageDialog(Component component, String key, Object[] parameters) {
		// The title is chosen from the key before any field is set, because the super call must
		// come first; only "showInfoForTooNew" gets the warning title.
		super(JOptionPane.getFrameForComponent(component),
		      key.equals("showInfoForTooNew") ? UtilInternationalization.getLocalizedMessage("warning") : UILocale
		            .getLabel("infoMessage"));

		this.msgParameters = parameters;
		// msgParameters must be assigned before this call, since getMsg formats some messages with
		// it.
		msg = getMsg(key);
		this.key = key;
		// key must be set before initPane, which reads it to choose the icon and check box label.
		initPane();
	}

	/**
	 * Create the panel for the dialog.
	 */
	private void initPane() {
		// Hiding rather than disposing keeps the dialog and its check box state available to
		// isChecked after it closes.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setResizable(false);

		JTextPane msgTextPane = new JTextPane();
		msgTextPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		msgTextPane.setText(msg);
		msgTextPane.setOpaque(false);
		msgTextPane.setEditable(false);
		// A fixed preferred size gives the text pane a width to wrap in; without it pack would
		// size the pane from its unwrapped text.
		msgTextPane.setPreferredSize(new Dimension(400, 100));

		JPanel msgPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		if (key.equals("showInfoForTooNew")) {
			JLabel warningImag = new JLabel();
			warningImag.setIcon(new ImageIcon(createImage("Warning.png")));
			msgPanel.add(warningImag);
		}
		msgPanel.add(msgTextPane);

		if (key.equals("showInfoForTooNew")) {
			checkBox = new JCheckBox(UtilInternationalization.getLocalizedMessage("perItem"));
		}
		else {
			checkBox = new JCheckBox(UILocale.getLabel("notShowMessage"));
		}
		checkBox.setSelected(false);
		checkBox.setMnemonic(KeyEvent.VK_D);

		// The button text comes from the look and feel, so it matches the OK label of standard
		// option panes.
		JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Set variable true if checked.
				InfoMessageDialog.this.checked = checkBox.isSelected();
				// Hide the dialog.
				InfoMessageDialog.this.setVisible(false);
			}
		});

		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.NONE;
		c.gridy = 0;

		// The message panel spans both columns of row 0; the check box and OK button then share
		// row 1.
		contentPane.add(msgPanel, c);
		c.insets = new Insets(5, 7, 10, 5);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = 1;

		contentPane.add(checkBox, c);

		// REMAINDER ends row 1 after the button, so the button sits to the right of the check box.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTH;
		contentPane.add(okButton, c);

		pack();
	}

	/**
	 * Get the state of the check box.
	 * @return <code>true</code> if checked otherwise <code>false</code>.
	 */
	public boolean isChecked() {
		// Stays false unless OK was pressed with the box ticked; closing the window by other means
		// leaves the previous value.
		return checked;
	}

	/**
	 * Unknown keys give a single space rather than null, so the text pane always gets a string.
	 */
	private String getMsg(String key) {
		if (key.equals("showInfoForAddingElements")) {
			return UILocale.getLabel(key);
		}
		else if (key.equals("showInfoForExtractingTemplate")) {
			return UILocale.getMessage(key, msgParameters);
		}
		else if (key.equals("showInfoForExtractingStylesheet")) {
			return UILocale.getMessage(key, msgParameters);
		}
		else if (key.equals("showInfoForGplPaneTurnsToEmpty")) {
			return UILocale.getLabel(key);
		}
		else if (key.equals("showInfoForTooNew")) {
			return UtilInternationalization.getLocalizedMessage("tooNew1") + " "
			            + UtilInternationalization.getLocalizedMessage("tooNew2");
		}
		else
			return " ";
	}

	/**
	 * Create an image using the specified file name.
	 * @param fileName name of the file.
	 * @return the <code>Image</code> object.
	 */
	private Image createImage(String fileName) {
		// The resource path is absolute, so fileName is looked up on the classpath and not
		// relative to this class's package.
		URL url = this.getClass().getResource("/com/qualara/vis/util/resource/" + fileName);
		return Toolkit.getDefaultToolkit().getImage(url);

	}
}
