/*
 * Translates the color aesthetic. buildAestheticSpec creates a ColorAestheticSpecification from
 * the inherited aesthetic mapping and the mapped expression, adds optional low and high colors
 * read from the aesthetic statement, and marks whether it affects the exterior or the interior.
 * addStyle instead sets one fixed color on a style. Both paths compare the left-hand aesthetic
 * with the same exterior constant.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.AestheticTranslator;
import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.NamedColor;

import java.awt.Color;

public final class ColorTranslator extends AestheticTranslator {

	/** The modifier for exterior color aesthetics */
	private SystemConstant exteriorConstant = lib.getConstant("aesthetic.color.exterior");

	/**
	 * Constructor for a Color Translator.
	 * @param pool the Pool to use during translation
	 */
	public ColorTranslator(Pool pool) {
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
			throws InvalidSystemConstantException, UnrecognizedIdentifierException {

		ColorAestheticSpecification s = new ColorAestheticSpecification();

		SystemConstantAestheticBuilder.addMappedAesthetics(s, getAestheticMapping(lhs));

		SystemConstantAestheticBuilder.addMapping(s, expr);

		// Each bound is null when the statement is absent or does not give that option, but a
		// color name that cannot be resolved throws instead of leaving the bound null.
		Color low = getColorParameter(aesStmt, aestheticMinimum);
		Color high = getColorParameter(aesStmt, aestheticMaximum);
		s.setLow(low);
		s.setHigh(high);

		// The comparison uses the field rather than a fresh lookup, so the field's key alone
		// decides which aesthetics count as exterior.
		if (lhs.equals(exteriorConstant) )
			s.setAffect(EXTERIOR);
		else
			s.setAffect(INTERIOR);

		return s;
	}

	/**
	 * Retrieves a Color parameter from a program statement as part of the color aesthetic specification.
	 */
	private static Color getColorParameter(ProgramStatement aesStmt, Type paramName) throws InvalidSystemConstantException {
		Color v = null;
		if (aesStmt == null)
			return v;
		FunctionCall aesFunctionCall = aesStmt.getFunctionCall();
		FunctionCall option = aesFunctionCall.getNamedArgument(paramName);
		if (option != null) {
			SystemConstant aColor = (SystemConstant) option.getPrimitiveArgument(0);
			String s = aColor.getName();
			// A quoted value is read as a hex code: every quote is removed and a # is prefixed, so
			// "ff0000" with its quotes becomes #ff0000. Unquoted names go to NamedColor unchanged.
			if (s.startsWith("\""))
				s = "#" + s.replaceAll("\"",""); // Strip off delimiters
			v = NamedColor.getColor(s);
			if (v == null)
				throw new InvalidSystemConstantException("Color "+aColor+" could not be translated.");
		}
		return v;
	}

	protected void addStyle(StyleSpecification theStyle,
							Aesthetic aesthetic, SystemConstant value,
							ElementSpecification element)
			throws InvalidSystemConstantException, UnrecognizedIdentifierException {

		// The value is converted by SystemConstantValueConverter.makeColor. The exterior aesthetic
		// sets the secondary color and any other aesthetic sets the primary color.
		java.awt.Color v = SystemConstantValueConverter.makeColor(value);

        if (aesthetic.equals(exteriorConstant)) {
        	theStyle.setSecondaryColor(v);
        }
        else {
        	theStyle.setColor(v);
        }
	}
}
