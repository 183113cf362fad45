/*
 * Translates a size aesthetic. buildAestheticSpec first writes a base size into the element's
 * style, then builds a SizeAestheticSpecification from the aesthetic's mapping. It takes its low
 * and high bounds from the statement's named minimum and maximum arguments, falling back to
 * DefaultSizeMapping when those are absent. It then rescales percentage lengths against the
 * element's own percentage size. addStyle routes a constant size to the stroke width, the width,
 * or the size, depending on whether the aesthetic is the exterior one and whether the element is
 * linear.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.AestheticTranslator;
import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LengthMappingSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SizeTranslator
extends AestheticTranslator
{
    private SystemConstant exteriorConstant;
    /**
     * configureBaseStyleSize chooses among these lengths. Binned mappings get BIN_SIZE_LENGTH,
     * points get POINT_SIZE_LENGTH, lines and paths get LINE_SIZE_LENGTH, and all other elements,
     * edges included, get DEFAULT_SIZE_LENGTH.
     */
    protected static final Length POINT_SIZE_LENGTH = new BoundedLength(new Length("2.25%"), new Length("5px"), new Length(".5cm"));
    private static final Length DEFAULT_SIZE_LENGTH = new BoundedLength(new Length("80%"), new Length("1px"), new Length("2cm"));
    private static final Length BIN_SIZE_LENGTH = new Length("100%");
    protected static final Length LINE_SIZE_LENGTH = new Length("1px");
    /**
     * Matched against spec.getClass(), so subclasses of these specification types are not treated
     * as linear.
     */
    private static final Set linearElements = new HashSet(Arrays.asList(
        new Class[]{
            LineSpecification.class, PathSpecification.class, EdgeSpecification.class
        }));

    public SizeTranslator(Pool parsePool)
    {
        super(parsePool);

        // The exterior constant is looked up once here, so that addStyle can send exterior sizes
        // to the stroke width.
        exteriorConstant = lib.getConstant("aesthetic.color.exterior");
    }

    protected AestheticSpecification buildAestheticSpec(Aesthetic aesthetic, Expression mapping, ElementSpecification spec,
    ProgramStatement statement, FunctionCall call) throws InvalidSystemConstantException
    {
        DefaultSizeMapping sizeMapping = new DefaultSizeMapping();
        // This must run before adjustSizePercentageMappings, which reads the element size that
        // this call writes into the style.
        configureBaseStyleSize(spec, call);

        SizeAestheticSpecification size = new SizeAestheticSpecification();
        PrimitiveArgument mappedVariable = getAestheticMapping(aesthetic);

        SystemConstantAestheticBuilder.addMappedAesthetics(size, mappedVariable);
        SystemConstantAestheticBuilder.addMapping(size, mapping);

        Length min = sizeMapping.getMinimum(spec);
        Length max = sizeMapping.getMaximum(spec);

        // A named minimum or maximum argument on the statement replaces the default from
        // DefaultSizeMapping. A null statement keeps both defaults.
        size.setLow(getLengthParameter(statement, aestheticMinimum, min));
        size.setHigh(getLengthParameter(statement, aestheticMaximum, max));

        // This runs last, because it rescales the low and high bounds just set as well as the
        // mapping targets.
        adjustSizePercentageMappings(size, spec);

        return size;
    }

    private void adjustSizePercentageMappings(SizeAestheticSpecification definition, ElementSpecification spec)
    {
        LengthMappingSpecification[] mappings = definition.getAestheticMappings();

        // Only the first style part is consulted when looking for the element size.
        StyleSpecification style = spec.getStyle(spec.getStyleParts()[0]);
        Length elementSize = null;

        // For linear elements an explicit width takes priority, and the style's size is used only
        // when no width is set.
        if (linearElements.contains(spec.getClass()))
        {
            elementSize = style.getWidth();
            if (elementSize == null) elementSize = style.getSize();
        }
        else
        {
            elementSize = style.getSize();
        }

        // If no size is found, a warning is logged and every length is left unchanged.
        if (elementSize == null)
        {
            Logger.getLogger("spss.gpl.translator.aesthetic").log(Level.WARNING, "Can not find an existing size to adjust with");
        }
        else if (elementSize.getUnit() != UnitType.PERCENT)
        {
            // An absolute element size, such as pixels, leaves the percentage lengths as they are.
            return;
        }
        else
        {
            // Percentages are re-expressed relative to the element's percentage size, as value *
            // 100 / size. For example, with an element size of 80% and a high of 40%, the high
            // becomes 40 * 100 / 80 = 50%.
            float size = elementSize.getValue();
            Length temp = definition.getHigh();
            Length low = definition.getLow();

            if (temp != null && temp.getUnit() == UnitType.PERCENT)
            {
                definition.setHigh(new Length(((temp.getValue() * 100) / size), UnitType.PERCENT));
            }

            if (low != null && low.getUnit() == UnitType.PERCENT)
            {
                definition.setLow(new Length(((low.getValue() * 100) / size), UnitType.PERCENT));
            }

            // Each mapping target given as a percentage is rescaled the same way. Targets in other
            // units are left as they are.
            for (int i = 0; i < mappings.length; i++)
            {
                LengthMappingSpecification toChange = mappings[i];

                temp = toChange.getToAesthetic();

                if (temp != null && temp.getUnit() == UnitType.PERCENT)
                {
                    toChange.setToAesthetic(new Length(((temp.getValue() * 100) / size), UnitType.PERCENT));
                }
            }

        }
    }

    private void configureBaseStyleSize(ElementSpecification spec, FunctionCall call)
    {
        Length baseSize = DEFAULT_SIZE_LENGTH;

        // A binned mapping takes precedence over the element kind when choosing the base size.
        if (isBinned(call))
        {
            baseSize = BIN_SIZE_LENGTH;
        }
        else
        {
            if (spec instanceof PointSpecification)
            {
                baseSize = POINT_SIZE_LENGTH;
            }
            else if (spec instanceof LineSpecification || spec instanceof PathSpecification)
            {
                baseSize = LINE_SIZE_LENGTH;
            }
        }

        // Linear elements get the base size only on their first style part, and a style is created
        // if none exists. Other elements get it on every style part.
        if (linearElements.contains(spec.getClass()))
        {
            StyleSpecification style = spec.getStyle(spec.getStyleParts()[0]);
            if (style == null)
            {
                style = new StyleSpecification();
                spec.setStyle(style);
            }
            style.setSize(baseSize);
        }
        else
        {
            String[] styleParts = spec.getStyleParts();
            for (int partsIndex = 0; partsIndex < styleParts.length; partsIndex++)
            {
                StyleSpecification style = spec.getStyle(styleParts[partsIndex]);
                if (style == null)
                {
                    style = new StyleSpecification();
                    spec.setStyle(styleParts[partsIndex], style);
                }
                style.setSize(baseSize);
            }
        }
    }

    private boolean isBinned(FunctionCall mapping)
    {
        if (mapping == null)
        {
            return false;
        }
        else
        {
            // The mapping counts as binned when the call contains at least one Density function
            // call. A null call is never binned.
            List density = FunctionCalls.getFunctionCalls(mapping, lib.getType("Density"));

            // a density function indicates the mapping
            // is creating a binned density map.
            if (density != null && density.size() > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    private static Length getLengthParameter(ProgramStatement statement, Type type, Length defaultLen)
    throws
        InvalidSystemConstantException
    {
        if (statement == null) return defaultLen;

        // Only the first primitive argument of the named call is read, and it is cast to a
        // SystemConstant before being converted to a Length.
        FunctionCall call = statement.getFunctionCall().getNamedArgument(type);
        if (call != null)
        {
            return SystemConstantValueConverter.makeLength((SystemConstant) call.getPrimitiveArgument(0));
        }
        else
        {
            return defaultLen;
        }
    }

    protected void addStyle(StyleSpecification style, Aesthetic aesthetic, SystemConstant value, ElementSpecification spec)
    throws
       InvalidSystemConstantException
    {
        Length size = SystemConstantValueConverter.makeLength(value);

        // An exterior size sets the stroke width of non-linear elements and is ignored for linear
        // ones. Any other size sets the width of linear elements and the size of all others.
        if (aesthetic.equals(exteriorConstant))
        {
            if (!linearElements.contains(spec.getClass()))
                style.setStrokeWidth(size);
        }
        else
        {
            if (linearElements.contains(spec.getClass()))
                style.setWidth(size);
            else
                style.setSize(size);
        }
    }
}
