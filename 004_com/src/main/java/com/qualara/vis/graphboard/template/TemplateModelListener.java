package com.qualara.vis.graphboard.template;

/**
 * A listener for TemplateModel changes.
 */
interface TemplateModelListener {

	/**
	 * Notification that some template model state has changed; 
	 * the changed aspect can be determined by interrogating the event.
	 * @param event the event
	 */
	public void templateModelChanged(TemplateModelEvent event);
	
}
