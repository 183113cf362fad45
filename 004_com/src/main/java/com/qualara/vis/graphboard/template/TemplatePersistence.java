package com.qualara.vis.graphboard.template;

/**
 * TemplatePersistence is an interface to allow template state to be 
 * persisted.
 */
public interface TemplatePersistence {
	
	/**
	 * Persist state settings.
	 */
	public void persistState();


}
