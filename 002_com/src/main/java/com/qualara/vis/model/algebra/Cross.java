package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Log;

/**
 * Cross operator for two VarSets, can be problematic when the cross requires an actual matching/merging of data.
 */
final class Cross extends BinaryOperator {
	
	Cross(Expression a, Expression b) {
		super(a, b);
	}

	/**
	 * Cross is symmetric only in domain shape; a's variables always come first in the result, then
	 * b's.
	 */
	VarSet evaluate(VarSet a, VarSet b) throws IncompatibleVariablesException {
		return makeVarSet(a, b);
	}

	/**
	 * A degree-zero operand (unity) is the identity, so it returns the other operand unchanged
	 * rather than a copy.
	 */
	public static VarSet makeVarSet(VarSet a, VarSet b) throws IncompatibleVariablesException {
		// cases of unity
		if (a.degree() == 0)
			return b;
		if (b.degree() == 0)
			return a;

		// resize results if needed - doing this early so that size checks will be correct
		a.fixLengths(b);

		// there is an optimal way of handling cases a trivial case 
		if (simpleCaseStructure(a, b))
			return simpleCross(a, b);

		return complexCross(a, b);
	}
	
	/**
	 * Simple case structure is: Neither case structure has any gaps (except maybe attributes).
	 * Simple cases are necessarily the same size. 
	 */
	private static boolean simpleCaseStructure(VarSet a, VarSet b) {
		// Different lengths can never share a case structure, so this fails fast before comparing
		// cases.
		if (a.getLength() != b.getLength())
			return false;

		final SimpleCases aCases = a.getCases();
		final SimpleCases bCases = b.getCases();
		if (aCases.isTrivial() && bCases.isTrivial())
			return true;
		if (!aCases.equals(bCases))
			return false;
		// Equal cases still need every item to be a distinct case; with repeated cases the rows
		// would pair wrongly and need matching.
		return aCases.countUniqueCases() == aCases.getItemCount();
	}

	public static VarSet simpleCross(VarSet a, VarSet b) throws IncompatibleVariablesException {
		// first make the domain
		final Domain domain = Domains.cross(a.getDomain(), b.getDomain());

		// now make the data arrays
		final DataArray[] data = Cross.makeSimpleCrossedData(a, b);

		//then make the dimension data
		final VarSetInfo aInfo = a.getInfo();
		// The flag tells the info cross whether both sides had the same length after fixLengths.
		final VarSetInfo info = aInfo.cross(b.getInfo(), a.getLength() == b.getLength());

		//assemble the VS -- we're sharing the cases (directly!)
		return new VarSet(domain, a.getCases(), data, info);
	}

	/**
	 * Result arrays are a's arrays followed by b's, in that order; the arrays are shared, not
	 * filtered.
	 */
	private static DataArray[] makeSimpleCrossedData(VarSet a, VarSet b) {
		final DataArray[] da = new DataArray[a.degree() + b.degree()];
		System.arraycopy(a.getData(), 0, da, 0, a.degree());
		System.arraycopy(b.getData(), 0, da, a.degree(), b.degree());

		return da;
	}

	// when there is filtering / grouping / split it is sometimes necessary to create 
	// a new case structure as a subset of the existing structure. Fortunately it can 
	// be safely assume that the underlying cases have no gaps under these conditions.
	private static VarSet complexCross(VarSet a, VarSet b) throws IncompatibleVariablesException {
		Log.finest("Cross", "complexCross", "creating domains");
		// first make the domain
		final Domain domain = Domains.cross(a.getDomain(), b.getDomain());

		// now figure out the matching from the cases
		Log.finest("Cross", "complexCross", "building matches");
		// matches[0] holds row indices into a and matches[1] the paired row indices into b; both
		// have the same length, one entry per output row.
		final int[][] matches = a.getCases().getCrossedMatches(b.getCases());

		// then make the new arrays
		Log.finest("Cross", "complexCross", "making data");
		// Each side is filtered by its own index list, so column j of a and of b line up row for
		// row.
		final DataArray[] data = Cross.makeCrossedData(a, b, matches);

		// then make appropriate case pairs &  the cases
		Log.finest("Cross", "complexCross", "making cases");
		// Case IDs are taken from a's side of each match, so the result keeps a's case identity.
		final SimpleCases cases = Cross.makeCrossedCases(a.getCases(), matches);

		//then make the dimension data
		final VarSetInfo aInfo = a.getInfo();
		final VarSetInfo info = aInfo.cross(b.getInfo(), a.getLength() == b.getLength());

		// finally assemble the VS
		return new VarSet(domain, cases, data, info);
	}

	private static DataArray[] makeCrossedData(VarSet a, VarSet b, int[][] matches) {
		final DataArray[] da = new DataArray[a.degree() + b.degree()];
		for (int j = 0; j < a.degree(); j++)
			da[j] = a.getData()[j].filter(new IntList(matches[0]));
		for (int j = 0; j < b.degree(); j++)
			da[j + a.degree()] = b.getData()[j].filter(new IntList(matches[1]));

		return da;
	}

	/**
	 * Example: if matches[0] is {0,0,2}, the new cases are a's case at rows 0, 0 and 2.
	 */
	private static SimpleCases makeCrossedCases(SimpleCases aCases, int[][] matches) {
		int[] caseIDs = new int[matches[0].length];
		for (int ii=0; ii<caseIDs.length; ii++)
			caseIDs[ii] = aCases.getCase(matches[0][ii]);
		return Cases.makeCasesForExactMapping(caseIDs);
	}

}
