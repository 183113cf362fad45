/*
 * Unit tests that parse chart XML from ChartXMLFactory, turn it into a specification and run the
 * Builder stages on it. Every test goes through the build helper, which calls the stages in the
 * order the Builder needs. Some tests only check that the build finishes without an exception.
 * Others fetch results from the pool by id, or walk the returned graphic tree, and check columns,
 * renderers, axes, legend ticks, coordinates, scale ranges and position modifiers.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.engine.converter.Converter;
import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.engine.converter.parser.ChartParser;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.frames.CellGraphic;
import com.qualara.vis.model.graphics.frames.ContainerGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.geometry.IntervalGraphic;
import com.qualara.vis.model.graphics.geometry.LineGraphic;
import com.qualara.vis.model.graphics.geometry.PointGraphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.model.graphics.guides.LegendGraphic;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.test.ChartXMLFactory;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.view.renderers.RendererTestSupport;

import java.io.StringReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A class for testing the builder.
 * 
 */
public class BuilderTest extends ExtendedTestCase {

    private Builder builder;

    protected void setUp() throws Exception {
        super.setUp();
        // A new Builder per test keeps pool contents and persistent source state from leaking into
        // the next test.
        builder = new Builder();
    }

    private Graphic build(ChartItem root) throws VisualizationException {
        // specificationChanged runs before buildSources because it creates the format builder the
        // later stages use; no external sources or credentials are passed and cellLimit is null.
        VisualizationSpecification spec = Converter.makeSpecification(root);

        builder.specificationChanged(spec);
        builder.buildSources(Collections.EMPTY_MAP, spec, null);
        builder.buildData(spec);
        return builder.buildGraphic(null, spec);
    }

    /*
     * Tests
     */
    public void testSplom() throws Exception {
        ChartItem root = ChartParser.parse(new StringReader(ChartXMLFactory.splomBasic(false)));
        // Passes if the build finishes without an exception; nothing in the result is checked.
        build(root);
    }

    public void testLine() throws Exception {
        ChartItem root = ChartParser.parse(new StringReader(ChartXMLFactory.lineXML()));
        build(root);

        // The cast throws ClassCastException if the pool entry under this id is not a LineGraphic,
        // so the type is checked along with presence.
        LineGraphic line = (LineGraphic) builder.getPool().get(Pool.SGRAPH, "lineElement");
        assertNotNull(line);
    }

    public void testLineWithPoints() throws Exception {
        ChartItem root = ChartParser.parse(new StringReader(ChartXMLFactory.lineWithPointsXML()));
        build(root);

        LineGraphic line = (LineGraphic) builder.getPool().get(Pool.SGRAPH, "line");
        PointGraphic point = (PointGraphic) builder.getPool().get(Pool.SGRAPH, "point");
        assertNotNull(line);
        assertNotNull(point);
    }

    public void testSmoother() throws Exception {
        ChartItem root = ChartParser.parse(new StringReader(ChartXMLFactory.smoothedPoints()));
        build(root);

        LineGraphic line = (LineGraphic) builder.getPool().get(Pool.SGRAPH, "line");
        PointGraphic point = (PointGraphic) builder.getPool().get(Pool.SGRAPH, "point");
        assertNotNull(line);
        assertNotNull(point);
    }

    public void testDotPlot() throws Exception {
        check(ChartXMLFactory.dotPlot());
    }

    public void testSimpleTitled() throws Exception {
        check(ChartXMLFactory.simpleTitledXML());
    }

    public void testSimpleTable() throws Exception {
        check(ChartXMLFactory.simpleTable());
    }

    /**
     * Shared by tests whose only check is that parsing and building succeed.
     */
    private void check(String xml) throws VisualizationException {
        ChartItem root = ChartParser.parse(new StringReader(xml));
        build(root);
    }

    public void testDataSet() throws Exception {
        ChartItem root = ChartParser.parse(new StringReader(ChartXMLFactory.sourceXML()));
        build(root);

        Column xv = (Column) builder.getPool().get(Pool.COLUMN, "xv");
        Column yv = (Column) builder.getPool().get(Pool.COLUMN, "yv");

        // Leading and trailing spaces in the first string value are kept, and the numeric column
        // lines up row by row with the string column.
        assertEquals(" A  ", xv.getValuesAsStrings()[0]);
        assertEquals(4.0, yv.getValues()[0], 0.0);
        assertEquals("B", xv.getValuesAsStrings()[1]);
        assertEquals(3.0, yv.getValues()[1], 0.0);
    }

    public void testTwoWeightError() {
        // Passes only if parsing or building throws VisualizationException; reaching fail means
        // the second weight was accepted.
        try {
            ChartItem root = ChartParser.parse(new StringReader(ChartXMLFactory.twoWeightXML()));
            build(root);
            fail("Two weights were accepted, only one allowed.");
        } catch (VisualizationException e) {
        }
    }

    public void testLabeledScatter() throws Exception {
        ChartItem root = ChartParser.parse(new StringReader(ChartXMLFactory.labeledScatter(1)));
        build(root);

        Graphic graphic = (Graphic) builder.getPool().get(Pool.SGRAPH, "pointElement");
        Aesthetics aesthetics = graphic.getAesthetics();
        boolean found = false;
        // found is never reset, so one labeling renderer among the element's renderer aesthetics
        // is enough to pass.
        Iterator it = aesthetics.getRendererAesthetics().iterator();
        while (it.hasNext()) {
            RendererAesthetic aesthetic = (RendererAesthetic) it.next();
            if (RendererTestSupport.isLabeling(aesthetic.makeRenderer())) {
                found = true;
            }
        }
        assertTrue("Must have a text renderer.", found);
    }

    public void testContinuousAxes() throws Exception {
        String xml = ChartXMLFactory.makeSimpleXML("<x variable=\"xv\" /> <y variable=\"yv\" />", 2);
        ChartItem root = ChartParser.parse(new StringReader(xml));
        Graphic graphic = build(root);
        assertEquals(2, countAxisGraphics(graphic));
    }

    /**
     * Counts axis graphics at any depth but does not look inside an axis once it is counted; a
     * cell holding two axes beside a container with one more gives 3.
     */
    private int countAxisGraphics(Graphic top) {
        int count = 0;
        Iterator it = top.getChildIterator();

        while (it.hasNext()) {
            Graphic child = (Graphic) it.next();
            if (child instanceof AxisGraphic) {
                count++;
            } else {
                count += countAxisGraphics(child);
            }
        }
        return count;
    }

    public void testNoAxes() throws Exception {
        // This chart must produce no axis anywhere in the tree.
        ChartItem root = ChartParser.parse(new StringReader(ChartXMLFactory.scatterXML()));

        Graphic graphic = build(root);
        assertEquals(0, countAxisGraphics(graphic));
    }

    public void testCategoricalLegend() throws Exception {
        ChartItem root = ChartParser.parse(new StringReader(ChartXMLFactory.categoricalLegend()));
        Graphic top = build(root);
        Iterator it = top.getChildIterator();
        // Assumes the legend is the first child of the root's first child; any other layout fails
        // the cast.
        ContainerGraphic container = (ContainerGraphic) it.next();

        it = container.getChildIterator();

        LegendGraphic legend = (LegendGraphic) it.next();

        // Ticks of the legend's first target must come out in category order, A before B.
        List ticks = legend.getTarget(0).getTicks();

        Tick tick = (Tick) ticks.get(0);
        assertEquals("A", tick.getLabel().toString());

        tick = (Tick) ticks.get(1);
        assertEquals("B", tick.getLabel().toString());
    }

    public void testTranspose() throws Exception {
        ChartItem root = ChartParser.parse(new StringReader(ChartXMLFactory.transposeXML()));
        build(root);
        IntervalGraphic interval = (IntervalGraphic) builder.getPool().get(Pool.SGRAPH, "interval");
        // The interval's parent must be a cell whose coordinates chain to two-dimensional base
        // coordinates.
        CellGraphic frame = (CellGraphic) interval.getParent();
        Coordinates coords = frame.getAesthetics().getCoordinates();
        assertEquals(2, (coords).getChained().getNumDimensions());
        assertTrue((coords).getChained() instanceof BaseCoordinates);
    }

    public void testImplicitDomain() throws Exception {
        ChartItem root = ChartParser.parse(new StringReader(ChartXMLFactory.implicitDomain()));
        Graphic top = build(root);

        // Go down into the Graphics tree to grab the Variable Set
        // so you can grab the scales, to check the grouping var.
        Iterator it = top.getChildIterator();
        Graphic container = (Graphic) it.next();
        container = (Graphic) container.getChildIterator().next();

        it = container.getChildIterator();

        ElementGraphic graphic = (ElementGraphic) it.next();
        Scale[] scales = graphic.getAesthetics().getPosition().getScales(graphic.getVarset(), 1);
        Scale xScale = scales[0]; //id="xv" var="origx
        // The x scale must span 1 to 2 and the y scale 3 to 4, and no position modifier may be
        // set.
        assertEquals(1, xScale.getRange().getMin(), .001);
        assertEquals(2, xScale.getRange().getMax(), .001);

        Scale yScale = scales[1]; // id="yv" var="origy"
        assertEquals(3, yScale.getRange().getMin(), .001);
        assertEquals(4, yScale.getRange().getMax(), .001);
        assertNull(graphic.getAesthetics().getPosition().getModifier());
    }

    public void testPie() throws Exception {
        ChartItem root = ChartParser.parse(new StringReader(ChartXMLFactory.pie()));
        Graphic top = build(root);

        // Go down into the Graphics tree to grab the Variable Set
        // so you can grab the position, to check the modifier.
        Iterator it = top.getChildIterator();
        Graphic container = (Graphic) it.next();
        container = (Graphic) container.getChildIterator().next();

        it = container.getChildIterator();

        IntervalGraphic graphic = (IntervalGraphic) it.next();
        // The pie's interval must carry the stacking position modifier.
        assertEquals(PositionModifierType.STACK, graphic.getAesthetics().getPosition().getModifier());
    }
}
