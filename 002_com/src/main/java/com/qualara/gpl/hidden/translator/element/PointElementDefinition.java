/*
 * Describes the point element. Each call creates a new PointSpecification, and the aesthetics
 * array is rebuilt on each call. It names seventeen channels, including size, both shape channels
 * and an interior pattern. This is the same set as the interval element, with the two shape names
 * in the opposite order.
 */
package com.qualara.gpl.hidden.translator.element;

import com.qualara.gpl.hidden.translator.ElementDefinition;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;

public final class
PointElementDefinition extends ElementDefinition
{
// OVERRIDDEN METHODS

	@Override
	public ElementSpecification makeElementSpecification()
	{

		return new PointSpecification();
	}


	@Override
	public String[] getAesthetics() {

		return new String[] {
			"ColorExterior",
			"ColorInterior",
			"Size",
			"ShapeInterior",
			"ShapeExterior",
			"HueExterior",
			"HueInterior",
			"SaturationExterior",
			"SaturationInterior",
			"BrightnessExterior",
			"BrightnessInterior",
			"TransparencyExterior",
			"TransparencyInterior",
			"Split",
			"Label",
			"PatternInterior",
			"Visible"
		};
	}

}
