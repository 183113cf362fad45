/*
 * Builds small, fixed VarSets for tests. Most factories turn an array of values, optional labels
 * and a value interval into a Column, then into a one-variable VarSet through
 * Column.createSimpleVarSet. The compound factories combine these with cross, nest and blend, and
 * return null when an IncompatibleVariablesException is thrown. makeABlendB, makeSPLOM and
 * makeReversedSPLOM let exceptions propagate instead. makeDoubleVarSet and makeStringVarSet skip
 * Column and build the domain, indexing cases, data array and info directly.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * Mock data for use in tests.
 */
public class MockVarSets {
	private MockVarSets() {
	}

	/**
	 * A column of all ones, used by makeName so that every row carries its single label.
	 */
	private static final double[] constData = {1,1,1,1,1,1,1};
	
	/**
	 * Four rows of 1 followed by three of 2, used with the labels m and f by makeA and
	 * makeAWithMalesOnly.
	 */
	private static final double[] aData = {1,1,1,1,2,2,2};

	private static final double[] bData = {1,1,2,2,1,1,2};

	private static final double[] cData = {1,2,2,2,1,2,2};

	private static final double[] dData = {1,1,2,2,2,1,1};

	private static final double[] eData = {1,2,3,1,2,3,1};

	/**
	 * Continuous values; makeF builds a number column from them with the interval 1 to 2.
	 */
	private static final double[] fData = {1,1.2,1.3,1.4,2,2,2};

	private static final double[] gData = {1,1,1,1,2,2,2};

	/**
	 * Four rows, against five in h2Data, so makeH1 and makeH2 give VarSets of different lengths.
	 */
	private static final double[] h1Data = {1,1,1,2};

	private static final double[] h2Data = {2,2,2,2,2};

	/**
	 * Five rows, one for each response label and each entry in female.
	 */
	private static final double[] response = {1,2,3,4,5};

	private static final double[] female = {8,11,17,32,32};

	/**
	 * Twenty ones, matching the twenty rows of yValues, so every x in makeTukeyData has the same
	 * value.
	 */
	private static final double[] xValues = {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};

	private static final double[] yValues = {
		924	,
		5000	,
		900	,
		956	,
		828	,
		1024	,
		892	,
		932	,
		662	,
		924	,
		1065	,
		1064	,
		900	,
		956	,
		420	,
		828	,
		1024	,
		892	,
		932	,
		420};

	/**
	 * Same data and labels as makeA, but with a categorical domain that holds only m.
	 */
	public static VarSet makeAWithMalesOnly(Purpose purpose) {
		final Domain dom = Domains.categorical(Collections.singletonList("m"));
		return makeDataSet("a", new String[] {"m","f"}, aData, new double[] {1,2}, dom, purpose);
	}

	/**
	 * Null labels select a number column; otherwise a string column is built with the labels,
	 * values and interval.
	 */
	private static VarSet makeDataSet(String name,
		String[] labels,
		double[] values,
		double[] interval,
		Domain domain,
		Purpose purpose) {
		final Column column;
		if (labels == null)
			column = Column.makeSimpleNumber(name);
		else
			column = Column.makeSimpleString(name);
		column.setValues(values);
		column.setLabels(labels);
		column.setInterval(interval);
		final double[] weights = new double[column.getValues().length];
		final int[] caseIDs = new int[column.getValues().length];
		for (int i = 0; i < weights.length; i++) {
			weights[i] = 1;
			caseIDs[i] = i;
		}
		// A domain conflict becomes an unchecked exception, so a broken fixture fails at once
		// instead of returning null.
		try {
			return Column.createSimpleVarSet(column, domain, purpose, null);
		} catch (IncompatibleDomainException e) {
			throw new IllegalStateException("Error in mock var sets");
		}
	}

	public static VarSet makeC(Purpose purpose) {
		return makeDataSet("c", new String[] {"alpha","beta"}, cData, new double[] {1,2}, purpose);
	}

	public static VarSet makeD(Purpose purpose) {
		return makeDataSet("d", new String[] {"A","B"}, dData, new double[] {1,2}, purpose);
	}

	public static VarSet makeAB(Purpose purpose) {
		try {
			return makeA(purpose).cross(makeB(purpose));
		} catch (IncompatibleVariablesException e) {
			return null;
		}
	}
	
	public static VarSet makeANestB(Purpose coordinate) {
		try {
			return makeA(coordinate).nest(makeB(coordinate));
		} catch (IncompatibleVariablesException e) {
			return null;
		}
	}

	/**
	 * A is always built as a FACET here, whatever purpose is passed for F.
	 */
	public static VarSet makeFNestA(Purpose purpose) {
		try {
			return makeF(purpose).nest(makeA(Purpose.FACET));
		} catch (IncompatibleVariablesException e) {
			return null;
		}
	}
	
	/**
	 * Crosses left to right, (F * G) * A, each with its own purpose.
	 */
	public static VarSet makeFGCrossA(Purpose purpose, Purpose purpose2, Purpose purpose3) {
		try {
			VarSet varSet = makeF(purpose).cross(makeG(purpose2));
			return varSet.cross(makeA(purpose3));
		} catch (IncompatibleVariablesException e) {
			return null;
		}
	}
	
	public static VarSet makeABlendB(Purpose purpose) throws Exception {
		return makeA(purpose).blend(makeB(purpose));
	}

	public static VarSet makeANestA(Purpose purpose) {
		try {
			return makeA(purpose).nest(makeA(purpose));
		} catch (IncompatibleVariablesException e) {
			return null;
		}
	}

	public static VarSet makeAE(Purpose purpose) {
		try {
			return makeA(purpose).cross(makeE(purpose));
		} catch (IncompatibleVariablesException e) {
			return null;
		}
	}

	public static VarSet makeE(Purpose purpose) {
		return makeDataSet("e", new String[] {"1","2","3"}, eData, new double[] {1,3}, purpose);
	}

	public static VarSet makeH1(Purpose purpose) {
		return makeDataSet("h1", new String[] {"m","f"}, h1Data, new double[] {1,2}, purpose);
	}

	public static VarSet makeH2(Purpose purpose) {
		return makeDataSet("h2", new String[] {"m","f"}, h2Data, new double[] {1,2}, purpose);
	}

	/**
	 * Each continuous variable is nested in a one-category name facet. The two are blended into
	 * one axis, and the axis is crossed with itself to form the grid.
	 */
	public static VarSet makeSPLOM() throws Exception {
		final VarSet f = makeF(Purpose.COORDINATE).nest(makeName("f"));
		final VarSet g = makeG(Purpose.COORDINATE).nest(makeName("g"));
		final VarSet axis = f.blend(g);
		return axis.cross(axis);
	}

	/**
	 * Same as makeSPLOM except that g is blended before f, which reverses the order on the axis.
	 */
	public static VarSet makeReversedSPLOM() throws Exception {
		final VarSet f = makeF(Purpose.COORDINATE).nest(makeName("f"));
		final VarSet g = makeG(Purpose.COORDINATE).nest(makeName("g"));
		final VarSet axis = g.blend(f);
		return axis.cross(axis);
	}

	/**
	 * For "f" this builds nameF, a FACET string column whose seven rows all carry the label f.
	 * Locale.US keeps the upper-casing independent of the default locale.
	 */
	private static VarSet makeName(String name) {
		return makeDataSet("name"+name.toUpperCase(Locale.US), new String[] {name}, constData, new double[] {1},
			Purpose.FACET);
	}

	/**
	 * Crosses a five-category SPLITTER_AESTHETIC response with the numeric female coordinate.
	 */
	public static VarSet makePie() {
		try {
			return makeResponse(Purpose.SPLITTER_AESTHETIC).cross(makeFemale());
		} catch (IncompatibleVariablesException e) {
			return null;
		}
	}
	
	private static VarSet makeResponse(Purpose purpose) {
		return makeDataSet("response", new String[] {
			"Rarely",
			"Infrequently"	,
			"Occasionally"	,
			"Frequently" ,
			"Not Sure"}, response, new double[] {1,5}, purpose);
	}

	public static VarSet makeFemale() {
		return makeDataSet("female", null, female, new double[] {8,32}, Purpose.COORDINATE);
	}

	public static VarSet makeFFG() {
		try {
			// F is crossed with a second copy of itself, and the result is then crossed with G.
			return makeF(Purpose.COORDINATE).cross(makeF(Purpose.COORDINATE)).cross(makeG(Purpose.COORDINATE));
		} catch (IncompatibleVariablesException e) {
			return null;
		}
	}

	public static VarSet makeFGAB(Purpose aPurpose, Purpose bPurpose) {
		try {
			return makeF(Purpose.COORDINATE)
				.cross(makeG(Purpose.COORDINATE))
				.cross(makeA(aPurpose).cross(makeB(bPurpose)));
		} catch (IncompatibleVariablesException e) {
			return null;
		}
	}
	
	public static VarSet makeFGB(Purpose bPurpose) {
		try {
			return makeF(Purpose.COORDINATE)
				.cross(makeG(Purpose.COORDINATE))
				.cross(makeB(bPurpose));
		} catch (IncompatibleVariablesException e) {
			return null;
		}
	}
	
	// This data is used by tests; don't change without adjusting those tests!
	public static VarSet makeA(Purpose purpose) {
		return makeDataSet("a", new String[] {"m","f"}, aData, new double[] {1,2}, purpose);
	}
	
	public static VarSet makeB(Purpose purpose) {
		return makeDataSet("b", new String[] {"1","2"}, bData, new double[] {1,2}, purpose);
	}
	
	public static VarSet makeF(Purpose purpose) {
		return makeDataSet("f", null, fData, new double[] {1,2}, purpose);
	}
	
	public static VarSet makeG(Purpose purpose) {
		return makeDataSet("g", null, gData, new double[] {1,2}, purpose);
	}

	/**
	 * y and z share the same values and range, but z is a SHADER_AESTHETIC; x has two labels even
	 * though every value is 1.
	 */
	public static VarSet makeTukeyData() {
		final VarSet x = makeDataSet("x", new String[] {"1","2"}, xValues, new double[] {1,2}, Purpose.COORDINATE);
		final VarSet y = makeDataSet("y", null, yValues, new double[] {0,6000}, Purpose.COORDINATE);
		final VarSet z = makeDataSet("z", null, yValues, new double[] {0,6000}, Purpose.SHADER_AESTHETIC);
		
		try {
			return x.cross(y).cross(z);
		} catch (IncompatibleVariablesException e) {
		}
		return null;
	}

	/**
	 * Overload that passes a null domain on to Column.createSimpleVarSet.
	 */
	private static VarSet makeDataSet(String name, String[] labelData, double[] values,
			double[] intervalData, Purpose purpose) {
		return makeDataSet(name, labelData, values, intervalData, null, purpose);
	}

	/**
	 * Starts from VarSet.EMPTY and crosses in one numeric VarSet per array, named 0, 1, 2 and so
	 * on, each with the interval running from that array's own minimum to its maximum. Example:
	 * {{1,2},{3,5}} gives variable 0 on [1,2] and variable 1 on [3,5].
	 */
	public static VarSet makeCrossing(double[][] dataSets, Purpose purpose) {
		VarSet result = VarSet.EMPTY;
		try {
			for (int i = 0; i < dataSets.length; i++) {
				double[] vals = dataSets[i];
				VarSet vs = makeDataSet(Integer.toString(i), null, vals,
										new double[] { SMath.min(vals), SMath.max(vals) },
										purpose);
				result = result.cross(vs);
			}
		} catch (IncompatibleVariablesException e) {
			return null;
		}
		return result;
	}
	
	/**
	 * Uses a fixed continuous range from -1 to 2 whatever the values are, one indexed case per
	 * value, and a single dimension named weight.
	 */
	public static VarSet makeDoubleVarSet(double[] vals, Purpose p) {
		final Domain dom = Domains.continuous(new Range(-1.0, 2.0));
		final SimpleCases cases = SimpleCases.makeIndexing(vals.length);
		final DataArray[] data = new DataArray[1];
		data[0] = DataArrays.createDoubleArray(vals, new Format(Locale.US));
		final ArrayList<DimensionData> ddata = new ArrayList<DimensionData>();
		ddata.add(DimensionData.makeSimpleDimensionData("weight", p));
		final SourceInfo si = new SourceInfo("mock");
		final VarSetInfo info = new VarSetInfo(ddata, si);
		return new VarSet(dom, cases, data, info);
	}
	
	
	/**
	 * The categorical domain lists the categories in set, and the cases index one row per entry in
	 * vals.
	 */
	public static VarSet makeStringVarSet(String[] vals, String[] set, Purpose p) {
		final Domain dom = Domains.categorical(Arrays.asList(set));
		final SimpleCases cases = SimpleCases.makeIndexing(vals.length);
		final DataArray[] data = new DataArray[1];
		
		data[0] = DataArrays.createStringArray(new double[] {1,2,3,4}, vals, new Format(Locale.US));
		final ArrayList<DimensionData> ddata = new ArrayList<DimensionData>();
		ddata.add(DimensionData.makeSimpleDimensionData("a", p));
		final SourceInfo si = new SourceInfo("mock");
		final VarSetInfo info = new VarSetInfo(ddata, si);
		return new VarSet(dom, cases, data, info);
	}
}
