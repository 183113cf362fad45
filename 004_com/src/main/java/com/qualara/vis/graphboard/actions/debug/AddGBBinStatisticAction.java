/*
 * Swing action that lets the user pick a bin method and a grid type in a modal dialog, then
 * applies an AddBinStatisticAction built from them to the graphboard's model. It stays disabled
 * until the model reports its first SPECIFICATION_CHANGED event. Each invocation builds a new
 * dialog through createDialog, which stores the dialog and both combo boxes in fields. The Apply
 * button's listener reads those fields, so it always acts on the dialog built most recently.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.action.statistic.AddBinStatisticAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.GridType;

import java.awt.BorderLayout;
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
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Allows the user to apply a bin statistic to the current visualization,
 * with the bin method and grid type as the only choices.
 * 
 */

public class AddGBBinStatisticAction extends AbstractAction implements NviznModelEventListener {

	private Graphboard graphboard;
	/**
	 * Set by createDialog and replaced on every invocation; the apply listener disposes whichever
	 * dialog is stored here.
	 */
	private JDialog result;
	private JComboBox gridBox;
	private JComboBox methodBox;

	
	/**
	 * Create a bin statistic for the specified graphboard.
	 * 
	 * @param graphboard
	 *            The graphboard
	 */
	public AddGBBinStatisticAction(Graphboard graphboard) {

		super("Add Bin Statistics...");
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
		setEnabled(false);
	}

	@Override
	public void modelChanged(NviznModelEvent event) {
		// enable once the specification has changed
		if (event.getType().equals(NviznModelEvent.SPECIFICATION_CHANGED)) {
			// Nothing here disables the action again, so later events only repeat this call.
			setEnabled(true);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// createDialog must run before the listener is attached, because the listener reads the
		// methodBox, gridBox and result values it sets.
		final JDialog dlog = createDialog();
		JButton button = new JButton("Apply Bin");
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				AddBinStatisticAction addAct = new AddBinStatisticAction((BinMethodType) methodBox.getSelectedItem(), (GridType) gridBox.getSelectedItem());
				try {
					 graphboard.getModel().apply(addAct);
					 // The dialog is disposed only after apply returns normally. If apply throws,
					 // the error handler runs and the dialog stays open, so the user can change
					 // the choices and try again.
					 result.dispose();
				} catch (NviznModelException ex) {
				  graphboard.getErrorHandler().handleThrowable(ex);
				}
			}
		});
		dlog.getContentPane().add(button, BorderLayout.SOUTH);
		// The dialog is modal, so this call blocks until the dialog is hidden or disposed.
		dlog.setVisible(true);
	}
	
	/*
	 * Create the user-controls part of this dialog.
	 */
	private JDialog createDialog() {

		result = new JDialog((Frame) graphboard.getTopLevelAncestor(), "Enter Bin method and Grid type",
				true /*= modal*/);

		// Closing the window hides the dialog without disposing it; the next invocation builds a
		// new dialog anyway.
		result.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		result.setSize(200, 120);
		
		// create bin methods
		methodBox = new JComboBox();
		// The items are the enumeration's elements in its order. The listener casts the selected
		// item back to BinMethodType, so only these elements belong in this box.
		Enumeration enumObj = BinMethodType.getEnumeration(BinMethodType.class);
		while (enumObj.hasMoreElements()) {
			methodBox.addItem(enumObj.nextElement());
		}
		methodBox.setEnabled(true);
		methodBox.setEditable(false);

		result.getContentPane().setLayout(new BorderLayout());

		JPanel binMeth = new JPanel(new FlowLayout(FlowLayout.CENTER)); // bin method combo box
		binMeth.add(new JLabel("Bin Method: "));
		binMeth.add(methodBox);

		result.getContentPane().add(binMeth, BorderLayout.NORTH);
		
		JPanel grid = new JPanel(new FlowLayout(FlowLayout.CENTER)); // grid combo box
		grid.add(new JLabel("Grid Type: "));
		gridBox = new JComboBox();
		Enumeration enumObj2 = GridType.getEnumeration(GridType.class);
		while (enumObj2.hasMoreElements()) {
			gridBox.addItem(enumObj2.nextElement());
		}
		gridBox.setEditable(false);
		gridBox.setEnabled(true);
		grid.add(gridBox);
		result.getContentPane().add (grid, BorderLayout.CENTER);

		return result;
	}
}
