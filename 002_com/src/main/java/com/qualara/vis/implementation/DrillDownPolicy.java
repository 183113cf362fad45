package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;

/**
 * <code>DrillDownPolicy</code> is an interface for policies that decide
 * how a drill down link is handled.
 */
public interface DrillDownPolicy {
    /**
     * Handles a drill down link
     *
     * @param link the link for the drill down
     * @param component the VisualizationComponent in which the drill down
     *   occurred
     */
    public void handleLink(String link, VisualizationComponent component);

}
