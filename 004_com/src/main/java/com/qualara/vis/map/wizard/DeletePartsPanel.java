/*
 * A step-three control panel for deleting individual elements of split features. Unlike the
 * feature panel, it has no key pulldown. Its list shows the names that the smz model gives for its
 * current map key, sorted by PartComparator. It fills the list only when the layer is a split
 * feature layer or the edit model's splitMap() is true; otherwise it deactivates the controller
 * instead. prepare() and finish() add and remove a MapSelectionController as the feature panel
 * does, and finish() also asks the edit model to rejoin the split features.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.Visualization;
import com.qualara.vis.map.MapModel;
import com.qualara.vis.util.Immutable;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Control panel for the delete edit tool's Elements subtool. 
 *
 */
@NotThreadSafe
class DeletePartsPanel extends ControlPanel {
	
	private JButton deleteButton;
	private Action deleteAction;

	DeletePartsPanel(WizardModel model, StepThreeView stepThree, Visualization visualization) {
		super(model, stepThree, visualization, "idh_mapconversion_edit_deleteelements", 
				          Task.DELETE_ELEMENTS);
		assert SwingUtilities.isEventDispatchThread();
		stepThree.getVisualizationComponent().
				              addListener(new MapSelectionControllerResize());
	}
	
	void build() {
		assert SwingUtilities.isEventDispatchThread();
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// No key pulldown is built here, so keysComboBox stays null and prepare() never calls
		// updateKeysCombo().
		featureList = addFeatureList("elements", "elementsMnemonic");
		featureList.addListSelectionListener(new FeatureListListener());
		deleteAction = new DeleteAction();
		deleteButton = new JButton(deleteAction);
		deleteButton.setMaximumSize(new Dimension(Integer.MAX_VALUE,
												  deleteButton.getPreferredSize().height));
		deleteButton.setMnemonic(MapLocalization.getMnemonic("deleteMnemonic", 'D'));
		deleteButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
		add(Box.createVerticalStrut(10));
		add(deleteButton);
		add(Box.createVerticalStrut(10));
		add(Box.createVerticalGlue());
		addDeleteKeyBinding(deleteAction);
		addUndoControls();
	}
	
	@Override
	void populateFeatureList() {
	    assert SwingUtilities.isEventDispatchThread();
	    MapModel mapModel = model.getSourceInfo().getMapModel();
	    // There are only parts to list when the layer is split already or when the edit model
	    // reports a split map.
	    if (mapModel.getSmzModel().isSplitFeatureLayer() || model.getEditModel().splitMap()) {
	    	// The names are read straight from the smz model for its current map key, bypassing
	    	// the cached attribute map used by the base class.
	    	String[] list = mapModel.getSmzModel().getAttributesForMapKey();
	    	ArrayList<String> parts = new ArrayList<String>(Arrays.asList(list));
	    	// For example, "Area(2)" and "Area(10)" share the prefix "Area", so the comparator
	    	// compares 2 and 10 and puts "Area(2)" first. A plain string comparison would put
	    	// "Area(10)" first.
	    	Collections.sort(parts, new PartComparator());
	    	featureList.removeAll();
			DefaultListModel flModel = new DefaultListModel();
			for (String s : parts) {
				flModel.addElement(padString(s));
			}
			featureList.setModel(flModel);
	    } else {
	    	// In prepare() the controller already exists here, so map selection is switched off
	    	// when there are no parts to pick.
	    	if (controller != null) {
		    	controller.setActive(false);
	    	}
			featureList.removeAll();
	    }
	}
	
	void prepare() {
	    assert SwingUtilities.isEventDispatchThread();
	    // isUpdating keeps the list refill below from sending selections to the controller.
	    isUpdating = true;
	    if (controller == null) {
	    	controller = new MapSelectionController(getVisualizationComponent(), this,
	    			                                true, false);
	    	visualization.addUserController(controller);
	    }
	    controller.setActive(true);
	    populateFeatureList();
	    isUpdating = false;
	}	
	
	void finish() {
		assert SwingUtilities.isEventDispatchThread();
		super.finish();
		visualization.removeUserController(controller);
		controller = null;
		// This runs after the controller is removed, so the edit model rejoins the parts only once
		// this panel stops selecting them.
		model.getEditModel().rejoinSplitFeatures();
	}
	
	@Immutable
	private static class PartComparator implements Comparator<String> {

		/**
		 * If the names split at '(' into different numbers of pieces, compares
		 * the whole strings.  Otherwise compares the part left of the first '(';
		 * if that is equal, compares the integers after the last '(' (without
		 * the closing character).
		 */
		public int compare(String o1, String o2) {
			// The '(' is escaped because split() takes a regular expression. "Area(2)" becomes
			// "Area" and "2)".
			String[] a1 = o1.split("\\(");
			String[] a2 = o2.split("\\(");
			// When the names split into different numbers of pieces, such as "Area" and "Area(2)",
			// the whole strings are compared lexically.
			if (a1.length != a2.length) {
				return o1.compareTo(o2);
			}
			if (a1[0].equals(a2[0])) {
					// The last piece holds the index followed by one closing character, such as
					// "10)".
					int i1 = parseElementIndex(a1[a1.length - 1]);
					int i2 = parseElementIndex(a2[a2.length - 1]);
					return i1 - i2;
			}
			return a1[0].compareTo(a2[0]);
		}
		
		private int parseElementIndex(String s) throws NumberFormatException {
			// The last character is dropped, so "10)" becomes 10. If the rest is not an integer,
			// parseInt throws NumberFormatException.
			s = s.substring(0, s.length() - 1);
			return Integer.parseInt(s);
		}

	}
	
	@NotThreadSafe
	private class FeatureListListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			assert SwingUtilities.isEventDispatchThread();
			if (e.getValueIsAdjusting() == false) {
				if (isUpdating) {
					return;
				}
				MapSelectionController c = (MapSelectionController)controller;
				c.setSelected(getSelectedFeatures());
			}	
		}

	}
	
	/**
     * Deletes the elements selected in the feature list.
     *
     */
	@NotThreadSafe
    private class DeleteAction extends AbstractAction {
    	
    	DeleteAction() {
    		super(MapLocalization.getLocalizedMessage("deleteFeature"));
    		assert SwingUtilities.isEventDispatchThread();
    	}
    	
		public void actionPerformed(ActionEvent e) {
			assert SwingUtilities.isEventDispatchThread();
			Object[] values = featureList.getSelectedValues();
			if (values.length < 1) {
				return;
			}
			String[] features = new String[values.length];
			for (int i = 0; i < features.length; i++) {
				features[i] = unpadString((String)values[i]);
			}
			// This panel only drops the cached map and deletes the parts; it does not clear the
			// controller's selection.
			clearAttributeMap();
			model.getEditModel().deleteFeatures(features, vpState);
		}

    }
	
}
