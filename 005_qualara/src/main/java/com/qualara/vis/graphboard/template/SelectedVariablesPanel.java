/*
 * Builds the top section of a settings grid: a title label, a list of the variables assigned to
 * roles shown in a scroll pane, and a labelled summary combo. All of these go into the caller's
 * GridBagLayout through one shared constraints object that each step moves on. The panel listens
 * to the template model: a change of selected template or selected variables reloads the list from
 * the model's ordered variables, while a variable type change only repaints it. The list text
 * turns red when any listed field reports isDummy, and the renderer drops the icon for such
 * fields.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.zone.ZoneVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The top panel on the settings tab.
 * It provides the list of variables assigned to role in each template,
 * and shows their icons and labels.
 * Also it provides a spot for the action/statistic menu.
 */
class SelectedVariablesPanel implements TemplateModelListener {

    /**
     * Filled by populateVariables and drawn by ZoneVariableRenderer.
     */
    private JList variablesInGraph;
    private SummaryCombo summaryCombo;
    private TemplateModel model;

    /**
     * build runs before the listener is registered, so variablesInGraph already exists when
     * templateModelChanged first touches it.
     */
    SelectedVariablesPanel(TemplateModel model, JComponent parent, GridBagLayout lay, GridBagConstraints c){
        this.model = model;
        build(parent, lay, c);
        model.addTemplateModelListener(this);
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.graphboard.template.TemplateModelListener#templateModelChanged(com.qualara.vis.graphboard.template.TemplateModelEvent)
     */
    public void templateModelChanged(TemplateModelEvent e) {
        // Both flags lead to the same reload, so an event that carries both loads the list twice.
        if(e.isSelectedTemplateChanged())
            populateVariables();        

        if(e.isSelectedVariablesChanged())
            populateVariables();

        // A type change alters only the icon chosen from getVariableType, not the list contents,
        // so a repaint is enough.
        if(e.isVariableTypeChanged()) {
            variablesInGraph.invalidate();
            variablesInGraph.revalidate();
            variablesInGraph.repaint(); 
        }            
    }

    /**
     * Lay out the panels controls.
     */
    private void build(JComponent parent, GridBagLayout lay, GridBagConstraints c){

        // Order matters because title and list each advance c.gridy, stacking the parts top to
        // bottom; populateVariables comes last because it needs the list.
        addTitle(parent, lay, c);
        addVariablesInGraphList(parent, lay, c);
        addSummaryCombo(parent, lay, c);
        populateVariables();
    }

    private void addSummaryCombo(JComponent parent, GridBagLayout lay, GridBagConstraints c){

        // A width of one lets the label and the combo sit in adjacent columns of the same row.
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 5, 5, 5);

        String leftText = TemplateInternationalization.UiBundle.getString("summary") +
            ":";
        JLabel label = new JLabel(leftText);
        lay.setConstraints(label, c);
        parent.add(label);

        // SummaryCombo registers itself with the model and loads its items in its own constructor.
        summaryCombo = new SummaryCombo(model); 

        TemplateHelper.setMnemonicOnLabelForComponent(label, summaryCombo, "summaryMnemonic", 'u', model.getLocale());

        // The combo goes one column right of its label; c.gridx is left advanced for the caller.
        c.gridx ++;
        c.fill = GridBagConstraints.HORIZONTAL;
        lay.setConstraints(summaryCombo, c);
        parent.add(summaryCombo);
    }

    private void addVariablesInGraphList(JComponent parent,
                                         GridBagLayout lay, GridBagConstraints c){
        variablesInGraph = new JList();
        // A non-opaque list with a fully transparent background lets the parent's background show
        // through.
        variablesInGraph.setOpaque(false);
        variablesInGraph.setFocusable(false);
        variablesInGraph.setBackground(new Color(0, 0, 0, 0));
        variablesInGraph.setCellRenderer(new ZoneVariableRenderer());
        variablesInGraph.setAlignmentY(Component.TOP_ALIGNMENT);

        lay.setConstraints(variablesInGraph, c);
        parent.add(variablesInGraph);

        // The scroll pane goes on the row below and fills both directions.
        c.gridy ++;
        c.fill = GridBagConstraints.BOTH;

        // weighty is saved so that only the scroll pane gets the 0.2 share of extra vertical
        // space.
        double oldy = c.weighty;
        c.weighty = 0.2d;
        c.insets = new Insets(0, 0, 0, 0);
        JScrollPane scr = new JScrollPane(variablesInGraph,
                                          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scr.setViewportBorder(BorderFactory.createEmptyBorder());
        scr.setBorder(BorderFactory.createEmptyBorder());
        lay.setConstraints(scr, c);
        parent.add(scr);

        // restore fill and weighty on the constraint object.
        c.fill = GridBagConstraints.HORIZONTAL;
        // Restoring weighty and moving to the next row leaves the summary row with the caller's
        // original weight.
        c.weighty = oldy;
        c.gridy ++;
    }

    private void  populateVariables(){

        boolean hasDummyElement = false;
        ZoneVariable[] vars = model.getOrderedSelectedVariables();
        if(vars != null){
            for(int i = 0; i < vars.length; i++){
                // Only a GraphboardField can be a dummy; the OR keeps the flag set once any entry
                // is one, so one dummy among three variables still turns the whole list red.
                if(vars[i] instanceof GraphboardField)
                    hasDummyElement |= ((GraphboardField)vars[i]).isDummy();
            }
        }

        if(hasDummyElement){
            variablesInGraph.setForeground(Color.red);
        }else{
            variablesInGraph.setForeground(Color.black);
        }

        variablesInGraph.setListData(vars);
    }

    private void addTitle(JComponent parent, GridBagLayout lay, GridBagConstraints c){
        // The title is the localized "graphOf" message with ":" passed as its argument.
        String label = TemplateInternationalization.getLocalizedMessage(
            "graphOf", new Object[] {":"},
            model.getLocale());

        JLabel message = new JLabel(label);
        // After the title is added, c.gridy moves down so the list lands on the next row.
        c.insets = new Insets(5, 10, 5, 10);
        lay.setConstraints(message, c);
        parent.add(message);
        c.gridy++;
    }

    private static class ZoneVariableRenderer extends DefaultListCellRenderer{
        ZoneVariableRenderer(){
        }
        
        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean selected, boolean hasFocus){
            // Passing false for selected means entries are never drawn with the selection
            // highlight.
            Component superC = super.getListCellRendererComponent(list, value, index, false, hasFocus);
            JLabel c = (JLabel)superC;
            if(value instanceof ZoneVariable){
                ZoneVariable var = (ZoneVariable)value;
                // Dummy fields get no icon; every other variable gets the icon for its current
                // variable type.
                if(value instanceof GraphboardField &&
                   ((GraphboardField)value).isDummy()){
                    c.setIcon(null);
                }else{
                    Icon icon = var.getImageIcon(var.getVariableType());
                    c.setIcon(icon);
                }
                String label = var.getLabel();
                // The variable's label replaces the default text only when the
                // "zone-label-priority" preference is true (false by default) and the label is
                // non-empty.
                boolean labelPriority = GraphboardPreferences.getBoolean(
                    "zone-label-priority", false
                );
                if(label != null && label.length() > 0 && labelPriority){
                    c.setText(label);
                }
            }
            return c;
        }
    }
}
