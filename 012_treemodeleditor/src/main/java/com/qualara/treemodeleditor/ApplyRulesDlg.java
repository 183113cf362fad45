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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** 
 * The Apply Rules dialog. This dialog allows you to create a Select
 * Cases rule from the selected nodes of the tree.
 */
public class ApplyRulesDlg extends javax.swing.JDialog implements TreeMenuConstants {

	/**
	 * Limit on the variable name, measured in bytes of the platform's default encoding rather than
	 * in characters.
	 */
	private static final int TEXT_MAX = 64;
	
	// The Tree Editor
	private TreeEditor mEditor = null;
		
	//The selected node ids
	private int[] mNodeIds = null;

	// The Variable name static text
	private JLabel varNameStatic = null;
		
	// The Variable name edit field 
	private JTextField varNameEdit = null;
		
	// The help text
	private JTextArea helpTextStatic = null;

	// The Ok button
	private JButton okButton = null;	

	// The Paste button
	private JButton pasteButton = null;
		
	// The Cancel button
	private JButton cancelButton = null;
	
	// The Help button
	private JButton helpButton = null;
		
	/**
	* Constructs the Apply Rules Dialog with the given editor, parent frame
	* and selected node ids.
	*/
	public ApplyRulesDlg(TreeEditor editor, Frame parent, int[] nodeIds) {
	
		// Modal, so the editor cannot change the selected nodes while the dialog is open.
		super(parent, TreeResUtil.getString("Apply_Rules_Dlg_Title"), true);

		mEditor = editor;		
		mNodeIds = nodeIds;
		
		// Both constructors lead here; the ids must be set before init runs, because the action
		// buttons refer to them later.
		init();
	}
	
	/**
	* Constructs the Apply Rules Dialog with the given editor, parent dialog
	* and selected node ids.
	*/
	public ApplyRulesDlg(TreeEditor editor, java.awt.Dialog parent, int[] nodeIds) {
	
		super(parent, TreeResUtil.getString("Apply_Rules_Dlg_Title"), true);

		mEditor = editor;
        mNodeIds = nodeIds;
		
		init();
	}

	/**
	 * Perform additional initialization of the Dialog.
	 * 
	 */
	private void init() {
	    Container contentPane = getContentPane();
		contentPane.setLayout (new GridBagLayout());
				 
		//This centers the dialog relative to the screen.  Passing in the 
		//frame as the argument would have it appear in the window.
		this.setLocationRelativeTo(null);

		// The top spacer
		JLabel spacer = new JLabel (" ", JLabel.LEFT);
		// The top spacer row takes almost no extra height (weighty 0.01). The help text row below
		// takes weighty 0.99.
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.gridwidth = 4;
		c1.gridheight = 1;
		c1.weightx = 1.0;
		c1.weighty = 0.01;
		c1.fill = GridBagConstraints.NONE;
		c1.anchor = GridBagConstraints.NORTH;
		c1.insets = new Insets(0, 2, 0, 2);
		contentPane.add (spacer, c1);
		
		// Help text for when using rules
		helpTextStatic = new JTextArea (TreeResUtil.getString("Apply_Rules_Help_Text"));
		helpTextStatic.setBorder(null);
		helpTextStatic.setOpaque(false);
		helpTextStatic.setEditable(false);
		helpTextStatic.setFont(this.getFont());		
		helpTextStatic.setLineWrap(true);
		helpTextStatic.setWrapStyleWord(true);
		helpTextStatic.setPreferredSize(new Dimension(360, 30));
		GridBagConstraints c10 = new GridBagConstraints();
		c10.gridx = 0;
		c10.gridy = 1;
		c10.gridwidth = 4;
		c10.gridheight = 1;
		c10.weightx = 1.0;
		c10.weighty = 0.99;
		c10.fill = GridBagConstraints.BOTH;
		c10.anchor = GridBagConstraints.CENTER;
		c10.insets = new Insets (2, 2, 2, 2);
		contentPane.add (helpTextStatic, c10);		
		
			
		// The Variable name static text
		String varNameTitle = TreeResUtil.getString("Apply_Rules_Var_Name");
		varNameStatic = new JLabel (varNameTitle, JLabel.LEFT);
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 2;
		c2.gridwidth = 1;
		c2.gridheight = 1;
		c2.weightx = 0.0;
		c2.weighty = 0.99;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.NORTH;
		c2.insets = new Insets (10, 10, 2, 5);
		contentPane.add(varNameStatic, c2);
	
		// The Variable name edit field
		varNameEdit = new JTextField ();
		varNameEdit.setPreferredSize(new Dimension(100, 24));
		varNameEdit.setSize(100, 24);
		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 1;
		c3.gridy = 2;
		c3.gridwidth = 2;
		c3.gridheight = 1;
		c3.weightx = 1.0;
		c3.weighty = 0.99;
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.anchor = GridBagConstraints.NORTH;
		c3.insets = new Insets (10, 2, 2, 5);
		contentPane.add(varNameEdit, c3);
		
		// Truncate the name to TEXT_MAX bytes
		varNameEdit.addKeyListener(new KeyAdapter(){ 
			public void keyTyped(KeyEvent e){  
				SwingUtilities.invokeLater(new Runnable() {
                	  public void run() {
                	  	// The check runs after the typed character has gone into the field. A name
                	  	// of exactly TEXT_MAX bytes also beeps and is rewritten, though its length
                	  	// does not change.
                	  	if(varNameEdit.getText().getBytes().length >= TEXT_MAX){
							Toolkit.getDefaultToolkit().beep();
							// The name is cut at byte 64 and then decoded again. If a multi-byte
							// character spans that cut, it is replaced by a substitute character.
							String temp = new String(varNameEdit.getText().getBytes(), 0, TEXT_MAX);
							varNameEdit.setText(temp);
						}
                	  }
                });
			} 
		});
				
		int maxStrLength = 10;
		Dimension minButtonSize = new Dimension(80, 25);
		
		// The OK button
		okButton = new JButton (new ApplyRulesAction(mEditor, "Apply_Rules_OK_Action"));
		// Short labels (fewer than 10 chars) get a fixed 80x25 size so the buttons line up. Longer
		// labels keep their natural width so the text is not clipped.
		if (TreeResUtil.getString("Apply_Rules_OK_Action").length() < maxStrLength)
			okButton.setPreferredSize(minButtonSize);
			
		GridBagConstraints c4 = new GridBagConstraints();
		c4.gridx = 0;
		c4.gridy = 3;
		c4.gridwidth = 1;
		c4.gridheight = 1;
		c4.weightx = 0.5;
		c4.weighty = 0.99;
		c4.fill = GridBagConstraints.NONE;
		c4.anchor = GridBagConstraints.CENTER;
		c4.insets = new Insets(8, 2, 8, 2);
		contentPane.add(okButton, c4);		

		// The Paste button
		pasteButton = new JButton (new ApplyRulesAction(mEditor, "Apply_Rules_Paste_Action"));
		if (TreeResUtil.getString("Apply_Rules_Paste_Action").length() < maxStrLength)
			pasteButton.setPreferredSize(minButtonSize);
			
		GridBagConstraints c5 = new GridBagConstraints();
		c5.gridx = 1;
		c5.gridy = 3;
		c5.gridwidth = 1;
		c5.gridheight = 1;
		c5.weightx = 0.5;
		c5.weighty = 0.99;
		c5.fill = GridBagConstraints.NONE;
		c5.anchor = GridBagConstraints.CENTER;
		c5.insets = new Insets(8, 2, 8, 2);
		contentPane.add(pasteButton, c5);	
	
		// The Cancel button
		cancelButton = new JButton (new ApplyRulesAction(mEditor, "Apply_Rules_Cancel_Action"));
		if (TreeResUtil.getString("Apply_Rules_Cancel_Action").length() < maxStrLength)
			cancelButton.setPreferredSize(minButtonSize);
			
		GridBagConstraints c6 = new GridBagConstraints();
		c6.gridx = 2;
		c6.gridy = 3;
		c6.gridwidth = 1;
		c6.gridheight = 1;
		c6.weightx = 0.5;
		c6.weighty = 0.99;
		c6.fill = GridBagConstraints.NONE;
		c6.anchor = GridBagConstraints.CENTER;
		c6.insets = new Insets(8, 2, 8, 2);
		contentPane.add(cancelButton, c6);

		// The Help button
		helpButton = new JButton (new ApplyRulesAction(mEditor, "Apply_Rules_Help_Action"));
		if (TreeResUtil.getString("Apply_Rules_Help_Action").length() < maxStrLength)
			helpButton.setPreferredSize(minButtonSize);
			
		GridBagConstraints c7 = new GridBagConstraints();
		c7.gridx = 3;
		c7.gridy = 3;
		c7.gridwidth = 1;
		c7.gridheight = 1;
		c7.weightx = 0.5;
		c7.weighty = 0.99;
		c7.fill = GridBagConstraints.NONE;
		c7.anchor = GridBagConstraints.CENTER;
		c7.insets = new Insets(8, 2, 8, 2);
		contentPane.add(helpButton, c7);		
			
	    pack();
	    
	    // The default name is set after pack, and then selected so typing replaces it.
	    varNameEdit.setText(TreeResUtil.getString("Insert_Filter_Var"));
		varNameEdit.setCaretPosition(0);
		varNameEdit.selectAll();
		varNameEdit.requestFocus();

	}
	
	/**
	 * Triggers the creation of select cases syntax and shuts down the dialog. 
	 * 
	 * @param paste If True, paste the syntax into the designated syntax window.
	 * If False run the syntax to get a filter variable.
	 */
	protected void doFilterRules(boolean paste) {
		// Return codes: 0 means go ahead, 1 means an invalid name, 2 means the name already
		// exists, and -1 means the field is empty. Codes 1 and -1 only warn.
		int retCode = 0;
		String varName = varNameEdit.getText();
		if (varName.length() == 0)
			retCode = -1;
		else
			retCode = mEditor.isValidVarName(varName);
		if(retCode == 1){
			JOptionPane pane = new JOptionPane (TreeResUtil.getString("Invalid_Name_Error"), JOptionPane.WARNING_MESSAGE);
			JDialog dialog = pane.createDialog(this, "");
			dialog.setLocationRelativeTo(null);
			Toolkit.getDefaultToolkit().beep();
			dialog.show();
		}else if(retCode == 2){
			int result = 0;
			result = JOptionPane.showConfirmDialog(this, TreeResUtil.getString("Duplicate_Name_Error"), "", JOptionPane.OK_CANCEL_OPTION);
			// A result of 0 means OK, so the user agreed to reuse the existing name.
			if(result == JOptionPane.OK_OPTION)
				retCode = 0;
		
		}else if(retCode == -1){
			JOptionPane pane = new JOptionPane (TreeResUtil.getString("No_Variable_Name_Error"), JOptionPane.WARNING_MESSAGE);
			JDialog dialog = pane.createDialog(this, "");
			dialog.setLocationRelativeTo(null);
			Toolkit.getDefaultToolkit().beep();
			dialog.show();
		}
			
		// Only on success is the syntax built and the dialog closed. Any other outcome leaves the
		// dialog open and puts focus back on the name field.
		if(retCode == 0) {
			// The plural title is used when more than one node is selected.
			String summaryName = mNodeIds.length > 1 ? TreeResUtil.getString("Summary_Plural_Window_Title") :
				TreeResUtil.getString("Summary_Window_Title");
		    String nodes = RuleGenerator.generateNodeList(mNodeIds);
		    
		    String title = new String(summaryName + " " + nodes);
		    
		    String syntax = new RuleGenerator(mEditor).generateFilterSyntax(mNodeIds, title, varName);
		    
		    new TreeUpdater().pasteOrRunSyntax(mEditor.getThreadId(), syntax, paste);
		    
		    // The feedback box appears only when the syntax runs, not when it is pasted.
		    if (!paste) {
		    	String filterFeedbackTitle =  TreeResUtil.getString("Feedback_Title");
		    	
		    	JOptionPane pane = new JOptionPane (TreeResUtil.getString("Filter_Feedback"), JOptionPane.INFORMATION_MESSAGE);
				JDialog dialog = pane.createDialog(this, filterFeedbackTitle);
				dialog.setLocationRelativeTo(null);
				dialog.show();
		    }		    
		    
		    this.dispose();	
		}else{
			varNameEdit.grabFocus();
			varNameEdit.selectAll();
		}		
	}
		
	class ApplyRulesAction extends TreeEditorAction {
			
		ApplyRulesAction(TreeEditor editor, String action_command) {
			super(editor, action_command);
	
			// The Apply Rules Dialog is modal
			configureAction(false);
		}
		
		public void actionPerformed (ActionEvent e) {

			// Proceed with rule generation
			if (mActionId.equals("Apply_Rules_OK_Action")) {
				doFilterRules(false);
			} else if (mActionId.equals("Apply_Rules_Paste_Action")) {
				doFilterRules(true);
			} else if (mActionId.equals("Apply_Rules_Cancel_Action")) {
				dispose();
			} else if (mActionId.equals("Apply_Rules_Help_Action")) {
				// The numbers are passed unchanged to the native help call.
				new TreeUpdater().getNativeHelp(138L, 9236L);
			}
		}
	}
}
