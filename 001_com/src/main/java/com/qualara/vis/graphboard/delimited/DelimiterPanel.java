/*
 * Edits the set of delimiter characters in the shared specification through Space, Comma, Tab and
 * Other check boxes plus a text field for custom characters. setData refills the controls from the
 * specification. After that, the check-box listener and a document filter on the text field turn
 * each user change into additions or removals of characters. Every such change mutates the
 * builder's specification in place and then asks the builder to refresh the preview, restoring a
 * clone taken beforehand if the refresh fails. A change listener keeps a lone selected check box
 * disabled so the user cannot clear every delimiter.
 */
package com.qualara.vis.graphboard.delimited;

import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * This class create the delimiter panel
 * 
 */
public class DelimiterPanel extends JPanel {

	DelimiterBuilder builder;

	/**
	 * Shared by every instance and filled once at class load. It maps the localized Tab, Space and
	 * Comma labels and several single-character strings to the delimiter character they stand for,
	 * so a check-box label and a typed character can be looked up alike. The label keys are fixed
	 * at the values returned at class load.
	 */
	private static HashMap<String, Character> delimiterCharMap = new HashMap<String, Character>();
	private JCheckBox spaceDelimiter;
	private JCheckBox commaDelimiter;
	private JCheckBox tabDelimiter;
	private JCheckBox otherDelimiter;
	private JTextField customDelimiterTextField;

	/**
	 * Kept as fields so removeListener can detach the same instances that addListener attached.
	 */
	private CheckBoxListener checkBoxListener = new CheckBoxListener();
	private CheckBoxStateChangeListener checkBoxStateListener = new CheckBoxStateChangeListener();

	/**
	 * init the delimiterCharMap
	 */
	static {
		delimiterCharMap.put(".", '.');//$NON-NLS-1$
		delimiterCharMap.put("$", '$');//$NON-NLS-1$
		delimiterCharMap.put("^", '^');//$NON-NLS-1$
		delimiterCharMap.put("*", '*');//$NON-NLS-1$
		delimiterCharMap.put("[", '[');//$NON-NLS-1$
		delimiterCharMap.put("]", ']');//$NON-NLS-1$
		delimiterCharMap.put("|", '|');//$NON-NLS-1$
		delimiterCharMap.put("?", '?');//$NON-NLS-1$
		delimiterCharMap.put("\\", '\\');//$NON-NLS-1$
		delimiterCharMap.put("\t", '\t');//$NON-NLS-1$
		delimiterCharMap.put("\"", '"');//$NON-NLS-1$
		delimiterCharMap.put(DelimiterInternationalization.getLocalizedMessage("Tab"), '\t');//$NON-NLS-1$
		delimiterCharMap.put(DelimiterInternationalization.getLocalizedMessage("Space"), ' ');//$NON-NLS-1$
		delimiterCharMap.put(DelimiterInternationalization.getLocalizedMessage("Comma"), ',');//$NON-NLS-1$
	}

	/**
	 * Constructor
	 * 
	 * @param builder
	 */
	public DelimiterPanel(final DelimiterBuilder builder) {
		super();
		this.builder = builder;
		TitledBorder titledBorder = new TitledBorder(DelimiterInternationalization.getLocalizedMessage("Delimiters"));//$NON-NLS-1$

		setBorder(titledBorder);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// delimiter panel
		JPanel delimiterPanel = new JPanel();
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);

		delimiterPanel.setLayout(flowLayout);

		spaceDelimiter = new JCheckBox(DelimiterInternationalization.getLocalizedMessage("Space"));
		spaceDelimiter.setToolTipText(DelimiterInternationalization.getLocalizedMessage("tooltip-Space"));
		delimiterPanel.add(spaceDelimiter);

		commaDelimiter = new JCheckBox(DelimiterInternationalization.getLocalizedMessage("Comma"));
		commaDelimiter.setToolTipText(DelimiterInternationalization.getLocalizedMessage("tooltip-Comma"));
		delimiterPanel.add(commaDelimiter);

		tabDelimiter = new JCheckBox(DelimiterInternationalization.getLocalizedMessage("Tab"));
		tabDelimiter.setToolTipText(DelimiterInternationalization.getLocalizedMessage("tooltip-Tab"));
		delimiterPanel.add(tabDelimiter);

		otherDelimiter = new JCheckBox(DelimiterInternationalization.getLocalizedMessage("Other"));
		otherDelimiter.setToolTipText(DelimiterInternationalization.getLocalizedMessage("tooltip-Other"));
		delimiterPanel.add(otherDelimiter);

		customDelimiterTextField = new JTextField();
		customDelimiterTextField.setColumns(2);
		customDelimiterTextField.setToolTipText(DelimiterInternationalization.getLocalizedMessage("tooltip-Other"));
		// set single character filter
		AbstractDocument doc = (AbstractDocument) customDelimiterTextField.getDocument();
		// Every edit of the field goes through this filter, which mirrors inserted and removed
		// characters in the specification.
		doc.setDocumentFilter(new SingleCharacterFilter());
		delimiterPanel.add(customDelimiterTextField);
		add(delimiterPanel);

		// The constructor fills the controls before any listener is attached, so the only change to
		// the spec is the comma that a spec with no delimiter is read with.
		setData();
	}

	/**
	 * Set data to ui
	 */
	void setData() {
		// Starts from a neutral state with all boxes clear and enabled and the custom field
		// disabled. The field's text is not cleared here.
		spaceDelimiter.setSelected(false);
		commaDelimiter.setSelected(false);
		tabDelimiter.setSelected(false);
		otherDelimiter.setSelected(false);
		spaceDelimiter.setEnabled(true);
		commaDelimiter.setEnabled(true);
		tabDelimiter.setEnabled(true);
		otherDelimiter.setEnabled(true);
		customDelimiterTextField.setEnabled(false);

		// Any character other than space, comma or tab selects Other and is shown in the field.
		// setText replaces the whole text, so with several such characters only the last is shown:
		// delimiters {',', ';', '|'} select Comma and Other and leave "|" in the field.
		char[] chars = builder.getDelimitedSpec().getDelimiterChars();
		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];
			if (ch == ' ') {
				spaceDelimiter.setSelected(true);
			} else if (ch == ',') {
				commaDelimiter.setSelected(true);
			} else if (ch == '\t') {
				tabDelimiter.setSelected(true);
			} else {
				otherDelimiter.setSelected(true);
				customDelimiterTextField.setEnabled(true);
				AbstractDocument doc = (AbstractDocument) customDelimiterTextField.getDocument();
				DocumentFilter filter = doc.getDocumentFilter();
				// The filter is detached while the text is set, otherwise the write would pass
				// through its replace path and change the specification being displayed.
				doc.setDocumentFilter(null);
				customDelimiterTextField.setText(Character.toString(ch));
				doc.setDocumentFilter(filter);
			}
		}
		// A spec with no delimiter is read with a comma.
		if (chars.length == 0) {
			commaDelimiter.setSelected(true);
			builder.getDelimitedSpec().addDelimiterChar(',');
		}
		// Called directly because the change listener is not attached while the constructor or a
		// refill sets the boxes.
		ensureSelectOne();
	}

	/**
	 * add Listener to each delimiter
	 */
	public void addListener() {
		// Registering twice would run each listener twice per click, so callers detach first, as
		// DelimiterBuilder.showSource does before refilling.
		spaceDelimiter.addActionListener(checkBoxListener);
		commaDelimiter.addActionListener(checkBoxListener);
		tabDelimiter.addActionListener(checkBoxListener);
		otherDelimiter.addActionListener(checkBoxListener);

		spaceDelimiter.addChangeListener(checkBoxStateListener);
		commaDelimiter.addChangeListener(checkBoxStateListener);
		tabDelimiter.addChangeListener(checkBoxStateListener);
		otherDelimiter.addChangeListener(checkBoxStateListener);
	}

	/**
	 * remove listener from each delimiter
	 */
	public void removeListener() {
		spaceDelimiter.removeActionListener(checkBoxListener);
		commaDelimiter.removeActionListener(checkBoxListener);
		tabDelimiter.removeActionListener(checkBoxListener);
		otherDelimiter.removeActionListener(checkBoxListener);

		spaceDelimiter.removeChangeListener(checkBoxStateListener);
		commaDelimiter.removeChangeListener(checkBoxStateListener);
		tabDelimiter.removeChangeListener(checkBoxStateListener);
		otherDelimiter.removeChangeListener(checkBoxStateListener);
	}

	/**
	 * With exactly one box selected, that box is disabled so it cannot be cleared. With two or
	 * more, every selected box is enabled again, and with none nothing changes. Boxes that are not
	 * selected are left as they are.
	 */
	private void ensureSelectOne() {
		JCheckBox[] checkBoxes = getSelectedCheckBox();
		// only one
		if (checkBoxes.length == 1) {
			checkBoxes[0].setEnabled(false);
		} else {
			for (JCheckBox checkBox : checkBoxes) {
				checkBox.setEnabled(true);
			}
		}
	}

	/**
	 * Returns the selected boxes in the fixed order Space, Comma, Tab, Other.
	 */
	private JCheckBox[] getSelectedCheckBox() {
		List<JCheckBox> list = new ArrayList<JCheckBox>();
		if (spaceDelimiter.isSelected()) {
			list.add(spaceDelimiter);
		}
		if (commaDelimiter.isSelected()) {
			list.add(commaDelimiter);
		}
		if (tabDelimiter.isSelected()) {
			list.add(tabDelimiter);
		}
		if (otherDelimiter.isSelected()) {
			list.add(otherDelimiter);
		}
		JCheckBox[] checkBoxes = new JCheckBox[list.size()];
		return list.toArray(checkBoxes);
	}

	/**
	 * Lets every edit through unchanged, then applies the same edit to the specification's
	 * delimiters.
	 */
	private final class SingleCharacterFilter extends DocumentFilter {

		@Override
		public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
			// The text is read before removal because it is gone from the document afterwards.
			String value = fb.getDocument().getText(offset, length);
			super.remove(fb, offset, length);
			modifyDelimiterFromInput(value, false);
		}

		@Override
		public void insertString(FilterBypass fb, int offset, String value, AttributeSet attr) throws BadLocationException {
			super.insertString(fb, offset, value, attr);
			modifyDelimiterFromInput(value, true);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			// A zero-length replace is plain typing and is handled as an insert.
			if (length == 0) {
				insertString(fb, offset, text, attrs);
				return;
			}
			// For a real replacement, the old characters are removed from the specification before
			// the new ones are added, each step with its own refresh. For example, selecting ";"
			// and typing "|" removes ';' and then adds '|'.
			String delval = fb.getDocument().getText(offset, length);
			fb.replace(offset, length, text, attrs);
			modifyDelimiterFromInput(delval, false);
			modifyDelimiterFromInput(text, true);
		}
	}

	/**
	 * The listener for check box
	 *
	 */
	private final class CheckBoxListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (!(e.getSource() instanceof JCheckBox)) {
				return;
			}

			JCheckBox source = (JCheckBox) e.getSource();
			String buttonText = source.getText();
			if (buttonText == null || buttonText.length() == 0) {
				return;
			}

			// Space, Comma and Tab are recognized by their localized label in delimiterCharMap.
			// The label Other has no entry and falls to the next branch.
			if (delimiterCharMap.get(buttonText) != null) {
				DelimitedFileSourceSpecification delimitedSpec = builder.getDelimitedSpec();
				// A clone is taken first because the specification is changed in place. If the
				// preview refresh then fails, the builder is given the clone instead.
				DelimitedFileSourceSpecification oldSpec = (DelimitedFileSourceSpecification) delimitedSpec.clone();
				if (source.isSelected()) {
					delimitedSpec.addDelimiterChar(delimiterCharMap.get(buttonText));
				} else {
					delimitedSpec.removeDelimiterChar(delimiterCharMap.get(buttonText));
				}
				boolean error = builder.setDelimitedSpec(delimitedSpec);
				if (error) {
					builder.setDelimitedSpec(oldSpec);
				}
			} else if (buttonText.equals(DelimiterInternationalization.getLocalizedMessage("Other"))) {
				otherDelimiter.setSelected(source.isSelected());
				// The field follows Other. Unchecking removes every character in the field from
				// the specification, and checking adds them back if the field has text; the text
				// itself is untouched.
				customDelimiterTextField.setEnabled(source.isSelected());
				if (!source.isSelected()) {
					String value = customDelimiterTextField.getText();
					modifyDelimiterFromInput(value, false);
				} else {
					String value = customDelimiterTextField.getText();
					if (value != null && value.length() > 0) {
						modifyDelimiterFromInput(value, true);
					}
				}
				return;
			}
		}
	}

	/**
	 * Applies each character of value separately and refreshes the preview once at the end, while
	 * null or empty input changes nothing. For example, "ab" with add true adds 'a' and 'b' and
	 * then makes a single setDelimitedSpec call.
	 */
	private void modifyDelimiterFromInput(String value, boolean add) {
		if (value == null || value.length() == 0) {
			return;
		}

		// keep a copy to restore if the preview cannot be updated
		DelimitedFileSourceSpecification oldSpec = (DelimitedFileSourceSpecification) builder.getDelimitedSpec().clone();
		DelimitedFileSourceSpecification delimitedSpec = builder.getDelimitedSpec();
		for (int i = 0; i < value.length(); i++) {
			String ch = value.substring(i, i + 1);
			modifyDelimiterByOneChar(ch, add, delimitedSpec);
		}
		boolean error = builder.setDelimitedSpec(delimitedSpec);
		if (error) {
			builder.setDelimitedSpec(oldSpec);
		}
	}

	/**
	 * ch is always one character here. A key found in delimiterCharMap gives its mapped character,
	 * and any other string gives its first character.
	 */
	private void modifyDelimiterByOneChar(String ch, boolean add, DelimitedFileSourceSpecification delimitedSpec) {
		if (add) {
			if (delimiterCharMap.containsKey(ch)) {
				delimitedSpec.addDelimiterChar(delimiterCharMap.get(ch).charValue());
			} else {
				char[] delimiters = ch.toCharArray();
				delimitedSpec.addDelimiterChar(delimiters[0]);
			}
		} else {
			if (delimiterCharMap.containsKey(ch)) {
				delimitedSpec.removeDelimiterChar(delimiterCharMap.get(ch).charValue());
			} else {
				char[] delimiters = ch.toCharArray();
				delimitedSpec.removeDelimiterChar(delimiters[0]);
			}
		}
	}

	/**
	 * This listener is for check box state change event.
	 */
	private final class CheckBoxStateChangeListener implements ChangeListener {
		/**
		 * Runs on every model change of a box, including press, arm and rollover as well as
		 * selection. ensureSelectOne gives the same result for the same selection, so repeated
		 * calls are harmless.
		 */
		public void stateChanged(ChangeEvent e) {
			ensureSelectOne();
		}
	}
}
