/*
 * Translates the hue color-component aesthetic. The inherited buildAestheticSpec tags the mapping
 * with the HUE type, while addStyle writes a fixed hue into a style.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

public class HueTranslator extends ColorComponentTranslator {

	/** The modifier for exterior aesthetics */
	private SystemConstant exteriorConstant = lib.getConstant("aesthetic.color.hue.exterior");

	/**
	 * Constructor
	 * @param pool the Pool to use during translation
	 */
	public HueTranslator(Pool pool) {
		super(pool);
	}

	/**
	 * This must stay the same key as exteriorConstant, since the spec path matches on this string
	 * and the style path matches on the field.
	 */
	protected String getExteriorComponentName() {
		return "aesthetic.color.hue.exterior";
	}

	protected ColorComponentType getType() {
		return ColorComponentType.HUE;
	}

	protected void addStyle(StyleSpecification theStyle,
							Aesthetic aesthetic, SystemConstant value, ElementSpecification elementSpec)
			throws InvalidSystemConstantException {
		// The value becomes a percentage double stored as a Float: the secondary hue for the
		// exterior aesthetic and the primary hue otherwise.
		double v = SystemConstantValueConverter.makePercentageDouble(value);
        if (aesthetic.equals(exteriorConstant)) {
        	theStyle.setSecondaryHue(new Float(v));
        }
        else {
        	theStyle.setHue(new Float(v));
        }
	}
}
