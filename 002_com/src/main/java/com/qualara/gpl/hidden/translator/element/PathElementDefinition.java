/*
 * Describes the path element. makeElementSpecification returns a new PathSpecification.
 * getAesthetics builds a new array on each call naming sixteen aesthetics, including size and both
 * shape channels but no interior pattern.
 */
package com.qualara.gpl.hidden.translator.element;

import com.qualara.gpl.hidden.translator.ElementDefinition;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PathSpecification;

public final class
PathElementDefinition extends ElementDefinition
{

	@Override
	public ElementSpecification makeElementSpecification()
	{

		return new PathSpecification();
	}


	@Override
	public String[] getAesthetics() {

		return new String[] {
			"ColorExterior",
			"ColorInterior",
			"Size",
			"HueExterior",
			"HueInterior",
			"SaturationExterior",
			"SaturationInterior",
			"BrightnessExterior",
			"BrightnessInterior",
			"TransparencyExterior",
			"TransparencyInterior",
			"Split",
			"ShapeInterior",
			"ShapeExterior",
			"Label",
			"Visible"
		};
	}

}
