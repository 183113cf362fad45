/*
 * Checks how domain specifications resolve into Domain objects. Each test builds a
 * DomainSpecification, places it in a one-dimension visualization specification, runs DataBuilder
 * into a fresh Pool and reads the Domain back by id from the GENERAL section. The assertions cover
 * continuous ranges, categorical lists, date and time ranges, merging with referenced domains,
 * removal, exact intervals, sort orders and the comparators that reproduce them, statistic-backed
 * sorts over a delimited file, and display relabeling. The two file-based tests set up their data
 * sources themselves and call DataBuilder directly instead of going through getDomainResolver.
 * Date and time values come from one shared Calendar that each helper clears before use.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.Credentials;
import com.qualara.vis.Source;
import com.qualara.vis.engine.builder.DataBuilder;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.ValidationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationSystemException;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.domain.SortMoveSpecification;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.StringComparator;
import com.qualara.vis.util.format.Format;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Tests the implementation of the domain specifications.
 */
public class DomainSpecification2Test extends ExtendedTestCase {
    /**
     * Comma-delimited file read by the two statistic sort tests. It is rebuilt in setUp before
     * every test and is a relative path, so those tests depend on the working directory they run
     * from.
     */
    private File ourWorld;

    protected void setUp() throws Exception {
        super.setUp();
        ourWorld = new File("..\\data\\ourworld.csv");
    }

    public void testContinuous() throws VisualizationException, ValidationException {
        IntervalDomainSpecification domain = new IntervalDomainSpecification();
        // A closed interval from 0 to 100 with no references, so the resolved range is expected to
        // equal these bounds exactly.
        domain.addDomainInterval(new RangeSpecification(new DataValue(0.0), new DataValue(100.0)));
        VisualizationSpecification vs = buildVisualizationSpecification(domain);
        Domain ds = getDomainResolver(vs, domain.getId());
        // This should be a continuous domain
        assertFalse(ds.isCategorical());
        assertEquals(new Range(0.0, 100.0), ds.getRange());
    }

    public void testCategorical() throws VisualizationException, ValidationException {

        CategoricalDomainSpecification domain = new CategoricalDomainSpecification();
        String[] categories = new String[]{"A", "B", "C"};
        domain.addDomainCategory(new FixedCategorySpecification(categories));
        VisualizationSpecification vs = buildVisualizationSpecification(domain);
        Domain ds = getDomainResolver(vs, domain.getId());
        // This should be a categorical domain
        assertTrue(ds.isCategorical());
        // Arrays.asList keeps the given order. The fixed list is already ascending, so it matches
        // whether or not the domain sorts by default.
        List expected = Arrays.asList(categories);
        assertEquals(expected, ds.getCategories());
    }

    public void testDate() throws VisualizationException, ValidationException {
        // buildDate passes the month straight to Calendar, where months count from zero.
        DataValue min = new DataValue(buildDate(1987, 9, 3));
        DataValue max = new DataValue(buildDate(1992, 4, 14));
        String id = "domain";
        // Use the interval spec
        IntervalDomainSpecification domain = new IntervalDomainSpecification(id);
        // Flagging the interval domain as a date makes it report isDate while still being
        // continuous, not categorical.
        domain.setDate(Boolean.TRUE);
        domain.addDomainInterval(new RangeSpecification(min, max));
        VisualizationSpecification vs = buildVisualizationSpecification(domain);
        Domain ds = getDomainResolver(vs, id);
        // This should be a continuous domain
        assertFalse(ds.isCategorical());
        // But should also be a date
        assertTrue(ds.isDate());
        Format f = ds.getFormatSpecification();
        // Date bounds are held as doubles. Converting both bounds with the domain's own Format
        // keeps the test independent of the numeric encoding that Format uses for dates.
        assertEquals(new Range(f.dateToDouble(min.toDate()), f.dateToDouble(max.toDate())), ds.getRange());
    }

    public void testContinuousDomainReferencePre() throws VisualizationException, ValidationException {
        String id = "domain";
        IntervalDomainSpecification domain1 = new IntervalDomainSpecification();
        domain1.addDomainInterval(new RangeSpecification(new DataValue(0.0), new DataValue(100.0)));
        IntervalDomainSpecification domain2 = new IntervalDomainSpecification(id);
        // A null maximum leaves the upper bound open. Merged through the reference with domain1's
        // 0 to 100, the expected range is -1 to 100: the lower minimum comes from this interval
        // and the maximum from the referenced domain.
        domain2.addDomainInterval(new RangeSpecification(new DataValue(-1.0), null));
        domain2.addDomainReference(domain1);
        VisualizationSpecification vs = buildVisualizationSpecification(domain2);
        Domain ds = getDomainResolver(vs, id);
        assertEquals(new Range(-1.0, 100.0), ds.getRange());
    }

    public void testCategoricalDomainReferencePre() throws VisualizationException, ValidationException {
        String id = "domain";
        CategoricalDomainSpecification domain1 = new CategoricalDomainSpecification();
        domain1.addDomainCategory(new FixedCategorySpecification(new String[]{"A", "B", "C"}));
        CategoricalDomainSpecification domain2 = new CategoricalDomainSpecification(id);
        domain2.addDomainCategory(new FixedCategorySpecification(new String[]{"UNKNOWN", "A"}));
        domain2.addDomainReference(domain1);
        VisualizationSpecification vs = buildVisualizationSpecification(domain2);
        Domain ds = getDomainResolver(vs, id);
        // Merging {UNKNOWN, A} with the referenced {A, B, C} keeps A only once. With no sort
        // child, the union comes back ascending as A, B, C, UNKNOWN.
        List expected = Arrays.asList(new String[]{"A", "B", "C", "UNKNOWN"});
        assertEquals(expected, ds.getCategories());
    }

    public void testContinuousDomainReferencePost() throws VisualizationException, ValidationException {
        IntervalDomainSpecification domain1 = new IntervalDomainSpecification();
        domain1.addDomainInterval(new RangeSpecification(new DataValue(0.0), new DataValue(100.0)));
        IntervalDomainSpecification domain2 = new IntervalDomainSpecification();
        // The reference is added before the interval here, the reverse of the Pre test, so the
        // pair of tests shows that the order of additions does not change the outcome.
        domain2.addDomainReference(domain1);
        domain2.addDomainInterval(new RangeSpecification(new DataValue(10.0), null));
        VisualizationSpecification vs = buildVisualizationSpecification(domain2);
        Domain ds = getDomainResolver(vs, domain2.getId());
        // The interval starting at 10 lies inside the referenced 0 to 100. It does not narrow that
        // range, so the range stays 0 to 100.
        assertEquals(new Range(0.0, 100.0), ds.getRange());
    }

    public void testCategoricalDomainReferencePost() throws VisualizationException, ValidationException {
        CategoricalDomainSpecification domain1 = new CategoricalDomainSpecification();
        domain1.addDomainCategory(new FixedCategorySpecification(new String[]{"A", "B", "C"}));
        CategoricalDomainSpecification domain2 = new CategoricalDomainSpecification();
        domain2.addDomainReference(domain1);
        domain2.addDomainCategory(new FixedCategorySpecification(new String[]{"UNKNOWN", "A"}));
        VisualizationSpecification vs = buildVisualizationSpecification(domain2);
        Domain ds = getDomainResolver(vs, domain2.getId());
        // This is the same union as in the Pre case, which confirms that the category result does
        // not depend on whether the reference or the categories were added first.
        List expected = Arrays.asList(new String[]{"A", "B", "C", "UNKNOWN"});
        assertEquals(expected, ds.getCategories());
    }

    public void testRemove() throws VisualizationException, ValidationException {
        String id = "compound";
        CategoricalDomainSpecification domain1 = new CategoricalDomainSpecification();
        domain1.addDomainCategory(new FixedCategorySpecification(new String[]{"A", "B", "C"}));
        CategoricalDomainSpecification domain2 = new CategoricalDomainSpecification(id);
        domain2.addDomainReference(domain1);
        FixedCategorySpecification remove = new FixedCategorySpecification(new String[]{"UNKNOWN", "A"});
        // With remove set, these categories are taken out instead of added. UNKNOWN is not
        // present, so only A is removed from {A, B, C}, leaving B and C.
        remove.setRemove(Boolean.TRUE);
        domain2.addDomainCategory(remove);
        VisualizationSpecification vs = buildVisualizationSpecification(domain2);
        Domain ds = getDomainResolver(vs, id);
        List expected = Arrays.asList(new String[]{"B", "C"});
        assertEquals(expected, ds.getCategories());
    }

    public void testContinuousExact() throws VisualizationException, ValidationException {
        IntervalDomainSpecification domain1 = new IntervalDomainSpecification();
        domain1.addDomainInterval(new RangeSpecification(new DataValue(34.0), new DataValue(100.0)));
        IntervalDomainSpecification domain2 = new IntervalDomainSpecification();
        domain2.addDomainReference(domain1);
        RangeSpecification exactInterval = new RangeSpecification(new DataValue(0.0), null);
        // The exact flag is expected to make this interval supply a lower bound of 0. Its null
        // maximum keeps the referenced 100, so the range is 0 to 100.
        exactInterval.setExact(Boolean.TRUE);
        domain2.addDomainInterval(exactInterval);
        VisualizationSpecification vs = buildVisualizationSpecification(domain2);
        Domain ds = getDomainResolver(vs, domain2.getId());
        assertEquals(new Range(0.0, 100.0), ds.getRange());
    }

    public void testSortDefault() throws VisualizationException, ValidationException {
        String[] values = new String[]{"B", "A", "D", "C"};
        String id = "domain";
        CategoricalDomainSpecification domain = new CategoricalDomainSpecification(id);
        FixedCategorySpecification categorySpec = new FixedCategorySpecification(values);
        domain.addDomainCategory(categorySpec);
        VisualizationSpecification vs = buildVisualizationSpecification(domain);
        Domain ds = getDomainResolver(vs, id);
        List sorted = ds.getCategories();
        List expected = Arrays.asList(values);
        // Sorting the asList view also reorders the values array, giving A, B, C, D. With no sort
        // child, the domain is expected to return its categories in this ascending order.
        Collections.sort(expected);
        assertEquals(expected, sorted);
        // The domain's comparator must reproduce the order that getCategories returns, so
        // re-sorting that list with it leaves the list unchanged.
        Comparator comparator = ds.getComparator();
        Collections.sort(sorted,comparator);
        assertEquals(expected,sorted);
    }

    public void testSortSpecification() throws VisualizationException, ValidationException {
        String[] values = new String[]{"B", "A", "D", "C"};
        String id = "domain";
        CategoricalDomainSpecification domain = new CategoricalDomainSpecification(id);
        FixedCategorySpecification categorySpec = new FixedCategorySpecification(values);
        domain.addDomainCategory(categorySpec);
        // A SimpleSortSpecification built with no method keeps the categories in their listed
        // order, B, A, D, C, instead of sorting them.
        domain.setSortChild(new SimpleSortSpecification());
        VisualizationSpecification vs = buildVisualizationSpecification(domain);
        Domain ds = getDomainResolver(vs, id);
        List sorted = ds.getCategories();
        List expected = Arrays.asList(values);
        assertEquals(expected, sorted);
        Comparator comparator = ds.getComparator();
        Collections.sort(sorted,comparator);
        assertEquals(expected,sorted);
    }

    public void testDescendingSortSpecification() throws VisualizationException, ValidationException {
        String[] values = new String[]{"B", "A", "D", "C"};
        String id = "domain";
        CategoricalDomainSpecification domain = new CategoricalDomainSpecification(id);
        FixedCategorySpecification categorySpec = new FixedCategorySpecification(values);
        domain.addDomainCategory(categorySpec);
        // NATURAL with descending set reverses alphabetic order, so B, A, D, C comes back as D, C,
        // B, A, the same order StringComparator.DESCENDING gives.
        SimpleSortSpecification sortSpec = new SimpleSortSpecification(SortMethodType.NATURAL);
        domain.setSortChild(sortSpec);

        // Descending is set after the sort is attached to the domain, so what counts is the state
        // of the sort specification when the build runs.
        sortSpec.setDescending(Boolean.TRUE);
        VisualizationSpecification vs = buildVisualizationSpecification(domain);
        Domain ds = getDomainResolver(vs, id);
        List sorted = ds.getCategories();
        List expected = Arrays.asList(values);
        Collections.sort(expected, StringComparator.DESCENDING);
        assertEquals(expected, sorted);
        Comparator comparator = ds.getComparator();
        Collections.sort(sorted,comparator);
        assertEquals(expected,sorted);
    }

    public void testSortMove() throws VisualizationException, ValidationException {
        String[] values = new String[]{"B", "A", "D", "C"};
        String id = "domain";
        CategoricalDomainSpecification domain = new CategoricalDomainSpecification(id);
        FixedCategorySpecification categorySpec = new FixedCategorySpecification(values);
        domain.addDomainCategory(categorySpec);
        SortSpecification sortSpecification = new SimpleSortSpecification(SortMethodType.NATURAL);
        domain.setSortChild(sortSpecification);
        SortMoveSpecification moveB = new SortMoveSpecification("B", Boolean.FALSE);
        sortSpecification.addDomainSortMove(moveB);
        SortMoveSpecification moveC = new SortMoveSpecification("C", Boolean.TRUE);
        sortSpecification.addDomainSortMove(moveC);
        VisualizationSpecification vs = buildVisualizationSpecification(domain);
        Domain ds = getDomainResolver(vs, id);
        List sorted = ds.getCategories();

        // Natural order is A, B, C, D. The move for C with TRUE puts C at the front and the move
        // for B with FALSE puts B at the end, giving C, A, D, B.
        List expected = Arrays.asList(new String[]{"C", "A", "D", "B"});
        assertEquals(expected, sorted);
        Comparator comparator = ds.getComparator();
        Collections.sort(sorted,comparator);
        assertEquals(expected,sorted);
    }

    public void testStatisticSort() throws VisualizationException, ValidationException {
        String id = "domain";
        // GOV supplies the category labels and POP_1983 the numbers to summarize, both read from
        // the comma-separated file.
        DataSpecification dataSpec = new DelimitedFileSourceSpecification(ourWorld.getPath(), ",", true);
        VariableSpecification city = new SourceVariableSpecification("GOV", dataSpec, true);
        VariableSpecification population = new SourceVariableSpecification("POP_1983", dataSpec);
        CategoricalDomainSpecification domainSpec = new CategoricalDomainSpecification(id);
        String[] content = new String[]{"Democracy", "OneParty", "Military"};
        FixedCategorySpecification fixedCategorySpecification = new FixedCategorySpecification(content);
        domainSpec.addDomainCategory(fixedCategorySpecification);
        // The fixed categories are ordered by the SUM of POP_1983 over the rows whose GOV value
        // equals each category, not by name or by their listed order.
        StatisticSortSpecification sort = new StatisticSortSpecification();
        sort.setMethod(SummaryType.SUM);
        sort.setSourceVariable(city);
        sort.setStatisticVariable(population);
        domainSpec.setSortChild(sort);
        VisualizationSpecification visSpec = buildVisualizationSpecification(domainSpec);
        visSpec.addData(dataSpec);
        // The integrity check runs after dataSpec has been added, because the sort's variables
        // refer to it.
        visSpec.checkReferentialIntegrity();
        Sources.makeFile((DelimitedFileSourceSpecification)dataSpec);
        FormatBuilder formatBuilder = new FormatBuilder(Locale.US);
        Pool pool = new Pool();
        // Registers the specification's data sources in the pool, with an empty map and null
        // credentials, before DataBuilder runs.
        Sources.makeDataSources(pool, visSpec, Collections.EMPTY_MAP, (Credentials) null);
        DataBuilder.build( pool, formatBuilder, visSpec);
        Domain domain = (Domain) pool.get(Pool.GENERAL,id);
        // The expected order comes from the summed populations and differs from the listed order
        // Democracy, OneParty, Military.
        assertEquals(Arrays.asList(new String[]{"OneParty", "Military", "Democracy"}), domain.getCategories());
    }

    public void testRangeOption() throws VisualizationException, ValidationException {
        String id = "domain";
        CategoricalDomainSpecification domain = new CategoricalDomainSpecification(id);
        String[] content = new String[]{"Democracy", "OneParty", "Military"};
        FixedCategorySpecification fixedCategorySpecification = new FixedCategorySpecification(content);
        domain.addDomainCategory(fixedCategorySpecification);
        StatisticSortSpecification sort = new StatisticSortSpecification();
        domain.setSortChild(sort);
        // Requests the MIN of BIRTH_RT per GOV value. The sort is configured after it has been
        // attached to the domain.
        sort.setMethod(SummaryType.MIN);
        DataSpecification dataSpec = new DelimitedFileSourceSpecification(ourWorld.getPath(), ",", true);
        VariableSpecification city = new SourceVariableSpecification("GOV", dataSpec);
        city.setCategorical(new Boolean(true));
        sort.setSourceVariable(city);
        VariableSpecification population = new SourceVariableSpecification("BIRTH_RT", dataSpec);
        sort.setStatisticVariable(population);
        VisualizationSpecification vs = buildVisualizationSpecification(domain);
        vs.addData(dataSpec);
        Pool pool = new Pool();
        Source source = Sources.makeFile((DelimitedFileSourceSpecification)dataSpec);
        // Here the source is put into the GENERAL pool section by hand under its own ID, instead
        // of through makeDataSources as in testStatisticSort.
        pool.put(Pool.GENERAL, source.getID(), source);
        FormatBuilder formatBuilder = new FormatBuilder(Locale.US);
        DataBuilder.build( pool, formatBuilder, vs);
        Domain domainResolver = (Domain) pool.get(Pool.GENERAL, id);
        assertNotNull(domainResolver);
        List categories = domainResolver.getCategories();
        // The expected list equals the listed category order, so the test asserts that this is the
        // order returned after the MIN sort over the file.
        List expected = Arrays.asList(new String[] { "Democracy", "OneParty", "Military" });
        assertEquals(expected, categories);
    }

    public void testFormat() throws VisualizationException, ValidationException {
        String id = "domain";
        CategoricalDomainSpecification domain = new CategoricalDomainSpecification(id);
        domain.addDomainCategory(new FixedCategorySpecification(new String[]{"A", "B", "C", "D"}));
        StringFormatSpecification format = new StringFormatSpecification();
        // Relabelings are added out of order but are matched by source value. A, B and C get their
        // new labels in category order, and D, which has no relabel, passes through unchanged.
        format.addRelabeling(new RelabelSpecification("C", "Crabapple"));
        format.addRelabeling(new RelabelSpecification("A", "Apple"));
        format.addRelabeling(new RelabelSpecification("B", "Blueberry"));
        domain.setDisplayFormatChild(format);
        VisualizationSpecification vs = buildVisualizationSpecification(domain);
        Domain ds = getDomainResolver(vs, id);
        Collection categories = ds.getCategories();
        Format formatSpecification = ds.getFormatSpecification();
        // The categories are copied into an ArrayList so each entry can be replaced by its
        // formatted form without changing the list the domain returned.
        List formatted = new ArrayList(categories);
        int limit = formatted.size();
        for (int i = 0; i < limit; i++) {
            formatted.set(i, formatSpecification.format((String)formatted.get(i)));
        }
        // Format.format yields AString values, so the expected entries are AStrings rather than
        // plain Strings.
        List expected = Arrays.asList(new AString[]{new AString("Apple"), new AString("Blueberry"),  new AString("Crabapple"), new AString("D")});
        assertEquals(expected, formatted);
    }

    public void testTime() throws VisualizationException, ValidationException {
        // The times are 16:58 and 17:03 on the cleared calendar's base day, so the interval
        // crosses an hour boundary.
        DataValue start = buildTime(16, 58);
        DataValue stop = buildTime(17, 3);
        String id = "domain";
        IntervalDomainSpecification domain = new IntervalDomainSpecification(id);
        domain.setDate(Boolean.TRUE);
        RangeSpecification interval = new RangeSpecification(start, stop);
        domain.addDomainInterval(interval);
        VisualizationSpecification vs = buildVisualizationSpecification(domain);
        Domain ds = getDomainResolver(vs, id);
        Range range = ds.getRange();
        Format format = ds.getFormatSpecification();
        // Converting the bounds back with the same Format must recover the exact Date values.
        // Date.equals compares millisecond instants, so any rounding in the double encoding would
        // fail here.
        Date minDate = format.doubleToDate(range.getMin());
        Date maxDate = format.doubleToDate(range.getMax());
        assertEquals(start.toDate(), minDate);
        assertEquals(stop.toDate(), maxDate);
    }

    public void testTimeFormatPrinting() throws VisualizationException, ValidationException {
        String id = "domain";
        IntervalDomainSpecification domain = new IntervalDomainSpecification(id);
        domain.setDate(Boolean.TRUE);
        RangeSpecification interval = new RangeSpecification(buildTime(16, 58), buildTime(17, 3));
        domain.addDomainInterval(interval);
        // Sets a display format that shows hours in AM/PM form with padded minutes. The assertions
        // below only check that attaching it still lets the stored range convert back to the
        // original times.
        DateTimeFormatSpecification newFormat = new DateTimeFormatSpecification();
        newFormat.setBaseFormat(DateTimeType.TIME);
        newFormat.setShowHour(Boolean.TRUE);
        newFormat.setHourFormat(HourRepresentationType.AMPM);
        newFormat.setShowMinute(Boolean.TRUE);
        newFormat.setMinutePadding(Boolean.TRUE);
        domain.setDisplayFormatChild(newFormat);
        VisualizationSpecification vs = buildVisualizationSpecification(domain);
        Domain ds = getDomainResolver(vs, id);
        Format format = ds.getFormatSpecification();
        Range range = ds.getRange();
        assertEquals(buildTime(16, 58).toDate(), format.doubleToDate(range.getMin()));
        assertEquals(buildTime(17, 3).toDate(), format.doubleToDate(range.getMax()));
    }

    /**
     * Helper method to build a validated visualization specification whose single dimension uses the given domain.
     *
     * @param domainSpec the domain specification
     * @return the visualization specification
     */
    private static VisualizationSpecification buildVisualizationSpecification(DomainSpecification domainSpec)
            throws ValidationException, VisualizationSystemException {
        // Nests the domain inside one dimension of one coordinate system in one graph frame, which
        // is the smallest structure these tests use.
        VisualizationSpecification vs = new VisualizationSpecification();
        GraphSpecification graph = new GraphSpecification();
        vs.addFrame(graph);
        CoordinatesSpecification coords = new CoordinatesSpecification();
        graph.addCoordinates(coords);
        DimensionSpecification dim1 = new DimensionSpecification();
        coords.addDimension(dim1);
        dim1.setDomain(domainSpec);
        // Validating here means a malformed specification fails with a ValidationException before
        // any building starts.
        vs.checkValid();
        return vs;
    }

    /**
     * Helper method to get an instance of the Domain class from a visualization specification.
     *
     * @param spec the visualization specification
     * @param id   the id of the domain
     */
    private static Domain getDomainResolver(VisualizationSpecification spec, String id) throws VisualizationException {
        // A new pool on each call keeps objects from earlier builds out of the lookup.
        Pool pool = new Pool();
        // The US locale keeps formatting independent of the machine's default locale.
        FormatBuilder formatBuilder = new FormatBuilder(Locale.US);
        DataBuilder.build( pool, formatBuilder, spec);
        // Built objects are stored by id in the GENERAL section. The cast assumes that the entry
        // under this id is a Domain.
        return (Domain) pool.get(Pool.GENERAL,id);
    }

    /**
     * Shared by both date helpers. Each helper calls clear first so that fields set by an earlier
     * call do not carry over.
     */
    private static final Calendar calendar = Calendar.getInstance(Locale.US);

    private static DataValue buildTime(int hours, int minutes) {
        // clear resets every field, so only the hour and minute differ from Calendar's base
        // instant in the default time zone. Calendar.HOUR is the 12-hour field, and the default
        // lenient Calendar carries values such as 16 over into the afternoon.
        calendar.clear();
        calendar.set(Calendar.HOUR, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return new DataValue(calendar.getTime());
    }

    private static Date buildDate(int year, int month, int date) {
        calendar.clear();
        // The month is zero-based as in Calendar.set, and the time-of-day fields stay at their
        // cleared values.
        calendar.set(year, month, date);
        return calendar.getTime();
    }
}
