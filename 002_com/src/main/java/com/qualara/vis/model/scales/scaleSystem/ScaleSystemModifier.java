/*
 * Callback a graphic implements so ScaleSystemManager.build can read its nesting and area needs
 * and have it add areas and scales.
 */
package com.qualara.vis.model.scales.scaleSystem;

import com.qualara.vis.exception.VisualizationException;

public interface ScaleSystemModifier {

	public abstract void addScalesTo() throws VisualizationException;
	
	public abstract void addAreasTo() throws VisualizationException;

	public abstract boolean[] getCoordinateDimensionNested() throws VisualizationException;

	public abstract boolean needsAreas();

}
