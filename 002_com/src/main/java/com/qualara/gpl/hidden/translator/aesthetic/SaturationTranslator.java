/*
 * Turns a saturation aesthetic given as a constant into style settings. The constant is converted
 * to a percentage value and written as the secondary saturation when the aesthetic is the exterior
 * constant, or as the primary saturation otherwise.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

public final class SaturationTranslator extends ColorComponentTranslator
{
    private SystemConstant exteriorConstant;

    public SaturationTranslator(Pool pool)
    {
        super(pool);

        // The exterior constant is looked up once here so that addStyle can compare each aesthetic
        // against it. This relies on the lib field being usable after the superclass constructor
        // has run.
        exteriorConstant = lib.getConstant(getExteriorComponentName());
    }

    protected String getExteriorComponentName()
    {
        return "aesthetic.color.saturation.exterior";
    }

    protected ColorComponentType getType()
    {
        return ColorComponentType.SATURATION;
    }

    protected void addStyle(StyleSpecification style, Aesthetic aesthetic, SystemConstant value, ElementSpecification spec)
    throws
        InvalidSystemConstantException
    {
        // A bad constant makes the conversion throw InvalidSystemConstantException before any
        // style field is changed.
        double saturation = SystemConstantValueConverter.makePercentageDouble(value);

        // The exterior aesthetic sets the secondary saturation. Every other aesthetic sets the
        // primary saturation.
        if (aesthetic.equals(exteriorConstant))
        {
            style.setSecondarySaturation(new Float(saturation));
        }
        else
        {
            style.setSaturation(new Float(saturation));
        }
    }
}
