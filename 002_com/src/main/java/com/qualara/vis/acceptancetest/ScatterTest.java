/*
 * Renders the Scatterplot template over the ourworld CSV data and counts the calls made on a
 * MockGraphics2D. Each test can pass an action that changes the built specification, such as
 * color, shape or paneling by a categories argument. The shared helper then adds a mean summary to
 * the first element and runs a Graphics2DProcessor over the mock. The assertions check the number
 * of draw(Shape) calls and fill paints, for example one fill paint for the plain chart and four
 * when colored.
 */
package com.qualara.vis.acceptancetest;

import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;

import java.util.HashMap;

import junit.framework.TestCase;

public class ScatterTest extends TestCase {
    private TemplateFactory templateFactory;
    
    protected void setUp() throws Exception {
        templateFactory = TemplateFactory.getInstance();
    }
    
    public void testBasicChart() throws Exception {
        MockGraphics2D g = runMockOnTemplate("Scatterplot", null, null);
        
        assertEquals(11, g.getCommandCount("draw(Shape)"));
        assertEquals(1, g.getFillPaintCount());
    }

    public void testColoredChart() throws Exception {
        // Colors by the categories argument, which runMockOnTemplate binds to the GROUP column.
        SpecificationAction action = new SetAestheticAction(AestheticType.COLOR, "categories", true, false);
        MockGraphics2D g = runMockOnTemplate("Scatterplot", action, "categories");
        
        assertEquals(20, g.getCommandCount("draw(Shape)"));
        assertEquals(4, g.getFillPaintCount());
    }

    public void testShapedChart() throws Exception {
        SpecificationAction action = new SetAestheticAction(AestheticType.SHAPE, "categories", true, false);
        MockGraphics2D g = runMockOnTemplate("Scatterplot", action, "categories");
        
        assertEquals(20, g.getCommandCount("draw(Shape)"));
        // Shape alone is expected to keep a single fill paint, unlike the four seen when coloring.
        assertEquals(1, g.getFillPaintCount());
    }

    public void testPaneledChart() throws Exception {
        SpecificationAction action = new PanelByVariableAction("categories");
        MockGraphics2D g = runMockOnTemplate("Scatterplot", action, "categories");
        
        assertEquals(34, g.getCommandCount("draw(Shape)"));
    }
    
    /**
     * Builds, modifies and renders one chart, returning the mock so callers can count the calls it
     * recorded. The action runs before the mean statistic is added, so both apply to the same
     * specification.
     */
    private MockGraphics2D runMockOnTemplate(String templateName, SpecificationAction action, String extraVar) throws VisualizationException {
        VisualizationFactory visFactory = VisualizationFactory.getInstance();
        Template template = templateFactory.getTemplate(templateName);
        DataSpecification spec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
        
        SourceVariableSpecification x, y;
        x = new SourceVariableSpecification("GOV", spec, true);
        y = new SourceVariableSpecification("BIRTH_RT", spec, false);
        HashMap arguments = new HashMap();
        arguments.put("x", x);
        arguments.put("y", y);
        
        // x is reused for the GROUP variable; the earlier GOV variable is already stored under
        // "x", so reassigning x leaves that entry unchanged.
        if (extraVar != null) {
            x = new SourceVariableSpecification("GROUP", spec, true);
            arguments.put(extraVar, x);            
        }
        
        VisualizationImplementation visualization = (VisualizationImplementation)visFactory.makeVisualization(template, spec, arguments);
        if (action != null) {
            action.modify(visualization.getSpecification());
        }
        
        // Summarize the first element by its mean.
        GraphSpecification graphSpec = visualization.getSpecification().findDescendantsOfType(GraphSpecification.class)[0];
        graphSpec.getElementSpecifications()[0].addStatistic(new SummaryStatisticSpecification(SummaryType.MEAN));
        
        // run mock to capture commands.
        MockGraphics2D g = new MockGraphics2D();
        visualization.runProcessor(new Graphics2DProcessor(g));
        return g;
    }  
}
