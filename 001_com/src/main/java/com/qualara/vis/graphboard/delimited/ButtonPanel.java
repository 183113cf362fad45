/*
 * Builds the right-aligned OK and Cancel row of the delimiter dialog. Both buttons hide the dialog
 * through the shared DelimiterBuilder. Only Cancel first clears the builder's specification, so
 * after a cancel getDelimitedSpec returns null, while OK leaves the edited specification in place.
 */
package com.qualara.vis.graphboard.delimited;

import com.qualara.vis.graphboard.GraphboardInternationalization;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This class create the button panel, the panel contains ok button and cancel button
 * 
 */
public class ButtonPanel extends JPanel {
	DelimiterBuilder builder;
	private JButton okButton;

	/**
	 * Constructor
	 */
	public ButtonPanel(final DelimiterBuilder builder) {
		super();
		this.builder = builder;
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		setLayout(flowLayout);

		okButton = new JButton(GraphboardInternationalization.getLocalizedMessage("ok"));
		okButton.requestFocus();
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				builder.hideDialog();
			}
		});

		JButton cancelButton = new JButton(GraphboardInternationalization.getLocalizedMessage("cancel"));
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				builder.setDelimitedSpec(null);
				builder.hideDialog();
			}
		});

		add(okButton);
		add(cancelButton);
	}

	/**
	 * DelimiterBuilder.makeDialog reads this to make OK the root pane's default button, so Enter
	 * normally presses it.
	 */
	JButton getOKButton() {
		return okButton;
	}

}
