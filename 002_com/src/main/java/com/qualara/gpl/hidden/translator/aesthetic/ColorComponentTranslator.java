/*
 * Shared base for translators that map a data expression onto one component of color, such as hue
 * or brightness. Subclasses supply the component type and the library key of their exterior
 * variant. The final buildAestheticSpec combines these with the inherited aesthetic mapping, the
 * expression mapping, and optional minimum and maximum bounds read from the aesthetic statement.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.AestheticTranslator;
import com.qualara.gpl.hidden.translator.InvalidExpressionException;
import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.util.StringUtilities;

public abstract class ColorComponentTranslator extends AestheticTranslator {

	/** Constant used during color specification processing */
	public static final char QUOTE = '"';

	/**
	 * Constructor to create a ColorComponentTranslator.
	 * @param pool the Pool to use during translation
	 */
	public ColorComponentTranslator(Pool pool) {
		super(pool);
	}

	/** The name of an exterior component of this translator */
	protected abstract String getExteriorComponentName();

	/** Fetch the Type for this color translator */
	protected abstract ColorComponentType getType();

	/**
	 * @inheritDoc
	 */
	protected final AestheticSpecification buildAestheticSpec(Aesthetic lhs,
												  Expression expr,
												  ElementSpecification elementSpec,
												  ProgramStatement aesStmt,
												  FunctionCall aesFunctionCall)
						throws InvalidSystemConstantException, InvalidExpressionException {

		ColorComponentAestheticSpecification s = new ColorComponentAestheticSpecification();
		s.setType(getType());

		SystemConstantAestheticBuilder.addMappedAesthetics(s, getAestheticMapping(lhs));

		SystemConstantAestheticBuilder.addMapping(s, expr);

		// Either bound is null when there is no aesthetic statement or the statement lacks that
		// option, so the spec then has no limit on that end.
		Double low = getDoubleParameter(aesStmt, aestheticMinimum);
		Double high = getDoubleParameter(aesStmt, aestheticMaximum);
		s.setLow(low);
		s.setHigh(high);

		// The exterior constant is looked up from the subclass key on every call, and any other
		// left-hand aesthetic is treated as affecting the interior.
		if (lhs.equals(lib.getConstant(getExteriorComponentName())) )
			s.setAffect(EXTERIOR);
		else
			s.setAffect(INTERIOR);

		return s;
	}

	/**
	 * Retrieves a double parameter from a program statement, for numeric aesthetic
	 * modifiers.
	 */
	public static Double getDoubleParameter(ProgramStatement aesStmt, Type paramName) {
		Double v = null;
		if (aesStmt == null) return v;
		FunctionCall aesOptions = aesStmt.getFunctionCall();
		FunctionCall option = aesOptions.getNamedArgument(paramName);
		if (option != null) {
			// The option's first primitive argument is taken as a quoted constant, and only the
			// text between its first and last double quote is parsed. For example, a name written
			// as "2.5" with its quotes yields 2.5.
			SystemConstant con = (SystemConstant) option.getPrimitiveArgument(0);
			String s = con.getName();
			int p = s.indexOf(QUOTE);
			int q = s.lastIndexOf(QUOTE);
			String z = s.substring(p+1,q); // Also strips off \"
			v = new Double(StringUtilities.parseDouble(z));
		}
		return v;
	}
}
