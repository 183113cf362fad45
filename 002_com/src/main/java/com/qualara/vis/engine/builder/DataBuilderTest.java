/*
 * Tests DataBuilder by running the full build path on small in-memory tables and checking what
 * lands in the Pool. Most tests follow one order: add rows to data, call makeSource, add variable
 * items under root, then call buildData or failBuildData. buildData turns the item tree into a
 * specification, creates its data sources in the pool, then builds variables and columns that the
 * check helpers read back by id. The fields are recreated in setUp, so tests share no state.
 * Failure tests compare the exact VisualizationException message.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.engine.converter.Converter;
import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.engine.converter.parser.SourceChartItem;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.ElapsedTimeFormatSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataBuilderTest extends ExtendedTestCase {

    /**
     * Receives everything the build produces; helpers look items up by a category constant
     * (GENERAL, COLUMN or EXPRESSION) and a variable id.
     */
    private Pool pool;
    /**
     * Top of the item tree that Converter.makeSpecification reads. Each helper adds its source or
     * variable item under it.
     */
    private ChartItem root;
    /**
     * Rows of the in-memory source, one Object[] per row, with cells as strings. An empty string
     * marks a missing value.
     */
    private List data;
    /**
     * Maps a source column name to its position in each row array. A variable's sourceName
     * attribute refers to one of these keys.
     */
    private Map dataNameMap;
    /**
     * Stays null until makeSource runs, so makeSource must come before any helper that passes
     * sourceID.
     */
    private String sourceID;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        
        // A new pool, tree and row list for each test keep built columns from one test out of the
        // next.
        pool = new Pool();
        root = new ChartItem("graph",null);
        data = new ArrayList();
        dataNameMap = new HashMap();
        // Source names "1", "2" and "3" pick row positions 0, 1 and 2. For example, sourceName "1"
        // reads the first cell of each row.
        dataNameMap.put("1", new Integer(0));
        dataNameMap.put("2", new Integer(1));
        dataNameMap.put("3", new Integer(2));
    }
    
    /**
     * Builds the specification directly, without a chart item tree, to check how an elapsed-time
     * display format is wired into the variable.
     */
    public void testElapsedTimeBuilding() throws Exception {
        VisualizationSpecification top = new VisualizationSpecification();
        DelimitedFileSourceSpecification source = new DelimitedFileSourceSpecification("../data/IMAGETEST_DATA.csv");
        SourceVariableSpecification vSpec = new SourceVariableSpecification("ELAPSED",source,false);
        // The pattern gives the form in which raw cells are read, as hours and minutes with
        // literal 'h' and 'm' markers.
        vSpec.setInputDateFormatPattern("hh'h'mm'm'");
        vSpec.setDisplayFormatChild(new ElapsedTimeFormatSpecification());
        top.addVariable(vSpec);
        
        // Sources must exist in the pool before DataBuilder.build, which resolves each variable's
        // source from it.
        Sources.makeDataSources(pool,top,Collections.EMPTY_MAP);
        DataBuilder.build(pool,new FormatBuilder(Locale.US),top);
        
        Variable var = (Variable)pool.get(Pool.GENERAL,vSpec.getId());
        assertEquals(vSpec.getId(),var.getId());
        assertFalse(var.isCategorical());
        
        Format format = var.getFormat();
        assertEquals("0:00:00", format.format(0d));
        // 3601 seconds is one hour (3600) plus one second, shown as 1:00:01.
        assertEquals("1:00:01", format.format(3601d));
        // The quarter second is dropped, so 3601.25 formats the same as 3601.
        assertEquals("1:00:01", format.format(3601.25d));
    }
    
    public void testMakeDataSet() throws Exception {
        data.add(new Object[] {"1", " A  "});
        data.add(new Object[] {"2.6", "B"});

        makeSource();

        // xv reads row position 0 as a number and yv reads position 1 as a category.
        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", true, sourceID, "2");

        buildData();

        // Categorical strings keep their spaces, so " A  " is not trimmed.
        checkStringValues("yv", new String[] {" A  ", "B"});
        // The numeric column parses "2.6" to 2.6.
        checkValues("xv", new double[] {1d, 2.6d});
    }

    public void testLabelValue() throws Exception {
        data.add(new Object[] {"1", " A  "});
        data.add(new Object[] {"2.6", "B"});

        makeSource();

        ChartItem xv =
            addSourceVariable(root, "xv", false, sourceID, "1");
        xv.setAttribute("label", "X Variable");
        addSourceVariable(root, "yv", true, sourceID, "2");
        // label(x) gives the label of another variable, repeated on every row.
        addValueVariable(root, "xname", "label(xv)", false, sourceID);
        addValueVariable(root, "yname", "label(yv)", false, sourceID);

        buildData();

        checkStringValues("xname", new String[] {"X Variable", "X Variable"});
        // yv has no label attribute, so its id "yv" is used instead.
        checkStringValues("yname", new String[] {"yv", "yv",});
    }

    public void testConcat() throws Exception {
        data.add(new Object[] {"1", " A  "});
        data.add(new Object[] {"2.6", "B"});

        makeSource();

        ChartItem xv = addSourceVariable(root, "xv", false, sourceID, "1");
        xv.setAttribute("label", "X Variable");
        addSourceVariable(root, "yv", true, sourceID, "2");
        addValueVariable(root, "xname", "\"hello \" + yv", true, sourceID);

        buildData();

        // String concatenation adds the raw value, spaces included: "hello " + " A  " gives "hello
        // A  " with two spaces in the middle.
        checkStringValues("xname", new String[] {"hello  A  ", "hello B"});
    }

    public void testLabelValueVariableError1() {
        data.add(new Object[] {"1", " A  "});
        data.add(new Object[] {"2.6", "B"});

        makeSource();

        ChartItem xv =
            addSourceVariable(root, "xv", false, sourceID, "1");
        xv.setAttribute("label", "X Variable");
        addSourceVariable(root, "yv", true, sourceID, "2");
        // The formula has no closing parenthesis, so parsing fails and the message quotes the
        // formula as written.
        addValueVariable(root, "xname", "label(xv", false, sourceID);

        failBuildData("Error in derived variable 'xname' defined as: label(xv");
    }

    public void testLabelValueVariableError2() {
        data.add(new Object[] {"1", " A  "});
        data.add(new Object[] {"2.6", "B"});

        makeSource();

        // xv is never defined here, so label(xv) cannot be resolved.
        addValueVariable(root, "xname", "label(xv)", false, sourceID);

        failBuildData(
            "Error in derived variable 'xname' defined as: label(xv)");
    }

    public void testTwoWeights() {
        data.add(new Object[] {"1", " A  "});
        data.add(new Object[] {"2.6", "B"});

        makeSource();

        ChartItem xv =
            addSourceVariable(root, "xv", false, sourceID, "1");
        ChartItem meta;
        // A meta child with weight="true" marks a variable as the weight. Both xv and yv are
        // marked below.
        meta = xv.addChild("meta");
        meta.setAttribute("weight", "true");
        ChartItem yv =
            addSourceVariable(root, "yv", true, sourceID, "2");
        meta = yv.addChild("meta");
        meta.setAttribute("weight", "true");

        // The expected text is compared exactly as written, including "embeddedSource".
        failBuildData("No more than one weight is expected in embeddedSource");
    }

    public void testNoSource() {
        data.add(new Object[] {"1", " A  "});
        data.add(new Object[] {"2.6", "B"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        // yv names a source id that was never declared, and the message quotes both the bad value
        // and the variable id.
        addSourceVariable(root, "yv", true, "foobar", "2");

        failBuildData("Bad value 'foobar' for parameter 'source' in 'yv'");
    }

    public void testAggregateSmallOnContinuous() {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"2", "B"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        ChartItem xv =
            addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", true, sourceID, "2");
        // aggregateSmall is put on the continuous xv. The build rejects it because aggregation
        // applies only to categorical variables.
        ChartItem aggregate = xv.addChild("aggregateSmall");
        aggregate.setAttribute("minFraction", "0.05");
        aggregate.setAttribute("sumVariable", "yv");

        aggregate.setAttribute("category", "Other");

        failBuildData("xv may not contain a aggregationSpecification");
    }

    public void testAggregateSmall() throws Exception {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"2", "B"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        // xv is the numeric column whose sums rank yv's categories.
        addSourceVariable(root, "xv", false, sourceID, "1");
        ChartItem yv = addSourceVariable(root, "yv", true, sourceID, "2");
        ChartItem aggregate = yv.addChild("aggregateSmall");
        // The xv total is 1+2+100+150 = 253, and 5% of it is 12.65. A (1) and B (2) fall below
        // that and are merged into "Other", while C and D stay.
        aggregate.setAttribute("minFraction", "0.05");
        aggregate.setAttribute("sumVariable", "xv");
        aggregate.setAttribute("category", "Other");

        buildData();

        checkRemovedCategories("yv", new String[] {"A", "B"});
        // Codes are 1-based positions in the label list C, D, Other. The two merged rows get 3,
        // and C and D get 1 and 2.
        checkValues("yv", new double[] {3d, 3d, 1d, 2d});
        checkStringValues("yv", new String[] {"Other", "Other", "C", "D"});
        checkLabels("yv", new String[] {"C", "D", "Other"});
    }


    public void testAggregateSmallWithDomain() throws Exception {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"2", "B"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});
        data.add(new Object[] {"150", "E"});
        data.add(new Object[] {"1", "F"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        ChartItem yv = addSourceVariable(root, "yv", true, sourceID, "2");
        ChartItem aggregate = yv.addChild("aggregateSmall");
        aggregate.setAttribute("minFraction", "0.05");
        aggregate.setAttribute("sumVariable", "xv");
        aggregate.setAttribute("category", "Other");
        
        // The domain admits only A, B, C and D. Rows with E or F fall outside it.
        yv.setAttribute("domain","yDomain");
        ChartItem domain = root.addChild("domain");
        domain.setAttribute("categorical","true");
        domain.setAttribute("id","yDomain");
        ChartItem includeList = domain.addChild("list");
        includeList.setContent("A;B;C;D");

        buildData();

        // Removed categories hold both the small ones (A, B) and those outside the domain (E, F).
        checkRemovedCategories("yv", new String[] {"A", "B", "E", "F"});
        // Rows outside the domain have no value (NaN) and no string (null). They are not folded
        // into "Other".
        checkValues("yv", new double[] {3d, 3d, 1d, 2d, Double.NaN, Double.NaN});
        checkStringValues("yv", new String[] {"Other", "Other", "C", "D", null, null});
        checkLabels("yv", new String[] {"C", "D", "Other"});
    }

    public void testWeightedAggregateSmall() throws Exception {
        // The third cell is the weight read through source name "3", so each category's size is x
        // times weight.
        data.add(new Object[] {"1", "A", "1000"});
        data.add(new Object[] {"2", "B", "50"});
        data.add(new Object[] {"100", "C", "1"});
        data.add(new Object[] {"150", "D", "10"});
        data.add(new Object[] {"", "E", "10"});
        data.add(new Object[] {"1000", "F", ""});

        // Maps source name "3" to row position 2 again, the same mapping setUp already made.
        dataNameMap.put("3", new Integer(2));

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        ChartItem yv = addSourceVariable(root, "yv", true, sourceID, "2");
        ChartItem aggregate = yv.addChild("aggregateSmall");
        aggregate.setAttribute("minFraction", "0.05");
        aggregate.setAttribute("sumVariable", "xv");
        aggregate.setAttribute("category", "Other");
        // weight is the one variable marked as weight, which satisfies the single-weight rule
        // checked in testTwoWeights.
        ChartItem weight = addSourceVariable(root, "weight", false, sourceID, "3");
        ChartItem meta = weight.addChild("meta");
        meta.setAttribute("weight", "true");

        buildData();

        // Weighted sums are A 1000, B 100, C 100 and D 1500, for a total of 2700. 5% of that is
        // 135, so B and C are merged. E (missing x) and F (missing weight) are merged as well.
        checkRemovedCategories("yv", new String[] {"B", "C", "E", "F"});
        checkValues(
            "yv",
            new double[] {1d, 3d, 3d, 2d, 3d, 3d });

        checkStringValues("yv", new String[] {
            "A", "Other", "Other", "D", "Other", "Other"});

        checkLabels("yv", new String[] {"A", "D", "Other"});
    }

    public void testAggregateSmallNothingToDo() throws Exception {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        ChartItem yv = addSourceVariable(root, "yv", true, sourceID, "2");
        ChartItem aggregate = yv.addChild("aggregateSmall");
        // The total is 1+100+150 = 251. A alone is under 5% (12.55), yet the expected result
        // removes nothing and keeps A as its own category.
        aggregate.setAttribute("minFraction", "0.05");
        aggregate.setAttribute("sumVariable", "xv");
        aggregate.setAttribute("category", "Other");

        buildData();

        checkRemovedCategories("yv", new String[0]);
        checkValues("yv", new double[] {1d, 2d, 3d});
        checkStringValues("yv", new String[] {"A", "C", "D"});
        checkLabels("yv", new String[] {"A", "C", "D"});
    }

    public void testConstantVariables() throws Exception {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", true, sourceID, "2");
        // constant(42) repeats 42 on every row of the source, and constant(A) repeats the string
        // "A" in a categorical variable.
        addValueVariable(root, "v2", "constant(42)", false, sourceID);
        addValueVariable(root, "v3", "constant(A)", true, sourceID);

        buildData();

        checkValues("v2", new double[] {42d, 42d, 42d});
        checkStringValues("v3", new String[] {"A", "A", "A",});
    }

    public void testParsedVariables() throws Exception {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});
        data.add(new Object[] {"111", "E"});
        data.add(new Object[] {"", "E"});
        data.add(new Object[] {"122", "F"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        ChartItem yv = addSourceVariable(root, "yv", true, sourceID, "2");
        // yv's domain leaves out E and F. The derived v2 below is still expected to see those raw
        // values.
        yv.setAttribute("domain","yDomain");
        ChartItem domain = root.addChild("domain");
        domain.setAttribute("categorical","true");
        domain.setAttribute("id","yDomain");
        ChartItem includeList = domain.addChild("list");
        includeList.setContent("A;B;C;D");
        addValueVariable(root, "v1", "xv + 3", false, sourceID);
        addValueVariable(root, "v2", "yv + \"A\"", true, sourceID);

        buildData();

        // The empty xv cell in row 5 gives NaN, and NaN + 3 stays NaN. The other rows are xv + 3,
        // for example 111 + 3 = 114.
        checkValues("v1", new double[] {4d, 103d, 153d, 114d,Double.NaN,125d});
        // For a categorical operand, + joins strings, so "E" + "A" gives "EA" even though E lies
        // outside yv's domain.
        checkStringValues("v2", new String[] {
            "AA", "CA", "DA", "EA", "EA","FA" });
    }

    public void testStrangeNamesParsedVariables() throws Exception {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "B"});
        data.add(new Object[] {"150", "C"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        ChartItem yv = addSourceVariable(root, "yv", true, sourceID, "2");
        yv.setAttribute("domain","yDomain");
        ChartItem domain = root.addChild("domain");
        domain.setAttribute("categorical","true");
        domain.setAttribute("id","yDomain");
        ChartItem includeList = domain.addChild("list");
        includeList.setContent("A;B;C;D");
        // Ids with a hyphen must still work as derived variable names and as keys in the pool.
        addValueVariable(root, "v-1", "xv + 3", false, sourceID);
        addValueVariable(root, "v-2", "yv + \"A\"", true, sourceID);

        buildData();

        checkValues("v-1", new double[] {4d, 103d, 153d});
        checkStringValues("v-2", new String[] { "AA", "BA", "CA" });
    }

    public void testParsedVariablesBasedOnParsedVariables() throws Exception {
        data.add(new Object[] {"1", "2"});
        data.add(new Object[] {"100", "22"});
        data.add(new Object[] {"150", "75"});
        data.add(new Object[] {"111", "112"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", false, sourceID, "2");
        addValueVariable(root, "v1", "xv + yv", false, sourceID);
        // v2 depends on another derived variable. Row 2 gives v1 = 100+22 = 122 and v2 = 3*122 =
        // 366.
        addValueVariable(root, "v2", "3*v1", false, sourceID);

        buildData();

        checkValues("v1", new double[] {3d, 122d, 225d, 223d});
        checkValues("v2", new double[] {9d, 366d, 675d, 669d});
    }

    public void testSimpleRelabeling() throws Exception {
        data.add(new Object[] {"1"});
        data.add(new Object[] {"2"});
        data.add(new Object[] {"3"});
        data.add(new Object[] {"4"});

        makeSource();
        ChartItem varItem = addSourceVariable(root, "v1", true, sourceID, "1");
        ChartItem relabeling = varItem.addChild("relabel");
        // A relabel child maps the raw value "2" to the display text "two". Values that have no
        // mapping are shown unchanged.
        relabeling.setAttribute("from", "2");
        relabeling.setAttribute("to", "two");

        buildData();

        // The relabel shows up only through the column's format, which checkTranslatedStrings
        // applies to each raw string.
        checkTranslatedStrings("v1", new String[] { "1", "two", "3", "4" });
    }

    public void testRelabelingBySourceVariable() throws Exception {
        data.add(new Object[] {"1", "one"});
        data.add(new Object[] {"2", ""});
        data.add(new Object[] {"3", "three"});
        data.add(new Object[] {"4", "four"});

        makeSource();
        ChartItem varItem = addSourceVariable(root, "v1", true, sourceID, "1");
        addSourceVariable(root, "v2", true, sourceID, "2");
        // labelVariable takes each row's label from v2 at the same row.
        varItem.setAttribute("labelVariable", "v2");

        buildData();

        // Row 2 has an empty label in v2, so the raw value "2" is shown.
        checkTranslatedStrings("v1", new String[] { "one", "2", "three", "four" });
    }

    public void testRelabelingBySourceVariableAndSimple() throws Exception {
        data.add(new Object[] {"1", "one"});
        data.add(new Object[] {"2", "two"});
        data.add(new Object[] {"3", "three"});
        data.add(new Object[] {"4", "four"});

        makeSource();

        ChartItem varItem = addSourceVariable(root, "v1", true, sourceID, "1");
        addSourceVariable(root, "v2", true, sourceID, "2");
        varItem.setAttribute("labelVariable", "v2");
        // Explicit relabel entries take precedence over labelVariable for "2" and "3". "1" and "4"
        // still use v2.
        ChartItem relabeling = varItem.addChild("relabel");
        relabeling.setAttribute("from", "2");
        relabeling.setAttribute("to", "OWT");
        relabeling = varItem.addChild("relabel");
        relabeling.setAttribute("from", "3");
        relabeling.setAttribute("to", "EERHT");

        buildData();

        checkTranslatedStrings("v1", new String[] { "one", "OWT", "EERHT", "four" });
    }

    public void testRelabelingParsedVariables() throws Exception {
        data.add(new Object[] {"1", "2", "A"});
        data.add(new Object[] {"100", "22", "B"});
        data.add(new Object[] {"150", "75", "C"});
        data.add(new Object[] {"111", "112", "D"});

        makeSource();

        addSourceVariable(root, "x", true, sourceID, "1");
        addSourceVariable(root, "y", true, sourceID, "2");
        ChartItem z = addSourceVariable(root, "z", true, sourceID, "3");
        // z is labeled by v2, a derived variable defined further down the tree, so labels may
        // refer forward.
        z.setAttribute("labelVariable", "v2");
        ChartItem v1 = addValueVariable(root, "v1", "x + \"-\" + y", true, sourceID);
        // v1 takes its labels from z. The raw string "1-2" is shown as "A".
        v1.setAttribute("labelVariable", "z");

        addValueVariable(root, "v2", "x + \"-\" + y", true, sourceID);

        buildData();

        checkStringValues("v1", new String[] { "1-2", "100-22", "150-75", "111-112" });
        checkTranslatedStrings("v1", new String[] { "A", "B", "C", "D" } );

        checkStringValues("z", new String[] { "A", "B", "C", "D" } );
        // z's raw "A" is shown as v2's "1-2", so each of v1 and z translates into the other's
        // values.
        checkTranslatedStrings("z", new String[] { "1-2", "100-22", "150-75", "111-112" } );
    }

    public void testParsedVariablesBasedOnParsedVariablesReverseOrder() throws Exception {
        data.add(new Object[] {"1", "2"});
        data.add(new Object[] {"100", "22"});
        data.add(new Object[] {"150", "75"});
        data.add(new Object[] {"111", "112"});

        makeSource();

        // Each variable is declared before the variables it depends on. The build must still
        // resolve the order and give the same result as the forward case.
        addValueVariable(root, "v2", "3*v1", false, sourceID);
        addValueVariable(root, "v1", "xv + yv", false, sourceID);
        addSourceVariable(root, "yv", false, sourceID, "2");
        addSourceVariable(root, "xv", false, sourceID, "1");

        buildData();

        checkValues("v2", new double[] {9d, 366d, 675d, 669d});
    }

    public void testParsedVariablesBasedOnExpressionVariable() {
        data.add(new Object[] {"1", "2"});
        data.add(new Object[] {"100", "22"});
        data.add(new Object[] {"150", "75"});
        data.add(new Object[] {"111", "112"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", false, sourceID, "2");
        // An expression variable has no source or values, so the value formula 3*v1 below cannot
        // use it.
        addExpressionVariable(root, "v1", false, "xv + yv");
        addValueVariable(root, "v2", "3*v1", false, sourceID);

        failBuildData("Error in derived variable 'v2' defined as: 3*v1");
    }

    public void testParsedVariablesError() {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        // A source variable named "sqrt" used in a formula is expected to make the build fail with
        // the derived-variable error.
        addSourceVariable(root, "sqrt", false, sourceID, "1");
        addValueVariable(root, "v1", "sqrt + 3", false, sourceID);

        failBuildData("Error in derived variable 'v1' defined as: sqrt + 3");
    }

    public void testRowIndexVariables() throws Exception {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", true, sourceID, "2");

        // rowIndex() numbers rows from 1. Its source attribute fixes the row count.
        addValueVariable(root, "v1", "rowIndex()", false, sourceID);
        addValueVariable(root, "v2", "rowIndex()", true, sourceID);

        buildData();

        checkValues("v1", new double[] { 1d, 2d, 3d });
        // The numeric form has no labels (null). The categorical form below gets one label per
        // distinct value.
        checkLabels("v1", null);

        checkStringValues("v2", new String[] { "1", "2", "3" });
        checkLabels("v2", new String[] { "1", "2", "3" });
    }

    public void testSelectIndexVariables() throws Exception {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});
        data.add(new Object[] {"120", "G"});
        data.add(new Object[] {"130", "B"});
        data.add(new Object[] {"140", "H"});
        data.add(new Object[] {"150", "G"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", true, sourceID, "2");

        // selectIndex(2) gives 1 on row 2 (1-based) and 0 on every other row.
        addValueVariable(root, "v1", "selectIndex(2)", false, sourceID);
        // Of the indices, 3, 1, 6 and 7 select rows 3, 1, 6 and 7. -7 and 8 lie outside the 7 rows
        // and select nothing.
        addValueVariable(root, "v2", "selectIndex(3,1,-7,6,7,8)", true, sourceID);

        buildData();

        checkValues("v1", new double[] { 0, 1, 0, 0, 0, 0, 0 });
        checkStringValues("v2", new String[] { "1", "0", "1", "0", "0", "1", "1" });
    }

    public void testSelectByVariableVariables() throws Exception {
        data.add(new Object[] {"1" , "A"});
        data.add(new Object[] {"100", "B"});
        data.add(new Object[] {"150", "D"});
        data.add(new Object[] {"120", "A"});
        // Row 5 has an empty yv, which matches none of the listed values.
        data.add(new Object[] {"130", ""});
        data.add(new Object[] {"140", "A"});
        data.add(new Object[] {"150", "G"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", true,  sourceID, "2");

        // selectValues(yv,A) gives 1 where yv is A, on rows 1, 4 and 6. The three-value form also
        // selects B on row 2 and G on row 7.
        addValueVariable(root, "v1", "selectValues(yv,A)", false, sourceID);
        addValueVariable(root, "v2", "selectValues(yv,A,G,B)", true, sourceID);

        buildData();

        checkValues("v1", new double[] { 1, 0, 0, 1, 0, 1, 0 });
        checkStringValues("v2", new String[] { "1", "1", "0", "1", "0", "1", "1" });
    }

    public void testFullySelectedSelectIndexVariables() throws Exception {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", true, sourceID, "2");

        addValueVariable(root, "v1", "selectIndex(1,2,3)", false, sourceID);
        addValueVariable(root, "v2", "selectIndex(1,2,3)", true, sourceID);

        buildData();

        checkValues("v1", new double[] { 1, 1, 1 });
        checkStringValues("v2", new String[] { "1", "1", "1" });
    }


    public void testRowIndexEmpty() throws Exception {
        // A single row with no cells still makes a one-row source.
        data.add(new Object[] {});
        makeSource();

        addValueVariable(root, "v1", "rowIndex()", false, sourceID);

        buildData();

        // rowIndex() on the one empty row gives 1.
        checkValues("v1", new double[] { 1d });
    }

    public void testRowIndexError2() {
        data.add(new Object[] {});
        makeSource();
        // The derived variable names an undeclared source, which fails the same way as for source
        // variables.
        addValueVariable(root, "v1", "rowIndex()", false, "foobar");
        failBuildData("Bad value 'foobar' for parameter 'source' in 'v1'");
    }

    public void testConstantVariablesError() {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        // constant(A) on a non-categorical variable is rejected, and the message names the formula
        // and variable v3.
        addValueVariable(root, "v3", "constant(A)", false, sourceID);

        failBuildData("Bad value 'constant(A)' for parameter 'v3'");
    }

    public void testTernaryVariables() throws Exception {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", true,  sourceID, "2");

        // All possible numeric comparison operators
        addValueVariable(root, "v1", "xv > 100 ? 1 : 2", false, sourceID);
        addValueVariable(root, "v2", "xv >= 100 ? 1 : 2", false, sourceID);
        addValueVariable(root, "v3", "xv < 100 ? 1 : 2",  false, sourceID);
        addValueVariable(root, "v4", "xv <= 100 ? 1 : 2", false, sourceID);
        addValueVariable(root, "v5", "xv != 100 ? 1 : 2", false, sourceID);
        addValueVariable(root, "v6", "xv == 100 ? 1 : 2", false, sourceID);
        // <> works like != and a single = works like ==, so v7 matches v5 and v8 matches v6.
        addValueVariable(root, "v7", "xv <> 100 ? 1 : 2", false, sourceID);
        addValueVariable(root, "v8", "xv = 100 ? 1 : 2",  false, sourceID);

        // All possible string comparison operators
        addValueVariable(root, "s1", "yv > 'C' ? '1' : '2'",  true, sourceID);
        addValueVariable(root, "s2", "yv >= 'C' ? \"1\" : \"2\"", true, sourceID);
        // Numeric branch values in a categorical variable give the strings "1" and "2".
        addValueVariable(root, "s3", "yv < 'C' ? 1 : 2",  true, sourceID);
        addValueVariable(root, "s4", "yv <= 'C' ? 1 : 2", true, sourceID);
        addValueVariable(root, "s5", "yv != 'C' ? 1 : 2", true, sourceID);
        addValueVariable(root, "s6", "yv == \"C\" ? 1 : 2", true, sourceID);
        addValueVariable(root, "s7", "yv <> 'C' ? 1 : 2", true, sourceID);
        addValueVariable(root, "s8", "yv = 'C' ? 1 : 2",  true, sourceID);

        // Mixtures of strings and numbers
        addValueVariable(root, "x1", "xv = 100 ? '1' : '2'",  true, sourceID);
        addValueVariable(root, "x2", "yv = 'C' ? 1 : 2", false, sourceID);

        buildData();

        checkValues("v1", new double[] { 2, 2, 1 });
        checkValues("v2", new double[] { 2, 1, 1 });
        checkValues("v3", new double[] { 1, 2, 2 });
        checkValues("v4", new double[] { 1, 1, 2 });
        checkValues("v5", new double[] { 1, 2, 1 });
        checkValues("v6", new double[] { 2, 1, 2 });
        checkValues("v7", new double[] { 1, 2, 1 });
        checkValues("v8", new double[] { 2, 1, 2 });

        checkStringValues("s1", new String[] { "2", "2", "1" });
        checkStringValues("s2", new String[] { "2", "1", "1" });
        checkStringValues("s3", new String[] { "1", "2", "2" });
        checkStringValues("s4", new String[] { "1", "1", "2" });
        checkStringValues("s5", new String[] { "1", "2", "1" });
        checkStringValues("s6", new String[] { "2", "1", "2" });
        checkStringValues("s7", new String[] { "1", "2", "1" });
        checkStringValues("s8", new String[] { "2", "1", "2" });

        checkStringValues("x1", new String[] { "2", "1", "2" });
        checkValues("x2", new double[] { 2, 1, 2 } );
    }

    public void testExpressionVariables() throws Exception {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        addSourceVariable(root, "xv", true, sourceID, "1");
        addSourceVariable(root, "yv", true, sourceID, "2");
        // An expression variable has no source attribute. The build stores its text rather than
        // evaluating it.
        addExpressionVariable(root, "expr", true, "xv + yv");

        buildData();

        // The pool's EXPRESSION entry holds the formula string exactly as given.
        assertEquals("xv + yv", pool.get(Pool.EXPRESSION, "expr"));
    }

    public void testTernaryVariableErrors1() {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", true,  sourceID, "2");
        // ">>" is not a comparison operator, so the formula cannot be parsed.
        addValueVariable(root, "v1", "xv >> 100 ? 1 : 2", false, sourceID);
        failBuildData("Error in derived variable 'v1' defined as: xv >> 100 ? 1 : 2");
    }

    public void testTernaryVariableErrors2() {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", true,  sourceID, "2");
        addValueVariable(root, "v1", "yv >> 'C' ? 1 : 2", true, sourceID);
        failBuildData("Error in derived variable 'v1' defined as: yv >> 'C' ? 1 : 2");
    }

    public void testTernaryVariableErrors3() {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", true,  sourceID, "2");
        // zv is not defined, so the condition cannot be resolved.
        addValueVariable(root, "v1", "zv > 'C' ? 1 : 2", true, sourceID);
        failBuildData("Error in derived variable 'v1' defined as: zv > 'C' ? 1 : 2");
    }

    public void testTernaryVariableErrors5() {
        data.add(new Object[] {"1", "A"});
        data.add(new Object[] {"100", "C"});
        data.add(new Object[] {"150", "D"});

        makeSource();

        addSourceVariable(root, "xv", false, sourceID, "1");
        addSourceVariable(root, "yv", true,  sourceID, "2");
        // The ternary has no ':' branch.
        addValueVariable(root, "v1", "yv > 100 ? 2", false, sourceID);
        failBuildData("Error in derived variable 'v1' defined as: yv > 100 ? 2");
    }

    /**
     * Checks count and membership separately, so the removed categories may come back in any
     * order.
     */
    private void checkRemovedCategories(String id, String[] expected) {
        Column c = (Column) pool.get(Pool.COLUMN, id);

        assertEquals(expected.length, c.getRemovedCategories().size());
        for (int i = 0; i < expected.length; ++i) {
            assertTrue(c.getRemovedCategories().contains(expected[i]));
        }
    }

    private void checkValues(String id, double[] expected) {
        Column column = (Column) pool.get(Pool.COLUMN, id);
        // Numeric codes or values per row. Tests compare NaN entries here where a row has no
        // value.
        double[] values = column.getValues();
        assertEquals(expected, values);
    }

    private void checkStringValues(String id, String[] expected) {
        Column column = (Column) pool.get(Pool.COLUMN, id);
        String[] values = column.getValuesAsStrings();
        assertEquals(expected, values);
    }

    private void checkTranslatedStrings(String id, String[] expected) {
        Column column = (Column) pool.get(Pool.COLUMN, id);
        Format spec = column.getFormat();
        // Raw per-row strings. The loop then writes each formatted form back into this same array.
        String[] values = column.getValuesAsStrings();
        for (int i = 0; i < values.length; ++i) {
            // The column's format applies relabel entries and labelVariable lookups to each raw
            // string.
            values[i] = spec.format(values[i]).toString();
        }
        assertEquals(expected, values);
    }

    private void checkLabels(String id, String[] expected) {
        Column column = (Column) pool.get(Pool.COLUMN, id);
        // May be null, as for numeric rowIndex variables. For aggregated categories the order
        // defines the codes.
        String[] values = column.getLabels();
        assertEquals(expected, values);
    }

    private void makeSource() {
        // root is given to the constructor as parent, and there is no addChild call. The data and
        // dataNameMap held here give the rows and column positions.
        SourceChartItem source = new SourceChartItem("source", root, data, dataNameMap);
        // Every variable helper in the tests points its source attribute at this id.
        this.sourceID = "data";
        source.setAttribute("id", sourceID);
    }

    private ChartItem addSourceVariable(
        ChartItem root,
        String id,
        boolean categorical,
        String sourceID,
        String sourceName
    ) {
        ChartItem variable = root.addChild("variable");
        variable.setAttribute("id", id);
        // The categorical flag picks between string categories and parsed numbers for the same
        // cells.
        variable.setAttribute("categorical", Boolean.toString(categorical));
        variable.setAttribute("source", sourceID);
        // Must be a key in dataNameMap to pick a row position.
        variable.setAttribute("sourceName", sourceName);
        return variable;
    }

    private ChartItem addValueVariable(
        ChartItem root,
        String id,
        String value,
        boolean categorical,
        String sourceID
    ) {
        ChartItem variable = root.addChild("variable");
        variable.setAttribute("id", id);
        variable.setAttribute("categorical", Boolean.toString(categorical));
        // A value formula is evaluated per row of the named source, so the source fixes the row
        // count even when the formula reads no column.
        variable.setAttribute("value", value);
        variable.setAttribute("source", sourceID);
        return variable;
    }

    private void addExpressionVariable(
        ChartItem root,
        String id,
        boolean categorical,
        String expression
    ) {
        ChartItem variable = root.addChild("variable");
        variable.setAttribute("id", id);
        variable.setAttribute("categorical", Boolean.toString(categorical));
        // Unlike the other helpers, this sets no source attribute and returns nothing.
        variable.setAttribute("expression", expression);
    }

    private void buildData() throws VisualizationException {
        // Conversion, source creation and the build run in this order. Each step needs what the
        // one before it put into the spec or the pool.
        VisualizationSpecification spec = Converter.makeSpecification(root);
        Sources.makeDataSources(pool, spec, Collections.EMPTY_MAP);
        DataBuilder.build(pool, new FormatBuilder(Locale.US), spec);
    }

    private void failBuildData(String expectedMessage) {
        try {
            buildData();
            // fail() raises an assertion error, not a VisualizationException, so a build that
            // succeeds is not swallowed by the catch below.
            fail();
        } catch (VisualizationException e) {
            // The full message must match exactly, including variable ids and quoted formulas.
            assertEquals(expectedMessage, e.getMessage());
        }
    }

}
