/*
 * Provides the split aesthetic only as a mapping. buildAestheticSpec returns a new, empty
 * SplitAestheticSpecification whatever its inputs, and a split given as a fixed constant always
 * fails in addStyle.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.AestheticTranslator;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.SplitAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

public final class SplitTranslator
extends AestheticTranslator
{
    public SplitTranslator(Pool parsePool)
    {
        super(parsePool);
    }

    protected AestheticSpecification buildAestheticSpec(Aesthetic aesthetic, Expression mapping, ElementSpecification spec, ProgramStatement statement, FunctionCall call)
    {
        // All arguments are ignored, and a fresh spec is created on each call.
        return new SplitAestheticSpecification();
    }

    protected void addStyle(StyleSpecification style, Aesthetic aesthetic, SystemConstant value, ElementSpecification spec)
    throws
        TranslationFailureException
    {
        // Split has no constant style form, so any attempt to apply one ends translation with
        // TranslationFailureException.
        throw new TranslationFailureException("addStyle not implemented for split aesthetic.");
    }
}
