package com.qualara.vis.graphboard.template;

/**
 * A listener to TemplateModel
 * 
 */
public interface TemplateModelListener {

	/**
	 * Called when the TemplateModel changes.
	 */
	void templateModelChanged(TemplateModelEvent e);

}
