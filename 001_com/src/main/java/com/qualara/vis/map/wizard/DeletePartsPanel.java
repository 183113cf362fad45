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
 * Presents a list of parts and allows the user to delete selected
 * parts from the map using a button.  Leverages MapSelectionController for
 * feature selection handling and uses the generic feature list widget.
 */
@NotThreadSafe
@SuppressWarnings({"CloneableImplementsClone"})
class DeletePartsPanel extends ControlPanel {

    private JButton deleteButton;
    private Action deleteAction;


    DeletePartsPanel(WizardModel model, StepThreeView stepThreeView, Visualization viz) {
        super(model, stepThreeView, viz, "idh_mapconversion_edit_deleteelements", Task.getDeleteElementsTask());
        assert SwingUtilities.isEventDispatchThread();
        stepThreeView.getVisualizationComponent().addListener(new MapSelectionControllerResize());
    }

    void build() {
        assert SwingUtilities.isEventDispatchThread();
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        // part list
        featureList = addFeatureList("elements", "elementsMnemonic");
        featureList.addListSelectionListener(new FeatureListListener());
        // delete button
        deleteAction = new DeleteAction();
        deleteButton = new JButton(deleteAction);
        deleteButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, deleteButton.getPreferredSize().height));
        deleteButton.setMnemonic(MapLocalization.getMnemonic("deleteMnemonic", 'D'));
        deleteButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
        add(Box.createVerticalStrut(10));
        add(deleteButton);
        add(Box.createVerticalStrut(10));
        add(Box.createVerticalGlue());
        addDeleteKeyBinding(deleteAction);
        addUndoControls();
    }

    /**
     * Fill the list with the parts of the split features, or clear it
     * if the map has no split features.
     */
    @Override
     void populateFeatureList() {
        assert SwingUtilities.isEventDispatchThread();

        MapModel map = model.getSourceInfo().getMapModel();
        // Parts exist only for a split-feature layer, or after splitMap succeeds. Note that
        // splitMap is called for its effect as well as its result.
        if (!map.getSmzModel().isSplitFeatureLayer() && !model.getEditModel().splitMap()) {
            // No parts available, disable listener and clear
            if (controller != null) {
                // Deactivating the controller stops map clicks from selecting while there are no
                // parts to list.
                controller.setActive(false);
            }  
            featureList.removeAll();
            return;
        }

        // Keys have the form identifier(index), which PartComparator splits on "(".
        String[] strings = map.getSmzModel().getAttributesForMapKey();
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(strings));

        // Sort by identifier, then by element index
        Collections.sort(list, new PartComparator());

        // Fill the features list
        featureList.removeAll();
        DefaultListModel listModel = new DefaultListModel();
        for (String s : list) {
            listModel.addElement(padString(s));
        }
        featureList.setModel(listModel);
    }

    void prepare() {
        assert SwingUtilities.isEventDispatchThread();
        // The listener is muted while the list is rebuilt, so repopulating does not change the map
        // selection.
        isUpdating = true;

        if (controller == null) {
            controller = new MapSelectionController(getVisualizationComponent(), this, true, false);
            visualization.addUserController(controller);
        }

        // Enable the controller
        controller.setActive(true);

        // Populate the part list
        populateFeatureList();
        isUpdating = false;
    }

    void finish() {
        assert SwingUtilities.isEventDispatchThread();
        super.finish();
        visualization.removeUserController(controller);
        controller = null;
        // When we leave this panel, put the split features back together.
        model.getEditModel().rejoinSplitFeatures();
    }


    @Immutable
    private static class PartComparator implements Comparator<String> {
        public int compare(String o1, String o2) {
            // Sort by identifier, then by index
            String[] t1 = o1.split("\\(");
            String[] t2 = o2.split("\\(");
            // Strings with a different count of "(" segments are compared as whole strings, so
            // keys without an index still order consistently.
            if (t1.length != t2.length) {
                return o1.compareTo(o2); // fall back
            }
            if (t1[0].equals(t2[0])) {
                // The last segment is the index followed by ")". For example, "A(12)" gives 12, so
                // "A(2)" sorts before "A(12)". Subtraction is fine for non-negative int indices.
                return parseElementIndex(t1[t1.length - 1]) - parseElementIndex(t2[t2.length - 1]);
            } else {
                return t1[0].compareTo(t2[0]);
            }
        }

        private int parseElementIndex(String s)
                throws NumberFormatException {
            // This drops the trailing ")" before parsing. A segment that is not numeric throws
            // NumberFormatException out of the sort.
            return Integer.parseInt(s.substring(0, s.length() - 1));
        }
    }


    @NotThreadSafe
    private class FeatureListListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent evt) {
            assert SwingUtilities.isEventDispatchThread();

            if (evt.getValueIsAdjusting() || isUpdating) {
                return;
            }

            // Get a String[] of the individual selected values.
            String[] features = getSelectedFeatures();

            // Select the given features.
            ((MapSelectionController) controller).setSelected(features);


        }

    }


    @NotThreadSafe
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
                toDelete[i] = unpadString((String) values[i]);
            }

            // Unlike the feature panel, the map selection is not cleared after the delete here.
            clearAttributeMap();
            
            model.getEditModel().deleteFeatures(toDelete, vpState);      
        }
    }
}
