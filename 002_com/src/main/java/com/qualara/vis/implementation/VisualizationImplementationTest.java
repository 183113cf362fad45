/*
 * Tests VisualizationImplementation built from a Scatterplot template over two columns of a
 * delimited data file. The tests check how interaction specifications become controllers, how
 * output size is taken from explicit calls or from chart XML, and that images and Swing components
 * are produced. Most tests build a fresh implementation with createVisualizationImplementation,
 * edit the specification it returns, and hand it back with setSpecification so the implementation
 * picks up the change. The size tests instead use the impl field built in setUp.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.TooManyCellsException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.test.ChartXMLFactory;
import com.qualara.vis.util.ExtendedTestCase;

import java.awt.Image;
import java.util.HashMap;

import javax.swing.JComponent;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * A set of tests for the VisualizationImplementation class.
 *
 */
public class VisualizationImplementationTest extends ExtendedTestCase
{

    /**
     * Built anew in setUp before each test; only the size tests use it.
     */
    private VisualizationImplementation impl;
    /**
     * Data source read from the ourworld CSV; createVisualizationImplementation and
     * testTooManyCells take their columns from it.
     */
    private DataSpecification data;

    /**
     * The suite of tests in this class.
     */
    private static TestSuite suite()
    {
        // Collects every public test method of this class by reflection, as JUnit 3 does when
        // given a class.
        return new TestSuite(VisualizationImplementationTest.class);
    }

    /**
     * A main that allows running through the tests in the IDE
     */
    public static void main(String args[])
    {
        // Runs the suite with the text runner, so the tests can be started from a plain main
        // without a JUnit launcher.
        TestRunner.run(suite());
    }

    /**
     * Adds a brushing interaction aimed at the first element of the first graph, swaps it for a
     * popup on the first variable, then removes both. After each setSpecification it checks that
     * getSpecifiedController returns a controller only for interactions still in the
     * specification, and that none remain at the end.
     */
    public void testGetController() throws VisualizationException
    {
        VisualizationImplementation vis = createVisualizationImplementation();
        VisualizationSpecification spec = vis.getSpecification();
        
        BrushingSpecification brushing = new BrushingSpecification(spec.getDataSpecifications()[0]);
        brushing.setTarget(getGraphSpecifications(spec)[0].getElementSpecifications()[0]);
        spec.addInteraction(brushing);
        vis.setSpecification(spec);
        // The component is built once here and later changes go only through setSpecification, so
        // the later assertions check that controllers follow the specification after the component
        // exists.
        vis.makeComponent(ComponentBuildMethod.LAZY);
 
        Controller controller = vis.getSpecifiedController(BrushController.class.getName());
        assertNotNull(controller);
        assertTrue(controller instanceof BrushController);
        
        spec.remove(brushing);
        PopupSpecification popup = new PopupSpecification(spec.getVariableSpecifications()[0]);
        spec.addInteraction(popup);
        vis.setSpecification(spec);
        
        controller = vis.getSpecifiedController(PopupController.class.getName());
        assertNotNull(controller);
        assertTrue(controller instanceof PopupController);

        controller = vis.getSpecifiedController(BrushController.class.getName());
        assertNull(controller);

        spec.remove(popup);
        vis.setSpecification(spec);
        assertEquals(0, vis.getSpecifedControllers().size());
    }

    /**
     * Same sequence as testGetController, but checks the active flag. Brushing left at its default
     * gives an active controller, while a popup given setActive(FALSE) still gets a controller,
     * one that reports itself inactive.
     */
    public void testActiveFlagInController() throws VisualizationException
    {
        VisualizationImplementation vis = createVisualizationImplementation();
        VisualizationSpecification spec = vis.getSpecification();
        
        BrushingSpecification brushing = new BrushingSpecification(spec.getDataSpecifications()[0]);
        brushing.setTarget(getGraphSpecifications(spec)[0].getElementSpecifications()[0]);
        spec.addInteraction(brushing);
        vis.setSpecification(spec);
        vis.makeComponent(ComponentBuildMethod.LAZY);
 
        Controller controller = vis.getSpecifiedController(BrushController.class.getName());
        assertNotNull(controller);
        assertTrue(controller instanceof BrushController);
        assertTrue(controller.isActive());
        
        spec.remove(brushing);
        PopupSpecification popup = new PopupSpecification(spec.getVariableSpecifications()[0]);
        popup.setActive(Boolean.FALSE);
        spec.addInteraction(popup);
        vis.setSpecification(spec);
        
        controller = vis.getSpecifiedController(PopupController.class.getName());
        assertNotNull(controller);
        assertTrue(controller instanceof PopupController);
        assertTrue(!controller.isActive());

        controller = vis.getSpecifiedController(BrushController.class.getName());
        assertNull(controller);

        spec.remove(popup);
        vis.setSpecification(spec);
        assertEquals(0, vis.getSpecifedControllers().size());
    }

    /**
     * An explicitly set output size is returned unchanged.
     */
    public void testGetSizeSetSize() throws Exception
    {
        impl.setOutputSize(400, 300);
        assertEquals(400, impl.getOutputWidth());
        assertEquals(300, impl.getOutputHeight());
    }

    public void testGetSizeWhenSetInXML() throws Exception
    {
        // Chart XML with width 200 and height 100 attributes; sizes are compared within 3 units,
        // so small layout adjustments still pass.
        impl.setChartXML(ChartXMLFactory.labelExplicitLocation("width='200' height='100'", ""));
        assertEquals(200.0F, impl.getOutputWidth(), 3.0F);
        assertEquals(100.0F, impl.getOutputHeight(), 3.0F);
    }

    public void testGetSizeWhenSetInXMLBottomTop() throws Exception
    {
        impl.setChartXML(ChartXMLFactory.labelExplicitLocation("top='10' bottom='290' left='20' width='300'", ""));

        // Expected width is the width attribute 300 plus the left offset 20, giving 320. Expected
        // height 291 is near the bottom edge 290, and the tolerance of 3 accepts either.
        final float twentyBuffer = 20;
        assertEquals(300 + twentyBuffer, impl.getOutputWidth(), 3.0F);
        assertEquals(281 + 10, impl.getOutputHeight(), 3.0F);
    }

    public void testImage() throws VisualizationException
    {
        VisualizationImplementation vis = createVisualizationImplementation();
        vis.setOutputSize(600, 600);
        // The 600 by 600 output size must carry through to the pixel size of the rendered image;
        // null is passed as the image observer.
        Image image = vis.makeImage();
        assertFalse(image == null);
        int height = image.getHeight(null);
        int width = image.getWidth(null);
        assertEquals(600, height);
        assertEquals(600, width);
    }
    
    public void testMakeComponent() throws VisualizationException
    {
        VisualizationImplementation vis = createVisualizationImplementation();
        assertFalse(vis == null);
        vis.setOutputSize(600, 600);
        VisualizationComponent component = vis.makeComponent(ComponentBuildMethod.LAZY);
        assertFalse(component == null);

        JComponent jComponent = component.getJComponent();
        assertFalse(jComponent == null);
        // Resizing the Swing component is exercised without any assertion; the test passes as long
        // as nothing throws.
        jComponent.setSize(600, 600);
    }
    
    public void testTooManyCells() throws VisualizationException
    {
        VisualizationImplementation visImpl = createVisualizationImplementation();
        VisualizationSpecification visSpec = visImpl.getSpecification();
        VariableSpecification facetVariableSpec = new SourceVariableSpecification("GDP", data, true);
        FacetingSpecification facet = new FacetingSpecification(facetVariableSpec);
        getGraphSpecifications(visSpec)[0].setFacetingChild(facet);
        // With a limit of 1000 cells, the image faceted on GDP renders without an exception.
        visImpl.setCellLimit(new Integer(1000));
        visImpl.makeImage();
        
        // Lowers the limit to a single cell, then sets the same specification again before the
        // next render.
        visImpl.setCellLimit(new Integer(1));
        visImpl.setSpecification(visImpl.getSpecification());
        try
        {
            // This render must throw TooManyCellsException; reaching fail means the one-cell limit
            // was not enforced.
            visImpl.makeImage();
            fail("Should have gotten a TooManyCellsException exception");
        }
        catch (TooManyCellsException eTooMany)
        {
        }
    }

    public void testTopLevelSimple() throws VisualizationException
    {
        // Size given by child elements instead of attributes: width 200 and bottom 100 are
        // expected as the output width and height.
        impl.setChartXML(ChartXMLFactory.labelExplicitLocation("", "<width value='200'/><bottom value='100'/>"));
        assertEquals(200.0F, impl.getOutputWidth(), 3.0F);
        assertEquals(100.0F, impl.getOutputHeight(), 3.0F);
    }

    public void testTopLevelWithMax() throws VisualizationException
    {
        // Left 0% and right 100 span 100 units of width; the height element asks for 2000 but caps
        // it with max 100.
        impl.setChartXML(ChartXMLFactory.labelExplicitLocation("left='0%' right='100'", "<height value='2000' max='100'/>"));
        assertEquals("Width: " + impl.getOutputWidth(), 100.0, impl.getOutputWidth(), 1.5);
        // Only an upper bound is asserted, which fails if the requested 2000 were used instead of
        // the cap.
        assertTrue("Height: " + impl.getOutputHeight(), impl.getOutputHeight() <= 201);
    }

    @Override
    protected void setUp() throws Exception
    {
        impl = createVisualizationImplementation();
        // The path is relative, so the tests must run from a directory whose parent holds
        // data/ourworld.csv; a comma separates the columns.
        data = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
    }

    /**
     * Builds a scatterplot with POP_1983 bound to the template's x role and DEATH_RT to y, both
     * read from the data field. The factory result is cast, so a factory returning another type
     * fails with ClassCastException.
     */
    private VisualizationImplementation createVisualizationImplementation() throws VisualizationException
    {
        VisualizationFactory factory = VisualizationFactory.getInstance();
        SourceVariableSpecification x = new SourceVariableSpecification("POP_1983", data);
        SourceVariableSpecification y = new SourceVariableSpecification("DEATH_RT", data);
        HashMap map = new HashMap();
        map.put("x", x);
        map.put("y", y);

        TemplateFactory templateFactory = TemplateFactory.getInstance();
        Template template = templateFactory.getTemplate("Scatterplot");
        return (VisualizationImplementation)factory.makeVisualization(template, data, map);
    }
    
    
    /**
     * Finds every graph in the specification tree; callers take element 0, so they need at least
     * one graph.
     */
    private GraphSpecification[] getGraphSpecifications(VisualizationSpecification visSpec)
    {
        return visSpec.findDescendantsOfType(GraphSpecification.class);
    }
}
