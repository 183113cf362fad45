/*
 * Builds one stacked bar chart over eight embedded rows and checks, case by case, the y value each
 * bar gets when its summary statistic uses the fraction method under different bases. setUp maps a
 * to categories, y to values, c to panels, d and e to colour and dash, and b to a third dimension.
 * Each test then sets only the base type, whether totals span panels, and the base index, before
 * building a visualization from the shared spec. checkValue picks out a single case with an
 * information processor and compares its second coordinate with the expected fraction.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.util.ExtendedTestCase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Tests out the values generated for summary statistics with the "base" keyword. */

public class TestSummaryBase extends ExtendedTestCase{

    /**
     * Built by setUp from the bar template; each test changes only the summary statistic inside it
     * before building a visualization.
     */
    private VisualizationSpecification spec;
    /**
     * First statistic of the first element, set to the fraction method in setUp; the tests vary
     * its base, its panel scope and its base index.
     */
    private SummaryStatisticSpecification summarySpec;
    private VisualizationFactory factory;

    /**
     * Builds the shared specification every test starts from, so the values a test sets on
     * summarySpec are the only difference between tests.
     */
    protected void setUp() throws Exception {
        // Make a bar chart, and make y dependent on a, panel based on c, and two aesthetics (d & e)...

        Template template = TemplateFactory.getInstance("2.2").getTemplate("bar");
        // Eight rows, so case indices 0 to 7 in the checks refer to these columns by position; for
        // example case 7 has a=4, b=4, c=1 and y=100.
        EmbeddedSourceSpecification source = new EmbeddedSourceSpecification();
        source.addColumn("a", new int[]{1,1,2,2,3,3,4,4});
        source.addColumn("b", new int[]{1,1,1,2,2,2,4,4});
        // c splits the rows into two panels: cases 0, 1, 2, 3 and 7 with a y total of 200, and
        // cases 4, 5 and 6 with a y total of 200, or 400 together.
        source.addColumn("c", new int[]{1,1,1,1,2,2,2,1});
        source.addColumn("d", new int[]{1,2,1,2,1,2,1,2});
        source.addColumn("e", new int[]{2,1,1,2,1,1,2,1});
        source.addColumn("y", new int[]{5,15,40,40,50,50,100,100});

        // Keys are the variable slots of the bar template; panel, color1 and color2 are named
        // again by the actions below, so they must match these keys.
        HashMap variableMap = new HashMap();
        variableMap.put("categories", new SourceVariableSpecification("a", source, true));
        variableMap.put("values", new SourceVariableSpecification("y", source, false));
        variableMap.put("panel", new SourceVariableSpecification("c", source, true));
        variableMap.put("color1", new SourceVariableSpecification("d", source, true));
        variableMap.put("color2", new SourceVariableSpecification("e", source, true));
        spec = template.makeSpecification(variableMap);
        GraphSpecification[] graphSpecifications = spec.findDescendantsOfType(GraphSpecification.class);
        // Stacking, the z variable and the statistic are all set on this first element of the
        // first graph, and checkValue finds it the same way.
        ElementSpecification element = graphSpecifications[0].getElementSpecifications()[0];

        // Make bars stack
        element.setPositionModifier(PositionModifierType.STACK);

        // And make a 3rd dimension, based on b:
        graphSpecifications[0].getCoordinatesSpecifications()[0].addDimension(new DimensionSpecification());
        // With b as z, bars are grouped by b as well as a: cases 2 and 3 share a=2 but differ in
        // b, and the checks expect them not to stack on each other.
        element.setZ(new SourceVariableSpecification("b", source, true));



        // Now.... change this statistic (assumes a certain structure in bar.template):
        summarySpec = (SummaryStatisticSpecification)element.getStatistics()[0];

        // FRACTION turns each bar's y into a share of a total; the base chosen in each test
        // decides which rows make up that total.
        summarySpec.setMethod(SummaryType.FRACTION);

        // Add an action to panel the visualization by c:
        new PanelByVariableAction("panel").modify(spec);

        // And add aesthetics based on d and e:
        new SetAestheticAction(AestheticType.COLOR, "color1", false).modify(spec);
        new SetAestheticAction(AestheticType.DASH, "color2", false).modify(spec);

        factory = VisualizationFactory.getInstance();
    }

    public void testAllColorsAcrossPanels() throws Exception {
        summarySpec.setBase(SummaryBaseType.AESTHETIC);
        summarySpec.setSummarizeAcrossPanels(Boolean.TRUE);
        // A null base index, as the test names say, takes all colours or all coordinates together
        // rather than a single one.
        summarySpec.setSummaryBaseIndex(null);
        Visualization vis = factory.makeVisualization(spec);

        checkValue(vis, 0, 1d/21);
        checkValue(vis, 1, 0.13852813852813853);
        checkValue(vis, 2, 4/9d);
        checkValue(vis, 3, 1);
        checkValue(vis, 4, 85d/99);
        checkValue(vis, 5, 10/33d);
        checkValue(vis, 6, 20/21d);
        checkValue(vis, 7, 20/33d);
    }

    public void testAllCoordsAcrossPanels() throws Exception {
        summarySpec.setBase(SummaryBaseType.COORDINATE);
        summarySpec.setSummarizeAcrossPanels(Boolean.TRUE);
        summarySpec.setSummaryBaseIndex(null);
        Visualization vis = factory.makeVisualization(spec);

        // Cases 0 and 1 share a=1 and b=1, with a y total of 20: case 0 gives 5/20 = 0.25, and
        // case 1, stacked above it, reaches the top of that total, 1.
        checkValue(vis, 0, 0.25);
        checkValue(vis, 1, 1);
        checkValue(vis, 2, 1);
        checkValue(vis, 3, 1);

        // Cases 4 and 5 share a=3 and b=2 with y 50 each; the checks put case 5 at 0.5 and case 4
        // on top of it at 1.
        checkValue(vis, 5, 0.5);
        checkValue(vis, 4, 1);
        checkValue(vis, 6, 0.5);
        checkValue(vis, 7, 0.5);
    }

    public void testAllCoordsWithinPanels() throws Exception {
        summarySpec.setBase(SummaryBaseType.COORDINATE);
        summarySpec.setSummarizeAcrossPanels(Boolean.FALSE);
        summarySpec.setSummaryBaseIndex(null);
        Visualization vis = factory.makeVisualization(spec);

        checkValue(vis, 0, 0.25);
        checkValue(vis, 1, 1);
        checkValue(vis, 2, 1);
        checkValue(vis, 3, 1);

        checkValue(vis, 5, 0.5);
        checkValue(vis, 4, 1);
        // Cases 6 and 7 share a=4 and b=4 but sit in different panels, so within panels each is
        // its own whole, 1, while across panels each is 0.5.
        checkValue(vis, 6, 1);
        checkValue(vis, 7, 1);

    }

    public void testColor1AcrossPanels() throws Exception {
        summarySpec.setBase(SummaryBaseType.AESTHETIC);
        summarySpec.setSummarizeAcrossPanels(Boolean.TRUE);
        // As the test name says, index 1 selects the first colour variable as the only aesthetic
        // used for the base.
        summarySpec.setSummaryBaseIndex(new Integer(1));
        Visualization vis = factory.makeVisualization(spec);

        checkValue(vis, 0, 1/39d);
        checkValue(vis, 1, 0.09881175734834272);
        checkValue(vis, 2, 8/39d);
        checkValue(vis, 3, 8/41d);
        checkValue(vis, 4, 0.5003126954346466);
        checkValue(vis, 5, 10/41d);
        checkValue(vis, 6, 20/39d);
        checkValue(vis, 7, 20/41d);
    }

    public void testColor2WithinPanels() throws Exception {
        summarySpec.setBase(SummaryBaseType.AESTHETIC);
        summarySpec.setSummarizeAcrossPanels(Boolean.FALSE);
        summarySpec.setSummaryBaseIndex(new Integer(2));
        Visualization vis = factory.makeVisualization(spec);

        checkValue(vis, 0, 1/9d);
        checkValue(vis, 1, 0.2078853046594982);
        checkValue(vis, 2, 8/31d);
        checkValue(vis, 3, 8/9d);

        checkValue(vis, 5, 10/20d);
        checkValue(vis, 4, 43/43d);
        checkValue(vis, 6, 40/40d);
        checkValue(vis, 7, 20/31d);
    }

    public void testGlobalAcrossAllPanels() throws Exception {
        summarySpec.setBase(SummaryBaseType.GLOBAL);
        summarySpec.setSummarizeAcrossPanels(Boolean.TRUE);
        Visualization vis = factory.makeVisualization(spec);

        // Global across panels divides by the y total of 400: case 0 gives 5/400 = 1/80, written
        // here as 1/8/10.
        checkValue(vis, 0, 1/8d/10);
        // Case 1 stacks on case 0 (same a and b), so its top is (5+15)/400 = 0.05, the value of
        // 6/8/15.
        checkValue(vis, 1, 6/8d/15);
        checkValue(vis, 2, 0.1);
        checkValue(vis, 3, 0.1);
        checkValue(vis, 5, 0.125);
        checkValue(vis, 4, 0.25);
        checkValue(vis, 6, 0.25);
        checkValue(vis, 7, 0.25);
    }

    public void testGlobalWithinPanels() throws Exception {
        summarySpec.setBase(SummaryBaseType.GLOBAL);
        summarySpec.setSummarizeAcrossPanels(Boolean.FALSE);
        Visualization vis = factory.makeVisualization(spec);

        // Within panels the total is each panel's 200, so every value doubles: case 0 is 5/200 =
        // 1/40.
        checkValue(vis, 0, 1/4d/10);
        checkValue(vis, 1, 6/4d/15);
        checkValue(vis, 2, 0.2);
        checkValue(vis, 3, 0.2);
        checkValue(vis, 5, 0.25);
        checkValue(vis, 4, 0.5);
        checkValue(vis, 6, 0.5);
        checkValue(vis, 7, 0.5);
    }

    public void testXWithinPanels() throws Exception {
        summarySpec.setBase(SummaryBaseType.COORDINATE);
        summarySpec.setSummarizeAcrossPanels(Boolean.FALSE);
        // As the test names pair them, coordinate index 1 picks x here, and index 3 picks z in
        // testZAcrossPanels.
        summarySpec.setSummaryBaseIndex(new Integer(1));
        Visualization vis = factory.makeVisualization(spec);

        checkValue(vis, 0, 0.25);
        checkValue(vis, 1, 1);
        checkValue(vis, 2, 0.5/1);

        checkValue(vis, 3, 0.5);

        checkValue(vis, 5, 1.25/2.5);
        checkValue(vis, 4, 2/2);
        checkValue(vis, 6, 8/8d);
        checkValue(vis, 7, 2/2d);

    }

    public void testZAcrossPanels() throws Exception {
        summarySpec.setBase(SummaryBaseType.COORDINATE);
        summarySpec.setSummarizeAcrossPanels(Boolean.TRUE);
        summarySpec.setSummaryBaseIndex(new Integer(3));
        Visualization vis = factory.makeVisualization(spec);

        // The z base across panels totals rows by b: b=1 covers cases 0, 1 and 2 with y 60, so
        // case 0 is 5/60, case 1 stacked on it reaches 20/60, and case 2 alone gives 40/60.
        checkValue(vis, 0, 1/12d);
        checkValue(vis, 1, 5/15d);
        checkValue(vis, 2, 10/15d);

        checkValue(vis, 3, 10/35d);

        checkValue(vis, 5, 25/70d);
        checkValue(vis, 4, 50/70d);
        checkValue(vis, 6, 40/80d);
        checkValue(vis, 7, 20/40d);

    }

    /**
     * Checks that the y coordinate of the given case matches the expected value.
     */
    private void checkValue(Visualization vis, int caseIndex, double y) throws VisualizationException {
        // The element is looked up in the visualization's own specification, the same way setUp
        // finds it, to get the id the processor matches on.
        ElementSpecification element = vis.getSpecification().findDescendantsOfType(GraphSpecification.class)[0].getElementSpecifications()[0];
        // Asks only for items built from this single case; the assertion below requires exactly
        // one.
        Map match = Collections.singletonMap(ItemInfo.CASES_KEY, new int[]{caseIndex});
        InformationProcessor processor = InformationProcessor.getInfoProcessor(element.getId(), match,
                                                                                new ItemInfo.Key[]{ItemInfo.COORDINATES_KEY});
        vis.runProcessor(processor);
        ItemInfo[] items = processor.getItems();
        assertEquals(1, items.length);
        Object[] coords = (Object[])items[0].get(ItemInfo.COORDINATES_KEY);
        // coords[1] is the y coordinate, compared within an absolute tolerance of 0.01, so the
        // long decimal expectations above only need their first two places.
        assertEquals(y, ((Number)coords[1]).doubleValue(), 0.01);
    }

}
