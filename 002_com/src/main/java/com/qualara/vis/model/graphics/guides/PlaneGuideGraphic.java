/*
 * Builds a plane primitive along the stored normal, covering the cell's bounds, only when the
 * graphic is 3D; in 2D createPrimitive returns null.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.view.primitives.PlanePrimitive;
import com.qualara.vis.view.primitives.Primitive;

public class PlaneGuideGraphic extends GuideGraphic {
	private final String normal;

	public PlaneGuideGraphic(Guide guide, ScaleSystemManager coordinateSystem, Cell cell, String normal) {
		super(guide, coordinateSystem, cell);
		this.normal = normal;
	}

	protected Primitive createPrimitive(Cell cell) {
		if (is3D())
			return new  PlanePrimitive(getIdentifier(), normal, cell.getBounds(true));
		else
			return null;
	}
}
