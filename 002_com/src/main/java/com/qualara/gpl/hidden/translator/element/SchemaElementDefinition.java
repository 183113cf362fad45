/*
 * Supplies a new SchemaSpecification on each call, along with a freshly built array of fifteen
 * accepted aesthetic names. The names include size and interior pattern but neither shape channel.
 * Because the array is new each time, a caller can change it without affecting later calls.
 */
package com.qualara.gpl.hidden.translator.element;

import com.qualara.gpl.hidden.translator.ElementDefinition;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;

/**
 * Defines schema geometries and their aesthetics.
**/
public final class
SchemaElementDefinition extends ElementDefinition
{
// OVERRIDDEN METHODS

	@Override
	public ElementSpecification makeElementSpecification()
	{
		return
			new SchemaSpecification();
	}

	@Override
	public String[] getAesthetics()
	{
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
			"Label",
			"PatternInterior",
			"Visible"
		};
	}

}
