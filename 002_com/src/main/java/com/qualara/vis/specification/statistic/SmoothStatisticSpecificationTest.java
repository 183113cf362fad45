/*
 * Unit tests for the smooth statistic specification. One test walks the setters through set and
 * cleared states. One embeds the statistic in a full visualization and checks that an XML round
 * trip gives an equivalent specification. One feeds invalid values to the validating setters and
 * expects the matching exception. Each test builds its own objects, so the tests share no state
 * and can run in any order.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

/**
 * Test the smooth statistic.
 *
 */
public class SmoothStatisticSpecificationTest extends TestCase {

	public void testNormalOperation() {

		SmoothStatisticSpecification ssss = new SmoothStatisticSpecification();
    assertEquals(ssss.getMethod(), SmoothMethodType.LINEAR);
    assertTrue(ssss.getSpikes() == null);
    ssss.setSpikes(Boolean.TRUE);
    
    assertTrue(ssss.getSpikes().booleanValue());
    // Setting null clears the attribute so its getter returns null again, and the same
    // set-then-clear pattern repeats for most attributes below.
    ssss.setSpikes(null);
    assertTrue(ssss.getSpikes() == null);
    
    // Switching to CUBIC also removes any degree, because setMethod drops it for every method
    // except POLYNOMIAL.
    ssss.setMethod(SmoothMethodType.CUBIC);
    assertEquals(ssss.getMethod(), SmoothMethodType.CUBIC);
    // Clearing the method matters for the degree check further down: with no method, setDegree
    // applies only the 0..10 range test.
    ssss.setMethod(null);
    assertTrue(ssss.getMethod() == null);

    assertTrue(ssss.getKernel() == null); 
    ssss.setKernel(KernelType.EPANECHNIKOV);
    assertEquals(ssss.getKernel(), KernelType.EPANECHNIKOV);
    
    assertTrue(ssss.getWindowType()== null);
    ssss.setWindowType(WindowType.KNN);
    assertEquals(ssss.getWindowType(), WindowType.KNN);
    ssss.setWindowType(null);
    assertTrue(ssss.getWindowType() == null);
    
    
    // Degree 5 is accepted only because the method is now null. Under LINEAR, QUADRATIC or CUBIC
    // it would throw SpecificationException.
    ssss.setDegree(new Integer(5));
    assertTrue(ssss.getDegree().intValue() ==  5);

    assertTrue(ssss.getNeighbors() == null);
    ssss.setNeighbors(new Integer(4));
    assertTrue(ssss.getNeighbors().intValue() == 4);
    ssss.setNeighbors(null);
    assertTrue(ssss.getNeighbors() == null);
    
    assertTrue(ssss.getRobust() == null);
    ssss.setRobust(RobustType.HUBER);
    assertEquals(ssss.getRobust(), RobustType.HUBER);

    assertTrue(ssss.getSegments() == null);
    ssss.setSegments(new Integer(22));
    assertTrue(ssss.getSegments().intValue() == 22);
    ssss.setSegments(null);
    assertTrue(ssss.getSegments() == null);
    
    assertTrue(ssss.getProportion() == null);
    ssss.setProportion(new Double(0.46));
    assertTrue(ssss.getProportion().doubleValue() == 0.46);
    ssss.setProportion(null);
    assertTrue(ssss.getProportion() == null);
    
    assertTrue(ssss.getBandwidth() == null);
    ssss.setBandwidth(new Double(22.0));
    assertTrue(ssss.getBandwidth().doubleValue() == 22.0);
    ssss.setBandwidth(null);
    assertTrue(ssss.getBandwidth() == null);

    assertTrue(ssss.getBounded() == null);
    ssss.setBounded(Boolean.FALSE);
    assertTrue(ssss.getBounded().equals(Boolean.FALSE));
    ssss.setBounded(null);
    assertTrue(ssss.getBounded() == null);


    assertTrue(ssss.getMarron() == null);
    ssss.setMarron(Boolean.TRUE);
    assertTrue(ssss.getMarron().equals(Boolean.TRUE));
    ssss.setMarron(null);
    assertTrue(ssss.getMarron() == null);
    
    assertTrue(ssss.getFirstStep() == null);
    ssss.setFirstStep(Boolean.TRUE);
    assertTrue(ssss.getFirstStep().equals(Boolean.TRUE));
    ssss.setFirstStep(null);
    assertTrue(ssss.getFirstStep() == null);
    
    assertTrue(ssss.getGridded() == null);
    ssss.setGridded(Boolean.TRUE);
    assertTrue(ssss.getGridded().equals(Boolean.TRUE));
    ssss.setGridded(null);
    assertTrue(ssss.getGridded() == null);
    
    // Cutpoints pass through a string form on the way in and out, and the exact == comparisons
    // assert that each value comes back unchanged.
    double [] d1 = {.2, .4, .6} ;
    ssss.setCutpoints(d1) ; 
    double [] d2 = ssss.getCutpoints() ;
    assertTrue(d1[0] == d2[0]);
    assertTrue(d1[1] == d2[1]);
    assertTrue(d1[2] == d2[2]);
	}
	
  /**
   * Builds the smallest tree that carries the statistic: a delimited-file data source with two
   * columns used as variables, and a graph frame holding a two-dimension coordinate system. The
   * frame also holds a point element that maps those variables to x and y and owns the statistic.
   */
  public void testSerialization() throws Exception {
    SmoothStatisticSpecification ssss = new SmoothStatisticSpecification();
    ssss.setFirstStep(Boolean.TRUE) ;
    
    VisualizationSpecification vs = new VisualizationSpecification();

    DataSpecification dataSpec = new DelimitedFileSourceSpecification(
        "../data/ourworld.csv", ",", true);
    vs.addData(dataSpec);
    VariableSpecification x = new SourceVariableSpecification("POP_1986", dataSpec, false);
    VariableSpecification y = new SourceVariableSpecification("LIFE_EXP", dataSpec, false);
    
    GraphSpecification gs = new GraphSpecification();
    vs.addFrame(gs);
    
    CoordinatesSpecification cs = new CoordinatesSpecification();
    gs.addCoordinates(cs);
    cs.addDimension(new DimensionSpecification(true));
    cs.addDimension(new DimensionSpecification(true));
    

    ElementSpecification es = new PointSpecification();
    gs.addElement(es);
    es.setX(x);
    es.setY(y);
    
    // firstStep is the only attribute set beyond the constructor's LINEAR method, so the round
    // trip checks both.
    es.addStatistic(ssss);
    
    // Serializes the tree to a string and validates it, then rebuilds a specification from its
    // bytes and requires it to be equivalent to the original.
    String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(vs);
    new XmlSerialization().validate(xml);
    
    VisualizationSpecification vsValue = new VisualizationSpecification(new ByteArrayInputStream(
        xml.getBytes()));
    assertTrue(vsValue.equivalent(vs));
  }

  /**
   * Each block uses a new instance, so a value left by one throwing setter cannot affect the next
   * block.
   */
  public void testExceptions(){
    
    // LINEAR allows only degree 1, so 2 passes the 0..10 range check and then fails the method
    // check with SpecificationException.
    try {
      SmoothStatisticSpecification ssss = new SmoothStatisticSpecification();
      ssss.setMethod(SmoothMethodType.LINEAR) ; 
      ssss.setDegree(new Integer(2)) ;
      fail("Should have had an exception");
    } catch (SpecificationException e){
      
    }

    // -2 lies outside 0..10, so IllegalArgumentException is raised before the method check is
    // reached.
    try {
      SmoothStatisticSpecification ssss = new SmoothStatisticSpecification();
      ssss.setMethod(SmoothMethodType.POLYNOMIAL) ; 
      ssss.setDegree(new Integer(-2)) ;
      fail("Should have had an exception");
    } catch (IllegalArgumentException e){
      
    }
    
    // Neighbors, segments and bandwidth must be positive, so -2 and -2.0 are rejected, and
    // proportion 22.5 exceeds the upper bound of 1.
    try {
      SmoothStatisticSpecification ssss = new SmoothStatisticSpecification();
      ssss.setNeighbors(new Integer(-2)) ; 
      fail("Should have had an exception");
    } catch (IllegalArgumentException e){
      
    }   

    try {
      SmoothStatisticSpecification ssss = new SmoothStatisticSpecification();
      ssss.setSegments(new Integer(-2)) ; 
      fail("Should have had an exception");
    } catch (IllegalArgumentException e){
    }   
    
    try {
      SmoothStatisticSpecification ssss = new SmoothStatisticSpecification();
      ssss.setProportion(new Double(22.5)) ; 
      fail("Should have had an exception");
    } catch (IllegalArgumentException e){
    }   
    
    try {
      SmoothStatisticSpecification ssss = new SmoothStatisticSpecification();
      ssss.setBandwidth(new Double(-2.0)) ; 
      fail("Should have had an exception");
    } catch (IllegalArgumentException e){
    }      

  }
}
