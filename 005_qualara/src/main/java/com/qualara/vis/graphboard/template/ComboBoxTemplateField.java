/*
 * A combo box over a field model whose selection is read and written as comma-separated field
 * names. Setting a value selects the field named by the first token, and a null or empty string
 * clears the selection.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.commoncode.fieldchooser.component.FieldComboBox;
import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.commoncode.fieldchooser.model.FieldModel;
import com.qualara.vis.graphboard.zone.ZoneVariable;

import java.util.StringTokenizer;

class ComboBoxTemplateField extends FieldComboBox implements TemplateField {
    public ComboBoxTemplateField(FieldComboBoxModel model, boolean updateSelectionModel) {
        super(model, updateSelectionModel);
        // Uses the same cell renderer as zone variables, so fields look the same here as in the
        // other template choosers.
        setRenderer(ZoneVariable.makeCellRenderer());
    }
    
    public FieldModel getTemplateFieldModel() {
        return (FieldModel) getModel();
    }
    
    public String getFieldSelectedValues() {
        String value = null;
        for (Object item : getSelectedObjects()) {
            value = ((Field)item).getName() + ',';
        }
        return value;
    }
    
    
    public void setFieldSelectedValues(String encoding) {
        if (null == encoding || encoding.length() == 0) {
            setSelectedItem(null);
            return;
        }
        // Only the first token is looked up. For "age,income" the field named age is selected and
        // income is ignored.
        String fieldName = new StringTokenizer(encoding, ",").nextToken();
        
        setSelectedItem(((FieldModel) getModel()).getFieldSet().get(fieldName));
    }
}
