package com.qualara.vis.map.wizard;

import com.qualara.vis.Visualization;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for editing feature labels: a feature's label is dragged on the map to move it, and a
 * double click on the feature (on the map or in the list) gives it a new name under the
 * selected key.
 */
@NotThreadSafe
class EditLabelsPanel extends ControlPanel {

    public EditLabelsPanel(WizardModel model, StepThreeView view, Visualization visualization) {
        super(model, view, visualization, "idh_mapconversion_edit_labels", Task.getEditFeatureLabelTask());
        assert SwingUtilities.isEventDispatchThread();
        // Added here, once for the panel, not in prepare, which may run again.
        view.getVisualizationComponent().addListener(new MapMoveControllerResize());
    }

    @Override
    void build() {
        assert SwingUtilities.isEventDispatchThread();
        keysComboBox = addKeysCombo();
        keysComboBox.addActionListener(new KeyComboListener());
        featureList = addFeatureList("features", "featuresMnemonic");
        // One label is moved or renamed at a time.
        featureList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        featureList.addListSelectionListener(new ListListener());
        featureList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left-button double click renames; single clicks reach the list selection
                // listener.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    editFeature(featureList);
                }
            }
        });
        add(Box.createVerticalGlue());
        addUndoControls();
    }

    /**
     * Asks for a new name of the selected feature and renames it under the selected key.
     *
     * @param parent the component the question is shown over
     */
    void editFeature(JComponent parent) {
        assert SwingUtilities.isEventDispatchThread();
        // Nothing is selected, so there is nothing to rename.
        if (key == null) {
            return;
        }
        // The current name is offered as the starting text; null comes back when the dialog is
        // cancelled.
        String newKey = (String) JOptionPane.showInputDialog(parent,
                MapLocalization.getLocalizedMessage("newLabel"),
                MapLocalization.getLocalizedMessage("editFeatureLabel"),
                JOptionPane.PLAIN_MESSAGE, null, null, key);
        // Cancel, a blank name or the unchanged name do nothing. The name is trimmed before the
        // checks and the rename.
        if (newKey == null || (newKey = newKey.trim()).length() == 0 || newKey.equals(key)) {
            return;
        }
        // a label already used by another feature is rejected, as the merge dialog does
        if (Arrays.asList(getAttributeMap().get((String) keysComboBox.getSelectedItem())).contains(newKey)) {
            JOptionPane.showMessageDialog(parent, MapLocalization.getLocalizedMessage("duplicateMergeMsg", new String[]{newKey}));
            return;
        }
        // One old label and one new label, under the key selected in the combo.
        model.getEditModel().changeLabel(new String[]{key}, new String[]{newKey},
                (String) keysComboBox.getSelectedItem(), vpState);
        // key follows the new name so a further rename starts from it.
        key = newKey;
    }

    @Override
    public void setSelectedInList(String key) {
        assert SwingUtilities.isEventDispatchThread();
        // key is kept even when null; editFeature then does nothing.
        this.key = key;
        if (key != null) {
            // The list holds padded strings, so the key is padded to find its entry.
            featureList.setSelectedValue(padString(key), true);
        }
    }

    @Override
    void prepare() {
        assert SwingUtilities.isEventDispatchThread();
        isUpdating = true;
        // The controller is made and added only once until finish removes it, so preparing again
        // adds no second controller.
        if (controller == null) {
            controller = new MapMoveController2(getVisualizationComponent(), true, this);
            visualization.addUserController(controller);
        }
        // Copied first because refilling the list fires ListListener, which overwrites this.key,
        // possibly with null.
        String key = this.key;
        updateKeysCombo();
        populateFeatureList();
        if (key != null) {
            featureList.setSelectedValue(padString(key), true);
        }
        isUpdating = false;
    }

    @Override
    void finish() {
        assert SwingUtilities.isEventDispatchThread();
        super.finish();
        visualization.removeUserController(controller);
        // Cleared so that the next prepare makes and adds a new controller.
        controller = null;
    }

    @NotThreadSafe
    private class ListListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent le) {
            assert SwingUtilities.isEventDispatchThread();
            // Only the final event of a selection change is handled.
            if (le.getValueIsAdjusting()) {
                return;
            }
            key = unpadString((String) featureList.getSelectedValue());
            // With nothing selected the controller keeps its current selection.
            if (key == null) {
                return;
            }
            ((MapMoveController2) controller).setSelected(new String[]{key});
        }
    }
}
