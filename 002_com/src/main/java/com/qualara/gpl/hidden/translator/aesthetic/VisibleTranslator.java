/*
 * Turns the visibility aesthetic into visualization specifications. buildAestheticSpec creates a
 * VisibilityAestheticSpecification and fills it with the mappings that getAestheticMapping gives
 * for the aesthetic. addStyle sets a Boolean visible flag on a style from a system constant. Only
 * the library constants visible.true and visible.false are accepted, and any other constant raises
 * InvalidSystemConstantException.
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
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

public final class VisibleTranslator extends AestheticTranslator {

	public VisibleTranslator( Pool pool ) {
		super ( pool );
	}

	@Override
	protected AestheticSpecification buildAestheticSpec( Aesthetic aesthetic, Expression expression, ElementSpecification parent,
										  ProgramStatement pstate, FunctionCall pfunc ) throws InvalidSystemConstantException {
		final AestheticSpecification result = new VisibilityAestheticSpecification();

		// The cast cannot fail because result was just created as a
		// VisibilityAestheticSpecification; it is declared with the wider type only to match the
		// return type.
		SystemConstantAestheticBuilder.addMappedAesthetics( (VisibilityAestheticSpecification)result, getAestheticMapping( aesthetic ) );

		return result;
	}

	@Override
	protected void addStyle( StyleSpecification style, Aesthetic aesthetic, SystemConstant sc, ElementSpecification parent ) throws InvalidSystemConstantException {
		// Each allowed constant is looked up in lib by name and compared with equals, so the style
		// is only changed when one of the two names matches.
		if ( sc.equals( lib.getConstant( "visible.true" ) ) ) {
			style.setVisible(Boolean.TRUE);
		} else if ( sc.equals( lib.getConstant( "visible.false" ) ) ) {
			style.setVisible(Boolean.FALSE);
		} else {
			// An unmatched constant leaves the style unchanged; the message joins the constant and
			// the aesthetic as text.
			throw new InvalidSystemConstantException( sc + " is not valid for " + aesthetic );
		}
	}
}
