/*
 * Tests nesting of var sets. setUp builds fresh mock sets a and b and a coordinate unity set
 * before each test. Each test nests two sets and checks the degree and the categories of each
 * dimension of the result. The last test builds a one-dimension categorical set with a missing row
 * by hand, nests it under b, then splits the result and checks what survives.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.OrderedMap;
import com.qualara.vis.util.format.Format;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NestTest extends ExtendedTestCase {
	private VarSet a;
	private VarSet b;
	private UnityVarSet unity;

	protected void setUp() throws Exception {
		super.setUp();
		a = MockVarSets.makeA(Purpose.COORDINATE);
		b = MockVarSets.makeB(Purpose.COORDINATE);
		unity = new UnityVarSet(Purpose.COORDINATE);
	}

	/**
	 * Nesting with unity gives two dimensions whichever side the unity set is on.
	 */
	public void testUnity() throws Exception {
		VarSet varSet = a.nest(unity);
		assertEquals(2, varSet.degree());
		varSet = unity.nest(a);
		assertEquals(2, varSet.degree());
	}

	public void testBasicNest() throws Exception {
		VarSet varSet = a.nest(b);
		assertEquals(2, varSet.degree());
		// The nested result lists f and m for dimension 0 and 1 and 2 for dimension 1.
		assertEquals(Arrays.asList(new String[]{"f", "m"}), varSet.getDomain().getCategories(0));
		assertEquals(Arrays.asList(new String[]{"1", "2"}), varSet.getDomain().getCategories(1));
	}

	public void testNestWithMissings() throws Exception {
		Domain aDomain= Domains.categorical(Collections.singleton("a"));
		SimpleCases aCases = Cases.makeIndexing(3);
		// Three rows whose codes refer to the labels a and b, while the domain above holds only
		// the category a.
		DataArray[] aData =
			{DataArrays.createStringArray
			(new double[]{1, 2, 1},new String []{"a", "b"},new Format(Locale.US))};
		List<DimensionData> firstDimData = Collections.singletonList(DimensionData.makeSimpleDimensionData("test", Purpose.COORDINATE));
		// Listwise exclusion is switched on and row 1 is marked missing for the source named test.
		SourceInfo missing = new SourceInfo("test",true,Collections.singleton(1));
		VarSetInfo aInfo =new VarSetInfo(firstDimData, missing);
		VarSet first =new VarSet(aDomain, aCases, aData, aInfo);
		VarSet varSet = b.nest(first);
	 	// Splitting on dimension 1, the hand-built set's dimension, gives one entry per category
	 	// of its domain, so only "a" is expected.
	 	OrderedMap<String,VarSet> map = varSet.split(1);
		assertEquals(1,map.size());
		VarSet v = map.get(("a"));
		assertEquals(1,v.degree());
		// After the split, the piece keeps only b's single dimension, with categories 1 and 2.
		assertEquals(Arrays.asList(new String[]{"1","2"}), v.getDomain().getCategories(0));
	}
}
