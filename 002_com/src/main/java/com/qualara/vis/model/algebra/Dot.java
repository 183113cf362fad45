/*
 * Blends two VarSets side by side. When their cases already match, Cross.simpleCross joins the
 * data arrays directly. When either side is trivial, the ordinary cross is used. Otherwise the
 * smaller VarSet is blended with itself until its cases match the larger one, and then the two are
 * joined. Cases that cannot be matched end in an IllegalArgumentException.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.util.Log;

/**
 * Dot, or blend cross operation.
 */final class Dot extends BinaryOperator {

	Dot(Expression a, Expression b)	{
		super(a, b);
	}

	VarSet evaluate(VarSet a, VarSet b) throws IncompatibleVariablesException {
		return makeVarSet(a, b);
	}

	public static VarSet makeVarSet(VarSet a, VarSet b) throws IncompatibleVariablesException {
		// cases of unity
		if (a.degree() == 0)
			return b;
		if (b.degree() == 0)
			return a;

		// identical cases can be crossed directly
		final SimpleCases aCases = a.getCases();
		final SimpleCases bCases = b.getCases();
		final int aCount = aCases.getItemCount();
		final int bCount = bCases.getItemCount();
		// Equal cases need no matching, so the arrays are joined and a's cases are shared.
		if (aCases.equals(bCases))
			return Cross.simpleCross(a, b);

		if (aCases.isTrivial() || bCases.isTrivial())
			return a.cross(b);
		else if (aCount % bCount == 0) {
			final VarSet blended = blendToSameSize(b, a);
		 	return Cross.simpleCross(a, blended);
		} else if (bCount % aCount == 0) {
			final VarSet blended = blendToSameSize(a, b);
			return Cross.simpleCross(blended, b);
		}

		String msg = "Either a or b must be simple or their cases must be the same.";
		Log.severe("VarSet", "dot", msg);
		throw new IllegalArgumentException(msg);
	}

	private static VarSet blendToSameSize(VarSet varSet, VarSet sizeToMatchTo) {
		final SimpleCases sizeMatchToCases = sizeToMatchTo.getCases();
		final SimpleCases baseCases = varSet.getCases();
		// N copies are needed; the loop starts at 1 because duplicated already holds one copy.
		final int N = sizeMatchToCases.getItemCount() / baseCases.getItemCount();
		VarSet duplicated = varSet;
		for (int i=1; i<N ;i++) {
			try	{
				// A failed blend leaves duplicated short, and the case comparison below then
				// rejects it.
				duplicated = duplicated.blend(varSet);
			} catch (VisualizationSpecificationException ignored) {
			}
		}
		
		// The blended copies must reproduce the exact case structure; an equal item count alone is
		// not enough.
		if (sizeMatchToCases.equals(duplicated.getCases()))
			return duplicated;

		// can also try filtering / sorting ...
		
		throw new IllegalArgumentException("Cannot use 'dot' on two expressions with unmatchable cases");
	}
}
