/*
 * Checks that AddAxisAction adds an axis to a dimension of the requested type only where that
 * dimension exists and has no axis yet. Each test parses a visualization from an XML string built
 * by one of the helpers, asserts the axis counts per dimension, runs modify and asserts the counts
 * again. A non-null result whose primary specification is an AxisSpecification marks a change, and
 * a null result marks that nothing was changed. The helpers switch individual axis blocks on or
 * off, and getDimSpecs reads the dimensions of one graph so the counts can be compared before and
 * after.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * Test of {@link AddAxisAction}.
 *
 */
public class AddAxisActionTest extends TestCase {

    /**
     * Test for a 2D graph without an x axis; the action will add one.
     * @throws IOException
     * @throws VisualizationException
     */
	public void testAddOnX() throws IOException, VisualizationException {
    	// Passing false leaves the first dimension without an axis block, so the precondition
    	// below is zero axes on the first dimension and one on the second.
    	VisualizationSpecification visSpec = getVisualizationSpecification(get1GraphXml(false));
    	DimensionSpecification[] dimSpecs = getDimSpecs(visSpec, 0);
    	assertEquals(2, dimSpecs.length);
    	assertEquals(0, dimSpecs[0].getAxisSpecifications().length);
    	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);

    	// The action is given only the dimension type and no target, so it has to find the graph
    	// and the dimension to change by itself.
    	AddAxisAction action = new AddAxisAction(DimensionType.X);    	
    	SpecificationActionResult result = action.modify(visSpec);
    	
    	// The dimensions are fetched again after modify; the assertions then show that the action
    	// added the axis to the existing dimension and created no new dimension, because the
    	// length is still 2.
    	dimSpecs = getDimSpecs(visSpec, 0);
    	assertEquals(2, dimSpecs.length);
    	assertEquals(1, dimSpecs[0].getAxisSpecifications().length);
    	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);
    	assertNotNull(result);
    	// The primary specification of the result is the newly added axis, not the dimension or
    	// graph that holds it.
    	assertTrue(result.getPrimarySpecification() instanceof AxisSpecification);
    }

    /**
     * Test for a 2D graph where an x axis already exists; the action will not add an x axis.
     * @throws IOException
     * @throws VisualizationException
     */
    public void testAddOnXWithExistingAxis() throws IOException, VisualizationException {
    	// With true, both dimensions already carry one axis each, so there is nothing left for an
    	// x action to add.
    	VisualizationSpecification visSpec = getVisualizationSpecification(get1GraphXml(true));
    	DimensionSpecification[] dimSpecs = getDimSpecs(visSpec, 0);
    	assertEquals(2, dimSpecs.length);
    	assertEquals(1, dimSpecs[0].getAxisSpecifications().length);
    	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);

    	AddAxisAction action = new AddAxisAction(DimensionType.X);    	
    	SpecificationActionResult result = action.modify(visSpec);
    	
    	// The counts are unchanged at one and one, which shows that a second x axis is not stacked
    	// onto the existing one.
    	dimSpecs = getDimSpecs(visSpec, 0);
    	assertEquals(2, dimSpecs.length);
    	assertEquals(1, dimSpecs[0].getAxisSpecifications().length);
    	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);

    	// A null result, not an empty one, is what this action returns when it makes no change.
    	assertNull(result);
    }

    /**
     * Test for a 2D graph without a z dimension; the action will do nothing.
     * @throws IOException
     * @throws VisualizationException
     */
    public void testAddOnZWithoutZDimension() throws IOException, VisualizationException {
    	// The same two-dimensional graph is reused: it has only x and y dimensions, so a z request
    	// has no dimension to act on.
    	VisualizationSpecification visSpec = getVisualizationSpecification(get1GraphXml(true));
    	DimensionSpecification[] dimSpecs = getDimSpecs(visSpec, 0);
    	assertEquals(2, dimSpecs.length);
    	assertEquals(1, dimSpecs[0].getAxisSpecifications().length);
    	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);

    	// Asking for Z on a graph with only two dimensions must neither throw nor create a third
    	// dimension.
    	AddAxisAction action = new AddAxisAction(DimensionType.Z);    	
    	SpecificationActionResult result = action.modify(visSpec);
    	
    	dimSpecs = getDimSpecs(visSpec, 0);
    	// The length stays 2, so the action did not add a z dimension just to hold the axis.
    	assertEquals(2, dimSpecs.length);
    	assertEquals(1, dimSpecs[0].getAxisSpecifications().length);
    	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);

    	// As with the existing-axis case, no change leads to a null result.
    	assertNull(result);
    }

	/**
	 * Same setup and expected outcome as testAddOnX, but the first dimension of the only graph is
	 * set as the target before modify; the outcome with the target set must match the outcome
	 * without it.
	 */
	public void testAddOnXWithTarget() throws IOException, VisualizationException {
    	VisualizationSpecification visSpec = getVisualizationSpecification(get1GraphXml(false));
    	DimensionSpecification[] dimSpecs = getDimSpecs(visSpec, 0);
    	assertEquals(2, dimSpecs.length);
    	assertEquals(0, dimSpecs[0].getAxisSpecifications().length);
    	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);

    	AddAxisAction action = new AddAxisAction(DimensionType.X);    	
    	// The target is taken from the array read before modify, which is the same dimension
    	// object whose axis count is checked afterwards through a fresh lookup.
    	action.setTargetSpec(dimSpecs[0]);
    	SpecificationActionResult result = action.modify(visSpec);
    	
    	dimSpecs = getDimSpecs(visSpec, 0);
    	assertEquals(2, dimSpecs.length);
    	assertEquals(1, dimSpecs[0].getAxisSpecifications().length);
    	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);
    	assertNotNull(result);
    	assertTrue(result.getPrimarySpecification() instanceof AxisSpecification);
    }
	
	/**
	 * Test for a visualization where the second graph has no x axis; the action will add it.
	 * @throws IOException
	 * @throws VisualizationException
	 */
    public void testAddOnXMultipleGraphs() throws IOException, VisualizationException {
	  	// Arguments are xaxis, yaxis, zaxis for the second graph only: false, true, true removes
	  	// just the axis of its first dimension, while graphs one, three and four keep all three
	  	// axes.
	  	VisualizationSpecification visSpec = getVisualizationSpecification(get4Graph3dXml(false, true, true));
	  	// The first graph, at index 0, is complete, so an action that stopped at the first graph
	  	// would find nothing to add there.
	  	DimensionSpecification[] dimSpecs = getDimSpecs(visSpec, 0);
	  	assertEquals(3, dimSpecs.length);
	  	assertEquals(1, dimSpecs[0].getAxisSpecifications().length);
	  	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);
	  	assertEquals(1, dimSpecs[2].getAxisSpecifications().length);
	  	// The second graph, at index 1, is the only one with an axis missing, on its first
	  	// dimension.
	  	dimSpecs = getDimSpecs(visSpec, 1);
	  	assertEquals(0, dimSpecs[0].getAxisSpecifications().length);
	  	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);
	  	assertEquals(1, dimSpecs[2].getAxisSpecifications().length);

	  	// Without a target, the action has to skip the complete first graph and reach the second
	  	// one to produce the non-null result asserted below.
	  	AddAxisAction action = new AddAxisAction(DimensionType.X);	  	
	  	SpecificationActionResult result = action.modify(visSpec);

	  	// Only graph index 1 is rechecked; after modify its first dimension has gained the axis
	  	// and all three counts are one.
	  	dimSpecs = getDimSpecs(visSpec, 1);
	  	assertEquals(3, dimSpecs.length);
	  	assertEquals(1, dimSpecs[0].getAxisSpecifications().length);
	  	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);
	  	assertEquals(1, dimSpecs[2].getAxisSpecifications().length);
	  	assertNotNull(result);
	  	assertTrue(result.getPrimarySpecification() instanceof AxisSpecification);
    }

    /**
     * Test for a visualization where the second graph has no x and no z axis; the action will
     * add only the z axis.
     * @throws IOException
     * @throws VisualizationException
     */
    public void testAddOnZMultipleGraphs() throws IOException, VisualizationException {
  	  	// False, true, false removes the axes of both the first and third dimensions of the second
  	  	// graph, so an x and a z axis are both missing there.
  	  	VisualizationSpecification visSpec = getVisualizationSpecification(get4Graph3dXml(false, true, false));
  	  	DimensionSpecification[] dimSpecs = getDimSpecs(visSpec, 0);
  	  	assertEquals(3, dimSpecs.length);
  	  	assertEquals(1, dimSpecs[0].getAxisSpecifications().length);
  	  	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);
  	  	assertEquals(1, dimSpecs[2].getAxisSpecifications().length);
  	  	dimSpecs = getDimSpecs(visSpec, 1);
  	  	// Zero, one, zero before modify: only the middle dimension of the second graph has an
  	  	// axis.
  	  	assertEquals(0, dimSpecs[0].getAxisSpecifications().length);
  	  	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);
  	  	assertEquals(0, dimSpecs[2].getAxisSpecifications().length);

  	  	// Requesting Z must fill only the third dimension of the second graph and leave the
  	  	// missing x axis alone.
  	  	AddAxisAction action = new AddAxisAction(DimensionType.Z);	  	
  	  	SpecificationActionResult result = action.modify(visSpec);

  	  	dimSpecs = getDimSpecs(visSpec, 1);
  	  	assertEquals(3, dimSpecs.length);
  	  	// The first dimension stays at zero axes, which shows that the action changes only the
  	  	// dimension of the requested type.
  	  	assertEquals(0, dimSpecs[0].getAxisSpecifications().length);
  	  	assertEquals(1, dimSpecs[1].getAxisSpecifications().length);
  	  	// The third dimension now has its axis; the result again names the new AxisSpecification.
  	  	assertEquals(1, dimSpecs[2].getAxisSpecifications().length);
  	  	assertNotNull(result);
  	  	assertTrue(result.getPrimarySpecification() instanceof AxisSpecification);
    }

    /**
     * Returns the dimensions of the first coordinates element of the graph at the given index; the
     * tests rely on the index following the order in which graphs appear in the XML, since index 1
     * matches the second graph's markup.
     */
    private DimensionSpecification[] getDimSpecs(VisualizationSpecification visSpec, int index) {
    	// The assignment needs findDescendantsOfType to return an array whose runtime type is
    	// GraphSpecification[], not just Object[] or Specification[].
    	GraphSpecification graphSpecs[] = visSpec.findDescendantsOfType(GraphSpecification.class);
    	// Each fixture graph has exactly one coordinates element, so index 0 covers all its
    	// dimensions; an index past the number of graphs would throw
    	// ArrayIndexOutOfBoundsException.
    	return graphSpecs[index].getCoordinatesSpecifications()[0].getDimensionSpecifications();
    }
    
    /**
     * Parses the XML text into a VisualizationSpecification; parse failures surface as the
     * declared IOException or VisualizationException and fail the test.
     */
    private VisualizationSpecification getVisualizationSpecification(String xml) throws IOException, VisualizationException {
		// A StringReader keeps the fixture in memory, so the tests need no files on disk to build
		// the specification.
		Reader reader = new StringReader(xml);
		
		return new VisualizationSpecification(reader);    	    	
    }
    
    /**
     * Builds one graph with two dimensions, where only the first dimension's axis depends on the
     * flag and the second dimension always has one axis.
     */
    private String get1GraphXml(boolean xAxis) {
    	String string1 = "<?xml version=\"1.0\"?>\n" +
    	"<visualization version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" +
    	"  <!--  Data  -->\n" +
    	"  <delimitedFileSource id=\"delimitedFileSource_17317\" fileName=\"../data/ourworld.csv\"/>\n" +
    	"  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_17317\" sourceName=\"GOV\"/>\n" +
    	"  <sourceVariable id=\"pop\" categorical=\"false\" source=\"delimitedFileSource_17317\" sourceName=\"POP_1983\"/>\n" +
    	"  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_17317\" sourceName=\"BIRTH_RT\"/>\n" +
    	"  <intervalDomain id=\"intervalDomain_17327\">\n" +
    	"    <range/>\n" +
    	"  </intervalDomain>\n" +
    	"  <!--  Structure  -->\n" +
    	"  <graph>\n" +
    	"    <coordinates>\n" +
    	"      <dimension>\n";

    	// The optional axis block, placed between the opening and closing tags of the first
    	// dimension when xAxis is true.
    	String axisX = "        <axis>\n" +
    	"          <majorTicks/>\n" +
    	"        </axis>\n";
    	
    	// Closes the first dimension and adds the second dimension, which always has its own axis,
    	// followed by the point element and the style.
    	String string2 = "      </dimension>\n" +
    	"      <dimension domain=\"intervalDomain_17327\" unionDomain=\"true\">\n" +
    	"        <scale method=\"linear\"/>\n" +
    	"        <axis>\n" +
    	"          <majorTicks/>\n" +
    	"        </axis>\n" +
    	"      </dimension>\n" +
    	"    </coordinates>\n" +
    	"    <point dot=\"true\" style=\"style_17333\">\n" +
    	"      <summaryStatistic method=\"sum\"/>\n" +
    	"      <x variable=\"birth\"/>\n" +
    	"      <y variable=\"pop\"/>\n" +
    	"    </point>\n" +
    	"  </graph>\n" +
    	"  <!--  Styles  -->\n" +
    	"  <style id=\"style_17333\" symbol=\"star\"/>\n" +
    	"</visualization>";
    	
    	// With true the axis block is spliced between the two parts, giving the axis counts one
    	// and one; with false the parts join directly, giving zero and one.
    	return xAxis ? string1 + axisX + string2 : string1 + string2;
    }
    
    /**
     * Builds four three-dimensional graphs inside one container; the first, third and fourth
     * always have an axis on each of their three dimensions, and only the second graph's first and
     * third dimensions depend on the xaxis and zaxis flags.
     */
    public String get4Graph3dXml(boolean xaxis, boolean yaxis, boolean zaxis) {
	   	   String string = "<?xml version=\"1.0\"?>\n" +
	   	   "\n" +
	   	   "<visualization version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\"\n" + 
	   	   "               xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" + 
	   	   "               xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" + 
	   	   "    <location part=\"width\" value=\"400px\"/>\n" + 
	   	   "    <location part=\"height\" value=\"300px\"/>\n" + 
	   	   "    <delimitedFileSource id=\"data\" delimiter=\",\" fileName=\"../data/iris.csv\" header=\"true\"/>\n" + 
	   	   "    <sourceVariable id=\"x\" categorical=\"false\" source=\"data\" sourceName=\"PETALWID\"/>\n" + 
	   	   "    <sourceVariable id=\"y\" categorical=\"false\" source=\"data\" sourceName=\"PETALLEN\"/>\n" + 
	   	   "    <sourceVariable id=\"z\" categorical=\"false\" source=\"data\" sourceName=\"SEPALWID\"/>\n" + 
	   	   "    <derivedVariable id=\"x2\" value=\"x*x\"/>\n" + 
	   	   "    <container style=\"containerStyle\">\n" + 
	   	   "        <location method=\"attach\" part=\"bottom\" target=\"explanationFrame\"/>\n" + 
	   	   "        <graph style=\"graphStyle\">\n" + 
	   	   "            <location part=\"width\" value=\"50%\"/>\n" + 
	   	   "            <location part=\"height\" value=\"50%\"/>\n" + 
	   	   "            <location part=\"left\" value=\"0%\"/>\n" + 
	   	   "            <location part=\"top\" value=\"0%\"/>\n" + 
	   	   "            <coordinates>\n" + 
	   	   "                <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" + 
	   	   "                    <axis style=\"tickStyle\">\n" + 
	   	   "                        <majorTicks length=\"2px\" stagger=\"false\" style=\"tickStyle\"/>\n" + 
	   	   "                    </axis>\n" + 
	   	   "                </dimension>\n" + 
	   	   "                <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" + 
	   	   "                    <axis style=\"tickStyle\">\n" + 
	   	   "                        <majorTicks length=\"2px\" stagger=\"false\" style=\"tickStyle\"/>\n" + 
	   	   "                    </axis>\n" + 
	   	   "                </dimension>\n" + 
	   	   "                <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" + 
	   	   "                    <axis style=\"tickStyle\">\n" + 
	   	   "                        <majorTicks length=\"2px\" stagger=\"false\" style=\"tickStyle\"/>\n" + 
	   	   "                    </axis>\n" + 
	   	   "                </dimension>\n" + 
	   	   "                <rectangularTransform distance=\"1.1\" phi=\"25\" theta=\"50\"/>\n" + 
	   	   "            </coordinates>\n" + 
	   	   "            <line style=\"element0Style\">\n" + 
	   	   "                <x variable=\"x2\"/>\n" + 
	   	   "                <y variable=\"y\"/>\n" + 
	   	   "                <z variable=\"z\"/>\n" + 
	   	   "            </line>\n" + 
	   	   "            <planeGuide normal=\"x\" />\n" + 
	   	   "            <planeGuide normal=\"y\" />\n" + 
	   	   "            <planeGuide normal=\"z\" />\n" + 
	   	   "        </graph>\n" + 
	   	   "        <graph style=\"graphStyle\">\n" + 
	   	   "            <location part=\"width\" value=\"50%\"/>\n" + 
	   	   "            <location part=\"height\" value=\"50%\"/>\n" + 
	   	   "            <location part=\"left\" value=\"50%\"/>\n" + 
	   	   "            <location part=\"top\" value=\"0%\"/>\n" + 
	   	   "            <coordinates>\n" + 
	   	   "                <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" + 
	   	   (xaxis ? getAxisString() : "") +
	   	   "                </dimension>\n" + 
	   	   "                <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" + 
	   	   "                    <axis style=\"tickStyle\">\n" + 
	   	   "                        <majorTicks length=\"2px\" stagger=\"false\" style=\"tickStyle\"/>\n" + 
	   	   "                    </axis>\n" + 
	   	   "                </dimension>\n" + 
	   	   "                <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" +
	   	   (zaxis ? getAxisString() : "") +
	   	   "                </dimension>\n" + 
	   	   "                <rectangularTransform distance=\"1.1\" phi=\"25\" theta=\"50\"/>\n" + 
	   	   "            </coordinates>\n" + 
	   	   "            <line style=\"element1Style\">\n" + 
	   	   "                <smoothStatistic method=\"linear\"/>\n" + 
	   	   "                <x variable=\"x2\"/>\n" + 
	   	   "                <y variable=\"y\"/>\n" + 
	   	   "                <z variable=\"z\"/>\n" + 
	   	   "            </line>\n" + 
	   	   "            <planeGuide normal=\"x\" />\n" + 
	   	   "            <planeGuide normal=\"y\" />\n" + 
	   	   "            <planeGuide normal=\"z\" />\n" + 
	   	   "        </graph>\n" + 
	   	   "        <graph style=\"graphStyle\">\n" + 
	   	   "            <location part=\"width\" value=\"50%\"/>\n" + 
	   	   "            <location part=\"height\" value=\"50%\"/>\n" + 
	   	   "            <location part=\"left\" value=\"0%\"/>\n" + 
	   	   "            <location part=\"top\" value=\"50%\"/>\n" + 
	   	   "            <coordinates>\n" + 
	   	   "                <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" + 
	   	   "                    <axis style=\"tickStyle\">\n" + 
	   	   "                        <majorTicks length=\"2px\" stagger=\"false\" style=\"tickStyle\"/>\n" + 
	   	   "                    </axis>\n" + 
	   	   "                </dimension>\n" + 
	   	   "                <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" + 
	   	   "                    <axis style=\"tickStyle\">\n" + 
	   	   "                        <majorTicks length=\"2px\" stagger=\"false\" style=\"tickStyle\"/>\n" + 
	   	   "                    </axis>\n" + 
	   	   "                </dimension>\n" + 
	   	   "                <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" + 
	   	   "                    <axis style=\"tickStyle\">\n" + 
	   	   "                        <majorTicks length=\"2px\" stagger=\"false\" style=\"tickStyle\"/>\n" + 
	   	   "                    </axis>\n" + 
	   	   "                </dimension>\n" + 
	   	   "                <rectangularTransform distance=\"1.1\" phi=\"25\" theta=\"50\"/>\n" + 
	   	   "            </coordinates>\n" + 
	   	   "            <line style=\"element1Style\">\n" + 
	   	   "                <smoothStatistic method=\"cubic\"/>\n" + 
	   	   "                <x variable=\"x2\"/>\n" + 
	   	   "                <y variable=\"y\"/>\n" + 
	   	   "                <z variable=\"z\"/>\n" + 
	   	   "            </line>\n" + 
	   	   "            <planeGuide normal=\"x\" style=\"planeStyle\"/>\n" + 
	   	   "            <planeGuide normal=\"y\" style=\"planeStyle\"/>\n" + 
	   	   "            <planeGuide normal=\"z\" style=\"planeStyle\"/>\n" + 
	   	   "        </graph>\n" + 
	   	   "        <graph style=\"graphStyle\">\n" + 
	   	   "            <location part=\"width\" value=\"50%\"/>\n" + 
	   	   "            <location part=\"height\" value=\"50%\"/>\n" + 
	   	   "            <location part=\"left\" value=\"50%\"/>\n" + 
	   	   "            <location part=\"top\" value=\"50%\"/>\n" + 
	   	   "            <coordinates>\n" + 
	   	   "                <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" + 
	   	   "                    <axis style=\"tickStyle\">\n" + 
	   	   "                        <majorTicks length=\"2px\" stagger=\"false\" style=\"tickStyle\"/>\n" + 
	   	   "                    </axis>\n" + 
	   	   "                </dimension>\n" + 
	   	   "                <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" + 
	   	   "                    <axis style=\"tickStyle\">\n" + 
	   	   "                        <majorTicks length=\"2px\" stagger=\"false\" style=\"tickStyle\"/>\n" + 
	   	   "                    </axis>\n" + 
	   	   "                </dimension>\n" + 
	   	   "                <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" + 
	   	   "                    <axis style=\"tickStyle\">\n" + 
	   	   "                        <majorTicks length=\"2px\" stagger=\"false\" style=\"tickStyle\"/>\n" + 
	   	   "                    </axis>\n" + 
	   	   "                </dimension>\n" + 
	   	   "                <rectangularTransform distance=\"1.1\" phi=\"25\" theta=\"50\"/>\n" + 
	   	   "            </coordinates>\n" + 
	   	   "            <line style=\"element1Style\">\n" + 
	   	   "                <smoothStatistic method=\"loess\"/>\n" + 
	   	   "                <x variable=\"x2\"/>\n" + 
	   	   "                <y variable=\"y\"/>\n" + 
	   	   "                <z variable=\"z\"/>\n" + 
	   	   "            </line>\n" + 
	   	   "            <planeGuide normal=\"x\" style=\"planeStyle\"/>\n" + 
	   	   "            <planeGuide normal=\"y\" style=\"planeStyle\"/>\n" + 
	   	   "            <planeGuide normal=\"z\" style=\"planeStyle\"/>\n" + 
	   	   "        </graph>\n" + 
	   	   "    </container>\n" + 
	   	   "    <labelFrame id=\"explanationFrame\">\n" + 
	   	   "        <location part=\"height\" value=\"40pt\"/>\n" + 
	   	   "        <location part=\"bottom\" value=\"100%\"/>\n" + 
	   	   "        <label style=\"explanationStyle\">\n" + 
	   	   "            <text>A: The raw data.&#10;</text>\n" + 
	   	   "            <text>B: A linear fit.&#10;</text>\n" + 
	   	   "            <text>C: A cubic fit.&#10;</text>\n" + 
	   	   "            <text>D: A loess smooth.</text>\n" + 
	   	   "        </label>\n" + 
	   	   "    </labelFrame>\n" + 
	   	   "    <style id=\"element0Style\" color=\"red\" color2=\"transparent\" opacity=\"0.4\" stroke-width=\"0.5px\"/>\n" + 
	   	   "    <style id=\"element1Style\" color=\"red\" color2=\"transparent\" stroke-width=\"0.5px\"/>\n" + 
	   	   "    <style id=\"tickStyle\" color=\"navy\" font-size=\"6pt\" stroke-width=\"0.5px\"/>\n" + 
	   	   "    <style id=\"planeStyle\" color=\"#80ffa0\" color2=\"transparent\"/>\n" + 
	   	   "    <style id=\"graphStyle\" color=\"beige\" color2=\"navy\" margin-bottom=\"2px\" margin-left=\"2px\" margin-right=\"2px\"\n" + 
	   	   "           margin-top=\"2px\"/>\n" + 
	   	   "    <style id=\"containerStyle\" color=\"transparent\" color2=\"transparent\" margin-bottom=\"2px\" margin-left=\"2px\"\n" + 
	   	   "           margin-right=\"2px\" margin-top=\"2px\"/>\n" + 
	   	   "    <style id=\"explanationStyle\" font-family=\"Arial\" font-size=\"8pt\" labelLocationHorizontal=\"negative\"\n" + 
	   	   "           padding-bottom=\"2px\" padding-left=\"2px\" padding-right=\"2px\" padding-top=\"2px\"/>\n" + 
	   	   "</visualization>";
    	
    	// The same string is returned on every call with the same flags, so each test parses its
    	// own separate specification.
    	return string;
    }
    
    /**
     * The axis block that is inserted into a dimension of the second graph; it matches the axis
     * blocks written out for the other dimensions.
     */
    private String getAxisString() {
	   	   return "                    <axis style=\"tickStyle\">\n" + 
	   	   "                        <majorTicks length=\"2px\" stagger=\"false\" style=\"tickStyle\"/>\n" + 
	   	   "                    </axis>\n";
    }
}
