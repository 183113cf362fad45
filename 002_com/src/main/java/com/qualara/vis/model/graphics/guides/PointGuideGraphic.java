/*
 * Places a single labeled point primitive in a cell, at canonical coordinates converted from the
 * guide's string values. Each value goes through the matching scale's string transform and
 * canonical mapping. A missing value falls back to the middle, 0.5; an unconvertible value does
 * the same after a warning is logged.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.primitives.LabeledPointPrimitive;
import com.qualara.vis.view.primitives.Primitive;

public class PointGuideGraphic extends GuideGraphic {
	private final String x, y, z;

	public PointGuideGraphic(Guide guide, ScaleSystemManager coordinateSystem, Cell cell, String x, String y, String z) {
		super(guide, coordinateSystem, cell);
		setLabelCollisionHandling(LabelCollisionHandlingType.FAST, true);
		this.x = x;
		this.y = y;
		this.z=z;
	}

	protected Primitive createPrimitive(Cell cell) {
		Scale[] scales = getPositionScales(cell);
		int xScaleIndex = 0;
		// With more scales than output dimensions, x comes from the last scale; for example, three
		// scales and two dimensions put x at index 2. y always comes from index 1, so at least two
		// scales are needed.
		if (scales.length > getAesthetics().getPosition().getOutputDimensions())
			xScaleIndex = scales.length-1;
		Scale xscale = scales[xScaleIndex];
		Scale yscale = scales[1];
		float x = getTransformedCanonicalValue(xscale, this.x, .5f);
		float y = getTransformedCanonicalValue(yscale, this.y, .5f);
		PointArray data;
		if(is3D()){
			// In 3D, the z value is converted the same way, with 0.5 as the default, and then
			// offset by 0.001.
			float z=getTransformedCanonicalValue(scales[2], this.z, .5f)+.001f;
			data = new PointArray(new float[][] { { x }, { y }, {z} });
		} else
			data = new PointArray(new float[][] { { x }, { y } });
		return new LabeledPointPrimitive(getIdentifier(), data, label, labelIdentifier, getLabelStyle(), cell.getBounds(true));
	}

	private float getTransformedCanonicalValue(Scale scale, String value, float defaultValue) {
		if (value == null)
			return defaultValue;
		float v = scale.toCanonicalCoordinates(scale.transformStringValue(value));
		// A failed conversion shows up as NaN. The float is widened to double for the test, and
		// that result is replaced by the default.
		if (Double.isNaN(v)) {
			Log.warning("PointGuideGraphic", "getTransformedCanonicalValue", "Could not parse reference line value '" + value + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			return defaultValue;
		}
		return v;
	}
	
	public void setLabel(AString label, Identifier labelIdentifier) {
		this.label = label;
		this.labelIdentifier = labelIdentifier;
	}

}
