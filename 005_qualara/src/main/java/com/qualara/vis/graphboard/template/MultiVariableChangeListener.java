/*
 * Bridges a Swing list of variables to the template model. Whenever the list's contents change, it
 * reads every element of the JList's current model as a ZoneVariable, lets the MultiVarTemplate
 * assign roles and return the resulting selection, and publishes that set to the TemplateModel
 * along with the stored source. Additions and removals on their own trigger nothing.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.template.TemplateVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class MultiVariableChangeListener implements ListDataListener {
	private TemplateModel model;
    private Object source;
    @SuppressWarnings("unused")
	private String name;
    private JList list;
    private MultiVarTemplate template;
    @SuppressWarnings("unused")
	private TemplateVariable templateVar;
    
    public MultiVariableChangeListener(TemplateModel model, BuildableTemplate template, TemplateVariable variable, JList list, Object source) {
        this.model = model;
        this.name = variable.getName();
        this.list = list;
        this.source = source;
        this.templateVar = variable;
        
        // Throws ClassCastException unless the given template is a MultiVarTemplate.
        this.template = (MultiVarTemplate) template;
    }
    
    public void intervalAdded(ListDataEvent e) {
    }

    public void intervalRemoved(ListDataEvent e) {
    }
    
    public void contentsChanged(ListDataEvent e) {
        // Rescans the whole model the JList holds now instead of using the event's index range;
        // the local list declared below shadows the list field.
        ListModel jListModel = list.getModel();
        int size = jListModel.getSize();
        List<ZoneVariable> list = new ArrayList<ZoneVariable>();
        for (int i=0; i<size; i++) {
            list.add((ZoneVariable) jListModel.getElementAt(i));
        }
        Set<ZoneVariable> set = template.setMultiVariableRoleAndGetAllSelected(list);//Sets the role and returns an updated selected set (which may be different than list)
        
        model.setSelectedVariables(set, source, template);
    }
}
