/*
 * Tests the major-ticks settings by round-tripping a scatterplot built from a template through
 * XML. setUp builds a fresh scatterplot for each test, mapping x and y to two columns of a
 * delimited file. Most tests take the major ticks of the first axis of the first dimension, in the
 * first coordinates of the first graph. They change one or more settings, write the whole
 * visualization to XML, rebuild a copy from that XML and assert the copy is equivalent to the live
 * tree. Several tests change the ticks again after the first check, so one test covers both values
 * of a setting.
 */
package com.qualara.vis.specification.axis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DurationUnitType;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StrokeDecorationType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 *  Test methods for MajorTicksSpecification
 * 
 */
public class MajorTicksSpecificationTest extends TestCase {

    /**
     *  Valid scatterplot used throughout all of the following tests.
     */
    private VisualizationSpecification scatter;
	
    /**
     * JUnit runs this before every test method, so each test starts from an unmodified scatterplot
     * and changes made by one test do not leak into another.
     */
    @Override
    public void setUp(){
        // The file path is relative, so it resolves against the working directory the tests run
        // in. The final true argument is passed on to the delimited source as given.
        DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
		
        // The keys x and y name the template's variable slots, and each maps to a named column of
        // the same data source.
        HashMap map = new HashMap();
        map.put("x", new SourceVariableSpecification("Birth_rt", dataSpec));
        map.put("y", new SourceVariableSpecification("Death_rt", dataSpec));
		
        // If the template fails, the exception is only printed and scatter stays null, so every
        // test then fails at its first use of it.
        try {
            this.scatter = TemplateFactory.getInstance().getTemplate("scatterplot").makeSpecification(map); 
        } catch (VisualizationException e) {
            e.printStackTrace();
        }
    }
    /*
     * Test methods for 'com.qualara.vis.specification.axis.MajorTicksSpecification.setBase(DataValue)'
     *             and  'com.qualara.vis.specification.axis.MajorTicksSpecification.getBase()'
     */
    public void testDateBase() throws Exception {     
        // Reaches the major ticks through fixed index 0 at each level, so it assumes the template
        // produces at least one graph, coordinates, dimension and axis, and that the axis has a
        // major-ticks child.
        MajorTicksSpecification ticks = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications()[0].getMajorTickChild();

        // The argument is milliseconds since the epoch; any fixed instant works, because the test
        // only needs a date-valued base to survive the round trip.
        Date date = new Date(100000000);
        ticks.setBase(new DataValue(date));
		
        // The XML is captured before checkValid runs, so the copy reflects the tree as it was when
        // written.
        String xml = makeXML();
        this.scatter.checkValid();

        // This constructor reads the specification straight from a byte stream, a shorter path
        // than parsing a Document first.
        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }
	
    /*
     * Test methods for 'com.qualara.vis.specification.axis.MajorTicksSpecification.setDelta(Double)'
     *             and  'com.qualara.vis.specification.axis.MajorTicksSpecification.getDelta()'
     */
    public void testDelta() throws Exception {
        MajorTicksSpecification ticks = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications()[0].getMajorTickChild();

        ticks.setDelta(new Double(10));
        this.scatter.checkValid();
		
        String xml = makeXML();
		
        // The XML is also parsed into a plain DOM here, so the test can count elements directly
        // instead of going only through the specification classes.
        Document doc = new XmlSerialization().parse(new ByteArrayInputStream(xml.getBytes()));
        NodeList nodeList = doc.getElementsByTagName("majorTicks");
        // The scatterplot's XML must contain exactly two majorTicks elements. This confirms that
        // setting a delta did not add or drop a major-ticks element.
        assertEquals(2, nodeList.getLength());

        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }
	
    /*
     * Test method for 'com.qualara.vis.specification.axis.MajorTicksSpecification.setGridLinesChild(GridlineSpecification)'
     */
    public void testGridLines() throws Exception {
        MajorTicksSpecification ticks = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications()[0].getMajorTickChild();

        GridlineSpecification gridlines = new GridlineSpecification();
        LineStyle gridlineStyle = new StyleSpecification();
        gridlineStyle.setColor(java.awt.Color.orange);
        // Only an empty gridlines child is attached, so the round trip checks that the child
        // element itself is written and read back.
        ticks.setGridLinesChild(gridlines);
        String xml = makeXML();
        this.scatter.checkValid();

        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }
	
    /*
     * Test methods for the label settings of 'com.qualara.vis.specification.axis.MajorTicksSpecification'
     */
    public void testLabels() throws Exception {
        MajorTicksSpecification ticks = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications()[0].getMajorTickChild();

        // The style object is filled in later and attached only after two round trips, so those
        // first checks run without a label style on the ticks.
        TextStyle labels = new StyleSpecification();
		
        // The angle 45 is inside the setter's allowed range of -360 to 360 degrees; a value
        // outside that range would throw IllegalArgumentException before anything is set.
        ticks.setLabelAngle(new Double(45));
        ticks.setDelta(new Double(12));
        // A numeric delta paired with a duration unit, here 12 months, tests that both attributes
        // are written together and read back consistently.
        ticks.setDeltaUnit(DurationUnitType.MONTH);
        this.scatter.checkValid();

        String xml = makeXML();
        
        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
		
        // A label frequency of 4 asks for every fourth category to be labelled. The setter rejects
        // only negative values, so 0 would also be accepted.
        ticks.setLabelFrequency(new Integer(4));
        xml = makeXML();
        copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));

        labels.setFontSize(new Length(14.0f, UnitType.PT));
        labels.setFontBold(new Boolean(true));
        // setStyle accepts any TextStyle but throws SpecificationException unless it is a
        // StyleSpecification, which this one is.
        ticks.setStyle(labels);
        
        xml = makeXML();
        copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }
	
    /*
     * Test method for 'com.qualara.vis.specification.axis.MajorTicksSpecification.setLength(Length)'
     */
    public void testLength() throws Exception {
        MajorTicksSpecification ticks = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications()[0].getMajorTickChild();

        // The length carries a unit, so the round trip must keep both the number 3 and the pixel
        // unit.
        ticks.setLength(new Length(3, UnitType.PX));
        this.scatter.checkValid();
        
        String xml = makeXML();
    
        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }
	
    /*
     * Test method for 'com.qualara.vis.specification.axis.MajorTicksSpecification.setMarkStyle(LineStyle)'
     */
    public void testMarkStyle() throws Exception {
        MajorTicksSpecification ticks = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications()[0].getMajorTickChild();
		
        LineStyle tickStyle = new StyleSpecification();
        tickStyle.setColor(Color.cyan);
        tickStyle.setStrokeDecoration(StrokeDecorationType.BEVEL);
        // Sets the style of the tick marks themselves, as opposed to the label style set through
        // setStyle.
        ticks.setMarkStyle(tickStyle);
		
        String xml = makeXML();
        this.scatter.checkValid();

        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }
	
    /*
     * Test method for 'com.qualara.vis.specification.axis.MajorTicksSpecification.setPosition(TickPositionType)'
     */
    public void testPosition() throws Exception {
        MajorTicksSpecification ticks = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications()[0].getMajorTickChild();
		
        // The position is set twice, first CROSS and then INSIDE, so the tests cover two different
        // enumerated values rather than just one.
        ticks.setPosition(TickPositionType.CROSS);
        this.scatter.checkValid();
        
        String xml = makeXML();
    
        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
		
        ticks.setPosition(TickPositionType.INSIDE);
        xml = makeXML();
        copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }
	
    /*
     * Test methods for 'com.qualara.vis.specification.axis.MajorTicksSpecification.setStagger(Boolean)'
     * and 'com.qualara.vis.specification.axis.MajorTicksSpecification.getStagger()'
     */
    public void testStagger() throws Exception {
        MajorTicksSpecification ticks = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications()[0].getMajorTickChild();
		
        // Both true and false are round-tripped. An explicit false is a set value, distinct from
        // the null the getter returns when the attribute is unset.
        ticks.setStagger(new Boolean(true));
        this.scatter.checkValid();
        
        String xml = makeXML();
    
        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
		
        ticks.setStagger(new Boolean(false));
        xml = makeXML();
        copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }
    
    /*
     * Round trip of the major ticks through XML, before and after a change.
     */
    public void testFrameMethod() throws Exception {
        MajorTicksSpecification ticks = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications()[0].getMajorTickChild();
        
        // The first round trip uses the tree exactly as the template built it. This sets a
        // baseline before the stagger change is checked.
        this.scatter.checkValid();
        String xml = makeXML();
    
        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
        
        ticks.setStagger(new Boolean(false));
        xml = makeXML();
        copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }

    /**
     * Serializes the whole current scatterplot, so every call reflects all changes made so far in
     * the test.
     */
    private String makeXML() throws Exception {
        StringWriter writer = new StringWriter();
        this.scatter.writeXml(writer);
        return writer.getBuffer().toString();
    }
    
    /**
     * Helper method to simplify subsequent tests.
     * @param visSpec VisualizationSpecification to search.
     * @return array of GraphSpecifications found in the given VisualizationSpecification.
     */
    private GraphSpecification[] getGraphSpecifications(VisualizationSpecification visSpec){
        // Returns every graph found under the visualization, and the tests index the result at 0.
        return visSpec.findDescendantsOfType(GraphSpecification.class);
    }
}
