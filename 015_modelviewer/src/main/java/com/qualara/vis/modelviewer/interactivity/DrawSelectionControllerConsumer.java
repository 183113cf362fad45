package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.VisualizationComponent;

/**
 * any Component in the Sidebar that wants to get called back from the 
 * {@link DrawSelectionController Mouse Controller} for drawing rectangles 
 * during changing the DrawSelection by the mouse on the graph board 
 * must implement this interface.
 * reports to the controller that it should repaint the (possibly changed) shape of the DrawSelection
 * in the Sidebar   
 */

public interface DrawSelectionControllerConsumer {
	/**
	 * the DrawSelectionController uses this method to tell its Consumer:
	 * the shape on the DataModel or the visualization component
	 * has changed and needs repaint 
	 */
	void updateDrawSelectionShape(VisualizationComponent visualizationComponent);
}
