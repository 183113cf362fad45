/*
 * Describes the line element. Each call creates a new LineSpecification and builds a fresh array
 * of accepted aesthetic names. The array holds the same names, in the same order, as the edge and
 * path elements: size and both shapes, but no interior pattern.
 */
package com.qualara.gpl.hidden.translator.element;

import com.qualara.gpl.hidden.translator.ElementDefinition;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;

public final class
LineElementDefinition extends ElementDefinition
{

	@Override
	public ElementSpecification
	makeElementSpecification()
	{
		return
			new LineSpecification();
	}

	@Override
	public String[]
	getAesthetics()
	{
		return
			new String[]
				{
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
