package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.model.FieldModel;

/**
 * Interface for template fields.  Template fields contain a variable, which is what their
 * GUI components applied to.
 *
 */

public interface TemplateField
{
	/**
	 * The selected values are stored as a single String.
	 */
	public String getFieldSelectedValues(); 
	public void setFieldSelectedValues( String selectedValues );
	public FieldModel getTemplateFieldModel();
	public String getName();

}
