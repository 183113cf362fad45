/*
 * Turns a change in a role's combo box into a new variable selection for a template. Events are
 * ignored until setBuilt(true) is called, so that filling the combo does not trigger updates. When
 * the selected item differs by identity from the last one handled, the template is asked which
 * variables are now required, and that set is passed to the model together with the event source.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.template.TemplateVariable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

class ComboActionListener implements ActionListener {
    
    private TemplateModel model;
    private BuildableTemplate template;
    private TemplateVariable templateVar;
    private FieldComboBoxModel comboModel;
    /**
     * The last item handled, kept so that repeated events for the same selection are skipped.
     */
    private Object selectedItem;
    private Object source;
    private boolean isBuilt;
 
    ComboActionListener(TemplateModel model, TemplateVariable variable,
            BuildableTemplate template, FieldComboBoxModel comboModel,
            Object source) {
        this.model = model;
        this.templateVar = variable;
        this.template = template;
        this.comboModel = comboModel;
        this.source = source;
    }
    
    public void setBuilt(boolean isBuilt) {
        this.isBuilt = isBuilt;
    }
    
    public void actionPerformed(ActionEvent event) {        
            if(!isBuilt){
                return;
            }
            final Object item = comboModel.getSelectedItem();
            if (item != selectedItem) {
                selectedItem = item;
                Set<ZoneVariable> required = template.setRequired(templateVar,
                        (ZoneVariable) item);
                model.setSelectedVariables(required, source, template);
            }
    }
}
