package com.qualara.treemodeleditor;

import com.qualara.treemodeleditor.actions.TreeEditorAction;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * The dialog for exporting selection/assignment rules to a text file. The
 * client sets the default settings for the dialog with setDefaults before the
 * dialog is shown.
 */
public class ExportRulesDlg extends JDialog implements TreeMenuConstants, ActionListener {

	public final static int SPSS_FORMAT = 0;
	public final static int SQL_FORMAT = 1;
	public final static int GENERIC_FORMAT = 2;

	private final static String SPS_FILE_EXT = "sps"; //$NON-NLS-1$
	private final static String SQL_FILE_EXT = "sql"; //$NON-NLS-1$
	private final static String TXT_FILE_EXT = "txt"; //$NON-NLS-1$

	public final static int SELECT_CASES = 0;
	public final static int ASSIGN_VALUES = 1;

	private int[] mNodeIds = null;
	private TreeEditor mEditor = null;

	private JLabel mNodeListMsg = new JLabel();
	private JPanel mSyntaxPanel = new JPanel();
	private JRadioButton mSpssButton = null;
	private JRadioButton mSqlButton = null;
	private JPanel mTypePanel = new JPanel(); // type of rules
	private JRadioButton mSelectButton = null;
	private JRadioButton mAssignButton = null;
	private JCheckBox mUseSurrogatesCheck = null;
	private JLabel mNameLabel = new JLabel(TreeResUtil.getString("Export_Rules_Name")); //$NON-NLS-1$
	private JTextField mFileNameEdit = new JTextField();
	private JButton mBrowseButton = null;
	private FileChooserWithHelp fChooser = null;
	private JButton mOkButton = null;
	private JButton mCancelButton = null;
	private JButton mHelpButton = null;

	public ExportRulesDlg(TreeEditor pEditor, Frame pFrame, int[] pNodeIds) {
		super(pFrame, TreeResUtil.getString("Export_Rules_Dlg_Title"), true); //$NON-NLS-1$
		mEditor = pEditor;
		mNodeIds = pNodeIds;
		init();
	}

	public ExportRulesDlg(TreeEditor pEditor, Dialog pDialog, int[] pNodeIds) {
		super(pDialog, TreeResUtil.getString("Export_Rules_Dlg_Title"), true); //$NON-NLS-1$
		mEditor = pEditor;
		mNodeIds = pNodeIds;
		init();
	}

	/**
	 * Sets the default values for the dialog. This must be used before the dialog
	 * is shown.
	 * 
	 * @param pSyntaxFormat The syntax format. @see #SPSS_FORMAT.
	 * @param pExportType The type of export rules. @see #SELECT_CASES.
	 * @param pUseSurrogates Currently unused.
	 */
	public void setDefaults(int pSyntaxFormat, int pExportType, boolean pUseSurrogates) {

		// Values other than SPSS_FORMAT and SQL_FORMAT leave the syntax selection unchanged,
		// GENERIC_FORMAT included. The same applies to unknown export types below.
		if (pSyntaxFormat == SPSS_FORMAT) {
			mSpssButton.setSelected(true);
		} else if (pSyntaxFormat == SQL_FORMAT)
			mSqlButton.setSelected(true);
		if (pExportType == SELECT_CASES) {
			mSelectButton.setSelected(true);
		} else if (pExportType == ASSIGN_VALUES)
			mAssignButton.setSelected(true);
		// This always enables the surrogates check box, and pUseSurrogates is not applied, so the
		// box keeps whatever state it already has.
		updateControls(false);
	}

	private void init() {
		Container vContentPane = this.getContentPane();
		vContentPane.setLayout(new GridBagLayout());
		this.setSize(540, 250);
		// Centering is computed from the 540x250 size. The pack call further down then resizes to
		// the preferred layout size without re-centering.
		setLocationRelativeTo(null);

		// The names of the nodes to be included
		String vTmp = TreeResUtil.getString("Export_Rules_For_Node") + RuleGenerator.generateNodeList(mNodeIds);
		mNodeListMsg.setText(vTmp);
		GridBagConstraints vCons = new GridBagConstraints();

		vCons.gridx = 0;
		vCons.gridy = 0;
		vCons.gridwidth = 2;
		vCons.gridheight = 1;
		vCons.weightx = 0;
		vCons.weighty = 0;
		vCons.fill = GridBagConstraints.NONE;
		vCons.anchor = GridBagConstraints.NORTHWEST;
		vCons.insets = new Insets(4, 4, 4, 4);
		vContentPane.add(mNodeListMsg, vCons);

		// The syntax to be used. SPSS is the default
		mSyntaxPanel.setLayout(new GridBagLayout());
		vTmp = TreeResUtil.getString("Export_Rules_Syntax"); //$NON-NLS-1$
		mSyntaxPanel.setBorder(BorderFactory.createTitledBorder(vTmp));
		// This must run before the listeners are attached and before updateControls, because it
		// creates mSpssButton and mSqlButton.
		addSyntaxItems();
		vCons.gridy = 1;
		vCons.fill = GridBagConstraints.BOTH;
		vContentPane.add(mSyntaxPanel, vCons);

		// The type of rules to be used. Select is default
		mTypePanel.setLayout(new GridBagLayout());
		vTmp = TreeResUtil.getString("Export_Rules_Type"); //$NON-NLS-1$
		mTypePanel.setBorder(BorderFactory.createTitledBorder(vTmp));
		// This creates mUseSurrogatesCheck, which updateControls and doExportRules dereference.
		addTypeItems();
		vCons.gridx = 2;
		vCons.gridwidth = 4;
		vCons.fill = GridBagConstraints.NONE;
		vContentPane.add(mTypePanel, vCons);

		// The export file name
		vCons.gridx = 0;
		vCons.gridy = 2;
		vCons.gridwidth = 1;
		vContentPane.add(mNameLabel, vCons);
		Integer vIntVal = TreeResUtil.getAccessKey("Export_Rules_Name");
		mNameLabel.setDisplayedMnemonic(vIntVal.intValue());

		vCons.gridx = 1;
		vCons.gridy = 2;
		vCons.gridwidth = 4;
		vCons.weightx = 1;
		mFileNameEdit.setPreferredSize(new Dimension(360, 24));
		vContentPane.add(mFileNameEdit, vCons);
		Dimension vSize = new Dimension(100, 28);

		mBrowseButton = new JButton(new ExportRulesAction(mEditor, "Export_Rules_Browse_Action")); //$NON-NLS-1$
		mBrowseButton.setPreferredSize(vSize);
		vCons.gridx = 5;
		vCons.gridy = 2;
		vCons.gridwidth = 1;
		vCons.weightx = 0;
		vContentPane.add(mBrowseButton, vCons);

		mOkButton = new JButton(new ExportRulesAction(mEditor, "Export_Rules_OK_Action")); //$NON-NLS-1$
		mOkButton.setPreferredSize(vSize);
		vCons.gridx = 3;
		vCons.gridy = 3;
		vCons.gridwidth = 1;
		vCons.weightx = 0.5;
		vContentPane.add(mOkButton, vCons);

		mCancelButton = new JButton(new ExportRulesAction(mEditor, "Export_Rules_Cancel_Action")); //$NON-NLS-1$
		mCancelButton.setPreferredSize(vSize);
		vCons.gridx = 4;
		vCons.gridy = 3;
		vCons.gridwidth = 1;
		vContentPane.add(mCancelButton, vCons);

		mHelpButton = new JButton(new ExportRulesAction(mEditor, "Export_Rules_Help_Action")); //$NON-NLS-1$
		mHelpButton.setPreferredSize(vSize);
		vCons.gridx = 5;
		vCons.gridy = 3;
		vCons.gridwidth = 1;
		vContentPane.add(mHelpButton, vCons);

		// pack replaces the earlier setSize with the size the GridBag layout prefers.
		this.pack();

		// Add the listeners for some radio buttons
		mSpssButton.addActionListener(this);
		mSqlButton.addActionListener(this);

		// Set the initial state
		updateControls(false);
	}

	/**
	 * Adds the syntax type radio button group. "SPSS" is the default.
	 */
	private void addSyntaxItems() {
		GridBagConstraints vCons = new GridBagConstraints();
		vCons.gridx = 0;
		vCons.gridy = 0;
		vCons.gridwidth = 1;
		vCons.gridheight = 1;
		vCons.weightx = 0;
		vCons.weighty = 0;
		vCons.fill = GridBagConstraints.NONE;
		vCons.anchor = GridBagConstraints.NORTHWEST;
		vCons.insets = new Insets(0, 2, 0, 2);

		// Add the "SPSS" syntax radio button
		ButtonGroup vGroup = new ButtonGroup();
		mSpssButton = new JRadioButton(new ExportRulesAction(mEditor, "Export_Rules_Spss_Action")); //$NON-NLS-1$
		mSyntaxPanel.add(mSpssButton, vCons);
		vGroup.add(mSpssButton);

		// Add the "SQL" syntax radio button
		mSqlButton = new JRadioButton(new ExportRulesAction(mEditor, "Export_Rules_Sql_Action")); //$NON-NLS-1$
		vCons.gridy = 1;
		mSyntaxPanel.add(mSqlButton, vCons);
		vGroup.add(mSqlButton);
	}

	/**
	 * Adds the rule type radio button group. "Select Cases" is the default.
	 */
	private void addTypeItems() {
		GridBagConstraints vCons = new GridBagConstraints();
		vCons.gridx = 0;
		vCons.gridy = 0;
		vCons.gridwidth = 1;
		vCons.gridheight = 1;
		vCons.weightx = 0;
		vCons.weighty = 0;
		vCons.fill = GridBagConstraints.NONE;
		vCons.anchor = GridBagConstraints.NORTHWEST;
		vCons.insets = new Insets(0, 2, 0, 2);

		// Add the "select cases" selection rules
		ButtonGroup vGroup = new ButtonGroup();
		mSelectButton = new JRadioButton(new ExportRulesAction(mEditor, "Export_Rules_Select_Cases_Action")); //$NON-NLS-1$
		mTypePanel.add(mSelectButton, vCons);
		vGroup.add(mSelectButton);

		// Add the "assign values" rules
		mAssignButton = new JRadioButton(new ExportRulesAction(mEditor, "Export_Rules_Assign_Values_Action")); //$NON-NLS-1$
		vCons.gridy = 1;
		mTypePanel.add(mAssignButton, vCons);
		vGroup.add(mAssignButton);

		// Add a separator between the above and any additional export options
		JSeparator vSep = new JSeparator();
		vSep.setPreferredSize(new Dimension(280, 10));
		vCons.insets = new Insets(10, 2, 6, 2);
		vCons.gridy = 2;
		vCons.gridwidth = 1;
		vCons.weightx = 1;
		vCons.weighty = 1;
		vCons.anchor = GridBagConstraints.CENTER;
		mTypePanel.add(vSep, vCons);

		// Add a select cases export option check box
		mUseSurrogatesCheck = new JCheckBox(new ExportRulesAction(mEditor, "Export_Rules_Include_Surrogates_Action")); //$NON-NLS-1$
		vCons.gridy = 3;
		vCons.weightx = 0;
		vCons.weighty = 0;
		vCons.anchor = GridBagConstraints.NORTHWEST;
		vCons.insets = new Insets(0, 0, 0, 0);
		mTypePanel.add(mUseSurrogatesCheck, vCons);
		// The box starts checked, and setDefaults does not change that.
		mUseSurrogatesCheck.setSelected(true); // always default to true

	}

	/**
	 * Generates the appropriate rules and export the text to a file.
	 */
	private void doExportRules() {

		String vErrorMsg = ""; //$NON-NLS-1$
		// SPSS is the fallback when neither syntax button is selected.
		int vSyntaxType = SPSS_FORMAT;
		if (mSpssButton.isSelected()) {
			vSyntaxType = SPSS_FORMAT;
		} else if (mSqlButton.isSelected())
			vSyntaxType = SQL_FORMAT;

		String vFileName = mFileNameEdit.getText();
		File vFileObj = new File(vFileName);
		if (vFileName.length() == 0) {
			vErrorMsg = TreeResUtil.getString("Missing_File_Name"); //$NON-NLS-1$
		} else {
			// Make sure a valid extension exists
			String vExt = getExtension(vFileObj);
			// The extension check ignores case because getExtension lowercases, so "Rules.SPS" is
			// kept as is. A mismatched name such as "rules.txt" with SPSS selected becomes
			// "rules.txt.sps". Only SPSS or SQL can reach this point, so no other extension is
			// ever appended.
			if (vSyntaxType == SPSS_FORMAT && !vExt.equals(SPS_FILE_EXT)) {
				vFileName = vFileName + "." + SPS_FILE_EXT;
				vFileObj = new File(vFileName);
			} else if (vSyntaxType == SQL_FORMAT && !vExt.equals(SQL_FILE_EXT)) {
				vFileName = vFileName + "." + SQL_FILE_EXT;
				vFileObj = new File(vFileName);
			}
			if (vFileObj.isDirectory() || vFileObj.getName() == "") //$NON-NLS-1$
				vErrorMsg = TreeResUtil.getString("Invalid_File_Name"); //$NON-NLS-1$
		}

		if (vErrorMsg.length() > 0) {
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(null, vErrorMsg, TreeResUtil.getString("File_Name_Title"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			mFileNameEdit.grabFocus();
			mFileNameEdit.selectAll();
			return;
		}

		String vList = null;
		String vSummaryKey = "Summary_Window_Title"; //$NON-NLS-1$
		// mNodeIds must be non-null here. More than one id switches to the plural summary title.
		if (mNodeIds.length > 1)
			vSummaryKey = "Summary_Plural_Window_Title"; //$NON-NLS-1$
		String vSummaryTitle = new String(TreeResUtil.getString(vSummaryKey) + " " + RuleGenerator.generateNodeList(mNodeIds)); //$NON-NLS-1$

		RuleGenerator vGenerator = new RuleGenerator(mEditor);
		String vText = null;
		if (mAssignButton.isSelected()) {
			// Generate the rule text for selected nodes
			vText = vGenerator.generateAssignSyntax(mNodeIds, vSyntaxType, false, mUseSurrogatesCheck.isSelected());
		} else {
			// Generate the rule text for selected nodes
			vText = vGenerator.generateSelectionSyntax(mNodeIds, vSyntaxType, vSummaryTitle, false, mUseSurrogatesCheck
					.isSelected());
		}

		// Write the rule syntax to a file
		try {
			// Any existing file is deleted and replaced without asking. Overwrite confirmation
			// happens only when the name is picked through the browse dialog, not when it is
			// typed.
			if (vFileObj.exists()) {
				vFileObj.delete();
			}
			FileOutputStream vStream = new FileOutputStream(vFileObj);
			// getBytes uses the platform default charset, so the file encoding depends on the
			// machine.
			vStream.write(vText.getBytes());
			// If write throws, this close is skipped and the catch block reports the error.
			vStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(null, TreeResUtil.getString("File_Write_Error"), //$NON-NLS-1$
					TreeResUtil.getString("File_Name_Title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
		// The dialog is disposed even after a write failure. Only a bad file name returns early
		// and leaves the dialog open for correction.
		this.dispose();
	}

	/**
	 * Called when the SPSS or SQL radio button is selected.
	 */
	public void actionPerformed(ActionEvent pEvent) {

		Object vObj = pEvent.getSource();
		if (vObj == mSpssButton || vObj == mSqlButton) {
			updateControls(false);
		}
	}

	/**
	 * Enables or disables the surrogates check box.
	 * 
	 * @param pInitialSetup True to disable the check box.
	 */
	private void updateControls(boolean pInitialSetup) {
		mUseSurrogatesCheck.setEnabled(!pInitialSetup);
	}

	/**
	 * Returns the extension portion of the file name.
	 */
	private String getExtension(File pFileObj) {
		String vExt = ""; //$NON-NLS-1$

		String vFileName = pFileObj.getName();
		int i = vFileName.lastIndexOf('.');

		// A dot at index 0 or at the end yields no extension. For example, ".sps" and "rules."
		// both give "", while "a.b.SQL" gives "sql".
		if (i > 0 && i < vFileName.length() - 1) {
			vExt = vFileName.substring(i + 1).toLowerCase();
		}
		return vExt;
	};

	private void doBrowseForFile() {
		createFileChooser();
		if (fChooser.showDialog(this, TreeResUtil.getString("File_Browse_Save")) == JFileChooser.APPROVE_OPTION) { //$NON-NLS-1$
			// approveSelection has already added the extension, so this second addExtension call
			// leaves the name unchanged.
			String vFileName = addExtension(fChooser.getSelectedFile().getPath());
			mFileNameEdit.setText(vFileName);
		}
		// Clean up
		fChooser = null;
	}

	/**
	 * Creates the file chooser for browsing for a file name.
	 */
	private void createFileChooser() {

		String vFileName = mFileNameEdit.getText();
		File vLastFileObj = new File(vFileName);
		File vDir = null;
		// The parent directory is used only for a name longer than one character that has a
		// directory part. A bare directory path starts the chooser there; otherwise null gives the
		// chooser's default directory.
		if (vFileName.length() > 1 && !vLastFileObj.isDirectory() && vLastFileObj.getParentFile() != null) {
			vDir = vLastFileObj.getParentFile();
			vFileName = vDir.getPath();
		} else {
			if (vLastFileObj.isDirectory()) {
				vDir = vLastFileObj;
			}
		}
		final int vHelpId = 0;
		fChooser = new FileChooserWithHelp(vDir, vHelpId) {
			public void approveSelection() {
				// Get information about the selected file
				File vFile = getSelectedFile();
				String vName = vFile.getPath();
				// Add the current extension if it is not the currently selected
				// one
				vName = addExtension(vName);

				// Ask the user for a replace if the file exists already
				int vResponse = JFileChooser.APPROVE_OPTION;
				File vNewFile = new File(vName);
				if (vNewFile.exists()) {
					Toolkit.getDefaultToolkit().beep();
					vResponse = JOptionPane.showConfirmDialog(null, vName + "\n" //$NON-NLS-1$
							+ TreeResUtil.getString("File_Exist_Msg"), //$NON-NLS-1$
							TreeResUtil.getString("File_Exist_Title"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
					if (vResponse == JOptionPane.NO_OPTION) {
						vResponse = JFileChooser.CANCEL_OPTION;
					}
				}
				// YES_OPTION and APPROVE_OPTION are both 0, so a Yes answer proceeds to approve
				// the selection.
				if (vResponse != JFileChooser.CANCEL_OPTION) {
					super.approveSelection();
				}
			}
		};
		fChooser.setMultiSelectionEnabled(false);
		fChooser.setDialogTitle(TreeResUtil.getString("File_Browse_Title")); //$NON-NLS-1$

		// Add the extensions that we want to filter on
		SimpleFileFilter vSpsFilter = new SimpleFileFilter(SPS_FILE_EXT, "SPSS Syntax Files (*." + SPS_FILE_EXT + ")"); //$NON-NLS-2$
		fChooser.addChoosableFileFilter(vSpsFilter);
		SimpleFileFilter vSqlFilter = new SimpleFileFilter(SQL_FILE_EXT, "SQL Files (*." + SQL_FILE_EXT + ")"); //$NON-NLS-2$
		fChooser.addChoosableFileFilter(vSqlFilter);

		// Select the most appropriate file filter
		if (mSpssButton.isSelected()) {
			fChooser.setFileFilter(vSpsFilter);
		} else if (mSqlButton.isSelected()) {
			fChooser.setFileFilter(vSqlFilter);
		}

		// Pre-select any matching file
		if (vLastFileObj.isFile()) {
			fChooser.setSelectedFile(vLastFileObj);
		}
	}

	/**
	 * Returns the full file name including the appropriate extension.
	 */
	private String addExtension(String pName) {
		String vRet = pName;
		String vExt = SPS_FILE_EXT;
		if (mSqlButton.isSelected())
			vExt = SQL_FILE_EXT;
		// This is a plain case-sensitive suffix test on the whole path. "x.SPS" therefore becomes
		// "x.SPS.sps".
		if (!vRet.endsWith(vExt)) {
			vRet += "." + vExt;
		}
		return vRet;
	}

	/**
	 * The file filter for the save dialog. We need this because we want to show
	 * only files of the appropriate file type.
	 */
	class SimpleFileFilter extends FileFilter {

		String description;
		String filter;

		public SimpleFileFilter(String pFilter, String pDescription) {
			filter = pFilter;
			description = pDescription;
		}

		public boolean accept(File file) {
			// Directories always pass so the user can still navigate the folder tree.
			if (file.isDirectory()) {
				return true;
			}
			// Names are lowercased before matching, so filter must be lowercase; the SPS and SQL
			// constants are.
			return (file.getName().toLowerCase().endsWith(filter));
		}

		public String getDescription() {
			return description;
		}
	}

	class ExportRulesAction extends TreeEditorAction {

		ExportRulesAction(TreeEditor pEditor, String pActionId) {
			super(pEditor, pActionId);
			configureAction(false);
		}

		public void actionPerformed(ActionEvent e) {
			// Dispatch is by action id, so these strings must match the ids passed to the
			// ExportRulesAction constructors in init and the add methods.
			if (mActionId.equals("Export_Rules_OK_Action")) { //$NON-NLS-1$
				doExportRules();
			} else if (mActionId.equals("Export_Rules_Cancel_Action")) { //$NON-NLS-1$
				ExportRulesDlg.this.dispose();
			} else if (mActionId.equals("Export_Rules_Help_Action")) { //$NON-NLS-1$
				(new TreeUpdater()).getNativeHelp(138L, 9237L);
			} else if (mActionId.equals("Export_Rules_Browse_Action")) { //$NON-NLS-1$
				doBrowseForFile();
			}
		}
	}
}
