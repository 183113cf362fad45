/*
 * Unit tests that check the algebra of VarSet objects: cross, nest, blend and dot, with the unity
 * term "1", plus split, bounds, domain filtering and the bookkeeping of dimension assignment. Most
 * tests start from the six mock sets that setUp rebuilds before every test, or from small columns
 * turned into named VarSets that Algebra.makeVarset resolves from an expression string. Shared
 * helpers turn cases into arrays, check the common shape of two-dimensional results, and build
 * VarSets by hand from a domain, cases, data arrays and a VarSetInfo.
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
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.OrderedMap;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class VarSetTest extends ExtendedTestCase {

	/**
	 * Fixture sets rebuilt for every test, so a test may combine them without affecting other
	 * tests; a and b carry the COORDINATE purpose and c to f carry FACET.
	 */
	private VarSet a, b, c, d, e, f;

	/**
	 * JUnit 3 runs this before each test method, so each test gets fresh mock VarSets.
	 */
	@Override
	protected void setUp() throws Exception {
		a = MockVarSets.makeA(Purpose.COORDINATE);
		b = MockVarSets.makeB(Purpose.COORDINATE);
		c = MockVarSets.makeC(Purpose.FACET);
		d = MockVarSets.makeD(Purpose.FACET);
		e = MockVarSets.makeE(Purpose.FACET);
		f = MockVarSets.makeF(Purpose.FACET);
	}

	/**
	 * Checks that cross and nest group either way, first with c and then with e, so the check
	 * covers two third operands from the mock set.
	 */
	public void testAssociativity() throws Exception {
		VarSet c1 = a.cross(b.cross(c));
		VarSet c2 = a.cross(b).cross(c);
		assertEquals("a*(b*c) != (a*b)*c", c1, c2);
		VarSet n1 = a.nest(b.nest(c));
		VarSet n2 = a.nest(b).nest(c);
		assertEquals("a/(b/c) != (a/b)/c", n1, n2);
		VarSet c1a = a.cross(b.cross(e));
		VarSet c2a = a.cross(b).cross(e);
		assertEquals("a*(b*e) != (a*b)*e", c1a, c2a);
		VarSet n1a = a.nest(b.nest(e));
		VarSet n2a = a.nest(b).nest(e);
		assertEquals("a/(b/e) != (a/b)/e", n1a, n2a);
	}

	/**
	 * Six-way blend of a, b, c+d and c+a; each dot with it or with the two-way blend c+d keeps
	 * degree 2, and the length is the larger blend count times a's length, so 6 * 7 = 42 cases for
	 * any dot that involves the six-way blend.
	 */
	public void testBlendedDot() throws Exception {
		VarSet sixWayBlend = a.blend(b).blend(c.blend(d)).blend(c.blend(a));
		VarSet twoWayBlend = c.blend(d);
		VarSet varSet = a.dot(twoWayBlend);
		assertEquals(2, varSet.degree());
		assertEquals(2 * a.getLength(), varSet.getLength());
		varSet = twoWayBlend.dot(twoWayBlend);
		assertEquals(2, varSet.degree());
		assertEquals(2 * a.getLength(), varSet.getLength());
		varSet = a.dot(sixWayBlend);
		assertEquals(2, varSet.degree());
		assertEquals(6 * a.getLength(), varSet.getLength());
		varSet = sixWayBlend.dot(sixWayBlend);
		assertEquals(2, varSet.degree());
		assertEquals(6 * a.getLength(), varSet.getLength());
		varSet = sixWayBlend.dot(twoWayBlend);
		assertEquals(2, varSet.degree());
		assertEquals(6 * a.getLength(), varSet.getLength());
		varSet = twoWayBlend.dot(sixWayBlend);
		assertEquals(2, varSet.degree());
		assertEquals(6 * a.getLength(), varSet.getLength());
	}

	/**
	 * Builds two seven-case string columns, wraps each as a named VarSet in the map, and parses
	 * "a*b" against that map; the result's two value rows must equal the raw column values in
	 * order.
	 */
	public void testCreationFromSimpleCrossExpression() throws Exception {
		// Create test Attributes
		Column columnA = Column.makeSimpleString("a");
		double[] aValues = new double[] { 1d, 1d, 1d, 1d, 2d, 2d, 2d };
		columnA.setValues(aValues);
		columnA.setLabels(new String[] { "f", "m" });
		columnA.setInterval(new double[] { 1d, 2d });	
		Column columnB = Column.makeSimpleString("b");
		double[] bValues = new double[] { 1d, 1d, 2d, 2d, 1d, 1d, 2d };
		columnB.setValues(bValues);
		columnB.setLabels(new String[] { "1", "2" });
		columnB.setInterval(new double[] { 1d, 2d });
		// Collect the Attributes
		Map<String, VarSet> map = new HashMap<String, VarSet>();
		map.put("a", Column.createSimpleVarSet(columnA, null, Purpose.COORDINATE, new SourceInfo("test")));
		map.put("b", Column.createSimpleVarSet(columnB, null, Purpose.COORDINATE, new SourceInfo("test")));
		// Create a VarSet who references two Attributes and contains 7 cases
		VarSet created = Algebra.makeVarset("a*b", map, Purpose.FACET);
		assertEquals(2, created.degree());
		assertEquals(2, created.getVariableNames().size());
		double[][] data = created.getValues(new int[] { 0, 1 });
		assertEquals(2, data.length);
		assertEquals(7, data[0].length);
		assertEquals(7, data[1].length);
		assertTrue(Arrays.equals(data[0], aValues));
		assertTrue(Arrays.equals(data[1], bValues));
	}

	/**
	 * Same columns as the plain cross test, but "a*1" crosses a with unity; b sits in the map
	 * unused, and the expression only pulls in a.
	 */
	public void testCreationWithUnity() throws Exception {
		// Create test Attributes
		Column columnA = Column.makeSimpleString("a");
		double[] aValues = new double[] { 1d, 1d, 1d, 1d, 2d, 2d, 2d };
		columnA.setValues(aValues);
		columnA.setLabels(new String[] { "f", "m" });
		columnA.setInterval(new double[] { 1d, 2d });
		Column columnB = Column.makeSimpleString("b");
		double[] bValues = new double[] { 1d, 1d, 2d, 2d, 1d, 1d, 2d };
		columnB.setValues(bValues);
		columnB.setLabels(new String[] { "1", "2" });
		columnB.setInterval(new double[] { 1d, 2d });
		// Collect the Attributes
		Map<String, VarSet> map = new HashMap<String, VarSet>();
		map.put("a", Column.createSimpleVarSet(columnA, null, Purpose.COORDINATE, new SourceInfo("test")));
		map.put("b", Column.createSimpleVarSet(columnB, null, Purpose.COORDINATE, new SourceInfo("test")));
		// Create a VarSet who references attribute a crossed with unity and contains 7 cases
		VarSet created = Algebra.makeVarset("a*1", map, Purpose.FACET);
		assertEquals(2, created.degree());
		assertEquals(2, created.getVariableNames().size());
		double[][] data = created.getValues(new int[] { 0, 1 });
		assertEquals(2, data.length);
		assertEquals(7, data[0].length);
		assertEquals(7, data[1].length);
		assertTrue(Arrays.equals(data[0], aValues));
		// Unity fills its dimension with 0.5 for each of a's seven cases.
		assertTrue(Arrays.equals(data[1], new double[] { .5d, .5d, .5d, .5d, .5d, .5d, .5d }));
	}

	/**
	 * Unity on its own has degree 1 and one variable name, yet holds no values, so its one row is
	 * an empty array.
	 */
	public void testCreationWithUnityOnly() throws Exception {
		// Create a VarSet consisting of unity only
		VarSet created =
				Algebra.makeVarset("1", Collections.<String, VarSet> emptyMap(), Purpose.FACET);
		assertEquals(1, created.degree());
		assertEquals(1, created.getVariableNames().size());
		double[][] data = created.getValues(new int[] { 0 });
		assertEquals(1, data.length);
		assertEquals(0, data[0].length);
		assertTrue(Arrays.equals(data[0], new double[0]));
	}

	/**
	 * Checks that cross distributes over blend from both sides: (a+b)*c equals a*c + b*c, and
	 * c*(a+b) equals c*a + c*b.
	 */
	public void testCrossDistributivity() throws Exception {
		VarSet sum = a.blend(b);
		VarSet sumcross = sum.cross(c);
		VarSet ac = a.cross(c);
		VarSet bc = b.cross(c);
		VarSet sumCrosses = ac.blend(bc);
		assertEquals("(a+b)*c != a*c + b*c", sumcross, sumCrosses);
		VarSet crosssum = c.cross(sum);
		VarSet ca = c.cross(a);
		VarSet cb = c.cross(b);
		VarSet cacb = ca.blend(cb);
		assertEquals("c*(a+b) != c*a + c*b", crosssum, cacb);
	}

	/**
	 * Unlike unity, a variable with no values does not act as neutral: crossing a seven-case set
	 * with an empty one must give length 0.
	 */
	public void testCrossWithEmptyNotUnity() throws Exception {
		// Create test Attributes
		Column columnA = Column.makeSimpleString("a");
		double[] aValues = new double[] { 1d, 1d, 1d, 1d, 2d, 2d, 2d };
		columnA.setValues(aValues);
		columnA.setLabels(new String[] { "m", "f" });
		columnA.setInterval(new double[] { 1d, 2d });
		Column columnB = Column.makeSimpleString("b");
		// Column b gets zero values and zero labels and no interval, which makes it empty.
		columnB.setValues(new double[0]);
		columnB.setLabels(new String[0]);
		// Collect the Attributes
		Map<String, VarSet> map = new HashMap<String, VarSet>();
		map.put("a", Column.createSimpleVarSet(columnA, null, Purpose.COORDINATE, new SourceInfo("test")));
		map.put("b", Column.createSimpleVarSet(columnB, null, Purpose.COORDINATE, new SourceInfo("test")));
		// Create a VarSet referencing attribute a
		VarSet variable = Algebra.makeVarset("a", map, Purpose.FACET);
		// Create a VarSet referencing attribute b which is empty
		VarSet variable2 = Algebra.makeVarset("b", map, Purpose.FACET);
		// cross of two VarSets with different VarSetInfos but one of them empty
		VarSet created = variable.cross(variable2);
		// we expect an empty VarSet as the result
		assertEquals(0, created.getLength());
	}

	/**
	 * Crossing with unity from either side keeps a's seven values in a's position and puts 0.5 in
	 * the unity position, so the side unity lands on sets which row holds the 0.5s.
	 */
	public void testCrossWithUnity() throws Exception {
		// Create an AttributeValue
		Column columnA = Column.makeSimpleString("a");
		double[] aValues = new double[] { 1d, 1d, 1d, 1d, 2d, 2d, 2d };
		columnA.setValues(aValues);
		columnA.setLabels(new String[] { "f", "m" });
		columnA.setInterval(new double[] { 1d, 2d });
		// Collect the Attributes
		Map<String, VarSet> map = Collections.singletonMap("a", Column.createSimpleVarSet(columnA, null, Purpose.COORDINATE, new SourceInfo("test")));
		// Create neutral unity VarSet
		VarSet unity = Algebra.makeVarset("1", Collections.<String, VarSet> emptyMap(), Purpose.FACET);
		// Create a VarSet who references the attribute
		VarSet variable = Algebra.makeVarset("a", map, Purpose.FACET);
		// Cross attribute VarSet with unity
		double[][] data = checkCrossBasics(variable.cross(unity));
		assertTrue(Arrays.equals(data[0], aValues));
		assertTrue(Arrays.equals(data[1], new double[] { .5d, .5d, .5d, .5d, .5d, .5d, .5d }));
		// Cross unity with attribute VarSet
		data = checkCrossBasics(unity.cross(variable));
		assertTrue(Arrays.equals(data[0], new double[] { .5d, .5d, .5d, .5d, .5d, .5d, .5d }));
		assertTrue(Arrays.equals(data[1], aValues));
	}

	/**
	 * Shared checks for a two-dimensional result over a's seven cases: degree 2, length 7, case
	 * IDs 0 to 6 in order, two variable names and two rows of seven values, which it then returns
	 * for the caller's own checks.
	 */
	private double[][] checkCrossBasics(VarSet created) {
		assertEquals(2, created.degree());
		assertEquals(7, created.getLength());
		assertTrue(Arrays.equals(new int[] { 0, 1, 2, 3, 4, 5, 6 }, getCasesAsArray(created)));
		assertEquals(2, created.getVariableNames().size());
		double[][] data = created.getValues(new int[] { 0, 1 });
		assertEquals(2, data.length);
		assertEquals(7, data[0].length);
		assertEquals(7, data[1].length);
		return data;
	}

	/**
	 * Copies case IDs by position, using getItemCount for the size and getCase(i) for each entry,
	 * so the order is the VarSet's own case order.
	 */
	private int[] getCasesAsArray(VarSet v) {
		int[] result = new int[v.getCases().getItemCount()];
		for (int i = 0; i < result.length; i++)
			result[i] = v.getCases().getCase(i);
		return result;
	}

	/**
	 * Tracks DimensionData through nest, cross and split. A nest keeps the base's assignment and
	 * marks the dimension isSame and isNest, while a cross moves the new dimension to assignment
	 * 1.
	 */
	public void testDimensionAssignment() throws IncompatibleVariablesException {
		assertEquals(0, a.getInfo().getSplitDimensionAssignment());

		// Nesting b in a gives both dimensions assignment 0, and the second dimension's base is
		// the first.
		VarSet nest = a.nest(b);
		DimensionData d0, d1;
		d0 = nest.getInfo().getDimensionData(0);
		assertNull(d0.getBase());
		assertFalse(d0.isNest());
		assertTrue(d0.isSame());
		assertEquals(0, d0.getDimensionAssignment());
		d1 = nest.getInfo().getDimensionData(1);
		assertEquals(d0, d1.getBase());
		assertTrue(d1.isNest());
		assertTrue(d1.isSame());
		assertEquals(0, d1.getDimensionAssignment());
		assertEquals(0, nest.getInfo().getSplitDimensionAssignment());

		// Crossing puts the second dimension on assignment 1 with base d0 and makes it the split
		// dimension.
		VarSet cross = a.cross(b);
		d0 = cross.getInfo().getDimensionData(0);
		assertNull(d0.getBase());
		assertFalse(d0.isNest());
		assertTrue(d0.isSame());
		assertEquals(0, d0.getDimensionAssignment());
		d1 = cross.getInfo().getDimensionData(1);
		assertEquals(d0, d1.getBase());
		assertFalse(d1.isNest());
		assertFalse(d1.isSame());
		assertEquals(1, d1.getDimensionAssignment());
		assertEquals(1, cross.getInfo().getSplitDimension());
		assertEquals(1, cross.getInfo().getSplitDimensionAssignment());

		// For (a*b)/(c*d) the four dimensions alternate assignments 0, 1, 0, 1, with d2 nested on
		// d0 and d3 nested on d2, so the split dimension is 3 on assignment 1.
		VarSet nestTheCrosses = cross.nest(c.cross(d));
		DimensionData d2, d3;
		d0 = nestTheCrosses.getInfo().getDimensionData(0);
		assertNull(d0.getBase());
		assertFalse(d0.isNest());
		assertTrue(d0.isSame());
		assertEquals(0, d0.getDimensionAssignment());
		d1 = nestTheCrosses.getInfo().getDimensionData(1);
		// The base here is compared by name only, since the nest yields a base that need not equal
		// d0.
		assertEquals(d0.getName(), d1.getBase().getName());
		assertFalse(d1.isNest());
		assertFalse(d1.isSame());
		assertEquals(1, d1.getDimensionAssignment());
		d2 = nestTheCrosses.getInfo().getDimensionData(2);
		assertEquals(d0, d2.getBase());
		assertTrue(d2.isNest());
		assertTrue(d2.isSame());
		assertEquals(0, d2.getDimensionAssignment());
		d3 = nestTheCrosses.getInfo().getDimensionData(3);
		assertEquals(d2, d3.getBase());
		assertTrue(d3.isNest());
		assertFalse(d3.isSame());
		assertEquals(1, d3.getDimensionAssignment());
		assertEquals(3, nestTheCrosses.getInfo().getSplitDimension());
		assertEquals(1, nestTheCrosses.getInfo().getSplitDimensionAssignment());

		// Each split takes the first group and drops one dimension: the split dimension goes from
		// 3 to 2 on assignment 0, then to 1 on assignment 1, then to assignment 0.
		OrderedMap<String, VarSet> splitList;
		VarSet split;
		splitList = nestTheCrosses.split(nestTheCrosses.getInfo().getSplitDimension());
		split = splitList.get(splitList.keySet().iterator().next());
		assertEquals(0, split.getInfo().getSplitDimensionAssignment());
		assertEquals(2, split.getInfo().getSplitDimension());
		splitList = split.split(split.getInfo().getSplitDimension());
		split = splitList.get(splitList.keySet().iterator().next());
		assertEquals(1, split.getInfo().getSplitDimensionAssignment());
		assertEquals(1, split.getInfo().getSplitDimension());
		splitList = split.split(split.getInfo().getSplitDimension());
		split = splitList.get(splitList.keySet().iterator().next());
		assertEquals(0, split.getInfo().getSplitDimensionAssignment());
	}

	/**
	 * With a three-part cross, a*e*(c/d), the crossed dimensions keep assignments 0 then 1, and
	 * the nested fourth dimension reports isSame and isNest with base d2.
	 */
	public void testDimensionAssignmentWithOddDimensions()
			throws IncompatibleVariablesException {
		VarSet cross = a.cross(e).cross(c.nest(d));
		DimensionData d0 = cross.getInfo().getDimensionData(0);
		assertNull(d0.getBase());
		assertFalse(d0.isNest());
		assertTrue(d0.isSame());
		DimensionData d1 = cross.getInfo().getDimensionData(1);
		assertEquals(d0, d1.getBase());
		assertFalse(d1.isNest());
		assertFalse(d1.isSame());
		assertEquals(0, d1.getDimensionAssignment());
		DimensionData d2 = cross.getInfo().getDimensionData(2);
		assertEquals(d1, d2.getBase());
		assertFalse(d2.isNest());
		assertFalse(d2.isSame());
		assertEquals(1, d2.getDimensionAssignment());
		DimensionData d3 = cross.getInfo().getDimensionData(3);
		assertEquals(d2, d3.getBase());
		assertTrue(d3.isNest());
		assertTrue(d3.isSame());
		assertEquals(1, d2.getDimensionAssignment());
	}

	/** test VarSet dot VarSet */
	public void testDot() throws Exception {
		// For two single sets, dot must equal cross.
		assertEquals(a.cross(b), a.dot(b));
		// (a+b) dot (a+b) gives two rows of 14 values, seven cases from each blended part. The
		// pairs below list case ID and value, for example cases 0 to 3 with value 2 and cases 0,
		// 1, 4, 5 with value 3.
		VarSet aplusb = a.blend(b);
		VarSet dotted = aplusb.dot(aplusb);
		assertEquals(2, dotted.getDomain().degree());
		double[][] values = dotted.getValues(new int[] { 0, 1 });
		assertEquals(2, values.length);
		assertEquals(14, values [0].length);
		assertEquals(14, values [1].length);
		int[] cases = getCasesAsArray(dotted);
		assertEquals(14, cases.length);
		// The loop runs once per value row, so every listed case and value pair must show up in
		// both rows.
		for(int i = 0; i < values.length; i++) {
			assertTrue(contains(cases, values[i], 0, 2));
			assertTrue(contains(cases, values[i], 1, 2));
			assertTrue(contains(cases, values[i], 2, 2));
			assertTrue(contains(cases, values[i], 3, 2));
			assertTrue(contains(cases, values[i], 4, 1));
			assertTrue(contains(cases, values[i], 5, 1));
			assertTrue(contains(cases, values[i], 6, 1));
			assertTrue(contains(cases, values[i], 0, 3));
			assertTrue(contains(cases, values[i], 1, 3));
			assertTrue(contains(cases, values[i], 4, 3));
			assertTrue(contains(cases, values[i], 5, 3));
			assertTrue(contains(cases, values[i], 2, 4));
			assertTrue(contains(cases, values[i], 3, 4));
			assertTrue(contains(cases, values[i], 6, 4));
		}
	}

	/**
	 * Scans cases and values together for a position where the case ID and value both match; on no
	 * match, fail throws, so the false return only satisfies the compiler.
	 */
	private boolean contains(int[] cases, double[] values, int caseID, double value) {
		int i = 0;
		for(; i < cases.length; i++) {
			if(cases[i] == caseID && values[i] == value)
				return true;
		}
		fail("No mapping from caseID " + caseID + " to value " + value + ".");
		return false;
	}

	/**
	 * Each fixture must equal itself, which the algebra tests rely on when they compare results
	 * with assertEquals.
	 */
	public void testEquals() {
		assertEquals(a, a);
		assertEquals(b, b);
		assertEquals(c, c);
		assertEquals(d, d);
		assertEquals(e, e);
		assertEquals(f, f);
	}

	/**
	 * f's first dimension spans 1 to 2 and the mock female set spans 8 to 32; the tolerance of
	 * 0.005 allows floating-point error.
	 */
	public void testGetBounds() {
		assertEquals(1, f.getBounds(0).getMin(), 0.005d);
		assertEquals(2, f.getBounds(0).getMax(), 0.005d);
		VarSet female = MockVarSets.makeFemale();
		assertEquals(8, female.getBounds(0).getMin(), 0.005d);
		assertEquals(32, female.getBounds(0).getMax(), 0.005d);
	}

	/**
	 * A string set with values A to D over a domain of B, C and D is crossed with a weight set of
	 * 1, 2, -1 and 0. The strings for dimension 0 then hold only "B" at index 1, and the other
	 * three entries are null.
	 */
	public void testGetStringsForDimensionIndices()
			throws IncompatibleVariablesException {
		VarSet va = makeStringVarSet(new String[] { "A", "B", "C", "D" }, new String[] { "B", "C", "D" },
				Purpose.COORDINATE);
		VarSet weight = makeDoubleVarSet(new double[] { 1d, 2d, -1d, 0d }, Purpose.WEIGHT);
		VarSet v = va.cross(weight);
		String[][] strings = v.getStringsForDimensionIndices(new int[] { 0 }, false);
		assertEquals(1, strings.length);
		assertEquals(4, strings[0].length);
		assertNull(strings[0][0]);
		assertEquals("B", strings[0][1]);
		assertNull(strings[0][2]);
		assertNull(strings[0][3]);
	}

	/**
	 * Builds a one-dimensional categorical VarSet named "a". The numeric codes are fixed at 1 to
	 * 4, so the values array is expected to have four entries to line up with them. The cases
	 * index 0 to n-1.
	 */
	private VarSet makeStringVarSet(String[] values, String[] domainValues, Purpose purpose) {
		Domain domain = Domains.categorical(Arrays.asList(domainValues));
		SimpleCases cases = SimpleCases.makeIndexing(values.length);
		DataArray[] data = new DataArray[] { DataArrays.createStringArray(
				new double[] { 1, 2, 3, 4 }, values, new Format(Locale.US)) };
		List<DimensionData> dimensionData = new ArrayList<DimensionData>();
		dimensionData.add(DimensionData.makeSimpleDimensionData("a", purpose));
		VarSetInfo info = new VarSetInfo(dimensionData, new SourceInfo("test"));
		return new VarSet(domain, cases, data, info);
	}

	/**
	 * Builds a one-dimensional continuous VarSet named "weight" over the fixed range -1 to 2,
	 * which covers each weight used in this file, with indexing cases over the given doubles.
	 */
	private VarSet makeDoubleVarSet(double[] doubles, Purpose purpose) {
		Domain domain = Domains.continuous(new Range(-1, 2));
		SimpleCases cases = SimpleCases.makeIndexing(doubles.length);
		DataArray[] data = new DataArray[] { DataArrays.createDoubleArray(doubles, new Format(Locale.US)) };
		List<DimensionData> dimensionData = new ArrayList<DimensionData>();
		dimensionData.add(DimensionData.makeSimpleDimensionData("weight", purpose));
		VarSetInfo info = new VarSetInfo(dimensionData, new SourceInfo("test"));
		return new VarSet(domain, cases, data, info);
	}

	/**
	 * The shared EMPTY constant reports empty, while a set built from two doubles does not.
	 */
	public void testIsEmpty() {
		assertTrue(VarSet.EMPTY.isEmpty());
		assertFalse(makeDoubleVarSet(new double[] { 1, 2 }, Purpose.COORDINATE)
				.isEmpty());
	}

	/**
	 * Splitting a*b on its split dimension groups by b's labels: "1" holds cases 0, 1, 4, 5 and
	 * "2" holds cases 2, 3, 6, the positions where b's column holds 1 and 2.
	 */
	public void testMatchingCasesWithUniqueCaseAB()
			throws IncompatibleVariablesException {
		VarSet cross = a.cross(b);
		OrderedMap<String, VarSet> map =
			cross.split(cross.getInfo().getSplitDimension());
		assertEquals(2, map.size());
		VarSet ones = map.get("1");
		VarSet twos = map.get("2");
		assertTrue(Arrays.equals(new int[] { 0, 1, 4, 5 }, getCasesAsArray(ones)));
		assertTrue(Arrays.equals(new int[] { 2, 3, 6 }, getCasesAsArray(twos)));
	}

	/**
	 * With the order reversed, b*a splits on a's labels: "m" gets cases 0 to 3 and "f" gets 4 to
	 * 6; the message prints the cases actually found.
	 */
	public void testMatchingCasesWithUniqueCaseBA()
			throws IncompatibleVariablesException {
		VarSet cross = b.cross(a);
		OrderedMap<String, VarSet> map =
			cross.split(cross.getInfo().getSplitDimension());
		assertEquals(2, map.size());
		VarSet females = map.get("f");
		VarSet males = map.get("m");
		assertTrue("got " + arrayToString(getCasesAsArray(males)),
				Arrays.equals(new int[] { 0, 1, 2, 3 }, getCasesAsArray(males)));
		assertTrue("got " + arrayToString(getCasesAsArray(females)),
				Arrays.equals(new int[] { 4, 5, 6 }, getCasesAsArray(females)));
	}

	/**
	 * Joins case IDs with a trailing ", " after each one; it is only used in assertion messages.
	 */
	private String arrayToString(int[] caseIDs) {
		StringBuilder result = new StringBuilder();
		for(int caseID : caseIDs)
			result.append(caseID + ", ");
		return result.toString();
	}

	/**
	 * a has seven cases (0 to 6 across its split groups), and each blended unity adds another
	 * seven: 7 + 7 = 14 and 7 + 7 + 7 = 21.
	 */
	public void testMultipleUnityBlendsCorrectLength() throws Exception {
		VarSet blend1 = a.blend(makeUnity());
		assertEquals(14, blend1.getLength());
		VarSet blend2 = a.blend(makeUnity()).blend(makeUnity());
		assertEquals(21, blend2.getLength());
	}

	/**
	 * Parses "1" against an empty map, so the result is unity with COORDINATE purpose.
	 */
	private VarSet makeUnity() throws IncompatibleDomainException,
			IncompatibleVariablesException {
		return Algebra.makeVarset("1", Collections.<String, VarSet> emptyMap(),
				Purpose.COORDINATE);
	}

	/**
	 * Same distributive law as the cross test, now with nest: (a+b)/c equals a/c + b/c, and
	 * c/(a+b) equals c/a + c/b.
	 */
	public void testNestDistributivity() throws Exception {
		VarSet sum = a.blend(b);
		VarSet sumnest = sum.nest(c);
		VarSet ac = a.nest(c);
		VarSet bc = b.nest(c);
		VarSet sumNests = ac.blend(bc);
		assertEquals("(a+b)/c != a/c + b/c", sumnest, sumNests);
		VarSet nestsum = c.nest(sum);
		VarSet ca = c.nest(a);
		VarSet cb = c.nest(b);
		VarSet cacb = ca.blend(cb);
		assertEquals("c/(a+b) != c/a + c/b", nestsum, cacb);
	}

	/**
	 * Nest with unity must match cross with unity: seven cases, a's values where a stands and 0.5
	 * where unity stands, whichever side unity is on.
	 */
	public void testNestWithUnity() throws Exception {
		// Create an AttributeValue
		Column columnA = Column.makeSimpleString("a");
		double[] aValues = new double[] { 1d, 1d, 1d, 1d, 2d, 2d, 2d };
		columnA.setValues(aValues);
		columnA.setLabels(new String[] { "f", "m" });
		columnA.setInterval(new double[] { 1d, 2d });
		// Collect the Attributes
		Map<String, VarSet> map = Collections.singletonMap("a", Column.createSimpleVarSet(columnA, null, Purpose.COORDINATE, new SourceInfo("test")));
		// Create neutral unity VarSet
		VarSet unity =
				Algebra.makeVarset("1", Collections.<String, VarSet> emptyMap(), Purpose.FACET);
		// Create a VarSet who references the attribute
		VarSet variable = Algebra.makeVarset("a", map, Purpose.FACET);
		// Nest attribute VarSet with unity
		double[][] data = checkCrossBasics(variable.nest(unity));
		assertTrue(Arrays.equals(data[0], aValues));
		assertTrue(Arrays.equals(data[1], new double[] { .5d, .5d, .5d, .5d, .5d, .5d, .5d }));
		// Nest unity with attribute VarSet
		data = checkCrossBasics(unity.nest(variable));
		assertTrue(Arrays.equals(data[0], new double[] { .5d, .5d, .5d, .5d, .5d, .5d, .5d }));
		assertTrue(Arrays.equals(data[1], aValues));
	}

	/**
	 * The keys of the split map follow the set's own category order, so this reversed mock set
	 * yields "g" before "f" rather than sorted order.
	 */
	public void testReverseSPLOM() throws Exception {
		VarSet varset = MockVarSets.makeReversedSPLOM();
		OrderedMap<String, VarSet> map =
				varset.split(varset.getInfo().getSplitDimension());
		assertEquals(2, map.size());
		Iterator it = map.keySet().iterator();
		assertEquals("g", it.next());
		assertEquals("f", it.next());
	}

	/**
	 * Splitting a one-dimensional set on its only dimension leaves groups of degree 0: "m" holds
	 * cases 0 to 3 and "f" holds cases 4 to 6.
	 */
	public void testSplitDegree1() {
		OrderedMap<String, VarSet> map =
			a.split(a.getInfo().getSplitDimension());
		assertEquals(2, map.size());
		VarSet females = map.get("f");
		VarSet males = map.get("m");
		assertTrue(Arrays.equals(new int[] { 0, 1, 2, 3 }, getCasesAsArray(males)));
		assertTrue(Arrays.equals(new int[] { 4, 5, 6 }, getCasesAsArray(females)));
		assertEquals(0, males.degree());
		assertEquals(0, females.degree());
	}

	/**
	 * For b*a the split dimension is 1, the a dimension; the groups match the degree-1 split but
	 * keep degree 1, since only b remains.
	 */
	public void testSplitDegree2() throws IncompatibleVariablesException {
		VarSet cross = b.cross(a);
		assertEquals(1, cross.getInfo().getSplitDimension());
		OrderedMap<String, VarSet> map =
			cross.split(cross.getInfo().getSplitDimension());
		assertEquals(2, map.size());
		VarSet females = map.get("f");
		VarSet males = map.get("m");
		assertTrue(Arrays.equals(new int[] { 0, 1, 2, 3 }, getCasesAsArray(males)));
		assertTrue(Arrays.equals(new int[] { 4, 5, 6 }, getCasesAsArray(females)));
		assertEquals(1, males.degree());
		assertEquals(1, females.degree());
	}

	/**
	 * Cases whose a value falls outside the males-only domain give null strings in every dimension
	 * of the cross, not just in a's, so cases 4 to 6 are null for b as well.
	 */
	public void testStringsOutOfDomain() throws IncompatibleVariablesException {
		VarSet ab = MockVarSets.makeAWithMalesOnly(Purpose.COORDINATE).cross(b);
		assertEquals(2, ab.degree());
		assertEquals(2, ab.getVariableNames().size());
		String[][] strings = ab.getStringsForDimensionIndices(new int[] { 0, 1 }, true);
		String[] aDataStrings = new String[] { "m", "m", "m", "m", null, null, null };
		String[] bDataStrings = new String[] { "1", "1", "2", "2", null, null, null };
		assertTrue(Arrays.equals(aDataStrings, strings[0]));
		assertTrue(Arrays.equals(bDataStrings, strings[1]));
	}

	/**
	 * Matches the string test with numbers: the out-of-domain cases 4 to 6 give NaN in both rows.
	 * Arrays.equals on double arrays counts NaN as equal to NaN, so the comparison holds.
	 */
	public void testValuesOutOfDomain() throws IncompatibleVariablesException {
		VarSet ab = MockVarSets.makeAWithMalesOnly(Purpose.COORDINATE).cross(b);
		assertEquals(2, ab.degree());
		assertEquals(2, ab.getVariableNames().size());
		double[][] data = ab.getValues(new int[] { 0, 1 });
		assertEquals(2, data.length);
		double[] aData = new double[] { 1d, 1d, 1d, 1d, Double.NaN, Double.NaN,
				Double.NaN };
		double[] bData = new double[] { 1d, 1d, 2d, 2d, Double.NaN, Double.NaN,
				Double.NaN };
		assertTrue(Arrays.equals(aData, data[0]));
		assertTrue(Arrays.equals(bData, data[1]));
	}
}
