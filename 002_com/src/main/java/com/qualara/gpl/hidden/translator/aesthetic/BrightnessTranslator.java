/*
 * Translates the brightness color-component aesthetic. The inherited buildAestheticSpec from
 * ColorComponentTranslator tags the mapping with the BRIGHTNESS type and uses the exterior key
 * named here, while addStyle writes a fixed brightness into a style.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

public final class BrightnessTranslator extends ColorComponentTranslator {

	/** The modifier for exterior aesthetics */
	private SystemConstant exteriorConstant = lib.getConstant("aesthetic.color.brightness.exterior");

	/**
	 * Constructor
	 * @param pool the Pool to use during translation
	 */
	public BrightnessTranslator(Pool pool) {
		super(pool);
	}

	/**
	 * This must name the same library constant as exteriorConstant, because buildAestheticSpec
	 * matches on this key while addStyle matches on the field.
	 */
	protected String getExteriorComponentName() {
		return "aesthetic.color.brightness.exterior";
	}

	protected ColorComponentType getType() {
		return ColorComponentType.BRIGHTNESS;
	}

	protected void addStyle(StyleSpecification theStyle,
							Aesthetic aesthetic, SystemConstant value, ElementSpecification elementSpec)
			throws InvalidSystemConstantException {
		// The constant becomes a percentage double stored as a Float: the secondary brightness for
		// the exterior aesthetic and the primary brightness for any other.
		double v = SystemConstantValueConverter.makePercentageDouble(value);
        if (aesthetic.equals(exteriorConstant)) {
        	theStyle.setSecondaryBrightness(new Float(v));
        }
        else {
        	theStyle.setBrightness(new Float(v));
        }

	}
}
