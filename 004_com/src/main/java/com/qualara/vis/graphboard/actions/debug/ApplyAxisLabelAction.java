/*
 * Swing action that asks, in a modal dialog, for an axis and a label text, then applies a
 * SetAxisLabelAction with them to the graphboard's model. It is enabled on the first
 * SPECIFICATION_CHANGED model event. createDialog stores the dialog, the axis combo box and the
 * text field in fields that the Apply button's listener reads. A fresh dialog is therefore built
 * for each invocation, and the listener always uses the latest one.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.action.axis.SetAxisLabelAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.dimension.DimensionType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Allows the user to apply an axis Label to the graph.
 */
public class ApplyAxisLabelAction extends AbstractAction implements NviznModelEventListener {

	private Graphboard graphboard;
	private JTextField text;
	private JComboBox axisText;
	private JDialog result;

	/**
	 * Create an action to set axis labels for the specified graphboard.
	 * 
	 * @param graphboard
	 *            The graphboard
	 */
	public ApplyAxisLabelAction(Graphboard graphboard) {
		super("Axis Labels...");
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
		setEnabled(false);
	}

	@Override
	public void modelChanged(NviznModelEvent event) {
		// enable once the specification has changed
		if (event.getType().equals(NviznModelEvent.SPECIFICATION_CHANGED)) {
			setEnabled(true);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		final JDialog dlog = createDialog();
		JButton button = new JButton("Apply Label");
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Maps the combo index to a dimension: 1, 2 and 3 give X, Y and Z. Index 0
					// ("ALL") leaves dim null, and so does -1, which getSelectedIndex returns for
					// text typed into the editable box that matches no item. For example, choosing
					// "Y" gives index 2 and DimensionType.Y.
					int axis = axisText.getSelectedIndex();
					DimensionType dim = null;
					if (axis == 1) dim = DimensionType.X;
					if (axis == 2) dim = DimensionType.Y;
					if (axis == 3) dim = DimensionType.Z;
					// The label is the text field's content exactly as typed, which may be empty.
					SetAxisLabelAction a = new SetAxisLabelAction(dim, text.getText());
					graphboard.getModel().apply(a);
					// Disposed only when apply succeeds; on failure the dialog stays open for
					// another attempt.
					result.dispose();
				} catch (NviznModelException ex) {
					graphboard.getErrorHandler().handleThrowable(ex);
				}
			}
		});
		dlog.getContentPane().add(button, BorderLayout.SOUTH);
		// The dialog is modal, so this blocks until it is hidden or disposed.
		dlog.setVisible(true);
	}
	
	/*
	 * Create the user-controls part of this dialog.
	 */
	private JDialog createDialog() {

		result = new JDialog((Frame) graphboard.getTopLevelAncestor(), "Enter axis and label",
				true /*= modal*/);

		result.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		result.setSize(150, 120);
		
		// axis and label go on two separate rows
		
		// create axis combobox
		axisText = new JComboBox(new Object[] {"ALL", "X", "Y", "Z"});
		axisText.setEditable(true);
		axisText.setEnabled(true);
		axisText.setPreferredSize(new Dimension(40, 20));
		
		result.getContentPane().setLayout(new BorderLayout());

		JPanel row1 = new JPanel(new FlowLayout(FlowLayout.CENTER)); // axis row
		row1.add(new JLabel("Axis: "));
		row1.add(axisText);

		result.getContentPane().add(row1, BorderLayout.NORTH);
		
		JPanel row2 = new JPanel(new FlowLayout(FlowLayout.CENTER)); // label row
		row2.add(new JLabel("Label: "));
		text = new JTextField();
		text.setEditable(true);
		text.setEnabled(true);
		text.setPreferredSize(new Dimension(40, 20));
		row2.add(text);
		result.getContentPane().add (row2, BorderLayout.CENTER);
		
		return result;
	}
}
