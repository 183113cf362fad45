/*
 * Describes the area element. Each call creates a new AreaSpecification and builds a fresh array
 * of the fourteen aesthetic names an area accepts. These cover paired exterior and interior color
 * channels, split, label, interior pattern and visibility, but not size or shape.
 */
package com.qualara.gpl.hidden.translator.element;

import com.qualara.gpl.hidden.translator.ElementDefinition;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

public final
class
AreaElementDefinition extends ElementDefinition
{

	@Override
	public ElementSpecification
	makeElementSpecification()
	{
		return
			new AreaSpecification();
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
