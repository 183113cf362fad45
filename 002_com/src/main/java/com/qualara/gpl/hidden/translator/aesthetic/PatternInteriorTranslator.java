/*
 * Translates the interior pattern aesthetic. buildAestheticSpec creates a
 * PatternAestheticSpecification holding only the inherited aesthetic mapping and the expression
 * mapping, with no bounds and no interior or exterior choice. addStyle sets a fixed pattern on a
 * style.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.AestheticTranslator;
import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

public final class PatternInteriorTranslator extends AestheticTranslator {

	/**
	 * Constructor to create a PatternInteriorTranslator.
	 * @param pool the Pool to use during translation
	 */
	public PatternInteriorTranslator(Pool pool) {
		super(pool);
	}

	/**
	 * @inheritDoc
	 */
	protected AestheticSpecification buildAestheticSpec(Aesthetic lhs,
														Expression expr,
														ElementSpecification elementSpec,
														ProgramStatement aesStmt,
														FunctionCall aesFunctionCall)
					throws InvalidSystemConstantException {

		// Unlike the color translators, this uses the left-hand aesthetic only to look up its
		// mapping, so every pattern aesthetic is handled the same way.
		PatternAestheticSpecification s = new PatternAestheticSpecification();
		SystemConstantAestheticBuilder.addMappedAesthetics(s, getAestheticMapping(lhs));

		SystemConstantAestheticBuilder.addMapping(s, expr);
		return s;
	}

	protected void addStyle(StyleSpecification theStyle,
							Aesthetic aesthetic, SystemConstant value, ElementSpecification elementSpec ) throws InvalidSystemConstantException {
		// The constant is turned into a pattern index by
		// SystemConstantValueConverter.makeTrinityPatternIndex, the only call here that can raise
		// the declared InvalidSystemConstantException.
		theStyle.setPatternIndex( SystemConstantValueConverter.makeTrinityPatternIndex(value));
	}
}
