/*
 * A modal dialog asks the user for a new name when a proposed one clashes with names already in
 * use. The constructor builds the widgets, keeps a lowercase copy of the used names and pre-fills
 * the text field with the first free "name N" suggestion. An input verifier checks the field when
 * focus would leave it. Ok and Cancel, whether from the buttons or from Enter and Escape in the
 * field, set isWanted and hide the dialog. Callers then read isWanted and getReplacementName.
 */
package com.qualara.vis.graphboard.util;

import com.qualara.vis.graphboard.GraphboardInternationalization;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class NameConflictDialog extends JDialog {

	private String fileTypeName;
	private boolean isWanted;
	private JTextField textField;
	private List<String> usedNames, lcUsedNames;
	private String badName;

	public NameConflictDialog(Frame parent, String fileTypeName, List<String> usedNames, String badName)
	{
		super(parent, GraphboardInternationalization.getLocalizedMessage("conflictDialogTitle", new Object[]{fileTypeName}), true);
		// Closing from the window frame only hides the dialog and leaves isWanted unchanged, so it
		// stays false unless Ok ran earlier.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		this.fileTypeName = fileTypeName;
		this.usedNames = usedNames;
		this.badName = badName;
		build();
		// populateTextFieldWithAcceptableName needs textField, which build creates, and
		// lcUsedNames, so both steps must come before it.
		lcUsedNames = lowerCaseNames();
		populateTextFieldWithAcceptableName();
		setLocationRelativeTo(parent);
	}

	
	/**
	 * Tries suffixes 1, 2, 3 and so on against the lowercased, trimmed name until one is unused.
	 * For example, badName "Chart" with used names "chart 1" and "chart 2" tests "chart 1", then
	 * "chart 2", then stops at 3 and fills in "Chart 3", keeping badName's original case and
	 * spacing.
	 */
	private void populateTextFieldWithAcceptableName() {
		int appender = 1;
		String prefix = badName.toLowerCase().trim();
		String test = prefix + " " + appender;
		while (lcUsedNames.contains(test)) {
			appender++;
			test = prefix + " " + appender;
		}
		textField.setText(badName + " " + appender);
	}


	/**
	 * The lowercase copy makes lookups ignore case. usedNames must be non-null and must not
	 * contain null entries, or toLowerCase throws.
	 */
	private List<String> lowerCaseNames() {
		List<String> result = new ArrayList<String>();
		for(String name : usedNames)
		{
			result.add(name.toLowerCase());
		}
		return result;
	}

	public boolean isWanted()
	{
		return isWanted;
	}

	/**
	 * Returns the trimmed text, so surrounding spaces never reach the caller. It reads the field
	 * as it is now, whether or not the name passed isAllowedName.
	 */
	public String getReplacementName()
	{
		return textField.getText().trim();
	}

	/////////////////////////
	// implementation notes
	//
	// the warning icon sits on the left.  The center column
	// holds the message text, then the label with the text
	// field, then the ok and cancel buttons.
	private void build()
	{
		JPanel content = new JPanel(new BorderLayout());

		// left side is the warning icon
		JComponent iconComp = makeIconPanel();
		content.add(iconComp, BorderLayout.WEST);

		// center has the textarea and the field
		JPanel p = new JPanel();
		p.setLayout( new BoxLayout(p, BoxLayout.Y_AXIS));
		String msg = GraphboardInternationalization.getLocalizedMessage("conflictDialogMsg", new Object[]{fileTypeName});
		JTextArea text = new JTextArea( msg );
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		// 10 pixels beyond top of dialog
		text.setMargin(new Insets(10, 10, 2, 10));
		text.setBackground(p.getBackground());
		p.add(text);
		content.add(p, BorderLayout.CENTER);
		
		getContentPane().add(content);

		// put the panel with the text field below the message
		Component textFieldStuff = makeTextFieldAndLabel();
		p.add(textFieldStuff);

		pack();

		JPanel buttonPanel = makeButtonPanel();
		p.add(buttonPanel);
		
		pack();  // so the textfield has dimensions
	}
	
	private JComponent makeIconPanel()
	{
		JLabel label = new JLabel(new ImageIcon(createImage("Warning.png")));
		label.setVerticalAlignment(SwingConstants.TOP);
		Border b1 = BorderFactory.createEmptyBorder(10, 10, 2, 2);
		label.setBorder(b1);
		return label;
	}

	private Component makeTextFieldAndLabel() {
		JPanel result = new JPanel();
		String lMsg = GraphboardInternationalization.getLocalizedMessage("conflictDialogLabel", new Object[]{fileTypeName});
		JLabel label = new JLabel(lMsg);
		result.add(label);
		// The field is created here and nowhere else, so build must run before anything reads
		// textField.
		textField = new JTextField(24);
		result.add(textField);

		// validate the name before focus may leave the field
		textField.setInputVerifier(new NameVerifier());

		// hook up keyboard keys to ok & cancel actions
		InputMap im = textField.getInputMap();
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commit");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		ActionMap am = textField.getActionMap();
		am.put("commit", new OkAction());
		am.put("cancel", new CancelAction());
		return result;
	}

	/**
	 * A name passes only if its trimmed form is non-empty, matches no used name in any letter
	 * case, and contains none of the nine listed characters. For example, "CHART 1" fails when
	 * "chart 1" is in use, and "a/b" always fails.
	 */
	public boolean isAllowedName()
	{
		String candidate = textField.getText().trim();
		
		// compute whether the string is good
		boolean good = candidate.length() > 0 &&
				!lcUsedNames.contains(candidate.toLowerCase());
		
		// reject characters that are not allowed in file names
		if (candidate.indexOf('\\') >= 0 ||
				candidate.indexOf('/') >= 0 ||
				candidate.indexOf(':') >= 0 ||
				candidate.indexOf('*') >= 0 ||
				candidate.indexOf('?') >= 0 ||
				candidate.indexOf('"') >= 0 ||
				candidate.indexOf('<') >= 0 ||
				candidate.indexOf('>') >= 0 ||
				candidate.indexOf('|') >= 0) {
			good = false;
		}
		
		return good;
	}
	
	public void setRedBorderOnTextfield() {
		textField.setBorder(BorderFactory.createLineBorder(Color.red));
	}

	private JPanel makeButtonPanel() {
		JPanel result = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		JButton ok = new JButton(new OkAction());
		JButton cancel = new JButton(new CancelAction());
		result.add(ok);
		result.add(cancel);
		return result;
	}


	private class NameVerifier extends InputVerifier {
		/**
		 * A false result keeps keyboard focus in the text field, as Swing's InputVerifier contract
		 * provides.
		 */
		public boolean verify(JComponent input) {
			return isAllowedName();
		}
	}

	private class OkAction extends AbstractAction {

		OkAction()
		{
			super(GraphboardInternationalization.getLocalizedMessage("ok"));
		}

		public void actionPerformed(ActionEvent e) {
			// Because the dialog is modal, hiding it here lets a caller's blocked setVisible(true)
			// return, and that caller then sees isWanted as true.
			isWanted = true;
			NameConflictDialog.this.setVisible(false);
		}
	}

	private class CancelAction extends AbstractAction {

		CancelAction()
		{
			super(GraphboardInternationalization.getLocalizedMessage("cancel"));
		}
		public void actionPerformed(ActionEvent e) {
			// Cancelling clears isWanted, so a dialog that was earlier confirmed and then shown
			// again reports false.
			isWanted = false;
			NameConflictDialog.this.setVisible(false);
		}
	}

	private Image createImage(String fileName) {
		// The path starts with a slash, so it is resolved from the class path root rather than
		// relative to this class's package.
		URL url = this.getClass().getResource("/com/qualara/vis/util/resource/" + fileName);

		return Toolkit.getDefaultToolkit().getImage(url);
	}
}
