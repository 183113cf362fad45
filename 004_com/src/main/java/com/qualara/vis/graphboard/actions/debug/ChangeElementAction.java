/*
 * Swing action that shows a modal dialog listing element types and applies a
 * ChangeElementTypeAction for the chosen type to the graphboard's model. Unlike the other dialog
 * actions, it is never registered with the model, and its modelChanged does nothing. createDialog
 * stores the dialog and the combo box in fields that the button listener reads, so each invocation
 * builds and uses a new dialog.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.action.element.ChangeElementTypeAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.LabelPurposeType;

import java.awt.BorderLayout;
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
import javax.swing.WindowConstants;

/**
 * Allows the user to switch the element type of the graphboard at hand.
 * 
 */
public class ChangeElementAction extends AbstractAction implements
		NviznModelEventListener {

	private Graphboard graphboard;
	private JComboBox<ChangeElementTypeAction.Type> typeBox;
	private JDialog result;

	/**
	 * Create an action to switch the element type of the specified graphboard.
	 * 
	 * @param graphboard
	 *            The graphboard
	 */
	public ChangeElementAction(Graphboard graphboard) {
		// The constructor never calls setEnabled(false) or addListener, so the action is usable as
		// soon as it is created.
		super("Switch Element Type Action");
		this.graphboard = graphboard;
	}

	@Override
	public void modelChanged(NviznModelEvent event) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final JDialog dlog = createDialog();
		JButton button = new JButton("Change element");
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The cast holds because typeBox is filled only with ChangeElementTypeAction.Type
				// values.
				ChangeElementTypeAction.Type type = (ChangeElementTypeAction.Type) typeBox.getSelectedItem();
				ChangeElementTypeAction changeAct = new ChangeElementTypeAction(type);
				try{ 
					graphboard.getModel().apply(changeAct);
					// Disposed only after apply succeeds; a failure goes to the error handler and
					// leaves the dialog open.
					result.dispose();
				}  catch (NviznModelException ex) {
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

		result = new JDialog((Frame) graphboard.getTopLevelAncestor(), "Switch element type",
				true /*= modal*/);

		// Closing the window only hides it; each invocation creates a new dialog regardless.
		result.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		result.setSize(400, 200);

		typeBox = new JComboBox<ChangeElementTypeAction.Type>();

		// Seven types are offered in this fixed order; AREA is added first.
		typeBox.addItem(ChangeElementTypeAction.Type.AREA);
		typeBox.addItem(ChangeElementTypeAction.Type.INTERVAL);
		typeBox.addItem(ChangeElementTypeAction.Type.LINE);
		typeBox.addItem(ChangeElementTypeAction.Type.PATH);
		typeBox.addItem(ChangeElementTypeAction.Type.POINT);
		typeBox.addItem(ChangeElementTypeAction.Type.POLYGON);
		typeBox.addItem(ChangeElementTypeAction.Type.SCHEMA);
		typeBox.setSelectedItem(LabelPurposeType.TITLE);

		result.getContentPane().setLayout(new BorderLayout());

		JPanel row2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		row2.add(new JLabel("Element Type to switch to: "));
		row2.add(typeBox);

		result.getContentPane().add(row2, BorderLayout.NORTH);
		result.getContentPane().add(row2, BorderLayout.CENTER);

		return result;
	}

}
