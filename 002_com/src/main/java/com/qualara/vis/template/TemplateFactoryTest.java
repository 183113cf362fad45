/*
 * Checks the installed template resources by loading the "2.4" factory directly and looking up
 * templates by name. Other tests count the templates that TemplateFactory.getInstance returns for
 * older versions. The lookup tests check each template's required variables and the structure of a
 * specification built with no data. The validity test binds a fresh source variable to every
 * required variable of every template and requires the resulting specification to pass checkValid.
 * The static counter varName is shared by all tests, so variable names keep growing across the
 * run.
 */
package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import java.util.Collections;
import java.util.HashMap;

import junit.framework.TestCase;

/**
 * Super light check to make sure that the Templates are installed correctly.
 */
public class TemplateFactoryTest extends TestCase
{
	/**
	 * Makes sure some of the more complicated manipulations work properly.
	 */
    public void testGetScatter() throws VisualizationException
    {
        TemplateFactory factory = (TemplateFactory) new TemplateFactoryOldImpl("2.4");
        Template scatter = factory.getTemplate("Scatterplot");
        assertNotNull(scatter);
        TemplateVariable[] requiredVariables = scatter.getRequiredVariables();
        assertEquals(2, requiredVariables.length);
        assertEquals("x", requiredVariables[0].getId());
        assertEquals("x", requiredVariables[0].getName());
        // Both scatter variables accepting either kind means their type attributes are neither
        // "continuous" nor "categorical".
        assertTrue(requiredVariables[0].mayBeCategorical());
        assertTrue(requiredVariables[0].mayBeContinuous());
        assertEquals("y", requiredVariables[1].getId());
        assertEquals("y", requiredVariables[1].getName());
        assertTrue(requiredVariables[1].mayBeCategorical());
        assertTrue(requiredVariables[1].mayBeContinuous());
        
        // With an empty map the test checks only the structure the template itself declares: one
        // graph, one coordinate set with two dimensions, and one point element.
        VisualizationSpecification spec = scatter.makeSpecification(Collections.EMPTY_MAP);
        assertNotNull(spec);
        GraphSpecification[] frameSpecs = spec.findDescendantsOfType(GraphSpecification.class);
        assertEquals(1, frameSpecs.length);
        CoordinatesSpecification[] coordSpecs = frameSpecs[0].getCoordinatesSpecifications();
        assertEquals(1, coordSpecs.length);
        DimensionSpecification[] dimSpecs = coordSpecs[0].getDimensionSpecifications();
        assertEquals(2, dimSpecs.length);        
        ElementSpecification[] elementSpecs = frameSpecs[0].getElementSpecifications();
        assertEquals(1, elementSpecs.length);
        assertTrue("ElementSpecification should be a PointSpecification", elementSpecs[0] instanceof PointSpecification);
    }

    /**
     * @exceptions VisualizationException (fail if any)
     */
    public void testPreviousVersions() throws VisualizationException
    {
        TemplateFactory version2_2 = TemplateFactory.getInstance("2.2");
        // These counts are tied to the number of template elements in each version's index, so
        // adding or removing one there changes the expected value.
        assertEquals(31, version2_2.getTemplates().length);
        TemplateFactory version2_3 = TemplateFactory.getInstance("2.3");
        assertEquals(38, version2_3.getTemplates().length);
    }
    
    /**
     * @exceptions VisualizationException (fail if any)
     */
    public void testGetPie() throws VisualizationException
    {
        TemplateFactory factory = (TemplateFactory) new TemplateFactoryOldImpl("2.4");
        Template scatter = factory.getTemplate("Pie");
        assertNotNull(scatter);
        TemplateVariable[] requiredVariables = scatter.getRequiredVariables();
        assertEquals(2, requiredVariables.length);
        assertEquals("categories", requiredVariables[0].getId());
        assertEquals("categories", requiredVariables[0].getName());
        // Categorical-only means this variable's type attribute is "categorical"; the values
        // variable below is continuous-only, from type "continuous".
        assertTrue(requiredVariables[0].mayBeCategorical());
        assertFalse(requiredVariables[0].mayBeContinuous());
        assertEquals("values", requiredVariables[1].getId());
        assertEquals("values", requiredVariables[1].getName());
        assertFalse(requiredVariables[1].mayBeCategorical());
        assertTrue(requiredVariables[1].mayBeContinuous());

    }

    /**
     * @exceptions VisualizationException (fail if any)
     */
    public void testBubble() throws VisualizationException
    {
        TemplateFactory factory = (TemplateFactory) new TemplateFactoryOldImpl("2.4");
        // The space is kept as is; lookup lowercases for aliases or compares names
        // case-insensitively, so letter case does not matter.
        Template scatter = factory.getTemplate("Bubble Plot");
        assertNotNull(scatter);
        TemplateVariable[] requiredVariables = scatter.getRequiredVariables();
        assertEquals(3, requiredVariables.length);
    }

    /**
     * Tests the failure to find non-existent templates by name
     * @exceptions VisualizationException (fail if any)
     */
    public void testGetInvalid() throws VisualizationException
    {
        TemplateFactory factory = (TemplateFactory) new TemplateFactoryOldImpl("2.4");
        // No alias or name matches, so getTemplate falls through to its null return.
        Template scatter = factory.getTemplate("This template does not exist");
        assertNull(scatter);
    }
    
    /**
     * @exceptions VisualizationException (fail if any)
     */
    public void testGetList() throws VisualizationException
    {
        TemplateFactory factory = (TemplateFactory) new TemplateFactoryOldImpl("2.4");
        Template[] templates = factory.getTemplates();
        assertTrue(templates.length > 0);
        for (int i = 0 ; i < templates.length ; i ++) {
            Template template = templates[i];
            // Messages use zero-based indexes, unlike the factory constructor's one-based "#n".
            assertTrue("No name for template #" + i, template.getName().length() > 0);
            TemplateVariable[] requiredVariables = template.getRequiredVariables();
            // Every installed template must declare at least one variable.
            assertTrue(requiredVariables.length > 0);
            for (int j = 0 ; j < requiredVariables.length ; j ++) {
                TemplateVariable v = requiredVariables[j];
                assertTrue("No name for template #" + i + ", variable " + j, v.getName().length() > 0);
                assertTrue("No id for template #" + i + ", variable " + j, v.getId().length() > 0);
            }
        }
    }

    /**
     * Checks to make sure that all the installed templates are structured properly
     * (do not throw VisualizationException at runtime when combined with a specified data source)
     * @exceptions VisualizationException (fail if any)
     */
    public void testAllTemplatesForValidity() throws VisualizationException
    {
        TemplateFactory factory = (TemplateFactory) new TemplateFactoryOldImpl("2.4");
        Template[] templates = factory.getTemplates();
        assertTrue(templates.length > 0);
        for (int i = 0 ; i < templates.length ; i ++) {
            Template template = templates[i];
            assertTrue("No name for template #" + i, template.getName().length() > 0);
            TemplateVariable[] requiredVariables = template.getRequiredVariables();
            assertTrue(requiredVariables.length > 0);
   			// One source per template is shared by all of that template's variables.
   			DelimitedFileSourceSpecification delim = new DelimitedFileSourceSpecification("foo.csv");
   			HashMap varMap = new HashMap();
            for (int j = 0 ; j < requiredVariables.length ; j ++) {
               	TemplateVariable v = requiredVariables[j];
               	assertTrue("No name for template #" + i + ", variable " + j, v.getName().length() > 0);
               	assertTrue("No id for template #" + i + ", variable " + j, v.getId().length() > 0);
               	// The shared counter gives each bound variable a distinct name across templates;
               	// with two variables in the first template they get "1" and "2", and the next
               	// template starts at "3".
               	synchronized(this) {
    	           	++varName;
               	}
                // Keys are the variable ids, which are the keys the templates expect in
                // makeSpecification.
                varMap.put(v.getId(), new SourceVariableSpecification(String.valueOf(varName), delim));
            }
            VisualizationSpecification visSpec = template.makeSpecification(varMap);
            try {
            	// Any exception is printed and then fails the test with the template's name, so
            	// the run stops at the first template that does not validate.
            	visSpec.checkValid();	
            }
            catch(Exception eValid) {
            	System.err.println(eValid.getMessage());
            	eValid.printStackTrace();
            	fail("Template '" + template.getName() + "' should have validated.");
            }
        }
    }
	
	/**
	 * The counter is static, so it is not reset between test methods and names keep increasing
	 * within one JVM run.
	 */
	private static int varName = 0;
}
