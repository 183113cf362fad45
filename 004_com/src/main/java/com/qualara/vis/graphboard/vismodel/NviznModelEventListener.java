package com.qualara.vis.graphboard.vismodel;

/**
 * Implement this interface and install the instance as a listener on the
 * model to react to changes in the visualization specification.
 */
public interface NviznModelEventListener {
    /**
     * Called by the model when it changes.
     * 
     * @param event
     *            the thing that happened
     */
    void modelChanged(NviznModelEvent event);
}
