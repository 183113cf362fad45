package com.qualara.treemodeleditor;

import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * This class is a general JFileChooser with a standard Help button.
 */
public class FileChooserWithHelp extends JFileChooser implements ActionListener {

	private JButton mHelp = new JButton(TreeResUtil.getString("Help_Menu")); //$NON-NLS-1$
	private int mHelpId = 0;
	private JDialog mDialog = null;

	/**
	 * Constructor that uses the default directory.
	 * 
	 * @param pHelpId The integer value to uniquely identify a particular help
	 *            topic available using this dialog.
	 */
	public FileChooserWithHelp(int pHelpId) {

		// A null directory makes JFileChooser start in its default directory.
		this(null, pHelpId);
	}

	/**
	 * Constructor that uses the given default directory.
	 * 
	 * @param pHelpId The integer value to uniquely identify a particular help
	 *            topic available using this dialog.
	 */
	public FileChooserWithHelp(File pDir, int pHelpId) {
		super(pDir);
		mHelpId = pHelpId;
		// The Help button gets a fixed width of 75 and keeps its natural height.
		mHelp.setPreferredSize(new Dimension(75, mHelp.getPreferredSize().height));
		// The listener is attached once here, not in createDialog. Rebuilding the dialog on a
		// later show therefore never registers duplicate help handlers.
		mHelp.addActionListener(this);
	}

	/**
	 * Override to add the Help button to the dialog before it is shown.
	 */
	protected JDialog createDialog(Component pParent) throws HeadlessException {
		// JFileChooser calls this on every show, so the help panel is added to each newly created
		// dialog. The latest dialog is kept for closeDialog.
		mDialog = super.createDialog(pParent);

		JPanel vPanel = new JPanel(new GridBagLayout());
		GridBagConstraints vCons = new GridBagConstraints();
		// weightx 1 lets the panel stretch so the EAST anchor keeps the button at the right edge.
		vCons.weightx = 1;

		addUsingGBL(vPanel, mHelp, vCons, 0, 0, 1, 1, GridBagConstraints.EAST, new Insets(0, 0, 10, 10));
		// The panel goes in the SOUTH region, below the chooser's own component.
		mDialog.getContentPane().add(vPanel, BorderLayout.SOUTH);
		return mDialog;
	}

	protected void addUsingGBL(JPanel pPanel, JComponent pComp, GridBagConstraints pCons, int x, int y, int pWidth,
			int pHeight, int pAnchor, Insets pInsets) {
		pCons.gridx = x;
		pCons.gridy = y;
		pCons.gridwidth = pWidth;
		pCons.gridheight = pHeight;
		pCons.anchor = pAnchor;
		// A null insets argument means no padding.
		if (pInsets == null) {
			pCons.insets = new Insets(0, 0, 0, 0);
		} else {
			pCons.insets = pInsets;
		}
		pPanel.add(pComp, pCons);
	}

	/**
	 * Specifies what happens when the Help button is selected.
	 */
	public void actionPerformed(ActionEvent pEvent) {

		Object vObject = pEvent.getSource();
		if (vObject == mHelp) {
			(new TreeUpdater()).getNativeHelp(138L, 9238L);
		}
	}

	/**
	 * Disposes of the dialog, if one was created.
	 */
	public void closeDialog() {

		if (mDialog != null) {
			mDialog.dispose();
			// Clearing the field makes a repeated closeDialog a no-op.
			mDialog = null;
		}
	}
}
