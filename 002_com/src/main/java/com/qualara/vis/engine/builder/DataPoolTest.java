/*
 * Exercises DataPool against a visualization specification assembled in setUp: one user source
 * whose three rows return 2.0, -3.0 and 4.0 for any numeric field, plus interval, categorical and
 * combined domains and many derived, relabeled and expression variables. Each test first calls
 * Sources.makeDataSources with the shared pool and externalSources so the source named userSource
 * is bound to MySource. It then asks dataPool for a variable, domain or source and checks column
 * values, domain range or categories, and pool entries. checkContinuous and checkString hold the
 * shared pattern of fetching a variable, reading its column and comparing its domain.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.model.data.source.FilteredSource;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataPoolTest extends ExtendedTestCase {
    private DataPool dataPool;
    private IntervalDomainSpecification intervalDomain;
    private CategoricalDomainSpecification categoricalDomain;

    /**
     * Shared store that DataPool, Sources.makeDataSources and the assertions all use; tests look
     * entries up by Pool.GENERAL or Pool.EXPRESSION plus an id.
     */
    private Pool pool;

    private VariableSpecification variableA;
    private VariableSpecification variableB;
    private UserSourceSpecification sourceSpec;
    private VariableSpecification rowIndex;
    private VariableSpecification iter;
    private VariableSpecification count;
    private VariableSpecification proportion;
    private VariableSpecification constant;
    private VariableSpecification string;
    private VariableSpecification randUniform;
    private VariableSpecification randNormal;
    private VariableSpecification recoded;
    private VariableSpecification sum;
    private VariableSpecification concatenate;
    private VariableSpecification label;
    private VariableSpecification ternary;
    private ExpressionVariableSpecification expression;
    private DomainSpecification complexDomain;
    private VariableSpecification relabelByVariable;
    private VariableSpecification computedString;
    private VisualizationSpecification visSpec;
    /**
     * Maps the name userSource to MySource; every makeDataSources call passes it so the
     * UserSourceSpecification of the same name resolves to those three rows.
     */
    private Map externalSources;
    private VariableSpecification percent;

    protected void setUp() throws Exception {
        super.setUp();
        pool = new Pool();
        visSpec = new VisualizationSpecification();
        // The FormatBuilder, created with Locale.US, comes back from the interval domain helper
        // and is later handed to the DataPool constructor.
        FormatBuilder formatBuilder = addIntervalDomain(visSpec);
        sourceSpec = new UserSourceSpecification("userSource");
        visSpec.addData(sourceSpec);
        addCategoricalDomain(visSpec);

        variableA = addVariable(visSpec, "a", sourceSpec);
        variableA.setLabel("A label");
        variableB = addVariable(visSpec, "b", sourceSpec);

        // Derived variables
        rowIndex = addDerived(visSpec, sourceSpec, "rowIndex()", false);
        // Test expectations show iter(4,6,1) giving 4, 5, 6, while count(5), proportion(5) and
        // percent(10) produce 5, 5 and 10 rows regardless of the source's three.
        iter = addDerived(visSpec, sourceSpec, "iter(4,6,1)", false);
        count = addDerived(visSpec, sourceSpec, "count(5)", false);
        proportion = addDerived(visSpec, sourceSpec, "proportion(5)", false);
        percent = addDerived(visSpec, sourceSpec, "percent(10)", false);
        constant = addDerived(visSpec, sourceSpec, "constant(3.1)", false);
        // The final true marks the variable as categorical; string("Foo",3) yields three copies of
        // Foo.
        string = addDerived(visSpec, sourceSpec, "string(\"Foo\",3)", true);
        computedString = addDerived(visSpec, sourceSpec, "\"Foo?\"", true);
        randUniform = addDerived(visSpec, sourceSpec, "rand.uniform(2)", false);
        randNormal = addDerived(visSpec, sourceSpec, "rand.normal(3)", false);
        // These formulas name other variables by their generated ids, so variableA, variableB and
        // string must already exist when the text is built.
        sum = addDerived(visSpec, sourceSpec, variableA.getId() + '+' + variableB.getId(), false);
        concatenate = addDerived(visSpec, sourceSpec, string.getId() + '+' + variableB.getId(), true);
        label = addDerived(visSpec, sourceSpec, "label(" + variableA.getId() + ')', true);
        // With a equal to 2, -3, 4, the condition holds only for -3, giving -1, 1, -1 as
        // testTernary expects.
        ternary = addDerived(visSpec, sourceSpec, variableA.getId() + " < 0 ? 1 : -1", false);

        // Relabeled variables
        recoded = addRecoded(visSpec, sourceSpec);
        // Categorical row index whose display labels come from iter, so value 1 shows as 4.0, 2 as
        // 5.0 and 3 as 6.0 in testRelabeling.
        relabelByVariable = addDerived(visSpec, sourceSpec, "rowIndex()", true);
        relabelByVariable.setLabelVariable(iter);

        // Expressions
        expression = addExpression(visSpec, variableA.getId() + "/" + label.getId() + "+" + variableB.getId() + "/" + string.getId());

        // Complex domains
        complexDomain = new CategoricalDomainSpecification();
        // Merges the fixed categories of categoricalDomain with the values of string;
        // testComplexDomain expects A, B, Foo.
        complexDomain.addDomainReference(categoricalDomain);
        complexDomain.addVariableReference(string);
        visSpec.addDomain(complexDomain);

        // Tests that add filters or interactions do so after this constructor but before
        // makeDataSources, and their assertions expect those additions to take effect.
        dataPool = new DataPool(visSpec, pool, formatBuilder);
        externalSources = Collections.singletonMap("userSource", new MySource());
    }


    /**
     * Unlike addDerived, the expression variable gets no source set here; it draws on other
     * variables through the expression text.
     */
    private ExpressionVariableSpecification addExpression(VisualizationSpecification visSpec, final String expression) {
        ExpressionVariableSpecification expressionVariable = new ExpressionVariableSpecification(expression, Boolean.TRUE);
        visSpec.addVariable(expressionVariable);
        return expressionVariable;
    }

    /**
     * Categorical source variable reading field 1 of the user source; its display format relabels
     * 1 as Graham and 2 as Roger, which testRecode reads back through the domain's format.
     */
    private static VariableSpecification addRecoded(VisualizationSpecification visSpec, UserSourceSpecification source) {
        VariableSpecification variable = new SourceVariableSpecification("1", source, true);
        StringFormatSpecification formatSpec = new StringFormatSpecification();
        formatSpec.addRelabeling(new RelabelSpecification("1", "Graham"));
        formatSpec.addRelabeling(new RelabelSpecification("2", "Roger"));
        variable.setDisplayFormatChild(formatSpec);
        visSpec.addVariable(variable);
        return variable;
    }

    /**
     * Shared helper for every derived variable: value is the formula text and categorical chooses
     * categorical (true) or continuous (false) treatment.
     */
    private static VariableSpecification addDerived(
            VisualizationSpecification visSpec,
            DataSpecification source,
            String value,
            boolean categorical) {
        DerivedVariableSpecification variable = new DerivedVariableSpecification(value, categorical);
        variable.setSource(source);
        visSpec.addVariable(variable);
        return variable;
    }


    private FormatBuilder addIntervalDomain(VisualizationSpecification visSpec) {
        intervalDomain = new IntervalDomainSpecification();
        // Set up domain formatting
        FormatBuilder formatBuilder = new FormatBuilder(Locale.US);
        // Fixed range -1 to 1; testSimpleIntervalDomain expects exactly this, and testFilterSource
        // relies on all of a's values (2, -3, 4) lying outside it.
        intervalDomain.addDomainInterval(new RangeSpecification(new DataValue(-1.0), new DataValue(1.0)));
        visSpec.addDomain(intervalDomain);
        return formatBuilder;
    }

    private void addCategoricalDomain(VisualizationSpecification visSpec) {
        categoricalDomain = new CategoricalDomainSpecification();
        // Categories are listed B then A, yet testSimpleCategoricalDomain expects them back as A,
        // B.
        categoricalDomain.addDomainCategory(new FixedCategorySpecification(new String[]{"B", "A"}));
        visSpec.addDomain(categoricalDomain);
    }


    /**
     * Maps the variable to field id of the user source; since MyRow ignores the field name, a and
     * b both read 2, -3, 4.
     */
    private static VariableSpecification addVariable(VisualizationSpecification visSpec, String id, UserSourceSpecification spec) {
        SourceVariableSpecification result = new SourceVariableSpecification();
        result.setSourceName(id);
        result.setSource(spec);
        visSpec.addVariable(result);
        return result;
    }

    /**
     * getDomain must return the same instance on a repeat call and register it in the pool under
     * its own id.
     */
    public void testSimpleIntervalDomain() throws VisualizationException {
        Sources.makeDataSources(pool, visSpec, externalSources);
        Domain domain = dataPool.getDomain(intervalDomain);
        assertSame(domain, dataPool.getDomain(intervalDomain));
        assertEquals(new Range(-1.0, 1.0), domain.getRange());
        assertEquals(domain, pool.get(Pool.GENERAL, domain.getId()));
    }

    public void testSimpleCategoricalDomain() throws VisualizationException {
        Sources.makeDataSources(pool, visSpec, externalSources);
        Domain domain = dataPool.getDomain(categoricalDomain);
        assertSame(domain, dataPool.getDomain(categoricalDomain));
        assertEquals(Arrays.asList(new String[]{"A", "B"}), domain.getCategories());
        assertEquals(domain, pool.get(Pool.GENERAL, domain.getId()));
    }

    public void testComplexDomain() throws VisualizationException {
        Sources.makeDataSources(pool, visSpec, externalSources);
        Domain domain = dataPool.getDomain(complexDomain);
        assertEquals(Arrays.asList(new String[]{"A", "B", "Foo"}), domain.getCategories());
    }

    public void testSimpleContinuousVariable() throws VisualizationException {
        Sources.makeDataSources(pool, visSpec, externalSources);
        Variable a = dataPool.getVariable(variableA);
        assertSame(a, dataPool.getVariable(variableA));
        // variableB is checked with the same numbers because MyRow returns one value per row
        // whatever field is asked for.
        checkContinuous(variableA, new double[]{2.0, -3.0, 4.0}, new Range(-3.0, 4.0));
        assertNotNull(pool.get(Pool.GENERAL, variableB.getId()));
        checkContinuous(variableB, new double[]{2.0, -3.0, 4.0}, new Range(-3.0, 4.0));
    }

    public void testBrushingVariables() throws VisualizationException {
        BrushingSpecification brush = new BrushingSpecification(sourceSpec);
        visSpec.addInteraction(brush);
        Sources.makeDataSources(pool, visSpec, externalSources);
        // Adding a brushing interaction makes the source a BrushingSource; the augmentation holds
        // one brush value per row, so its length matches the three rows.
        BrushingSource brushingSource = (BrushingSource) dataPool.getSource(sourceSpec);
        brushingSource.setAugmentation(new double[] {0, 2, 0});

        assertEquals(3, brushingSource.size());

        // Get the source variables before the augmentation has been applied
        SourceVariableSpecification continuousVariable = brushingSource.getContinuousVariable(false);
        // Before refresh the continuous view is all zeros with range 0 to 0, and the categorical
        // view has the single category 0.
        checkContinuous(continuousVariable, new double[] {0, 0, 0}, new Range(0.0, 0.0));
        SourceVariableSpecification categoricalVariable = brushingSource.getCategoricalVariable(false);
        checkString(categoricalVariable, new String[] {"0", "0", "0"}, new String[] {"0"});

        // Now make sure that it is up to date
        brushingSource.refresh();
        // Refresh alone does not change what the variables return; the cached non-source entries
        // must also be cleared so the variables are rebuilt from the augmentation {0, 2, 0}, which
        // the categorical view shows as 0, 1, 0.
        pool.clearAllButSources();
        continuousVariable = brushingSource.getContinuousVariable(false);
        checkContinuous(continuousVariable, new double[] {0, 2, 0}, new Range(0.0, 2.0));
        categoricalVariable = brushingSource.getCategoricalVariable(false);
        checkString(categoricalVariable, new String[] {"0", "1", "0"}, new String[] {"0", "1"});
    }

    public void testGenerated() throws VisualizationException {
        Sources.makeDataSources(pool, visSpec, externalSources);
        checkContinuous(rowIndex, new double[]{1.0, 2.0, 3.0}, new Range(1.0, 3.0));
        checkContinuous(iter, new double[]{4.0, 5.0, 6.0}, new Range(4.0, 6.0));
        checkContinuous(count, new double[]{1.0, 2.0, 3.0, 4.0, 5.0}, new Range(1.0, 5.0));
        // proportion gives k/5 for k = 1..5, so 0.2 up to 1.0, yet its domain is 0 to 1 rather
        // than the data's 0.2 to 1; percent likewise spans 0 to 100.
        checkContinuous(proportion, new double[]{0.2, 0.4, 0.6, 0.8, 1.0}, new Range(0.0, 1.0));
        checkContinuous(percent, new double[] {10, 20, 30, 40, 50, 60, 70, 80, 90, 100}, new Range(0.0, 100.0));
        checkContinuous(constant, new double[]{3.1, 3.1, 3.1}, new Range(3.1, 3.1));
        // Random columns are compared with fixed numbers, so this passes only if the generators
        // give the same sequence each run; the uniform domain is the full 0 to 1, while the normal
        // domain is the observed minimum and maximum.
        checkContinuous(randUniform, new double[]{0.7323115139597316, 0.6973704783607497}, new Range(0.0, 1.0));
        checkContinuous(randNormal, new double[]{1.0721860468478341, 0.9109228782984887, 1.2759094383805523}, new Range(0.9109228782984887, 1.2759094383805523));
        checkString(string, new String[]{"Foo", "Foo", "Foo"}, new String[]{"Foo"});
        checkString(computedString, new String[]{"Foo?", "Foo?", "Foo?"}, new String[]{"Foo?"});
    }

    public void testRelabeling() throws VisualizationException {
        Sources.makeDataSources(pool, visSpec, externalSources);
        Variable variable = dataPool.getVariable(relabelByVariable);
        Column column = variable.getColumn();

        // Make sure that we have the correct relabeling
        String[] columnValues = column.getValuesAsStrings();
        assertEquals(new String[]{"1", "2", "3"}, columnValues);
        // The column keeps the raw row indices while its format maps them through iter's values.
        assertEquals("4.0", column.getFormat().format("1"));
        assertEquals("5.0", column.getFormat().format("2"));
        assertEquals("6.0", column.getFormat().format("3"));

        // Make sure that it carried over into the domain as well
        Domain domain = variable.getDomain(pool);
        assertEquals(Arrays.asList(new String[] {"1", "2", "3"}), domain.getCategories());
    }


    public void testSum() throws VisualizationException {
        Sources.makeDataSources(pool, visSpec, externalSources);
        // Each row adds a to b, and both hold the same row value, so 2+2, -3+-3 and 4+4.
        checkContinuous(sum, new double[]{4.0, -6, 8}, new Range(-6.0, 8.0));
    }

    public void testConcatenate() throws VisualizationException {
        Sources.makeDataSources(pool, visSpec, externalSources);
        // Numeric b values become text such as 2.0 and -3.0 when joined to Foo; all three results
        // differ, so the domain has three categories.
        checkString(concatenate, new String[]{"Foo2.0", "Foo-3.0", "Foo4.0"}, new String[]{"Foo2.0", "Foo-3.0", "Foo4.0"});
    }

    public void testLabel() throws VisualizationException {
        Sources.makeDataSources(pool, visSpec, externalSources);
        // label(a) yields a's label text on every row, not its numeric value.
        checkString(label, new String[]{"A label", "A label", "A label"}, new String[]{"A label"});
    }

    public void testTernary() throws VisualizationException {
        Sources.makeDataSources(pool, visSpec, externalSources);
        checkContinuous(ternary, new double[]{-1, 1, -1}, new Range(-1.0, 1.0));
    }

    public void testExpression() throws VisualizationException {
        Sources.makeDataSources(pool, visSpec, externalSources);
        // Building the expression variable stores its text under Pool.EXPRESSION and brings every
        // variable it names (a, label, b, string) into Pool.GENERAL.
        Variable v = dataPool.getVariable(expression);
        assertNotNull(v);
        assertEquals(expression.getExpression(), pool.get(Pool.EXPRESSION, expression.getId()));
        assertNotNull(pool.get(Pool.GENERAL, variableA.getId()));
        assertNotNull(pool.get(Pool.GENERAL, variableB.getId()));
        assertNotNull(pool.get(Pool.GENERAL, string.getId()));
        assertNotNull(pool.get(Pool.GENERAL, label.getId()));
    }

    private void checkString(VariableSpecification variableSpec, String[] expectedValues,
                             final String[] expectedDomain) throws VisualizationException {
        // Categorical check: compares column values as strings in row order, then the domain's
        // category list in the domain's own order.
        Variable variable = dataPool.getVariable(variableSpec);
        Column column = variable.getColumn();
        assertEquals(expectedValues, column.getValuesAsStrings());
        Domain domain = variable.getDomain(pool);
        assertEquals(Arrays.asList(expectedDomain), domain.getCategories());
    }

    private void checkContinuous(
            VariableSpecification variableSpec,
            double[] expectedValues,
            Range expectedRange) throws VisualizationException {
        // Continuous check: values are compared with tolerance 0.0001, the domain's range exactly.
        Variable variable = dataPool.getVariable(variableSpec);
        Column column = variable.getColumn();
        assertEquals(expectedValues, column.getValues(), 0.0001);
        Domain domain = variable.getDomain(pool);
        assertEquals(expectedRange, domain.getRange());
    }



    public void testRecode() throws Exception {
        Sources.makeDataSources(pool, visSpec, externalSources);
        Variable variable = dataPool.getVariable(recoded);

        Domain domain = variable.getDomain(pool);
        // The relabeling is read back from the domain's format, not from the column.
        Format format = domain.getFormatSpecification();
        assertEquals("Graham", format.format("1"));
        assertEquals("Roger", format.format("2"));
    }

    public void testFilterSource() throws Exception {
        // Set up a filtered source
        FilterSpecification filter = new FilterSpecification();
        // Filters field a against the -1 to 1 interval; MyRow gives 2, -3 and 4, so no row passes
        // and the filtered source has zero rows.
        filter.setDomain(intervalDomain);
        filter.setSourceName("a");
        sourceSpec.addFilter(filter);

        // All the values lie outside the filter domain
        Sources.makeDataSources(pool, visSpec, externalSources);
        FilteredSource source = (FilteredSource) dataPool.getSource(sourceSpec);
        assertEquals(0, source.size());
    }

    public void testFilteredAnimatedSource() throws Exception {
        // Set up a filtering animation
        AnimationSpecification animation = new AnimationSpecification(sourceSpec, null, "a");
        animation.setIsFilter(Boolean.TRUE);
        visSpec.addInteraction(animation);

        Sources.makeDataSources(pool, visSpec, externalSources);
        FilteredSource source = (FilteredSource) dataPool.getSource(sourceSpec);
        assertEquals(3, source.size());
    }

    public void testShowHideAnimatedSource() throws Exception {
        // Set up a show/hide animation
        AnimationSpecification animation = new AnimationSpecification(sourceSpec, null, "a");
        visSpec.addInteraction(animation);

        Sources.makeDataSources(pool, visSpec, externalSources);
        BrushingSource source = (BrushingSource) dataPool.getSource(sourceSpec);
        assertEquals(3, source.size());
    }

    /**
     * Fixed external source named userSource: iterator ignores the requested variables and returns
     * three rows carrying 2.0, -3.0 and 4.0, matching size() of 3, while the descriptive getters
     * return null.
     */
    private static class MySource implements Source {
        public Iterator iterator(Collection variables) throws VisualizationException {
            List list = new LinkedList();
            list.add(new MyRow(2.0));
            list.add(new MyRow(-3.0));
            list.add(new MyRow(4.0));
            return list.iterator();
        }

        public String getID() {
            return "userSource";
        }

        public int size() throws VisualizationException {
            return 3;
        }

        public void freeContents() {
        }

        public String[] getVariables() {
            return null;
        }

        public VariableType[] getType() {
            return null;
        }

        public String[] getDateInputFormats() {
            return null;
        }

        public String getName() {
            return null;
        }

        public FormatSpecification[] getOutputFormats() {
            return null;
        }

        public String[] getVariableLabels() {
            return null;
        }

        public String[] getColumnLabels() {
            return null;
        }

        public String[][] getMultipleResponseComponents() {
            return null;
        }
    }

    /**
     * Row holding one number: getDouble returns it for any field name and getString returns an
     * empty string.
     */
    private static class MyRow implements Row {
        private double value;

        MyRow(double value) {
            this.value = value;
        }

        public double getDouble(String varName) throws VisualizationException {
            return value;
        }

        public String getString(String varName) throws VisualizationException {
            return "";
        }
    }


}
