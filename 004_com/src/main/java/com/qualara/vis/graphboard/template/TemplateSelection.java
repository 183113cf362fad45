package com.qualara.vis.graphboard.template;

/**
 * An interface to allow a third party to set the selected template in a view
 * and to move the selection in a given traversal direction.
 */
interface TemplateSelection {

	/**
	 * The mode by which the selection has been changed.
	 * LEFT       indicates left-cursor movement
	 * RIGHT      indicates right-cursor movement
	 * UP         indicates up-cursor movement
	 * DOWN       indicates down-cursor movement
	 * NEXT_COMPONENT  indicates tab movement
	 * PREVIOUS_COMPONENT indicates shift-tab movement
	 */
	public enum Direction {LEFT, RIGHT, UP, DOWN, NEXT_COMPONENT, PREVIOUS_COMPONENT};

	/**
	 * Sets the selection to the specified <code>Buildabale template</code>.
	 * 
	 * @param template the template to select
	 */
	public void setSelectedTemplate(BuildableTemplate template);
	
	/**
	 * Will cause the receiver to change the selected template for the specified
	 * position and mode.
	 *  
	 * @param source the position of the template that has received an event
	 * @param direction the direction value of the move
	 * @param mode the direction of move
	 */
	public void moveSelection(int source, int direction, TemplateSelection.Direction mode);	
}
