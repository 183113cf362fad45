package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;

import java.util.Set;

/**
 * Nest operation used in building expressions of form (A NEST B).
 */
final class Nest extends BinaryOperator {

	Nest(Expression a, Expression b) {
		super(a, b);
	}

	VarSet evaluate(VarSet a, VarSet b) throws IncompatibleVariablesException {
		return makeVarSet(a, b);
	}

	public static VarSet makeVarSet(VarSet a, VarSet b) throws IncompatibleVariablesException {
		// first cross domains and cases etc
		final VarSet cxd = a.cross(b);
		// new info based on the nesting operation
		final VarSetInfo info = VarSetInfo.nest(a.getInfo(), b.getInfo(), a.getLength() == b.getLength());

		SourceInfo srcInfo = info.sourceInfo();
		// With no source info, badRows stays null and the domain nest is given null for missing
		// rows.
		Set<Integer> badRows = null;
		if ( srcInfo != null ) {
			badRows = srcInfo.getMissingRows();
		}

		// now do the nesting on the domain itself
		final Domain nd = Domains.nest(a.getDomain(), b.getDomain(), cxd.getData(), badRows);

		// Cases and data come from the cross unchanged; only the domain and info mark the nesting.
		return new VarSet(nd, cxd.getCases(), cxd.getData(), info);
	}
}
