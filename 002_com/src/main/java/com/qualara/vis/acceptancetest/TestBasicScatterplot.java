package com.qualara.vis.acceptancetest;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.UnknownColumnException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;

import java.util.HashMap;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Acceptance test for the "scatterplot" template run against the iris data file, covering both a
 * rendered result and the errors raised by bad source mappings.
 */
public class TestBasicScatterplot extends AcceptanceTestCase {

    private TemplateFactory templateFactory;
    /**
    * Obtains a {@link com.qualara.vis.template.TemplateFactory TemplateFactory}.
    **/
    protected void setUp() throws Exception {
        this.templateFactory = TemplateFactory.getInstance();
    }


    /**
    * Tests that a low level view can be created properly.
    **/
    public void testTemplateUsingPresentation()
                                                          throws Exception {

        VisualizationFactory visFactory = VisualizationFactory.getInstance();
        // The template is looked up by name each time, so the factory fetched in setUp must know a
        // template called "scatterplot".
        Template template = this.templateFactory.getTemplate("scatterplot");

        DelimitedFileSourceSpecification dataSpec = new DelimitedFileSourceSpecification("../data/iris.txt");
        // The first row of the file holds the variable names; without this flag SEPALLEN and
        // SEPALWID would not resolve.
        dataSpec.setFirstRowHasVars(new Boolean(true));
        dataSpec.setDelimiter(",");
        HashMap map = new HashMap();
        // The keys "x" and "y" must match the names the template's source mapping asks for; test
        // two shows what happens when they don't.
        map.put("x", new SourceVariableSpecification("SEPALLEN",dataSpec));
        map.put("y", new SourceVariableSpecification("SEPALWID",dataSpec));
        // The cast is needed because runProcessor is called on the implementation type, not on the
        // Visualization interface.
        VisualizationImplementation visualization = (VisualizationImplementation) visFactory.makeVisualization(template, dataSpec, map);
        MockGraphics2D g = new MockGraphics2D();
        visualization.runProcessor(new Graphics2DProcessor(g));
        // The bound of 150 is one shape per data row; points may be drawn or filled, so both
        // command counts are summed, and axes and other decorations may push the total higher.
        assertTrue("Should fill at least 150 scatterplot points, plus anything else",
                g.getCommandCount("draw(Shape)")
                   + g.getCommandCount("fill(Shape)")
               >= 150);

    }




    /**
    * Tests that an appropriate error is thrown if a template's source
    * mapping wants a specification that the wrapper can't provide. <br>
     * Tests that an appropriate error is thrown if a variable in a template's
     * source mapping doesn't exist in the wrapper.
    **/
    public void testErrorsForTemplateUsingInteractive()
                                                              throws Exception {

        try {
            Template template = this.templateFactory.getTemplate("scatterplot");
            //no source mapping defined to map variables from data source
             DelimitedFileSourceSpecification dataSpec = new DelimitedFileSourceSpecification("../data/iris.txt");
            dataSpec.setDelimiter(",");
            dataSpec.setFirstRowHasVars(new Boolean(true));
            HashMap map = new HashMap();
            // Keys that the template does not ask for leave "x" and "y" unmapped, so building the
            // component must raise a SpecificationException.
            map.put("should be x", new SourceVariableSpecification("SEPALLEN",dataSpec));
            map.put("should be y", new SourceVariableSpecification("SEPALWID",dataSpec));
            VisualizationFactory visFactory = VisualizationFactory.getInstance();
            Visualization visualization = visFactory.makeVisualization(template, dataSpec, map);
            // Asking for the JComponent forces the lazy build, which is where the missing mapping
            // is detected.
            visFactory.makeComponent(visualization, ComponentBuildMethod.LAZY).getJComponent();

            // Reached only if no exception was thrown, which means the missing mapping went
            // unnoticed.
            fail();
        }
        catch (SpecificationException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("No specification defined for"));
        }

        try {
            Template template = this.templateFactory.getTemplate("scatterplot");
            //variable in map which doesn't exist in the data souce spec
             DelimitedFileSourceSpecification dataSpec = new DelimitedFileSourceSpecification("../data/iris.txt");
            dataSpec.setDelimiter(",");
            dataSpec.setFirstRowHasVars(new Boolean(true));
            HashMap map = new HashMap();
            // The keys are right but the column names do not exist in the file; with a lazy build
            // this may surface either as no image or as an UnknownColumnException.
            map.put("x", new SourceVariableSpecification("??????",dataSpec));
            map.put("y", new SourceVariableSpecification("?????????",dataSpec));
            VisualizationFactory visFactory = VisualizationFactory.getInstance();
            Visualization visualization = visFactory.makeVisualization(template, dataSpec, map);
            VisualizationComponent visualizationComponent = visFactory.makeComponent(visualization, ComponentBuildMethod.LAZY);
            assertNotNull(visualizationComponent.getJComponent());
            // A component is still made, but no image can be drawn from columns that don't exist.
            assertNull(visualizationComponent.getImage());
        }
        catch (UnknownColumnException e) {
            //ignore. this path will be taken if the page command needs to be executed.
            //page command throws the exception
        }

        try {
            Template template = this.templateFactory.getTemplate("scatterplot");
            //no variables in the source mapping
             DelimitedFileSourceSpecification dataSpec = new DelimitedFileSourceSpecification("../data/iris.txt");
            dataSpec.setDelimiter(",");
            dataSpec.setFirstRowHasVars(new Boolean(true));
            VisualizationFactory visFactory = VisualizationFactory.getInstance();
            // An empty map behaves like the wrong-key case, since no template variable gets a
            // specification.
            Visualization visualization = visFactory.makeVisualization(template, dataSpec, new HashMap());
            visFactory.makeComponent(visualization, ComponentBuildMethod.LAZY).getJComponent();

            fail();
        }
        catch (SpecificationException e) {
            // The prefix here is shorter than in the first case, so any "No specification defined"
            // message passes.
            assertTrue(e.getMessage(), e.getMessage().startsWith("No specification defined"));
        }

    }




    /**
    * Convenience method to build a test suite for this class that allows
    * this class to be part of a collection of tests. Fixtures are freshly
    * instantiated for each test method.
    *
    * @return the test suite
    **/
    private static TestSuite suite() {
        return new TestSuite(TestBasicScatterplot.class);
    }

    /**
    * Main method to allow this TestCase to be run from the command line.
    *
    * @param args the command line arguments
    **/
    public static void main(String[] args) {
        junit.textui.TestRunner.run(suite());
    }



}
