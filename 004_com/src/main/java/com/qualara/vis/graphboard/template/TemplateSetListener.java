package com.qualara.vis.graphboard.template;

/**
 * A listener for availableTemplateSetChanged notifications.
 */
public interface TemplateSetListener {

	/**
	 * Called to notify of changes in available template set.
	 */
	void availableTemplateSetChanged();
	
}
