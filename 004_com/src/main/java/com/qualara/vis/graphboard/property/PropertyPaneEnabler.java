package com.qualara.vis.graphboard.property;

/**
 * an interface used by property panes when they wish to be enabled/disabled based on the existence of 
 * another pane
 */
public interface PropertyPaneEnabler {
	
	/**
	 * Returns whether the owning pane should be enabled given aPane.
	 */
	public boolean enable(PropertyPane aPane);

}
