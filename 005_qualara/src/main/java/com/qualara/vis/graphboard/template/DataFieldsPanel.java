/*
 * Builds a sort control and a scrolling field list into a caller's grid-bag container, and keeps
 * the list selection and the template model's selected variables in step in both directions. User
 * selections reach the model through FieldListListener, tagged with this panel as the source.
 * Model events from any other source are copied back into the list, with the isUpdating flag set
 * so those changes are not sent back to the model. Selected variables that are not in the model's
 * field set are passed to the list model as selected items and recorded here. They are then
 * removed from the list model's delegate on the next selection change or field-set change. Sorting
 * maps the Order enum onto the list's integer order codes.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.commoncode.fieldchooser.component.FieldSelectorHelper;
import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldListModel;
import com.qualara.vis.graphboard.zone.ZoneTypePopupMenu;
import com.qualara.vis.graphboard.zone.ZoneVariable;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DataFieldsPanel implements TemplateModelListener, VariableSorter{

    private JList jList;
    private FieldSelectorHelper selectorHelper;
    /**
     * True while this panel changes the JList selection itself. updateSelectedValues returns early
     * when it is set, so those changes do not go back to the model.
     */
    private boolean isUpdating;
    private FieldListModel fieldListModel;

    private TemplateModel model;
    /**
     * The variables from the last selection that are not in the field set. It is null when there
     * are none, so clearing them does nothing.
     */
    private List<GraphboardField> previouslySelectedNotInFieldSet;
    

    /**
     * Construct a DataFieldsPanel.
     * 
     * @param model The template model.
     * @param target The component to which to add the list and associated controls.
     * @param layout A layout manager for the target component.
     * @param constraints The constraints for the layout manager.
     */
    DataFieldsPanel(TemplateModel model, JComponent target, GridBagLayout layout, GridBagConstraints constraints) {
        this.model = model;
        // Registered before build, so field-set and selection events from the model reach this
        // panel from the start.
        this.model.addTemplateModelListener(this);

        build(model.getFieldSet(), target, layout, constraints);
    }

    /** Used to set the order (by name, for example) of the list.
     * @param order {@link Order#NATURAL}, {@link Order#NAME} or
     * {@link Order#TYPE}
     */
    public void setSort(Order order) {
        // A null order leaves the current sort unchanged.
        if (order == null)
            return;

        // field list orders: 0 natural, 1 by name, 2 by type
        int csOrder = 0;
        
        // Maps the enum onto the helper's codes; for example NAME becomes 1.
        switch (order) {
            case NAME:
                csOrder = 1;
                break;
            case NATURAL:
                csOrder = 0;
                break;
            case TYPE:
                csOrder = 2;
                break;
        }

        selectorHelper.setOrder(csOrder);
    }

    @Override
    public void setSortAscending(boolean largeToSmall) {
        // The flag goes to the sort helper unchanged.
        selectorHelper.setAscending(largeToSmall);
    }

    @Override
    public Order getSortOrder() {
        Order commonOrder = Order.NATURAL;
        
        // Reads the order from the list model rather than the helper. A code other than 0, 1 or 2
        // is reported as NATURAL.
        switch (fieldListModel.getOrder()) {
            case 0:
                commonOrder = Order.NATURAL;
                break;
            case 1:
                commonOrder = Order.NAME;
                break;
            case 2:
                commonOrder = Order.TYPE;
                break;
        }
        return commonOrder;
    }

    @Override
    public boolean isSortAscending() {
        return  selectorHelper.isAscending();
    }

    public void templateModelChanged(TemplateModelEvent event) {
        // An event that flags a variable type change is ignored completely, even if it also flags
        // field-set or selection changes.
        if (event.isVariableTypeChanged()) {
            return;
        }
        if (event.isFieldSetChanged()) {
            setFieldSet(model.getFieldSet()); 
        }
        // FieldListListener passes this panel as the source, so this check skips the event caused
        // by the panel's own selection push.
        if (event.isSelectedVariablesChanged() && event.getSource() != this) {
            selectedVariablesChanged();
        }
        
    }

    private void selectedVariablesChanged() {
        List<ZoneVariable> modelSelectedVariables = this.model.getSelectedVariables();
        
        // No selection in the model clears the list selection. The guard stops the resulting
        // valueChanged from writing an empty selection back.
        if (modelSelectedVariables == null || modelSelectedVariables.isEmpty()) {
            isUpdating = true;                                          
            
            jList.setSelectedIndices(new int[0]);
            
            isUpdating = false;
        } else if (isAllVariablesInFieldSet(modelSelectedVariables)){
            setSelectedFieldsNormalCase(modelSelectedVariables);
        } else {
            // At least one selected variable is outside the field set. The whole selection goes to
            // the list model, and the out-of-set ones are recorded first.
            List<Field> selectedNotInDataFields = new ArrayList<Field>();
            
            handleSelectedVarsNotInFieldSetForClementine(modelSelectedVariables,
                                                         selectedNotInDataFields);
                        
            fieldListModel.setSelectedItems(selectedNotInDataFields);
            
            isUpdating = true;                                          
            
            if (modelSelectedVariables == null || modelSelectedVariables.isEmpty()) {
                // clear field selection
                jList.setSelectedIndices(new int[0]);
            }
            
            isUpdating = false;
        }
    }
    
    /**
     * Each variable is cast to Field for the contains check. An empty list returns true.
     */
    private boolean isAllVariablesInFieldSet(List<ZoneVariable> modelSelectedVariables) {
        
        FieldSet dataFieldSet = this.model.getFieldSet();
        for (ZoneVariable field : modelSelectedVariables) {
            if (!dataFieldSet.contains((Field) field)) {
                return false;
            }
        }
        return true;
    }
    
    private void setSelectedFieldsNormalCase(List<ZoneVariable> modelSelectedFields) {
        isUpdating = true;                                          
        
        // In Clementine, source var names exist that are not in the field set (existing
        // synthetic vars that have been created from mapping an underlying var to 
        // a GBD template).  If selected, they must be made part of list model for
        // UI display.  This call will remove any previously selected vars
        // from list model if they are not to be be re-selected.
        clearPreviouslySelectedNotInFieldSet();
        
        // Scans every row and keeps those whose element is in the model's selection, using the
        // selection list's contains.
        int labelCount = fieldListModel.getSize();
        
        List<Integer> fieldIndices = new ArrayList<Integer>();

        for (int i = 0; i < labelCount; i++) {
            if (modelSelectedFields.contains(fieldListModel.getElementAt(i))) {
                fieldIndices.add(i);
            }
        }
        
        // Converts to the int array JList expects; matches at rows 2 and 5 give {2, 5}.
        int[] selectedIndices = new int[fieldIndices.size()];
        for (int i = 0; i < selectedIndices.length; i++) {
            selectedIndices[i] = fieldIndices.get(i);
        }
        
        // The selection events this fires are dropped by updateSelectedValues because isUpdating
        // is still true.
        jList.setSelectedIndices(selectedIndices);
        
        isUpdating = false;
    }

    private void clearPreviouslySelectedNotInFieldSet() {
        if (this.previouslySelectedNotInFieldSet != null) {
            // Takes the out-of-set variables from the last selection out of the list model's
            // delegate.
            fieldListModel.getDelegate().removeAll(this.previouslySelectedNotInFieldSet);
            previouslySelectedNotInFieldSet = null;
        }
        // Resets the renderer with no out-of-set variables passed to it.
        this.jList.setCellRenderer(ZoneVariable.makeCellRenderer(null, null));
    }
    
    private void handleSelectedVarsNotInFieldSetForClementine(List<ZoneVariable> modelSelectedFields,
                                                              List<Field> selectedFieldList) {
        List<GraphboardField> selectedNotInFieldSet = new ArrayList<GraphboardField>();
        
        FieldSet dataFieldSet = this.model.getFieldSet();
        
        for (ZoneVariable field : modelSelectedFields) {
            // Every selected variable goes into the caller's list, whether or not it is in the
            // field set.
            selectedFieldList.add((GraphboardField)field);
            if (!dataFieldSet.contains((GraphboardField)field)) {
                selectedNotInFieldSet.add((GraphboardField)field);
            }
        }
        
        // Clears the previous out-of-set entries before recording the new ones, so only the latest
        // selection's extras are kept.
        clearPreviouslySelectedNotInFieldSet();

        this.previouslySelectedNotInFieldSet = selectedNotInFieldSet.isEmpty()? null : selectedNotInFieldSet;
        // Passes the current out-of-set variables to the renderer factory.
        this.jList.setCellRenderer(ZoneVariable.makeCellRenderer(null, selectedNotInFieldSet));
    }
    
    private void build(FieldSet fieldSet, JComponent target, GridBagLayout layout,
            GridBagConstraints constraints) {
        fieldListModel = new FieldListModel();
        // The filter is set before the field set, so statistic fields are filtered out when the
        // list is first filled.
        fieldListModel.setFieldFilter(TemplateHelper.getNonStatisticFieldFilter());
        fieldListModel.setFieldSet(fieldSet);
        
        this.jList = new JList(fieldListModel);
        jList.setCellRenderer(ZoneVariable.makeCellRenderer());
        jList.setAlignmentX(Component.LEFT_ALIGNMENT);

        // One listener handles both right-clicks and selection changes. Its source is this panel.
        FieldListListener selectionListener = new FieldListListener(this);
        jList.addMouseListener(selectionListener);
        jList.addListSelectionListener(selectionListener);

        JScrollPane scrollPane = new JScrollPane(jList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The helper wraps the list and is itself the component added to the target, above the
        // scroll pane.
        this.selectorHelper = new FieldSelectorHelper(this.jList);
        selectorHelper.addSortControls(null);
        selectorHelper.prepareList();

        // The helper uses the caller's current constraints row. The constraints object is changed
        // below, and the caller sees those changes.
        layout.setConstraints(selectorHelper, constraints);
        target.add(selectorHelper);

        constraints.gridy++;
        // The list row gets all the extra vertical space and fills its cell in both directions.
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        layout.setConstraints(scrollPane, constraints);
        target.add(scrollPane);

        TemplateHelper.limitWidth(scrollPane, 400);

        // Moves the row past the list, so the caller's next component goes below it.
        constraints.gridy++;

    }

    private void setFieldSet(FieldSet fieldSet) {
        // Out-of-set extras are removed before the list model is given the new field set.
        clearPreviouslySelectedNotInFieldSet();
        
        fieldListModel.setFieldSet(fieldSet);

        jList.setModel(fieldListModel);
    }

    private final class FieldListListener extends MouseAdapter implements
            ListSelectionListener {

        private Object source;

        private FieldListListener(Object source) {
            this.source = source;
        }

        public void mouseClicked(MouseEvent event) {
            // A right-click first selects the row under the pointer, then opens the zone-type
            // popup menu for that row's variable.
            if (event.getButton() == MouseEvent.BUTTON3) {
                jList
                        .setSelectedIndex(jList.locationToIndex(event.getPoint()));
                Object variable = jList.getSelectedValue();
                ZoneTypePopupMenu popupMenu = new ZoneTypePopupMenu(
                        (ZoneVariable) variable,
                        jList, null, model );
                popupMenu.show(jList, event.getX(), event.getY());
            }
        }

        public void valueChanged(ListSelectionEvent event) {
            updateSelectedValues();
        }

        private void updateSelectedValues() {

            if (isUpdating)
                return;

            // Copies the selection into a ZoneVariable array, casting each selected value.
            Object[] selectedObjects = jList.getSelectedValues();
            ZoneVariable[] selectedFields = new ZoneVariable[selectedObjects.length];
            for (int i = 0; i < selectedObjects.length; i++)
                selectedFields[i] = (ZoneVariable) selectedObjects[i];

            model.setSelectedVariables(selectedFields, source);
        }
    }
}
