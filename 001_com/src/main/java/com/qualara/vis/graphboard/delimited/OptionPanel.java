/*
 * Shows one check box for whether the file's first row holds field names and keeps it in step with
 * the specification's first-row flag. setData reads the flag, and the listener writes a click back
 * and asks the builder to refresh the preview. If that refresh fails, the flag falls back to false
 * and the preview is refreshed again.
 */
package com.qualara.vis.graphboard.delimited;

import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * This class create the option panel.
 * 
 */
public class OptionPanel extends JPanel {
	DelimiterBuilder builder;
	private JCheckBox readFeildCheckbox;
	private ReadFeildCheckBoxListener checkBoxListener = new ReadFeildCheckBoxListener();

	/**
	 * Constructor
	 * 
	 * @param builder
	 */
	public OptionPanel(final DelimiterBuilder builder) {
		super();
		this.builder = builder;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		Border border = BorderFactory.createEmptyBorder(0, 8, 0, 0);
		setBorder(border);
		readFeildCheckbox = new JCheckBox(DelimiterInternationalization.getLocalizedMessage("ReadFeild"));
		readFeildCheckbox.setToolTipText(DelimiterInternationalization.getLocalizedMessage("tooltip-ReadFeild"));
		add(readFeildCheckbox);
		setData();
	}

	/**
	 * set data to UI
	 */
	void setData() {
		Boolean hasFieldName = builder.getDelimitedSpec().getFirstRowHasVars();
		// An unset flag shows as checked, but unlike the delimiter panel's comma default, nothing
		// is written to the specification here.
		if (hasFieldName == null) {
			readFeildCheckbox.setSelected(true);
		} else {
			readFeildCheckbox.setSelected(hasFieldName.booleanValue());
		}
	}

	/**
	 * add listener to readFeildCheckbox
	 */
	void addListener() {
		readFeildCheckbox.addActionListener(checkBoxListener);
	}

	/**
	 * remove listener from readFeildCheckbox
	 */
	void removeListener() {
		readFeildCheckbox.removeActionListener(checkBoxListener);
	}

	private final class ReadFeildCheckBoxListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() != readFeildCheckbox) {
				return;
			}
			DelimitedFileSourceSpecification delimitedSpec = builder.getDelimitedSpec();
			delimitedSpec.setFirstRowHasVars(readFeildCheckbox.isSelected());
			boolean error = builder.setDelimitedSpec(delimitedSpec);
			// The fallback is always unchecked and false, whichever way the user clicked, and the
			// second refresh's result is not checked.
			if (error) {
				readFeildCheckbox.setSelected(false);
				delimitedSpec.setFirstRowHasVars(readFeildCheckbox.isSelected());
				builder.setDelimitedSpec(delimitedSpec);
			}
		}
	}

}
