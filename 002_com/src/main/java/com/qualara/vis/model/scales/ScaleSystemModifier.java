/*
 * Callback contract driven by ScaleSystemManager.build(), which reads the nesting flags and area
 * needs, then may call addAreasTo before addScalesTo.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.VisualizationException;

/**
 *
 * Something which requires a ScaleSystemManager to be completed.
 *
 */
public interface ScaleSystemModifier {
    
    public void addScalesTo() throws VisualizationException;
    
    public void addAreasTo() throws VisualizationException;
    
    public boolean[] getCoordinateDimensionNested() throws VisualizationException;
    
    public boolean needsAreas();
}
