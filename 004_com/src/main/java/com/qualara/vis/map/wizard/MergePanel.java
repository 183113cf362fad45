/*
 * Edit-step panel for merging map features, with a keys combo, a feature list, a merge button and
 * undo controls. prepare creates and registers a multi-select MapSelectionController on first use.
 * After that, list selections are pushed to the controller as highlights, and map clicks come back
 * through setSelectionInList. The merge button is enabled only while two or more features are
 * selected. Its action sends the unpadded keys through a FeatureMergeDialog to the edit model, and
 * keeps the new feature's key so the next prepare can select it.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.Visualization;
import com.qualara.vis.util.NotThreadSafe;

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
 * Controller and panel for merging map features
 */
@NotThreadSafe
class MergePanel extends ControlPanel {
    
    /**
     * Key of the feature created by the last merge; prepare selects it once and then clears it.
     */
    private String key;
    private JButton mergeButton;
    
    MergePanel(WizardModel model, StepThreeView vpState, Visualization vis) {
        super(model, vpState, vis, "idh_mapconversion_edit_merge_name", Task.MERGE_FEATURES);
        assert SwingUtilities.isEventDispatchThread();
        // A MapSelectionControllerResize listener is attached to the step's visualization
        // component.
        vpState.getVisualizationComponent().addListener(new MapSelectionControllerResize());
    }
    
    @Override
    void build() {
        assert SwingUtilities.isEventDispatchThread();
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        keysComboBox = addKeysCombo();
        keysComboBox.addActionListener(new KeyComboListener());
        featureList = addFeatureList("features", "featuresMnemonic");        
        featureList.addListSelectionListener(new FeatureListListener());
        mergeButton = new JButton(new MergeAction(this));
        Dimension prefSize = mergeButton.getPreferredSize();
        mergeButton.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        mergeButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, prefSize.height));
        mergeButton.setMnemonic(MapLocalization.getMnemonic("mergeMnemonic", 'M'));
        mergeButton.setEnabled(false); // initially no selection- it will be enabled when the featurelist selections change
        add(Box.createVerticalStrut(10));
        add(mergeButton);
        add(Box.createVerticalStrut(10));
        
        add(Box.createVerticalGlue());
        addUndoControls();        
    } 

    @Override
    public void setSelectedInList(String key)  {     
       assert SwingUtilities.isEventDispatchThread();
       // List entries are stored padded, so the key is padded to match; the button follows the
       // resulting count of selected rows.
       featureList.setSelectedValue(padString(key), true);      
       mergeButton.setEnabled(featureList.getSelectedIndices().length > 1); 
    }  
    
    @Override
    public void setSelectionInList(String[] keys)  {
        assert SwingUtilities.isEventDispatchThread();
        super.setSelectionInList(keys);
        // This is the map-click path; the button is enabled when the controller reports more than
        // one key.
        mergeButton.setEnabled(keys.length > 1); 
    }  
    
     @Override  
     void prepare() {                   
        assert SwingUtilities.isEventDispatchThread();
        // isUpdating makes FeatureListListener ignore the selection events fired while the combo
        // and list are rebuilt.
        isUpdating = true;
        // The controller is created once, in multi-select mode, and reused across prepare calls
        // until finish drops it.
        if (controller == null) {
            controller = new MapSelectionController(getVisualizationComponent(), this , true , false);
            visualization.addUserController(controller);
        }
        controller.setActive(true);
        updateKeysCombo();      
        populateFeatureList();            
        isUpdating = false;
        // After the list is rebuilt, the feature produced by the last merge is selected.
        if (key != null) {                   
           featureList.setSelectedValue(padString(key), true);  
           key = null; // reset
        }       
    }
    
    @Override
    void finish() {
        assert SwingUtilities.isEventDispatchThread();
        super.finish();
        // The controller is unregistered and dropped, so the next prepare builds a fresh one.
        visualization.removeUserController(controller);
        controller = null;     
    }
    
    /**
     * Listener for feature list changes.
     */
    @NotThreadSafe
    private class FeatureListListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            // Intermediate drag events and programmatic updates during prepare are skipped.
            if (e.getValueIsAdjusting() || isUpdating) {
                return;
            }
            Object[] selectedArray = featureList.getSelectedValues();
            mergeButton.setEnabled(selectedArray.length > 1);
            ((MapSelectionController) controller).setSelected(getSelectedFeatures());
        }
    }
 
    /**
     * Merge action performed when Merge button is clicked.
     */
    @NotThreadSafe
    private class MergeAction extends AbstractAction {
        JComponent component;
        
        /**
         * Instantiate action.
         * @param component The parent component
         */
        MergeAction(JComponent component) {
            super(MapLocalization.getLocalizedMessage("mergeLabel"));
            assert SwingUtilities.isEventDispatchThread();
            this.component = component;
        }
        
        /**
         * Does nothing unless at least two features are selected. Gives rise to
         * the dialog for the new feature properties.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            Object[] values = featureList.getSelectedValues();
            // This applies the same rule as the button's enabled state: merging needs at least two
            // features.
            if (values.length < 2) {
               return;
            }
            String[] keys = new String[values.length];
            for (int i=0; i < values.length; i++) {
                // Entries are unpadded to recover the raw key values the edit model works with.
                keys[i] = unpadString((String)values[i]);
            }                            
            Frame parent = (Frame)getTopLevelAncestor();
            FeatureMergeDialog dlg = new FeatureMergeDialog(model, keys, parent);
            String[] labelVals = dlg.getLabelValuesFromUser();
            boolean isPolygon = dlg.isAggregateBoundary();
            // When the dialog yields null label values, nothing is merged and the attribute map is
            // left as it was.
            if (labelVals != null) {
               clearAttributeMap();                    
               // The new feature's key is the label value at the map key index; storing it lets
               // the next prepare select the merged feature.
               key = labelVals[model.getSourceInfo().getMapModel().getSmzModel().getMapKeyIndex()];           
               model.getEditModel().mergeFeatures(labelVals, isPolygon, Arrays.asList(keys), vpState);
            }
        }   
    }
}
