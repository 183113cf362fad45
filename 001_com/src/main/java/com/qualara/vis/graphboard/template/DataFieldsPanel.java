package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.commoncode.fieldchooser.component.FieldSelectorHelper;
import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldListModel;
import com.qualara.vis.graphboard.Graphboard;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implementation of the data field list panel in template builder. It listens to model changes, and build the view
 * accordingly.
 */
class DataFieldsPanel implements TemplateModelListener, VariableSorter
{

    private FieldListModel fieldListModel;

    private TemplateModel model;

    private JList jList;

    /**
     * True while this panel sets the list selection itself; the selection listener checks it so
     * that setting the selection here does not echo back into the model as a user change.
     */
    private boolean updatingSelectedVariables;

    /**
     * Selected variables that are not in the field set and were added to the list so the user can
     * see them; null when there are none. They are removed again before the next selection or
     * field set change.
     */
    private List<ZoneVariable> selectedVarsNotInFieldset;

    private FieldSelectorHelper fieldListButtonsToolBar;

    /**
     * Create and initialize the panel.
     * 
     * @param model model instance
     * @param templateBuilderPanel the parent tab panel.
     * @param gbl layout manager for the tab panel
     * @param c the original grid bag constraint for the tab panel.
     */
    DataFieldsPanel(TemplateModel model, JComponent templateBuilderPanel, GridBagLayout gbl, GridBagConstraints c)
    {
        this.model = model;
        this.model.addTemplateModelListener(this);
        build(model.getFieldSet(), templateBuilderPanel, gbl, c);
    }

    /**
     * A null order leaves the current sort unchanged.
     */
    public void setSort(Order order)
    {
        if (order == null)
        {
            return;
        }
        // Field list order codes: 0 = natural, 1 = name, 2 = type.
        int fieldListOrder = 0;
        switch (order)
        {
            case NAME:
                fieldListOrder = 1;
                break;
            case NATURAL:
                fieldListOrder = 0;
                break;
            case TYPE:
                fieldListOrder = 2;
                break;
        }
        this.fieldListButtonsToolBar.setOrder(fieldListOrder);
    }

    public void setSortAscending(boolean flag)
    {
        fieldListButtonsToolBar.setAscending(flag);
    }

    /**
     * Reverse of setSort; an unknown order code falls back to NATURAL.
     */
    public Order getSortOrder()
    {
        Order order = Order.NATURAL;
        switch (fieldListModel.getOrder())
        {
            case 1:
                order = Order.NAME;
                break;

            case 0:
                order = Order.NATURAL;
                break;

            case 2:
                order = Order.TYPE;
                break;
        }
        return order;
    }

    public boolean isSortAscending()
    {
        return fieldListButtonsToolBar.isAscending();
    }

    @Override
    /**
     * When model runs into changes, refresh view accordingly.
     */
    public void templateModelChanged(TemplateModelEvent e)
    {

        // Type changes do not alter which fields are listed or selected, so the list is left
        // alone.
        if (e.isVariableTypeChanged())
        {

            return;
        }
        if (e.isFieldSetChanged())
        {
            setFieldSet(model.getFieldSet());
        }
        // Events raised by this panel are skipped, because the list already shows that selection.
        if (e.isSelectedVariablesChanged() && e.getSource() != this)
        {
            selectedVariablesChanged();
        }
    }

    /**
     * When app updates selected variables, reflect it in data panel.
     */
    private void selectedVariablesChanged()
    {
        List<ZoneVariable> selectedVars = model.getSelectedVariables();
        // An empty or null selection clears the list with the guard flag set, so the listener does
        // not report an empty selection back to the model.
        if (selectedVars == null || selectedVars.isEmpty())
        {
            updatingSelectedVariables = true;
            jList.setSelectedIndices(new int[0]);
            updatingSelectedVariables = false;
            return;
        }
        else if (isAllVariablesInFieldSet(selectedVars))
        {
            // Every variable is a listed field, so only the list indices need to change.
            setSelectedFieldsNormalCase(selectedVars);
        }
        else
        {
            // Some variables are outside the field set: they are added to the list model as extra
            // items and drawn in red.
            List<Field> lod = new ArrayList<Field>();
            handleSelectedVarsNotInFieldSetForClementine(selectedVars, lod);

            fieldListModel.setSelectedItems(lod);

            updatingSelectedVariables = true;
            if (selectedVars == null || selectedVars.isEmpty())
            {
                jList.setSelectedIndices(new int[0]);
                updatingSelectedVariables = false;
                return;
            }
            updatingSelectedVariables = false;
        }
    }

    /**
     * Check whether the given list of variables are all in fieldSet.
     * 
     * @param selectedVars the given list of variables.
     * @return true if all the variables in the list are amongst the fields of the fieldset.
     */
    private boolean isAllVariablesInFieldSet(List<ZoneVariable> selectedVars)
    {
        // Fields are looked up in the model's current field set, not in the list, which may hold
        // extra items or filter some fields out.
        FieldSet fieldSet = this.model.getFieldSet();
        for (ZoneVariable var : selectedVars)
        {
            if (!fieldSet.contains(var))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * In the regular use case (all variables come from the dataset), select highlights in the data field panel, based
     * on the input.
     * 
     * @param selectedVars the input variable list.
     */
    private void setSelectedFieldsNormalCase(List<ZoneVariable> selectedVars)
    {
        // The flag stays set for the whole update, because clearing the extra items and setting
        // the indices can both fire selection events.
        updatingSelectedVariables = true;
        clearPreviouslySelectedNotInFieldSet();
        int listSize = fieldListModel.getSize();

        List<Integer> selectedIndices = new ArrayList<Integer>();

        // A field that the list filter hides has no index and so stays unselected.
        for (int i = 0; i < listSize; i++)
        {
            if (selectedVars.contains(fieldListModel.getElementAt(i)))
            {
                selectedIndices.add(Integer.valueOf(i));
            }
        }

        int[] indices = new int[selectedIndices.size()];

        for (int i = 0; i < indices.length; i++)
        {
            indices[i] = selectedIndices.get(i).intValue();
        }

        jList.setSelectedIndices(indices);
        updatingSelectedVariables = false;
    }

    /**
     * Remove previously got selected & not in fieldset var list.
     */
    private void clearPreviouslySelectedNotInFieldSet()
    {
        if (selectedVarsNotInFieldset != null)
        {
            // The extra items are taken out of the list data itself before the reference is
            // dropped, so they do not pile up across selection changes.
            fieldListModel.getDelegate().removeAll(selectedVarsNotInFieldset);
            selectedVarsNotInFieldset = null;
        }

        // Clear the red color in the render machine.
        jList.setCellRenderer(makeCellRenderer(null, null));
    }

    /**
     * Clementine require to handle a special case where it allows to have some selected variables passed to app are not
     * part of field set. For this case, app should present them in data panel and let user be aware.
     * 
     * @param selectedVars the selected variable list passed from Clementine
     * @param lod the result list, which then will be set to the field list. Each entry should be ZoneVariable.
     */
    private void handleSelectedVarsNotInFieldSetForClementine(List<ZoneVariable> selectedVars, List<Field> lod)
    {
        FieldSet fs = this.model.getFieldSet();

        List<ZoneVariable> newlyDiscoveredAbsentFS = new ArrayList<ZoneVariable>();

        for (ZoneVariable var : selectedVars)
        {
            lod.add(var);
            if (fs.contains(var) == false)
            {
                newlyDiscoveredAbsentFS.add(var);
            }
        }

        // Remove previously got selected & not in fieldset var list.
        clearPreviouslySelectedNotInFieldSet();

        // Kept as null rather than an empty list, so the clearing step can test for null alone.
        selectedVarsNotInFieldset = newlyDiscoveredAbsentFS.isEmpty() ? null : newlyDiscoveredAbsentFS;

        // Render the new list in red.
        jList.setCellRenderer(makeCellRenderer(null, newlyDiscoveredAbsentFS));
    }

    /**
     * Build the field list with its sort controls and add it to the given component.
     * 
     * @param fs the field set shown in the list
     * @param c the component the panel is added to
     * @param gbl layout manager of the component
     * @param gc grid bag constraints of the component
     */
    private void build(FieldSet fs, JComponent c, GridBagLayout gbl, GridBagConstraints gc)
    {
        fieldListModel = new FieldListModel();
        // Statistic fields are filtered out and never appear in the list.
        fieldListModel.setFieldFilter(TemplateHelper.getNonStatisticFieldFilter());
        fieldListModel.setFieldSet(fs);

        jList = new JList(fieldListModel);
        // cell renderer
        jList.setCellRenderer(ZoneVariableRenderer.getCellRenderer());
        // alignX
        jList.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        // One listener serves both right clicks and selection changes, and it reports this panel
        // as the event source.
        FieldListListener listener = new FieldListListener(this);
        jList.addMouseListener(listener);
        jList.addListSelectionListener(listener);

        JPanel pane = buildPanelWithNavigationAndScrollpane();
        // prepare the layout
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;

        gbl.setConstraints(pane, gc);
        c.add(pane);

        // Advance by two rows, leaving a blank row after the panel.
        gc.gridy += 2;
    }

    private JPanel buildPanelWithNavigationAndScrollpane()
    {
        JPanel parentPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();

        parentPanel.setLayout(gbl);
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.gridwidth = 1;
        gc.weighty = 0.0;

        JScrollPane scrollpane = new JScrollPane(jList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        fieldListButtonsToolBar = new FieldSelectorHelper(jList);
        fieldListButtonsToolBar.addSortControls(null);
        // The toolbar must exist before its buttons are given key bindings below.
        fieldListButtonsToolBar.prepareList();

        addEnterKeyBinding(fieldListButtonsToolBar);

        gbl.setConstraints(fieldListButtonsToolBar, gc);
        parentPanel.add(fieldListButtonsToolBar);

        gc.gridy++;
        // The scroll pane is the last cell in its column, so it takes up the remaining height.
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        gbl.setConstraints(scrollpane, gc);
        parentPanel.add(scrollpane);

        TemplateHelper.limitWidth(scrollpane, 400);

        return parentPanel;
    }

    /**
     * Lets Enter press any toolbar button that has the focus, in addition to the usual activation
     * key.
     */
    private void addEnterKeyBinding(FieldSelectorHelper bar)
    {
        Component[] buttons = bar.getComponents();
        for (Component button : buttons)
        {
            if (button instanceof AbstractButton)
            {
                ((JComponent)button).getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
                ((JComponent)button).getActionMap().put("enter", new SelectAction((AbstractButton)button));
            }
        }
    }

    /**
     * Set the field set into the data panel.
     * 
     * @param fs the field set.
     */
    private void setFieldSet(FieldSet fs)
    {
        // Old extra items are removed first, so they do not carry over into the new field set.
        clearPreviouslySelectedNotInFieldSet();

        fieldListModel.setFieldSet(fs);
        // Setting the model again makes the list pick up the replaced contents.
        jList.setModel(fieldListModel);
    }

    private class SelectAction extends AbstractAction
    {
        AbstractButton button;

        SelectAction(AbstractButton button)
        {
            this.button = button;
        }

        public void actionPerformed(ActionEvent e)
        {
            button.doClick();
        }
    }

    private final class FieldListListener extends MouseAdapter implements ListSelectionListener
    {

        private Object source;

        private FieldListListener(Object source)
        {
            this.source = source;
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            // A right click first selects the row under the pointer, so the type popup acts on
            // that variable.
            if (e.getButton() == MouseEvent.BUTTON3)
            {
                jList.setSelectedIndex(jList.locationToIndex(e.getPoint()));
                Object var = jList.getSelectedValue();
                ZoneTypePopupMenu popup = new ZoneTypePopupMenu((ZoneVariableV)var, jList, null, model);
                popup.show(jList, e.getX(), e.getY());
            }
        }

        public void valueChanged(ListSelectionEvent lse)
        {
            updateSelectedValues();
        }

        private void updateSelectedValues()
        {
            if (updatingSelectedVariables)
            {
                return;
            }
            Object[] selectedObjects = jList.getSelectedValues();
            ZoneVariable[] selectedVars = new ZoneVariable[selectedObjects.length];
            for (int i = 0; i < selectedObjects.length; i++)
            {
                // All list values are expected to be ZoneVariable instances; any other value would
                // throw here.
                selectedVars[i] = (ZoneVariable)selectedObjects[i];
            }
            model.setSelectedVariables(selectedVars, source);
        }

    }

    /**
     * Get a list cell render, which takes the set of variables in the input lists and render them in red.
     * 
     * @param notContainVars variables to be rendered in red.
     * @param missingVars variables, which are not in the field set, and will be rendered in red.
     * @return the new cell renderer.
     */
    private static ListCellRenderer makeCellRenderer(final List<ZoneVariable> notContainVars, final List<ZoneVariable> missingVars)
    {
        // Builds a new renderer each time; the lists are captured at creation time, so passing two
        // nulls draws nothing in red.
        return new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                    JList list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus)
            {
                JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if (value instanceof ZoneVariable)
                {
                    ZoneVariable var = (ZoneVariable)value;
                    label.setIcon(TypeIcons.getImageIcon(var));
                    if (contain(notContainVars, var.getName()) || contain(missingVars, var.getName()))
                    {
                        label.setForeground(Color.red);
                    }
                    // Display names are only prepared for bidirectional text when that mode is on
                    // and the name is non-empty.
                    if (Graphboard.isBtdRtlOrLtr() && var.getDisplayName() != null && var.getDisplayName().length() > 0)
                    {
                        label.setText(Graphboard.prepareStringForBidiRendering(var.getDisplayName()));
                    }
                    else
                    {
                        label.setText(var.getDisplayName());
                    }
                }
                label.setBorder(BorderFactory.createEmptyBorder());

                return label;
            }

            private boolean contain(List<ZoneVariable> list, String name)
            {
                if (list == null || list.isEmpty())
                {
                    return false;
                }
                for (ZoneVariable var : list)
                {
                    // Variables are matched by name, not by identity.
                    if (var.getName().equals(name))
                    {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
