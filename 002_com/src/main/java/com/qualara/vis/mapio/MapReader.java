/*
 * Declares lookups that return a layer's map features as arrays, either all of them, within a
 * rectangle, or filtered by an attribute against a list of values; each lookup can throw
 * VisualizationException.
 */
package com.qualara.vis.mapio;

import com.qualara.vis.exception.VisualizationException;

import java.awt.geom.Rectangle2D;

public interface MapReader {

  MapFeature[] getMapFeatures(String layerName)
    throws VisualizationException;

  MapFeature[] getMapFeatures(String layerName, Rectangle2D bounds)
    throws VisualizationException;

  MapFeature[] getMapFeaturesMatchingAttribute
      (String layerName, 
	   String attributeLabel,
       String[] valuesInOtherLayer,
       boolean doExclude) throws VisualizationException;

  /**
   * Combines the attribute filter with a bounds rectangle, mirroring how the two getMapFeatures
   * overloads differ.
   */
  MapFeature[] getMapFeaturesMatchingAttribute
      (String layerName, 
	   String attributeLabel,
       String[] valuesInOtherLayer,
       boolean doExclude,
	   Rectangle2D bounds)
   throws VisualizationException;
}
