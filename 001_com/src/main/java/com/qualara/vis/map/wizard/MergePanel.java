/*
 * Provides the merge step for map features: a key combo box, a feature list, a Merge button and
 * undo controls, kept in step with a map selection controller. Selection flows both ways: the list
 * listener passes the chosen features to the controller, while setSelectedInList and
 * setSelectionInList set the list from outside, and in each case Merge is enabled only when more
 * than one feature is selected. Merge opens FeatureMergeDialog and, if it returns values, asks the
 * edit model to merge the features and remembers the new key so that the next prepare() selects
 * the merged feature.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.Visualization;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 * The merge panel for editing features.
 */
@NotThreadSafe
class MergePanel extends ControlPanel {
    
    private JButton mergeButton;
    // Used to preserve the key value across the merge.
    private String key;

    MergePanel(WizardModel wizardModel, StepThreeView view, Visualization visualization) {
        super(wizardModel, view, visualization, "idh_mapconversion_edit_merge_name", Task.getMergeFeaturesTask());
        assert SwingUtilities.isEventDispatchThread();;
        
        view.getVisualizationComponent().addListener(new MapSelectionControllerResize());
    }

    // As ControlPanel
    @Override
    void build() {
        assert SwingUtilities.isEventDispatchThread();;

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));        

        keysComboBox = addKeysCombo();
        keysComboBox.addActionListener(new KeyComboListener());

        featureList = addFeatureList("features", "featuresMnemonic");
        featureList.addListSelectionListener(new FeatureListListener());

        mergeButton = new JButton(new MergeAction(this));
        Dimension preferredSize = mergeButton.getPreferredSize();
        mergeButton.setAlignmentX(Component.LEFT_ALIGNMENT);    // for BoxLayout
        // Lets BoxLayout stretch the button across the panel's width while keeping its preferred
        // height.
        mergeButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, preferredSize.height));
        mergeButton.setMnemonic(MapLocalization.getMnemonic("mergeMnemonic" , 'M'));

        // Enabled later only once more than one feature is selected.
        mergeButton.setEnabled(false);
        
        add(Box.createVerticalStrut(10));
        add(mergeButton);
        add(Box.createVerticalStrut(10));
        
        // The glue pushes the undo controls to the bottom of the panel.
        add(Box.createVerticalGlue());
        
        addUndoControls();
    }

    @Override
    public void setSelectedInList(String feature) {
        assert SwingUtilities.isEventDispatchThread();;
        // List entries are padded strings, so the feature is padded before lookup; Merge is then
        // enabled only if more than one index is still selected.
        featureList.setSelectedValue(padString(feature), true);
        mergeButton.setEnabled(featureList.getSelectedIndices().length > 1);
    }
    
    @Override
    public void setSelectionInList (String[] selection) {
        assert SwingUtilities.isEventDispatchThread();;
        super.setSelectionInList(selection);
        mergeButton.setEnabled(selection.length > 1);
    }

    @Override
    void prepare() {
        assert SwingUtilities.isEventDispatchThread();;
        // While set, FeatureListListener ignores the selection events fired as the combo box and
        // list are refilled, so they are not pushed to the controller.
        isUpdating = true;
        // The controller is created and registered once, then reused by later prepare() calls
        // until finish() removes it.
        if (controller == null) {
            controller = new MapSelectionController(getVisualizationComponent(), this, true, false);
            visualization.addUserController(controller);
        }

        controller.setActive(true);

        updateKeysCombo();
        populateFeatureList();
        isUpdating = false;
        // The key comes from the last MergeAction; it is cleared after use, so later prepare()
        // calls do not select it again.
        if (key != null) {
            // Select the feature created by the last merge.
            featureList.setSelectedValue(padString(key), true);
            key = null;
        }
    }
    
    @Override
    void finish () {
        assert SwingUtilities.isEventDispatchThread();;
        super.finish();
        // Unregistering and nulling the controller makes the next prepare() create and register a
        // new one.
        visualization.removeUserController(controller);
        controller = null;
    }

    @NotThreadSafe
    private class FeatureListListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent event) {
            assert SwingUtilities.isEventDispatchThread();;

            // Skips intermediate drag events and programmatic updates, reacting only to final user
            // selections.
            if (event.getValueIsAdjusting() || isUpdating) {
                return;
            }

            Object[] selection = featureList.getSelectedValues();
            mergeButton.setEnabled(selection.length > 1);
            
            ((MapSelectionController)controller).setSelected(getSelectedFeatures());

        }
    }
    
    @NotThreadSafe
    private class MergeAction extends AbstractAction {

        JComponent component;
        
        MergeAction(JComponent component) {
            super(MapLocalization.getLocalizedMessage("mergeLabel"));
            assert SwingUtilities.isEventDispatchThread();
            this.component = component;
        }

        /**
         * Strips the padding from the selected list entries to get raw feature keys, then opens
         * the dialog, which blocks until closed; a null result means Cancel and leaves the data
         * unchanged.
         */
        public void actionPerformed(ActionEvent event) {
            assert SwingUtilities.isEventDispatchThread();

            Object[] selections = featureList.getSelectedValues();
            if(selections.length < 2) {
                return;
            }
            String[] selectedFeatures = new String[selections.length];
            for(int i = 0; i < selections.length; i ++) {
                selectedFeatures[i] = unpadString((String)selections[i]);
            }
            Frame ancestor = (Frame)getTopLevelAncestor();
            FeatureMergeDialog updateDialog = new FeatureMergeDialog(model, selectedFeatures, ancestor);
            
            String[] newValues = updateDialog.getLabelValuesFromUser();
            boolean aggregateBoundaries = updateDialog.isAggregateBoundary();
            
            if (newValues != null) {
                clearAttributeMap();
                // Example: with map key index 0 and new values {"North", "12"}, key becomes
                // "North", which prepare() later selects in the list.
                key = newValues[model.getSourceInfo().getMapModel().getSmzModel().getMapKeyIndex()];
                model.getEditModel().mergeFeatures(newValues, aggregateBoundaries, Arrays.asList(selectedFeatures), vpState);
            }
        }
    }
}
