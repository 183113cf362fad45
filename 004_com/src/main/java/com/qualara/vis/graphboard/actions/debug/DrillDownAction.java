/*
 * Swing action whose modal dialog gathers a drill-down type, a URL base, an optional function and
 * a set of variables, then applies an AddElementDrillDownAction built from them to the
 * graphboard's model. createDialog fills the fields that the Apply button's listener later reads,
 * so each invocation works on a new dialog. The variable list comes from the specification of the
 * visualization currently shown, read when the dialog is created. The action is never registered
 * with the model.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.action.interactivity.AddElementDrillDownAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.interaction.DrillDownType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Allows the user to add drill down information to the graphboard at hand.
 * 
 */
public class DrillDownAction extends AbstractAction implements
		NviznModelEventListener {

	private Graphboard graphboard;
	private JComboBox typeBox;
	private JDialog result;
	private JList variableList;
	private JTextField urlBaseField;
	private JTextField functionField;

	/**
	 * Create an action to add drill down information to the specified graphboard.
	 * 
	 * @param graphboard
	 *            The graphboard
	 */
	public DrillDownAction(Graphboard graphboard) {
		super("Drill Down Action");
		this.graphboard = graphboard;
	}

	@Override
	public void modelChanged(NviznModelEvent event) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final JDialog dlog = createDialog();
		JButton button = new JButton("Apply Drilldown");
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DrillDownType type = (DrillDownType) typeBox.getSelectedItem();
				// Selected values arrive in list order, and each is turned into its sourceName
				// attribute as a string. With nothing selected, names is an empty array.
				Object[] variables = variableList.getSelectedValues();
				String[] names = new String[variables.length];
				int k = 0;
				for (Object var : variables) {
				  names[k++] = ((VariableSpecification) var).getAttribute("sourceName").toString();
				}
				// An empty function field is passed as null rather than as an empty string; the
				// URL base is passed as typed, even when it is empty.
				String function = null;
				if (functionField.getText().length() > 0) {
				  function = functionField.getText();
				}
				AddElementDrillDownAction addAct = new AddElementDrillDownAction(names, type, urlBaseField.getText(), function);
				try {
					graphboard.getModel().apply(addAct);
					// Disposed only after apply succeeds; on failure the error handler runs and
					// the dialog stays open.
					result.dispose();
				} catch (NviznModelException ex) {
					graphboard.getErrorHandler().handleThrowable(ex);
				}
			}
		});
		dlog.getContentPane().add(button, BorderLayout.SOUTH);
		dlog.setVisible(true);
	}

	/*
	 * Create the user-controls part of this dialog.
	 */
	private JDialog createDialog() {

		result = new JDialog((Frame) graphboard.getTopLevelAncestor(), "Add drill down information",
				true /*= modal*/);

		// Closing the window only hides the dialog; the next invocation builds a new one.
		result.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		result.setSize(400, 200);

		typeBox = new JComboBox();
		// The items are the enumeration's elements in its order, and the listener casts the
		// selected item back to DrillDownType.
		Enumeration enumObj = DrillDownType.getEnumeration(DrillDownType.class);
		while (enumObj.hasMoreElements()) {
			typeBox.addItem(enumObj.nextElement());
		}
		typeBox.setSelectedItem(LabelPurposeType.TITLE);

		result.getContentPane().setLayout(new BorderLayout());

		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.CENTER));  // put type box in
		panel1.add(typeBox);
		result.getContentPane().add(panel1, BorderLayout.NORTH);

		urlBaseField = new JTextField();
		urlBaseField.setEditable(true);
		urlBaseField.setEnabled(true);
		urlBaseField.setPreferredSize(new Dimension(100, 20));
		
		panel1.add(new JLabel("Url base:"));
		panel1.add(urlBaseField);
		
		functionField = new JTextField();
		functionField.setEditable(true);
		functionField.setEnabled(true);
		functionField.setPreferredSize(new Dimension(100, 20));
		
		panel1.add(new JLabel("function:"));
		panel1.add(functionField);

		// Read once per dialog, so variables added to the specification later appear only on the
		// next invocation.
		VariableSpecification[] varSpecs = graphboard.getVisualizationComponent()
				.getVisualization().getSpecification().getVariableSpecifications();

		// The list shows each VariableSpecification through its toString, and the listener casts
		// the selected values back to VariableSpecification.
		variableList = new JList(varSpecs); 

		// JList does not put up scroll bars by default
		panel1.add(new JScrollPane(variableList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));

		result.getContentPane().add(panel1, BorderLayout.CENTER);
		return result;
	}

}
