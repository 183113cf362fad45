/*
 * Translates a shape aesthetic placed on an element's exterior into stroke dashing. Linear
 * elements (paths, lines and edges) are rejected with UnsupportedAestheticException, both when
 * building a mapped spec and when applying a constant style. For any other element,
 * buildAestheticSpec fills a DashAestheticSpecification from the aesthetic's mapping and the
 * mapping expression. addStyle turns a single constant into a dash array.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.AestheticTranslator;
import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.hidden.translator.UnsupportedAestheticException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Arrays;
import java.util.Collection;

public final class ShapeExteriorTranslator extends AestheticTranslator
{
    /**
     * Membership is tested with spec.getClass(), so only these exact classes count as linear. A
     * subclass of one of them is not matched.
     */
    private static final Collection linearSpecifications =
        Arrays.asList(
            new Class[]
                {
                    PathSpecification.class,
                    LineSpecification.class,
                    EdgeSpecification.class
                });

    public ShapeExteriorTranslator(Pool parsePool)
    {
        super(parsePool);
    }

    protected AestheticSpecification buildAestheticSpec(Aesthetic aesthetic, Expression mapping, ElementSpecification spec,
    ProgramStatement statement, FunctionCall call)
    throws
        UnsupportedAestheticException, InvalidSystemConstantException
    {
        // The same linear check is repeated in addStyle, so both the mapped path and the constant
        // path reject linear elements.
        if (linearSpecifications.contains(spec.getClass()))
        {
            throw new UnsupportedAestheticException(aesthetic, "Shape not yet supported on exterior of linear elements");
        }
        else
        {
            // Every non-linear element gets a dash spec here. The aesthetic's own mapping is added
            // first, then the mapping expression from the statement.
            DashAestheticSpecification dashSpec = new DashAestheticSpecification();
            SystemConstantAestheticBuilder.addMappedAesthetics(dashSpec, getAestheticMapping(aesthetic));
            SystemConstantAestheticBuilder.addMapping(dashSpec, mapping);

            return dashSpec;
        }
    }

    protected void addStyle(StyleSpecification style, Aesthetic aesthetic, SystemConstant value, ElementSpecification spec)
    throws
        InvalidSystemConstantException, UnsupportedAestheticException
    {
        if (linearSpecifications.contains(spec.getClass()))
        {
            throw new UnsupportedAestheticException(aesthetic, "Shape not yet supported on exterior of linear elements");
        }
        else
        {
            // The constant is converted to a dash array, and that array replaces the style's
            // stroke dashing.
            style.setStrokeDashing(SystemConstantValueConverter.makeDashArray(value));
        }
    }
}
