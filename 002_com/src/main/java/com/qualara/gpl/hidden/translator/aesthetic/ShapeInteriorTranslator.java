/*
 * Translates a shape aesthetic on an element's interior into either symbols or dash patterns.
 * Non-linear elements always get a ShapeAestheticSpecification, or a symbol style. Linear elements
 * (paths, lines and edges) get a dash spec unless every mapped constant is a symbol, in which case
 * they are given a shape spec instead. isSymbol requires all constants in a mapping to be of one
 * kind, and addStyle applies the same symbol-or-dash choice to a single constant.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.AestheticTranslator;
import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemConstantPair;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class ShapeInteriorTranslator extends AestheticTranslator
{
    /**
     * Matched against spec.getClass(), so only these exact classes are treated as linear.
     */
    private static final Collection linearSpecifications =
        Arrays.asList(
            new Class[]
                {
                    PathSpecification.class,
                    LineSpecification.class,
                    EdgeSpecification.class
                });

    public ShapeInteriorTranslator(Pool parsePool)
    {
        super(parsePool);
    }

    protected AestheticSpecification buildAestheticSpec(Aesthetic aesthetic, Expression mappingExpr, ElementSpecification spec,
    ProgramStatement statement, FunctionCall call)
    throws
       InvalidSystemConstantException
    {
        // This may be null. The null case is handled below before isSymbol is called, because
        // isSymbol asserts a non-null mapping.
        PrimitiveArgument mapping = getAestheticMapping(aesthetic);

        if (linearSpecifications.contains(spec.getClass()))
        {
            // A null mapping, an empty mapping, or one made only of dash constants all produce a
            // dash spec. For example, a mapping of two dash constants makes isSymbol return false,
            // so this branch runs.
            if (mapping == null || !isSymbol(mapping))
            {
                DashAestheticSpecification dashSpec = new DashAestheticSpecification();
                SystemConstantAestheticBuilder.addMappedAesthetics(dashSpec, mapping);
                SystemConstantAestheticBuilder.addMapping(dashSpec, mappingExpr);

                return dashSpec;
            }
            else // is symbol, so force dash into a shape element
            {
                // If every mapped constant is a symbol, a linear element is given a shape spec
                // rather than a dash spec.
                ShapeAestheticSpecification shapeSpec = new ShapeAestheticSpecification();
                SystemConstantAestheticBuilder.addMappedAesthetics(shapeSpec, mapping);
                SystemConstantAestheticBuilder.addMapping(shapeSpec, mappingExpr);

                return shapeSpec;
            }
        }
        else
        {
            ShapeAestheticSpecification shapeSpec = new ShapeAestheticSpecification();
            SystemConstantAestheticBuilder.addMappedAesthetics(shapeSpec, mapping);
            SystemConstantAestheticBuilder.addMapping(shapeSpec, mappingExpr);

            return shapeSpec;
        }
    }

    protected void addStyle(StyleSpecification style, Aesthetic aesthetic, SystemConstant value, ElementSpecification spec)
    throws
        InvalidSystemConstantException
    {
        if (linearSpecifications.contains(spec.getClass()))
        {
            // For a single constant on a linear element, the constant's own kind decides the
            // result: a symbol sets the symbol, and anything else sets the stroke dashing.
            if (SystemConstantValueConverter.isSymbol(value))
            {
                style.setSymbol(SystemConstantValueConverter.makeSymbolType(value));
            }
            else
            {
                style.setStrokeDashing(SystemConstantValueConverter.makeDashArray(value));
            }
        }
        else
        {
            // Non-linear elements always take the constant as a symbol type.
            style.setSymbol(SystemConstantValueConverter.makeSymbolType(value));
        }
    }

    private static final boolean isSymbol(PrimitiveArgument mapping)
    throws
        InvalidSystemConstantException
    {
        assert mapping != null : "Mapping is null";

        // Each entry is expected to be a SystemConstantPair. Any other type would fail the cast
        // inside the loop.
        List primitives = mapping.getPrimitives();

        // An empty mapping counts as not a symbol, which sends linear elements to the dash spec.
        if (primitives.isEmpty())
        {
            return false;
        }

        // This stays null until the first entry is read; after that it holds that entry's kind.
        // For example, with [symbol, symbol] it is set to TRUE and the method returns true. With
        // [symbol, dash] it is set to TRUE, and the second entry then throws.
        Boolean isSymbol = null;

        int primitivesSize = primitives.size();
        Boolean temp;

        for (int index = 0; index < primitivesSize; index++)
        {
            SystemConstant sc = ((SystemConstantPair) primitives.get(index)).getSystemConstant();

            temp = SystemConstantValueConverter.isSymbol(sc) ? Boolean.TRUE : Boolean.FALSE;

            if (isSymbol == null)
            {
                isSymbol = temp;
            }
            else
            {
                if (isSymbol.booleanValue() != temp.booleanValue())
                {
                    throw new InvalidSystemConstantException("Map has mix of symbols and dashes");
                }
            }
        }

        // A non-empty list always sets this flag during the first loop pass, so it cannot still be
        // null here.
        assert isSymbol != null;

        return isSymbol.booleanValue();
    }

    /**
     * Lets other classes in this package call the private isSymbol check, with the same result and
     * exceptions.
     */
    static final class Debugger
    {
        static final boolean isSymbol(PrimitiveArgument mapping) throws InvalidSystemConstantException
        {
            return ShapeInteriorTranslator.isSymbol(mapping);
        }
    }
}
