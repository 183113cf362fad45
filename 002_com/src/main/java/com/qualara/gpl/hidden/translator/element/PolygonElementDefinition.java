/*
 * Describes the polygon element. Each call creates a new PolygonSpecification and builds a fresh
 * array of fifteen accepted aesthetic names. The array has no size and only the exterior shape
 * channel, alongside paired color channels, split, label, interior pattern and visibility.
 */
package com.qualara.gpl.hidden.translator.element;

import com.qualara.gpl.hidden.translator.ElementDefinition;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;

public final class
PolygonElementDefinition extends ElementDefinition
{

	@Override
	public ElementSpecification makeElementSpecification()
	{
		return new PolygonSpecification();
	}

	@Override
	public String[] getAesthetics()
	{
		return new String[]
		{
			"ColorExterior",
			"ColorInterior",
			"HueExterior",
			"HueInterior",
			"SaturationExterior",
			"SaturationInterior",
			"BrightnessExterior",
			"BrightnessInterior",
			"ShapeExterior",
			"TransparencyExterior",
			"TransparencyInterior",
			"Split",
			"Label",
			"PatternInterior",
			"Visible"
		};
	}

}
