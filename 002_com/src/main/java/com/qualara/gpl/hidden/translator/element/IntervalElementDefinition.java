/*
 * Describes the interval element. Each call creates a new IntervalSpecification and builds a fresh
 * array of seventeen accepted aesthetic names. These cover size, both shape channels, paired
 * exterior and interior color channels, split, label, interior pattern and visibility.
 */
package com.qualara.gpl.hidden.translator.element;

import com.qualara.gpl.hidden.translator.ElementDefinition;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;

public final class
IntervalElementDefinition extends ElementDefinition
{

	@Override
	public ElementSpecification
	makeElementSpecification()
	{
		return
			new IntervalSpecification();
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
					"ShapeExterior",
					"ShapeInterior",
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
