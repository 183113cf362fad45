/*
 * A field combo box for template variables that draws its entries with the zone variable renderer.
 * It saves and restores its selection as a comma-separated string of field names, and names are
 * looked up in the model's field set.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.commoncode.fieldchooser.component.FieldComboBox;
import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.commoncode.fieldchooser.model.FieldModel;
import com.qualara.vis.graphboard.zone.view.ZoneVariableRenderer;

import java.util.StringTokenizer;

@SuppressWarnings("serial")
public class ComboBoxTemplateField extends FieldComboBox implements TemplateField {

	public ComboBoxTemplateField(FieldComboBoxModel model, boolean isNamed) {
		super( model, isNamed );
		setRenderer( ZoneVariableRenderer.getCellRenderer() );
	}

	public FieldModel getTemplateFieldModel() {
		return (FieldModel) this.getModel();
	}

	public String getFieldSelectedValues() {
		
		// Each pass overwrites selectedVarName, so the result is the last selected name plus a
		// trailing comma, or null when nothing is selected.
		String selectedVarName = null;
		Object[] selectedObjs = this.getSelectedObjects();
		for( Object obj : selectedObjs ){
			String fieldName = ((Field) obj).getName();
			selectedVarName = fieldName + ",";
		}
		return selectedVarName;
	}

	public void setFieldSelectedValues(String selectedValues) {
		if( null != selectedValues && selectedValues.length() != 0 ){
			// Get the first selected variable name from comma-separated string
			StringTokenizer tokenizer = new StringTokenizer( selectedValues, "," );
			// Only the first token is used, so "a,b," selects the field named a.
			String selectedVarName = tokenizer.nextToken();
			
			Object selected = ((FieldModel) getModel()).getFieldSet().get(selectedVarName);
			setSelectedItem(selected);
		}else{
			setSelectedItem(null);// Set null to clear selection
		}
	}
}
