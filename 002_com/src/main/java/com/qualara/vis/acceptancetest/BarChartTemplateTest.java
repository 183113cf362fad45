/*
 * Renders the templates named Bar and Stacked Bar over a comma-delimited data file into a
 * recording mock Graphics2D. It then checks how many drawing commands were recorded and the
 * geometry of the recorded shapes. Each test calls runMockOnTemplate, which builds the variable
 * map, makes the visualization through the factories and runs a Graphics2D processor on the mock.
 */
package com.qualara.vis.acceptancetest;

import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import junit.framework.TestCase;

public class BarChartTemplateTest extends TestCase {

    /**
     * This is added to nine in the stacked test, giving an expected total of 12 fill commands.
     */
    private static int BASE_FILLED_SHAPES = 3;
    private TemplateFactory templateFactory;

    protected void setUp() throws Exception {
        templateFactory = TemplateFactory.getInstance();
    }

    /**
     * @pre The data file exists and contains the named variables
     * @post This test passes if it can produce a simple chart using the
     * template's presentation logic
     */
    public void testBasicChartUsingPresentation() throws Exception {
        MockGraphics2D g = runMockOnTemplate("Bar", null, null);
        // Expects exactly 16 draw(Shape) calls recorded by the mock for the plain bar template.
        assertEquals(16, g.getCommandCount("draw(Shape)"));
        assertEquals(Boolean.TRUE, shapesMostlyVertical(g.getShapes()));
    }

    /**
     * @pre The data file exists and contains the named variables
     * @post This test passes if it can produce a stacked bar chart using the
     * template's presentation logic
     */
    public void testStackedBarChartUsingPresentation() throws Exception {
        // The stacked template gets the GROUP column under the key categories, in addition to x
        // and y.
        MockGraphics2D g = runMockOnTemplate("Stacked Bar", "categories", null);
        assertEquals(BASE_FILLED_SHAPES+9, g.getCommandCount("fill(Shape)"));
        assertEquals(Boolean.TRUE, shapesMostlyVertical(g.getShapes()));
        assertEquals(Boolean.TRUE, containsStackedBars(g.getShapes()));
    }

    /**
     * Compares each shape's bounds with those of the previous shape, counting width matches within
     * one unit in v and height matches in h; the first shape is compared with an empty 0 by 0
     * rectangle. Returns TRUE when width matches outnumber height matches, FALSE when there are
     * fewer, and null on a tie. Example: bars 20 wide and 50, 30 and 70 tall give v = 2 and h = 0,
     * so TRUE.
     */
    private Boolean shapesMostlyVertical(Collection shapes) {
        int h = 0;
        int v = 0;
        Rectangle2D lastB = new Rectangle();
        for (Iterator iterator = shapes.iterator(); iterator.hasNext();) {
            Shape shape = (Shape) iterator.next();
            Rectangle2D b = shape.getBounds2D();
            if (Math.abs(b.getWidth() - lastB.getWidth()) < 1) {
                v++;
            }
            if (Math.abs(b.getHeight() - lastB.getHeight()) < 1) {
                h++;
            }
            lastB = b;
        }
        
        return h == v ? null : v > h ? Boolean.TRUE : Boolean.FALSE;
    }
    
    /**
     * Tries every ordered pair of shapes and returns TRUE as soon as some r2 of nonzero height has
     * the same left and right edges as r1 within one unit and its bottom edge meets r1's top edge.
     * In y-down coordinates, that means r2 sits directly on top of r1.
     */
    private Boolean containsStackedBars(Collection shapes) {
        for (Iterator iterator = shapes.iterator(); iterator.hasNext();) {
            Shape shape1 = (Shape) iterator.next();
            Rectangle2D r1 = shape1.getBounds2D();
            for (Iterator it2 = shapes.iterator(); it2.hasNext();) {
                Shape shape2 = (Shape) it2.next();
                Rectangle2D r2 = shape2.getBounds2D();
                if (Math.abs(r2.getMaxX() - r1.getMaxX()) < 1 &&
                    Math.abs(r2.getMinX() - r1.getMinX()) < 1 &&
                    Math.abs(r2.getMaxY() - r1.getMinY()) < 1 &&
                    r2.getHeight() > 0) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }

    private MockGraphics2D runMockOnTemplate(String templateName, String extraVar1, String extraVar2) throws VisualizationException {
        VisualizationFactory visFactory = VisualizationFactory.getInstance();
        Template template = templateFactory.getTemplate(templateName);
        DataSpecification dataSpec;
        // The path is relative, so the file is found only when the working directory sits one
        // level below the data folder.
        dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
        SourceVariableSpecification x = new SourceVariableSpecification("GOV", dataSpec, true);
        SourceVariableSpecification y = new SourceVariableSpecification("BIRTH_RT", dataSpec, false);

        HashMap variables = new HashMap();
        variables.put("x", x);
        variables.put("y", y);
        
        if (extraVar1 != null) {
            SourceVariableSpecification extra = new SourceVariableSpecification("GROUP", dataSpec, true);
            variables.put(extraVar1, extra);

            if (extraVar2 != null) {
                SourceVariableSpecification extra2 = new SourceVariableSpecification("URBAN", dataSpec, true);
                variables.put(extraVar2, extra2);
            }
        }
        // The cast to the implementation type gives access to runProcessor, which drives the
        // drawing onto the mock.
        VisualizationImplementation visualization =
          (VisualizationImplementation) visFactory.makeVisualization(template, dataSpec, variables);
        MockGraphics2D g = new MockGraphics2D();
        visualization.runProcessor(new Graphics2DProcessor(g));
        return g;
    }
}
