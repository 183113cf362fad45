package com.qualara.vis.modelviewer.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComboBox;

/**
 * This class is a subclass of JComboBox that uses Actions as its items.
 * 
 * When the combobox's selection is changed an actionPerformed event
 * occurs providing the selected Action run by a nested class, ComboboxActionListener.
 * 
 *
 */
public class ActionComboBox extends JComboBox {

	/**
	 * Constructs an ActionComboBox instance.
	 * 
	 * @param actionArray An array of actions used as the combo box items
	 */
	public ActionComboBox(Action[] actionArray) {
		super(actionArray);
		// Every selection change, including one made by code through setSelectedItem, fires this
		// listener and so runs the selected Action.
		addActionListener(new ComboboxActionListener());
	}
	
	/**
	 * A class that listens to the selections on a combobox, extracts the
	 * resulting action and runs it.
	 */
	class ComboboxActionListener implements ActionListener {
		/**
		 * Executes the action for the selected item.
		 * 
		 * @param e the ActionEvent object
		 */
		public void actionPerformed(ActionEvent e) {
			JComboBox cb = (JComboBox)e.getSource();
			// The cast assumes every item is an Action, which holds while items come only from the
			// constructor array.
			Action a = (Action)cb.getSelectedItem();
			cb.setSelectedItem(a);
			// The combo box event is passed through unchanged, so the Action sees the combo box as
			// its source.
			a.actionPerformed(e);
		}
	}
}
