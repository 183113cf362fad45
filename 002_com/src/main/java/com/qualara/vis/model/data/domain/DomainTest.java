/*
 * Checks how Domain.makeUserDomain turns domain specifications into either a numeric range or an
 * ordered category list, using five small embedded columns that setUp builds fresh before every
 * test. Interval tests add ranges and column references to numericDomain and compare getRange with
 * an expected NiceRange. Categorical tests set a sort on categoryDomain, add fixed lists,
 * removals, moves and column references, then walk getCategories in order. The helpers all write
 * into the shared visSpec, dataPool and domain fields, so a sort child must be set before addMove
 * runs.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.Credentials;
import com.qualara.vis.engine.builder.DataPool;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.domain.SortMoveSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.util.StringUtilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import junit.framework.TestCase;

/**
 * JUnit 3 runs each public method whose name starts with "test" on its own instance, calling setUp
 * first, so no test sees another test's specifications.
 */
public class DomainTest extends TestCase {

    /**
     * Registered in visSpec by setUp. The categorical tests fill it with sorts, lists, moves and
     * references before building it through createCategorical.
     */
    private CategoricalDomainSpecification categoryDomain;
    /**
     * Registered in visSpec by setUp. The interval tests fill it with ranges and column references
     * before building it through createDomain.
     */
    private IntervalDomainSpecification numericDomain;
    private Pool pool;
    private DataPool dataPool;
    private FormatBuilder formatBuilder;
    /**
     * Holds every source, variable and domain, and addReference finds variables in it by the ids
     * set in setUp.
     */
    private VisualizationSpecification visSpec;
    /**
     * Column variables, one per embedded source. a holds c,1,2,a,b,11; b holds 17,23,NaN; c holds
     * 23,18,NaN,19,21,17; d holds c,foo; e holds 11,goo.
     */
    public SourceVariableSpecification a, b, c, d, e;

    /**
     * The name is handed to TestCase, which uses it to pick the test method to run.
     */
    public DomainTest(String name) {
	super(name);
    }

    protected void setUp() throws Exception {
	visSpec = new VisualizationSpecification();
	pool = new Pool();
	// Fixes the locale rather than taking the JVM default, and the same builder is passed to every
	// makeUserDomain call.
	formatBuilder = new FormatBuilder(Locale.US);
	// Built over the same visSpec, pool and formatBuilder that the tests and makeDataSources use,
	// so every domain built from it reads these sources.
	dataPool = new DataPool(visSpec, pool, formatBuilder);
	categoryDomain = new CategoricalDomainSpecification();
	numericDomain = new IntervalDomainSpecification();
	
	// Every source has a single column named "1", and each variable below refers to column "1" of
	// its own source.
	EmbeddedSourceSpecification source1 = new EmbeddedSourceSpecification(new String[] { "1" }, new Object[] { new String[] { "c", "1", "2", "a", "b",
		"11" } });
	// The third argument is true for the string columns a, d and e and false for the numeric
	// columns b and c.
	a = new SourceVariableSpecification("1", source1, true);
	// Gives the id that addReference passes to visSpec.getSpecification.
	SpecificationConverter.setId(a, "a");

	// The NaN entry is left out of the range: testNumericColumn expects 17..23, not a range
	// touched by NaN.
	EmbeddedSourceSpecification source2 = new EmbeddedSourceSpecification(new String[] { "1" }, new Object[] { new double[] { 17, 23, Double.NaN } });
	b = new SourceVariableSpecification("1", source2, false);
	SpecificationConverter.setId(b, "b");
	
	// Rows line up with a's rows for the statistic sort: c=23, 1=18, 2=NaN, a=19, b=21, 11=17.
	EmbeddedSourceSpecification source3 = new EmbeddedSourceSpecification(new String[] { "1" }, new Object[] { new double[] { 23, 18, Double.NaN, 19, 21, 17 } });
	c = new SourceVariableSpecification("1", source3, false);
	SpecificationConverter.setId(c, "c");
	
	// Used only by the pure-data sort test. Its "c" repeats a value of a, so only "foo" adds a new
	// category.
	EmbeddedSourceSpecification source4 = new EmbeddedSourceSpecification(new String[] { "1" }, new Object[] { new String[] { "c", "foo" } });
	d = new SourceVariableSpecification("1", source4, true);
	SpecificationConverter.setId(d, "d");
	
	// Used only by the pure-data tests. Its "11" repeats a value of a, so only "goo" adds a new
	// category.
	EmbeddedSourceSpecification source5 = new EmbeddedSourceSpecification(new String[] { "1" }, new Object[] { new String[] { "11", "goo" } });
	e = new SourceVariableSpecification("1", source5, true);
	SpecificationConverter.setId(e, "e");
	
	// Sources are registered first, then the variables that point into them, then the two domains.
	visSpec.addData(source1);
	visSpec.addData(source2);
	visSpec.addData(source3);
	visSpec.addData(source4);
	visSpec.addData(source5);
	
	visSpec.addVariable(a);
	visSpec.addVariable(b);
	visSpec.addVariable(c);
	visSpec.addVariable(d);
	visSpec.addVariable(e);

	visSpec.addDomain(categoryDomain);
	visSpec.addDomain(numericDomain);
	
	// Runs after every source, variable and domain is registered, with an empty map. The cast
	// fixes the static type of the null argument as Credentials.
	Sources.makeDataSources(pool, visSpec, Collections.EMPTY_MAP, (Credentials) null);
    }

    /**
     * Splits a semicolon list into one fixed category, so "a;55;b" gives {"a","55","b"}. When
     * isRemove is true, the tests expect those entries to be dropped from the domain rather than
     * added.
     */
    private void addList(CategoricalDomainSpecification parent, String strings, boolean isRemove) {
	String[] array = StringUtilities.toArray(strings, ';', false);
	FixedCategorySpecification category = new FixedCategorySpecification(array);
	category.setRemove(isRemove);
	parent.addDomainCategory(category);
    }
    
    /**
     * Wraps both ends in DataValue. NaN leaves an end open, and exact makes the given ends take
     * precedence over the referenced column data, as the override tests show.
     */
    private void addInterval(IntervalDomainSpecification parent, double start, double end, boolean exact) {
	RangeSpecification interval = new RangeSpecification(new DataValue(start), new DataValue(end));
	interval.setExact(exact);
	parent.addDomainInterval(interval);
    }

    /**
     * Looks the variable up by id in visSpec; the cast throws ClassCastException if the id names a
     * specification of another kind.
     */
    private void addReference(DomainSpecification domain, String id) {
	VariableSpecification varSpec = (VariableSpecification) visSpec.getSpecification(id);
	domain.addVariableReference(varSpec);
    }
    
    /**
     * With no column referenced, the range is exactly the interval 3..9.
     */
    public void testSimpleInterval() throws Exception {
	addInterval(numericDomain, 3, 9, false);
	Domain d = createDomain();
	assertEquals(new NiceRange(3, 9), d.getRange());
    }

    /**
     * Builds from numericDomain with the shared formatBuilder and dataPool; createCategorical is
     * the categorical counterpart.
     */
    private Domain createDomain() throws VisualizationException {
	return Domain.makeUserDomain(numericDomain, formatBuilder, dataPool);
    }
    
    /**
     * With no data to fill it, the open lower end stays NaN in the resulting range.
     */
    public void testHalfInterval() throws Exception {
	addInterval(numericDomain, Double.NaN, 9, false);
	Domain d = createDomain();
	assertEquals(new NiceRange(Double.NaN, 9), d.getRange());
    }
    
    /**
     * Column b spans 17 to 23, and its NaN row is skipped.
     */
    public void testNumericColumn() throws Exception {
	addReference(numericDomain, "b");
	Domain d = createDomain();
	assertEquals(new NiceRange(17, 23), d.getRange());
    }
    
    /**
     * A non-exact interval open at both ends adds nothing, leaving b's 17..23.
     */
    public void testMissingIntervalWithNumericColumn() throws Exception {
	addInterval(numericDomain, Double.NaN, Double.NaN, false);
	addReference(numericDomain, "b");
	Domain d = createDomain();
	assertEquals(new NiceRange(17, 23), d.getRange());
    }
    
    /**
     * The lower end 2 is below b's minimum of 17, so the range widens to 2..23.
     */
    public void testHalfIntervalWithNumericColumn() throws Exception {
	addInterval(numericDomain, 2, Double.NaN, false);
	addReference(numericDomain, "b");
	Domain d = createDomain();
	assertEquals(new NiceRange(2, 23), d.getRange());
    }
    
    /**
     * Columns c and b both span 17..23. The exact start 19 replaces 17, giving 19..23, and adding
     * c before b does not change it.
     */
    public void testHalfIntervalWithReverseOrder() throws Exception {
	addInterval(numericDomain, 19, Double.NaN, true);
	addReference(numericDomain, "c");
	addReference(numericDomain, "b");
	Domain d = createDomain();
	assertEquals(new NiceRange(19, 23), d.getRange());
    }
    
    /**
     * The non-exact start 33 lies above b's maximum of 23. It is dropped rather than stretching
     * the range, so the result stays 17..23.
     */
    public void testHighHalfIntervalWithNumericColumn() throws Exception {
	addInterval(numericDomain, 33, Double.NaN, false);
	addReference(numericDomain, "b");
	Domain d = createDomain();
	assertEquals(new NiceRange(17, 23), d.getRange());
    }
    
    /**
     * Union of 11..20 and 17..23 gives 11..23.
     */
    public void testIntervalWithNumericColumn() throws Exception {
	addInterval(numericDomain, 11, 20, false);
	addReference(numericDomain, "b");
	Domain d = createDomain();
	assertEquals(new NiceRange(11, 23), d.getRange());
    }
    
    /**
     * Union of -20..-5 and 17..23 gives -20..23, covering the gap between them.
     */
    public void testLowIntervalWithNumericColumn() throws Exception {
	addInterval(numericDomain, -20, -5, false);
	addReference(numericDomain, "b");
	Domain d = createDomain();
	assertEquals(new NiceRange(-20, 23), d.getRange());
    }
    
    /**
     * The ends 50 and 3 are swapped into 3..50, which already contains 17..23.
     */
    public void testReversedIntervalWithNumericColumn() throws Exception {
	addInterval(numericDomain, 50, 3, false);
	addReference(numericDomain, "b");
	Domain d = createDomain();
	assertEquals(new NiceRange(3, 50), d.getRange());
    }
    
    /**
     * An exact interval with both ends NaN leaves the data range 17..23 in place.
     */
    public void testColumnWithNullOverride() throws Exception {
	addReference(numericDomain, "b");
	addInterval(numericDomain, Double.NaN, Double.NaN, true);
	Domain d = createDomain();
	assertEquals(new NiceRange(17, 23), d.getRange());
    }
    
    /**
     * The exact end 100 replaces b's maximum of 23, giving 17..100.
     */
    public void testColumnWithHalfExpandingOverride() throws Exception {
	addReference(numericDomain, "b");
	addInterval(numericDomain, Double.NaN, 100, true);
	Domain d = createDomain();
	assertEquals(new NiceRange(17, 100), d.getRange());
    }
    
    /**
     * The exact start 20 replaces 17 and narrows the range to 20..23.
     */
    public void testColumnWithHalfContractingOverride() throws Exception {
	addReference(numericDomain, "b");
	addInterval(numericDomain, 20, Double.NaN, true);
	Domain d = createDomain();
	assertEquals(new NiceRange(20, 23), d.getRange());
    }
    
    /**
     * Both exact ends replace the data, and the reversed pair 300,295 is ordered into 295..300.
     */
    public void testColumnWithFullOverrideReversed() throws Exception {
	addReference(numericDomain, "b");
	addInterval(numericDomain, 300, 295, true);
	Domain d = createDomain();
	assertEquals(new NiceRange(295, 300), d.getRange());
    }
    
    /**
     * The exact start 300 lies above b's maximum of 23, so the end collapses onto it, giving the
     * zero-width range 300..300, unlike the non-exact case in
     * testHighHalfIntervalWithNumericColumn.
     */
    public void testColumnWithNonOverlappingOverride() throws Exception {
	addReference(numericDomain, "b");
	addInterval(numericDomain, 300, Double.NaN, true);
	Domain d = createDomain();
	assertEquals(new NiceRange(300, 300), d.getRange());
    }
    
    /**
     * With DATA sort and no column, the fixed list keeps its own order a,c,b.
     */
    public void testJustList() throws Exception {
	setSimpleSort(SortMethodType.DATA, false, null);
	addList(categoryDomain, "a;c;b", false);
	Domain d = createCategorical();
	assertEquals(3, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("a", it.next().toString());
	assertEquals("c", it.next().toString());
	assertEquals("b", it.next().toString());
    }

    /**
     * Builds from categoryDomain with the shared formatBuilder and dataPool.
     */
    private Domain createCategorical() throws VisualizationException {
	return Domain.makeUserDomain(categoryDomain, formatBuilder, dataPool);
    }
    
    /**
     * The CUSTOM order a,c,b decides the result over the list's own order a,b,c.
     */
    public void testCustomSort() throws Exception {
	setSimpleSort(SortMethodType.CUSTOM, false, new String[] { "a", "c", "b" });
	addList(categoryDomain, "a;b;c", false);
	Domain d = createCategorical();
	assertEquals(3, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("a", it.next().toString());
	assertEquals("c", it.next().toString());
	assertEquals("b", it.next().toString());
    }
    
    /**
     * Descending reverses the custom order a,c,b into b,c,a.
     */
    public void testReverseCustomSort() throws Exception {
	setSimpleSort(SortMethodType.CUSTOM, true, new String[] { "a", "c", "b" });
	addList(categoryDomain, "a;b;c", false);
	Domain d = createCategorical();
	assertEquals(3, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("b", it.next().toString());
	assertEquals("c", it.next().toString());
	assertEquals("a", it.next().toString());
    }
    
    /**
     * Column values come first in column order even though the list was added first. Of the list,
     * only "55" is new, so it is appended last: 6 + 1 = 7.
     */
    public void testListThenData() throws Exception {
	setSimpleSort(SortMethodType.DATA, false, null);
	addList(categoryDomain, "a;55;b", false);
	addReference(categoryDomain, "a");
	Domain d = createCategorical();
	assertEquals(7, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("c", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("2", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("11", it.next().toString());
	assertEquals("55", it.next().toString());
    }

    /**
     * The remove list drops a and b from a's six values. "55" is not present, so 6 - 2 = 4 remain.
     */
    public void testDataThenList() throws Exception {
	setSimpleSort(SortMethodType.DATA, false, null);
	addReference(categoryDomain, "a");
	addList(categoryDomain, "a;55;b", true);
	Domain d = createCategorical();
	assertEquals(4, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("c", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("2", it.next().toString());
	assertEquals("11", it.next().toString());
    }
    
    /**
     * The seven entries of testListThenData lose b and 2 to the later remove list, leaving 5
     * entries.
     */
    public void testDataThenListThenData() throws Exception {
	setSimpleSort(SortMethodType.DATA, false, null);
	addList(categoryDomain, "a;55;b", false);
	addReference(categoryDomain, "a");
	addList(categoryDomain, "b;2", true);
	Domain d = createCategorical();
	assertEquals(5, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("c", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("11", it.next().toString());
    }
    
    /**
     * The same five entries under NATURAL: the digit strings 1, 11, 55 come before the letters a,
     * c.
     */
    public void testSortedDataThenListThenData() throws Exception {
	setSimpleSort(SortMethodType.NATURAL, false, null);
	addList(categoryDomain, "a;55;b", false);
	addReference(categoryDomain, "a");
	addList(categoryDomain, "b;2", true);
	Domain d = createCategorical();
	assertEquals(5, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("1", it.next().toString());
	assertEquals("11", it.next().toString());
	assertEquals("55", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("c", it.next().toString());
    }

    /**
     * DATA keeps a's column order c,1,2,a,b,11.
     */
    public void testDataSortOrder() throws Exception {
	setSimpleSort(SortMethodType.DATA, false, null);
	addReference(categoryDomain, "a");
	Domain d = createCategorical();
	assertEquals(6, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("c", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("2", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("11", it.next().toString());
    }

    /**
     * The move is added before the reference and still applies. "2" goes to the front and the rest
     * keep data order.
     */
    public void testDataSortOrderWithMoveFirst() throws Exception {
	setSimpleSort(SortMethodType.DATA, false, null);
	addMove("2", true);
	addReference(categoryDomain, "a");
	Domain d = createCategorical();
	assertEquals(6, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("2", it.next().toString());
	assertEquals("c", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("11", it.next().toString());
    }
    
    /**
     * A move with isFirst false puts "2" at the end, and the others keep data order.
     */
    public void testDataSortOrderWithMoveLast() throws Exception {
	setSimpleSort(SortMethodType.DATA, false, null);
	addMove("2", false);
	addReference(categoryDomain, "a");
	Domain d = createCategorical();
	assertEquals(6, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("c", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("11", it.next().toString());
	assertEquals("2", it.next().toString());
    }

    /**
     * Descending DATA is the exact reverse of the column order.
     */
    public void testDataReverseSortOrder() throws Exception {
	setSimpleSort(SortMethodType.DATA, true, null);
	addReference(categoryDomain, "a");
	Domain d = createCategorical();
	assertEquals(6, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("11", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("a", it.next().toString());	
	assertEquals("2", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("c", it.next().toString());
    }

    /**
     * The expected order puts 2 before 11, which plain string comparison would not, and puts the
     * digit strings before the letters.
     */
    public void testNaturalSortOrder() throws Exception {
	setSimpleSort(SortMethodType.NATURAL, false, null);
	addReference(categoryDomain, "a");
	Domain d = createCategorical();
	assertEquals(6, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("1", it.next().toString());
	assertEquals("2", it.next().toString());
	assertEquals("11", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("c", it.next().toString());
    }

    /**
     * Descending NATURAL is the exact reverse of 1,2,11,a,b,c.
     */
    public void testReverseNaturalSortOrder() throws Exception {
	setSimpleSort(SortMethodType.NATURAL, true, null);
	addReference(categoryDomain, "a");
	Domain d = createCategorical();
	assertEquals(6, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("c", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("a", it.next().toString());	
	assertEquals("11", it.next().toString());
	assertEquals("2", it.next().toString());
	assertEquals("1", it.next().toString());
    }
    
    /**
     * "11" moves to the front; the rest stay in natural order.
     */
    public void testNaturalWithMoveFirst() throws Exception {
	setSimpleSort(SortMethodType.NATURAL, false, null);
	addMove("11", true);
	addReference(categoryDomain, "a");
	Domain d = createCategorical();
	assertEquals(6, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("11", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("2", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("c", it.next().toString());
    }
    
    /**
     * "11" moves to the end; the rest stay in natural order.
     */
    public void testNaturalWithMoveLast() throws Exception {
	setSimpleSort(SortMethodType.NATURAL, false, null);
	addMove("11", false);
	addReference(categoryDomain, "a");
	Domain d = createCategorical();
	assertEquals(6, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("1", it.next().toString());
	assertEquals("2", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("c", it.next().toString());
	assertEquals("11", it.next().toString());
    }
    
    /**
     * Each label of a is ranked by c's value in the same row: 2=NaN, 11=17, 1=18, a=19, b=21,
     * c=23. So ascending order is 2,11,1,a,b,c, with the NaN row first.
     */
    public void testStatisticSort() throws Exception {
	StatisticSortSpecification sort = new StatisticSortSpecification();
	categoryDomain.setSortChild(sort);
	addStatistic(sort);

	addReference(categoryDomain, "a");
	Domain d = createCategorical();
	assertEquals(6, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("2", it.next().toString());
	assertEquals("11", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("c", it.next().toString());
    }

    /**
     * Descending is the exact reverse of the ascending order, so the NaN label 2 moves to the end.
     */
    public void testReverseStatisticSort() throws Exception {
	StatisticSortSpecification sort = new StatisticSortSpecification();
	sort.setDescending(Boolean.TRUE);
	categoryDomain.setSortChild(sort);
	addStatistic(sort);

	addReference(categoryDomain, "a");
	Domain d = createCategorical();
	assertEquals(6, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("c", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("11", it.next().toString());
	assertEquals("2", it.next().toString());
    }
    
    /**
     * Removing 2 and a leaves 11(17), 1(18), b(21) and c(23) in statistic order.
     */
    public void testStatisticSortOmitCategory() throws Exception {
	StatisticSortSpecification sort = new StatisticSortSpecification();
	categoryDomain.setSortChild(sort);
	addStatistic(sort);

	addReference(categoryDomain, "a");
	FixedCategorySpecification category = new FixedCategorySpecification(new String[] {"2", "a"});
	category.setRemove(Boolean.TRUE);
	categoryDomain.addDomainCategory(category);
	Domain d = createCategorical();
	assertEquals(4, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("11", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("c", it.next().toString());
    }

    /**
     * z has no row in a and so no statistic value. It is placed ahead of 2, the NaN row, and
     * raises the count to 7.
     */
    public void testStatisticSortExtraCategory() throws Exception {
	StatisticSortSpecification sort = new StatisticSortSpecification();
	categoryDomain.setSortChild(sort);
	addStatistic(sort);

	FixedCategorySpecification category = new FixedCategorySpecification(new String[] {"z"});
	categoryDomain.addDomainCategory(category);
	addReference(categoryDomain, "a");
	Domain d = createCategorical();
	assertEquals(7, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("z", it.next().toString());	// isn't an actual category but should be in the list
	assertEquals("2", it.next().toString());
	assertEquals("11", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("c", it.next().toString());
    }

    /**
     * Here the move is added after the reference. "11" leaves its statistic position and goes to
     * the front.
     */
    public void testStatisticSortWithMoveFirst() throws Exception {
	StatisticSortSpecification sort = new StatisticSortSpecification();
	categoryDomain.setSortChild(sort);
	addStatistic(sort);

	addReference(categoryDomain, "a");
	addMove("11", true);
	Domain d = createCategorical();
	assertEquals(6, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("11", it.next().toString());
	assertEquals("2", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("c", it.next().toString());
    }
    
    /**
     * "11" goes to the end, and the others keep statistic order 2,1,a,b,c.
     */
    public void testStatisticSortWithMoveLast() throws Exception {
	StatisticSortSpecification sort = new StatisticSortSpecification();
	categoryDomain.setSortChild(sort);
	addStatistic(sort);

	addReference(categoryDomain, "a");
	addMove("11", false);
	Domain d = createCategorical();
	assertEquals(6, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("2", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("c", it.next().toString());
	assertEquals("11", it.next().toString());
    }
    
    /**
     * PURE_DATA first lists column values in reference order: a's six values, then goo from e
     * through the nested domain, then foo from d. Fixed-list entries follow (quo, vadis, then
     * googli, googla). Repeats such as e's 11 and d's c are kept only at their first place, giving
     * 6 + 6 = 12.
     */
    public void testPureDataSort() throws VisualizationException {
	// test top-level
	CategoricalDomainSpecification category = new CategoricalDomainSpecification("test");
	SimpleSortSpecification simpleSort = new SimpleSortSpecification(SortMethodType.PURE_DATA);
	category.setSortChild(simpleSort);

	// child domain - this should not interfere
	CategoricalDomainSpecification innerCategory = new CategoricalDomainSpecification("internal");
	// The nested domain is registered in visSpec and carries its own PURE_DATA sort, list and
	// reference to e.
	visSpec.addDomain(innerCategory);
	simpleSort = new SimpleSortSpecification(SortMethodType.PURE_DATA);
	innerCategory.setSortChild(simpleSort);
	addList(innerCategory, "quo;vadis", false);
	addReference(innerCategory, "e");
	
	addReference(category, "a");
	// The nested domain's column values and list entries join the outer domain at this point in
	// the reference order.
	category.addDomainReference(innerCategory);
	addList(category, "googli;googla", false);
	addReference(category, "d");
	
	// Its values come before those of d, which is added later, so goo precedes foo.
	Domain d = Domain.makeUserDomain(category, formatBuilder, dataPool);
	assertEquals(12, d.getCategories().size());
	Iterator it = d.getCategories().iterator();
	assertEquals("c", it.next().toString());
	assertEquals("1", it.next().toString());
	assertEquals("2", it.next().toString());
	assertEquals("a", it.next().toString());
	assertEquals("b", it.next().toString());
	assertEquals("11", it.next().toString());
	assertEquals("goo", it.next().toString());
	assertEquals("foo", it.next().toString());
	assertEquals("quo", it.next().toString());
	assertEquals("vadis", it.next().toString());
	assertEquals("googli", it.next().toString());
	assertEquals("googla", it.next().toString());
    }
    
    /**
     * Unlike testPureDataSort, this test registers the top-level domain in visSpec before filling
     * it.
     */
    public void testPureDataSortWithMoves() throws VisualizationException {
	// test top-level
	CategoricalDomainSpecification category = new CategoricalDomainSpecification("test");
	visSpec.addDomain(category);
	SimpleSortSpecification simpleSort = new SimpleSortSpecification(SortMethodType.PURE_DATA);
	category.setSortChild(simpleSort);

	// child domain - this should not interfere
	CategoricalDomainSpecification innerCategory = new CategoricalDomainSpecification("internal");
	visSpec.addDomain(innerCategory);
	simpleSort = new SimpleSortSpecification(SortMethodType.PURE_DATA);
	innerCategory.setSortChild(simpleSort);
	addList(innerCategory, "quo;vadis", false);
	addReference(innerCategory, "e");
	// The nested domain is referenced before a, so e's values 11 and goo come ahead of a's values.
	category.addDomainReference(innerCategory);
	
	// the sort moves go into the top-level domain
	addMove(category, "2", true);
	addReference(category, "a");
	
	Domain domain = Domain.makeUserDomain(category, formatBuilder, dataPool);
	List categories = domain.getCategories();
	// In PURE_DATA order the column values are 11,goo,c,1,2,a,b and the list entries are
	// quo,vadis. The move then pulls 2 to the front. getCategories must hold Strings here, since a
	// list of Strings compares equal only to elements equal as Strings.
	assertEquals(Arrays.asList(new String[] { "2", "11", "goo", "c", "1", "a", "b", "quo", "vadis" }), categories);
	
	Domain innerDomain = Domain.makeUserDomain(innerCategory, formatBuilder, dataPool);
	List innerCategories = innerDomain.getCategories();
	// The move belongs to the outer sort only. Built alone, the nested domain keeps its data
	// 11,goo followed by its list quo,vadis.
	assertEquals(Arrays.asList(new String[] { "11", "goo", "quo", "vadis" }), innerCategories);
    }
    
    /**
     * Each call installs a new sort child on categoryDomain, replacing any earlier one. The order
     * is null for every method except CUSTOM, and descending is set only when isReverse is true;
     * otherwise it keeps its default.
     */
    private void setSimpleSort(SortMethodType method, boolean isReverse, String[] order) {
	SimpleSortSpecification sort = new SimpleSortSpecification();
	categoryDomain.setSortChild(sort);
	sort.setSortMethod(method);
	sort.setCategoryOrder(order);
	if (isReverse)
	    sort.setDescending(Boolean.TRUE);
    }

    /**
     * a supplies the category labels and c the values, paired row by row as traced in
     * testStatisticSort.
     */
    private void addStatistic(StatisticSortSpecification sort) {
	sort.setSourceVariable(a);
	sort.setStatisticVariable(c);
    }

    /**
     * Targets categoryDomain, whose sort child must already be set by setSimpleSort or
     * setSortChild.
     */
    private void addMove(String category, boolean isFirst) {
	addMove(categoryDomain, category, isFirst);
    }
    
    /**
     * Moves are added to the domain's sort child, not to the domain itself, so the sort child must
     * be set first. isFirst true sends the category to the front, and false sends it to the end.
     */
    private void addMove(CategoricalDomainSpecification domain, String category, boolean isFirst) {
	SortMoveSpecification moveItem = new SortMoveSpecification();
	moveItem.setCategory(category);
	moveItem.setFirst(isFirst);
	domain.getSortChild().addDomainSortMove(moveItem);
    }

}
