/*
 * Shows the template model's field set as a sortable, selectable list and keeps the list selection
 * and the model's selected variables in step in both directions. The constructor registers with
 * the model and builds the list, sort controls and scroll pane into the caller's grid-bag panel.
 * User selections go through FieldListListener into model.setSelectedVariables, tagged with this
 * panel as source. Model events come back through templateModelChanged, which skips selection
 * events this panel raised. Selected variables missing from the field set are handed to the list
 * model as selected items, drawn in red, and removed from the model's delegate on the next normal
 * selection or field set change.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.commoncode.fieldchooser.component.FieldSelectorHelper;
import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldListModel;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.graphboard.zone.view.TypeIcons;
import com.qualara.vis.graphboard.zone.view.ZoneTypePopupMenu;
import com.qualara.vis.graphboard.zone.view.ZoneVariableRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DataFieldsPanel implements TemplateModelListener, VariableSorter {

    /**
     * Supplies the field set and the selection; this panel both listens to it and writes
     * selections into it.
     */
    private TemplateModel model;
    private JList jList;
    private FieldSelectorHelper selectorHelper;
    private FieldListModel fieldListModel;
    /**
     * True while the panel sets the list selection itself; updateSelectedValues returns early
     * while it is set, so these changes are not sent back to the model.
     */
    private boolean isUpdating;
    /**
     * Selected variables that were outside the field set at the last such selection, or null when
     * there were none; clearPreviouslySelectedNotInFieldSet removes them from the list model's
     * delegate.
     */
    private List<ZoneVariable> previouslySelectedNotInFieldSet;
    

    DataFieldsPanel(TemplateModel model, JComponent panel, GridBagLayout layout, GridBagConstraints gc) {
        this.model=model;
        this.model.addTemplateModelListener((TemplateModelListener)this);
        build(model.getFieldSet(), panel, layout,gc);
    }

    /**
     * Maps the Order value onto the helper's integer code: NATURAL is 0, NAME 1, TYPE 2, and any
     * other value falls to 0. A null sort leaves the current order unchanged. getSortOrder maps
     * back with the same codes.
     */
    public void setSort(Order sort){
        if(sort==null){
            return;
        }
        int order=0;
        switch(sort){
            case NAME:
                order=1;
                break;
            case NATURAL:
                order=0;
                break;
            case TYPE:
                order=2;
                break;
                default:
                    break;
        }
        
        selectorHelper.setOrder(order);        
    } 

    /**
     * 
     * @param ascending true for ascending
     */
    public void setSortAscending(boolean ascending){
         selectorHelper.setAscending(ascending);
        
    }

    /**
     * Reads the code from the list model rather than the helper; any code other than 0, 1 or 2 is
     * reported as NATURAL.
     */
    public Order getSortOrder() {
        Order order=Order.NATURAL;
        switch (fieldListModel.getOrder()) {
            case 0:
                order=Order.NATURAL;
                break;
            case 1:
                order=Order.NAME; 
                break;
            case 2:
                order=Order.TYPE;  
                break;
            default:
                break;
        }
        return order;
    }

    public boolean isSortAscending() {
        return selectorHelper.isAscending();
    }

    /**
     * A variable type change ends handling at once, even when the same event also flags other
     * changes. The field set is applied before the selection, so the selection is matched against
     * the new list. Selection events whose source is this panel are skipped so its own changes are
     * not fed back.
     */
    @Override
    public void templateModelChanged(TemplateModelEvent event) {
        if (event.isVariableTypeChanged()) {
            return;
        }
        if (event.isFieldSetChanged()) {
            setFieldSet(model.getFieldSet());
        }
        if (event.isSelectedVariablesChanged() && event.getSource()!=this) {
            selectedVariablesChanged();
        }
    }

    /**
     * Pushes the model's selection into the list. A null or empty selection clears the list
     * selection. If every variable is in the field set, the matching rows are selected. Otherwise
     * the whole selection goes to the list model as selected items, and the outsiders are marked
     * for red rendering.
     */
    private void selectedVariablesChanged() {
        List<ZoneVariable> selectedVariables = model.getSelectedVariables();
        if (selectedVariables == null || selectedVariables.isEmpty()) {
            // Guarded so that clearing the list does not send an empty selection back to the
            // model.
            isUpdating=true;
            jList.setSelectedIndices(new int[0]); 
            isUpdating=false;
            return;
        }
        boolean isAllVariablesInFieldSet = isAllVariablesInFieldSet(selectedVariables);
        if (isAllVariablesInFieldSet) {
            setSelectedFieldsNormalCase(selectedVariables);
        } else {
            ArrayList<Field> selectedItems = new ArrayList<Field>();
            handleSelectedVarsNotInFieldSetForClementine(selectedVariables, selectedItems);
            fieldListModel.setSelectedItems(selectedItems);
            
            isUpdating=true;
            if (selectedVariables == null || selectedVariables.isEmpty()) {
                jList.setSelectedIndices(new int[0]);
            }
            isUpdating=false;
        } 
    }
    
    /**
     * Stops at the first variable the field set does not contain; an empty list gives true.
     */
    private boolean isAllVariablesInFieldSet(List<ZoneVariable> selectedVariables){
        FieldSet fieldSet = model.getFieldSet();
        for(ZoneVariable variable : selectedVariables){
            if(!fieldSet.contains(variable)){
                return false;
            }
        }
        return true;
    }
    
    /**
     * "Normal" because the case where all selected variables are in the field set.
     * @param selectedVariables the variables to select in the list
     */
    private void setSelectedFieldsNormalCase(List<ZoneVariable> selectedVariables) {
        // Leftover out-of-field-set entries are removed first, so the scan sees only the field
        // set's own rows. The scan keeps each position whose element equals a selected variable;
        // for example, a list [a, b, c] and the selection [c, a] give the indices {0, 2}.
        isUpdating=true;
        clearPreviouslySelectedNotInFieldSet();
        int size = fieldListModel.getSize();
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            Object variable = fieldListModel.getElementAt(i);
            if (selectedVariables.contains(variable)) {
                indices.add(i);
            }
        }
        int[] ind = new int[indices.size()];
        for (int i = 0; i < ind.length; i++) {
            ind[i] = indices.get(i);
        }
        jList.setSelectedIndices(ind);
        isUpdating=false;
    }
    
    /**
     * Drops the remembered out-of-field-set variables from the list model's delegate and installs
     * a renderer with no highlighting.
     */
    private void clearPreviouslySelectedNotInFieldSet(){
        if(previouslySelectedNotInFieldSet!=null){
            fieldListModel.getDelegate().removeAll(previouslySelectedNotInFieldSet);
            previouslySelectedNotInFieldSet=null;
        }
        // Runs even when nothing was remembered, so any red-highlighting renderer is always
        // replaced.
        jList.setCellRenderer(makeCellRenderer(null,null));
    }
    
    /**
     * Copies every selected variable into selectedFields in order and collects those missing from
     * the field set. The earlier set is cleared before the new one is stored, so only the latest
     * out-of-field-set selection is tracked. The new renderer matches these variables by name.
     */
    private void handleSelectedVarsNotInFieldSetForClementine(List<ZoneVariable> selectedVariables, List<Field> selectedFields){
        FieldSet fieldSet = model.getFieldSet();
        List<ZoneVariable> notInFieldSet = new ArrayList<ZoneVariable>();
        for(ZoneVariable variable : selectedVariables){
            selectedFields.add(variable);
            if(!fieldSet.contains(variable)){
                notInFieldSet.add(variable);
            }
        }
        clearPreviouslySelectedNotInFieldSet();
        // Stored as null rather than an empty list, because clearPreviouslySelectedNotInFieldSet
        // tests for null.
        previouslySelectedNotInFieldSet=notInFieldSet.isEmpty() ? null : notInFieldSet;
        jList.setCellRenderer(makeCellRenderer(null, notInFieldSet));
    }

    private void build(FieldSet fieldSet, JComponent panel, GridBagLayout layout, GridBagConstraints gc) {
        fieldListModel=new FieldListModel();
        fieldListModel.setFieldFilter(TemplateHelper.getNonStatisticFieldFilter());
        fieldListModel.setFieldSet(fieldSet);
        jList = new JList(fieldListModel);
        jList.setCellRenderer(ZoneVariableRenderer.getCellRenderer());
        jList.setAlignmentX(Component.LEFT_ALIGNMENT);
        // One listener handles both right-click popups and selection changes, and it reports this
        // panel as the source of model updates.
        FieldListListener listener = new FieldListListener(this);
        jList.addMouseListener(listener);
        jList.addListSelectionListener(listener);

        JPanel containerPanel =buildPanelWithNavigationAndScrollpane();

        // The container takes all spare vertical space and fills its cell. The caller's gc.gridy
        // moves down by two, so the next component added with the same constraints lands below it.
        gc.weighty=1;
        gc.fill=GridBagConstraints.BOTH;
        layout.setConstraints(containerPanel, gc);
        panel.add(containerPanel);
        gc.gridy+=2;

    }
    
    /**
     * Puts the sort controls on row 0 with no vertical weight and the scroll pane on the remaining
     * rows with full weight, so only the list grows when the panel resizes.
     */
    private JPanel buildPanelWithNavigationAndScrollpane(){
        JPanel container=new JPanel();

        GridBagLayout cLayout=new GridBagLayout();
        GridBagConstraints cgc=new GridBagConstraints();
        container.setLayout(cLayout);
        //controls
        cgc.gridx=0;
        cgc.gridy=0;
        cgc.gridwidth=1;
        cgc.gridwidth=1;
        cgc.weighty=0;
        //scrollpane
        JScrollPane scrollPane=new JScrollPane(jList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The helper wraps jList, so it must be created after the list. setSort, setSortAscending
        // and isSortAscending rely on it, so they must not run before the constructor finishes.
        selectorHelper=new FieldSelectorHelper(jList);
        selectorHelper.addSortControls(null);
        selectorHelper.prepareList();
       
        // Bound after addSortControls so that the sort buttons already exist among the helper's
        // components.
        addEnterKeyBinding(selectorHelper);
        cLayout.setConstraints(selectorHelper, cgc);
        container.add(selectorHelper);

        cgc.gridy++;
        // The scroll pane takes every row left.
        cgc.gridheight=GridBagConstraints.REMAINDER;

        cgc.weighty=1;
        cgc.fill=GridBagConstraints.BOTH;

        cLayout.setConstraints(scrollPane, cgc);
        container.add(scrollPane);

        //the scrollpane will determine the container max min size, in the case the container is
        //added to wrap fields panel, it will keep the sub panel size and limit the overall width.
        TemplateHelper.limitWidth(scrollPane, 400);
        return container;
    }

    /**
     * Make the sort buttons support the enter key
     * @param selectorHelper helper to add the sort buttons and checkbox
     */
    private void addEnterKeyBinding(FieldSelectorHelper selectorHelper){
        // Only direct children of the helper are checked. The key goes into the button's default
        // input map, so Enter acts only while that button has focus.
        Component [] components = selectorHelper.getComponents();
        for(Component component : components){
            if(component instanceof AbstractButton){
                AbstractButton button = (AbstractButton)component;
                button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"enter");
                button.getActionMap().put("enter",new SelectAction(button));
            }
        }
    }

    /**
     * Presses the button programmatically, so Enter has the same effect as a mouse click,
     * including firing its action listeners.
     */
    private class SelectAction extends AbstractAction{
        AbstractButton button;
        SelectAction(AbstractButton button){
            this.button = button;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            this.button.doClick();
        }
        
    }
    
    /**
     * Old extras are removed before the new field set loads. Setting the same model on the list
     * again refreshes the list's view and clears its selection.
     */
    private void setFieldSet(FieldSet fieldSet) {
        clearPreviouslySelectedNotInFieldSet();
        fieldListModel.setFieldSet(fieldSet);
        jList.setModel(fieldListModel);
    }

    private final class FieldListListener extends MouseAdapter implements ListSelectionListener {

        /**
         * The object reported to the model as the origin of selection changes, so
         * templateModelChanged can recognise its own events.
         */
        private Object source;
        private FieldListListener(Object source){
            this.source=source;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // A right click first selects the row under the pointer, which also updates the model
            // through valueChanged. It then opens the type popup for that variable, which must be
            // a ZoneVariableV.
            if (e.getButton() == MouseEvent.BUTTON3){
                jList.setSelectedIndex(jList.locationToIndex(e.getPoint()));
                Object value = jList.getSelectedValue();
                ZoneTypePopupMenu pop = new ZoneTypePopupMenu((ZoneVariableV) value, jList, null, model);
                pop.show(jList, e.getX(), e.getY());
            }
        }

        public void valueChanged(ListSelectionEvent e) {
            updateSelectedValues();
        }

        private void updateSelectedValues() {
            // While the panel is setting the selection, this returns at once. Otherwise the list's
            // selected values, in list order, become the model's selected variables, and each one
            // must be a ZoneVariable.
            if(isUpdating){
                return;
            }

            Object[] selectedValues = jList.getSelectedValues();
            ZoneVariable[] variables=new ZoneVariable[selectedValues.length];
            for(int i=0; i<selectedValues.length; i++){
                ZoneVariable zv=(ZoneVariable)selectedValues[i];
                variables[i] = zv;
            }

            model.setSelectedVariables(variables,source);
        }
    }

    /**
     * A cell renderer that shows changed or missing variables in red.
     * @param changeVariables variables to highlight, may be null
     * @param missingVariables variables not in the field set, may be null
     * @return the renderer
     */
    private static ListCellRenderer makeCellRenderer(final List<ZoneVariable> changeVariables,
            final List<ZoneVariable> missingVariables) {
        // Each call builds a new renderer that captures the two lists. Variables are matched by
        // name, not identity. Red is set on the foreground after the default renderer has coloured
        // the cell, so it also overrides the selection foreground.
        DefaultListCellRenderer cellRenderer = new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                    final boolean isSelected, final boolean cellHasFocus) {
                JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
                if (value instanceof ZoneVariable) {
                    ZoneVariable zoneVariable = (ZoneVariable) value;
                    Icon imageIcon = TypeIcons.getImageIcon(zoneVariable);
                    listCellRendererComponent.setIcon(imageIcon);
                    if (contain(changeVariables, zoneVariable.getName())) {
                        listCellRendererComponent.setForeground(Color.RED);
                    } else if (contain(missingVariables, zoneVariable.getName())) {
                        listCellRendererComponent.setForeground(Color.RED);
                    }
                    listCellRendererComponent.setText(zoneVariable.getDisplayName());
                }
                // Replaces the focus border that DefaultListCellRenderer sets, so a focused cell
                // shows no outline.
                listCellRendererComponent.setBorder(BorderFactory.createEmptyBorder());
                return listCellRendererComponent;
            }

            // Returns false for a null or empty list; otherwise true at the first variable whose
            // name equals the given one.
            private boolean contain(final List<ZoneVariable> changeVariables, final String name) {
                if (changeVariables == null || changeVariables.isEmpty()) {
                    return false;
                }
                for (ZoneVariable variable : changeVariables) {
                    if (variable.getName().equals(name)) {
                        return true;
                    }
                }
                return false;
            }
        };
        return cellRenderer;
    }
}
