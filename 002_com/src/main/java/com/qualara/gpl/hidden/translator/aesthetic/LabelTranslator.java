/*
 * Translates the label aesthetic. The returned LabelingSpecification carries no settings of its
 * own. Its only effect is on the element, which is told to show colliding labels when any Label
 * option in the aesthetic call contains a ShowAll option. Fixed label styles are not supported.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.AestheticTranslator;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Iterator;
import java.util.List;

public final class LabelTranslator extends AestheticTranslator {
	/** The "Label" Label */
	private final static Type LABEL_TYPE = lib.getType("Label");

	/** The "ShowAll" Label */
	private final static Type SHOW_ALL_TYPE = lib.getType("ShowAll");

	public LabelTranslator(Pool pool) {
		super(pool);
	}

	/**
	 * @inheritDoc
	 */
	protected AestheticSpecification buildAestheticSpec(Aesthetic lhs,
													Expression expr,
													ElementSpecification elementSpec,
													ProgramStatement aesStmt,
													FunctionCall aesFunctionCall) {


		// The aesthetic call's argument must be a NamedArgument, and each of its Label parameters
		// is a function call that may hold a ShowAll option.
		NamedArgument aesOptions = (NamedArgument) aesFunctionCall.getArgument();
		List l = aesOptions.getParameters(LABEL_TYPE);
		boolean foundShowAll = false;
		for (Iterator it = l.iterator(); it.hasNext();) {
			FunctionCall options = (FunctionCall) it.next();
			// Once one ShowAll is found, the check is skipped for the remaining entries, so a
			// single one is enough. With no Label parameters the flag stays false and the element
			// is left unchanged.
			if (!foundShowAll) {
				FunctionCall showOptions = options.getNamedArgument(SHOW_ALL_TYPE);
				foundShowAll = showOptions != null;
			}
		}
		if (foundShowAll) {
			elementSpec.setShowCollidingLabels(Boolean.TRUE);
		}

		LabelingSpecification s = new LabelingSpecification();
		return s;
	}

	protected void addStyle(StyleSpecification theStyle,
							Aesthetic aesthetic, SystemConstant value, ElementSpecification elementSpec)
									throws TranslationFailureException {
		// This always throws, so any attempt to apply a constant label style ends the translation
		// with a failure.
		throw new TranslationFailureException("addStyle not implemented for label aesthetic.");
	}

}
