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
 * Presents a feature list and allows the user to delete selected
 * features from the map using a button.  Leverages MapSelectionController for
 * feature selection handling and uses the generic keys combo and feature list widgets.
 */
@NotThreadSafe
@SuppressWarnings({"CloneableImplementsClone", "RefusedBequest"})
class DeleteFeaturePanel extends ControlPanel {

    private JButton deleteButton;
    private Action deleteAction;


    protected DeleteFeaturePanel(WizardModel model, StepThreeView view, Visualization viz) {
        super(model, view, viz, "idh_mapconversion_edit_delete", Task.getDeleteFeaturesTask());
        // All panel state is touched only on the Swing event thread, as the assertions throughout
        // enforce.
        assert SwingUtilities.isEventDispatchThread();
        view.getVisualizationComponent().addListener(new MapSelectionControllerResize());
    }


    void build() {
        assert SwingUtilities.isEventDispatchThread();
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        // keys combo box
        keysComboBox = addKeysCombo();
        keysComboBox.addActionListener(new KeyComboListener());

        // list of features
        featureList = addFeatureList("features", "featuresMnemonic");
        featureList.addListSelectionListener(new FeatureListListener());

        // delete button
        deleteAction = new DeleteAction();
        // The Delete key and the button share one Action, so both follow the same enabled state
        // and behavior.
        addDeleteKeyBinding(deleteAction);
        deleteButton = new JButton(deleteAction);
        deleteButton.setMnemonic(MapLocalization.getMnemonic("deleteMnemonic", 'D'));
        deleteButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, deleteButton.getPreferredSize().height));
        add(Box.createVerticalStrut(10));
        add(deleteButton);
        add(Box.createVerticalStrut(10));
        add(Box.createVerticalGlue());
        addUndoControls();
    }

    void prepare() {
        assert SwingUtilities.isEventDispatchThread();

        // isUpdating suppresses FeatureListListener while the list is repopulated
        // programmatically, so rebuilding the list does not push a selection to the map.
        isUpdating = true;
        // The controller is created lazily and registered once. finish() unregisters it and nulls
        // it, so the next prepare builds a fresh one.
        if (controller == null) {
            controller = new MapSelectionController(getVisualizationComponent(), this, true, false);
            visualization.addUserController(controller);
        }

        // Enable the controller
        controller.setActive(true);

        // Populate the combo with the map's attribute fields that are acceptable
        updateKeysCombo();

        // Show the list for the selected field
        populateFeatureList();
        isUpdating = false;
    }

    void finish() {
        assert SwingUtilities.isEventDispatchThread();
        super.finish();
        // Removing the controller before nulling it keeps the visualization from holding a stale
        // controller.
        visualization.removeUserController(controller);
        controller = null;
    }

    @SuppressWarnings({"RefusedBequest"})
    private class DeleteAction extends AbstractAction {
        DeleteAction() {
            super(MapLocalization.getLocalizedMessage("deleteFeature"));
            assert SwingUtilities.isEventDispatchThread();
        }

        public void actionPerformed(ActionEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            // Get the features the user selected.
            Object[] values = featureList.getSelectedValues();
            if (values.length < 1) {
                return;
            }

            // convert these to features
            String[] toDelete = new String[values.length];
            for (int i = 0; i < toDelete.length; ++i) {
                // List entries are displayed padded, and unpadding recovers the key that the edit
                // model expects.
                toDelete[i] = unpadString((String) values[i]);
            }

            // The attribute map is cleared before the model deletes, which is the order this step
            // relies on.
            clearAttributeMap();
            // The map selection is cleared after the delete, because the selected features no
            // longer exist.
            model.getEditModel().deleteFeatures(toDelete, vpState);
            ((MapSelectionController) controller).clearSelected();
        }
    }


    private class FeatureListListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent evt) {
            assert SwingUtilities.isEventDispatchThread();

            // This skips intermediate drag events and programmatic updates, so only a final user
            // selection drives the map.
            if (evt.getValueIsAdjusting() || isUpdating) {    // Update the map's selection only when the user updates the selection.
                return;
            }

            // Get a String[] of the individual selected values.
            String[] features = getSelectedFeatures(); 

            // Select the given features.
            ((MapSelectionController) controller).setSelected(features);
        }

    }
}
