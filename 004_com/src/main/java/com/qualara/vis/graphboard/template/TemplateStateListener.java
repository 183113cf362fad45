package com.qualara.vis.graphboard.template;

/**
 * Callback notification that when TemplateViewer congiguration state
 * has changed.
 */
public interface TemplateStateListener {
	
	/**
	 * Called to notify of a state change.
	 */
	void stateChanged();

}
