/*
 * Describes the edge element. makeElementSpecification returns a new EdgeSpecification on each
 * call. getAesthetics returns a freshly built array of the sixteen aesthetic names an edge
 * accepts, which include size and both shape channels but no interior pattern.
 */
package com.qualara.gpl.hidden.translator.element;

import com.qualara.gpl.hidden.translator.ElementDefinition;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

public class
EdgeElementDefinition extends ElementDefinition
{

	@Override
	public
	ElementSpecification
	makeElementSpecification()
	{
		return
			new EdgeSpecification();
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
