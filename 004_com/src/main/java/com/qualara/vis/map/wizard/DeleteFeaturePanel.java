/*
 * A step-three control panel that lets the user choose a key, pick features by name from the list
 * for that key, and delete them. The constructor's call to build() lays out the key pulldown, the
 * feature list, the delete button and the undo/redo buttons. prepare() installs and activates a
 * MapSelectionController and refills the pulldown and list. finish() removes that controller.
 * Selections made in the list are pushed to the controller, and the inherited resize listener
 * pushes them again after the view changes size.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.Visualization;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Control panel for the delete feature tool in step three.
 *
 */
@NotThreadSafe
class DeleteFeaturePanel extends ControlPanel {
	
	private JButton deleteButton;
	private Action deleteAction;
	
	protected DeleteFeaturePanel(WizardModel model, StepThreeView stepThree, 
			                      Visualization visualization) {
		// The super constructor calls build(), so every control already exists when the lines
		// below run.
		super(model, stepThree, visualization, "idh_mapconversion_edit_delete", Task.DELETE_FEATURES);
		assert SwingUtilities.isEventDispatchThread();
		// After each size change of the view, the current list selection is sent back to the
		// controller on the event thread.
		stepThree.getVisualizationComponent().
		                         addListener(new MapSelectionControllerResize());
	}

	void build() {
		assert SwingUtilities.isEventDispatchThread();
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        keysComboBox = addKeysCombo();
		keysComboBox.addActionListener(new KeyComboListener());
		featureList = addFeatureList("features", "featuresMnemonic");
		featureList.addListSelectionListener(new FeatureListListener());
		// One action serves both the button and the Delete key binding, which fires from anywhere
		// in the focused window.
		deleteAction = new DeleteAction();
		addDeleteKeyBinding(deleteAction);
		deleteButton = new JButton(deleteAction);
		deleteButton.setMnemonic(MapLocalization.getMnemonic("deleteMnemonic", 'D'));
		deleteButton.setMaximumSize(new Dimension(Integer.MAX_VALUE,
												   deleteButton.getPreferredSize().height));
		add(Box.createVerticalStrut(10));
		add(deleteButton);
		add(Box.createVerticalStrut(10));
		// The glue takes up spare height before the undo and redo buttons, which come next.
		add(Box.createVerticalGlue());
	    addUndoControls();
	} // build
	
	void prepare() {
	    assert SwingUtilities.isEventDispatchThread();
		// Setting isUpdating first means selection changes caused by refilling the pulldown and
		// the list below are not sent on to the controller.
		isUpdating = true;
		// The controller is made only when none exists; finish() sets it to null, so the next
		// prepare() installs a fresh one.
		if (controller == null) {
			controller = new MapSelectionController(getVisualizationComponent(), this, true, false);
			visualization.addUserController(controller);
		}
		controller.setActive(true);
		// updateKeysCombo() discards key and attributeMap, so populateFeatureList() rebuilds the
		// map from the current model.
		updateKeysCombo();
		populateFeatureList();
		isUpdating = false;
	}
	
	void finish() {
		assert SwingUtilities.isEventDispatchThread();
		super.finish();
		visualization.removeUserController(controller);
		controller = null;
	}

	private class FeatureListListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			assert SwingUtilities.isEventDispatchThread();
			// The selection is acted on only once it stops changing.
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
     * Deletes the features selected in the feature list.
     *
     */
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
			// The cached map is dropped so the next refill no longer lists the deleted names.
			clearAttributeMap();
			model.getEditModel().deleteFeatures(features, vpState); 
			((MapSelectionController)controller).clearSelected();
		}

    }

}
