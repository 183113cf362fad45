/*
 * Tests the minor-ticks settings on the scatterplot built from a template. Each test creates its
 * own minor ticks, applies a setting and installs them on the first axis of the first dimension of
 * the first graph. It then writes the visualization to XML, rebuilds a copy and asserts the copy
 * is equivalent to the live tree. Some tests change the ticks again and repeat the round trip.
 */
package com.qualara.vis.specification.axis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.template.TemplateFactory;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.HashMap;

import junit.framework.TestCase;

/**
 *  Test methods for MinorTicksSpecification.
 * 
 */
public class MinorTicksSpecificationTest extends TestCase {

    /**
     *  Valid scatterplot used throughout all of the following tests.
     */
    private VisualizationSpecification scatter;
	
    /**
     * Runs before every test method, so each test installs its minor ticks on a freshly built
     * scatterplot.
     */
    @Override
    public void setUp(){
        // The relative path resolves against the working directory, so these tests depend on where
        // they are run from.
        DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
		
        HashMap map = new HashMap();
        map.put("x", new SourceVariableSpecification("Birth_rt", dataSpec));
        map.put("y", new SourceVariableSpecification("Death_rt", dataSpec));
		
        // A template failure is only printed, which leaves scatter null. Each test would then fail
        // when it first reaches into it.
        try {
            this.scatter = TemplateFactory.getInstance().getTemplate("scatterplot").makeSpecification(map); 
        } catch (VisualizationException e) {
            e.printStackTrace();
        }
    }

    /*
     * Test method for 'com.qualara.vis.specification.axis.MinorTicksSpecification.setGridLinesChild(GridlineSpecification)'
     */
    public void testGridLines() throws Exception {
        // Takes every axis of the first dimension, but only index 0 is used, so at least one axis
        // must exist.
        AxisSpecification[] axes = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();
    	
        MinorTicksSpecification ticks = new MinorTicksSpecification();
        // A gridlines child is attached before the ticks are installed on the axis, so it is
        // present in the first serialized form.
        ticks.setGridLinesChild(new GridlineSpecification());
    	
        axes[0].setMinorTickChild(ticks);
        String xml = getXML();
        
        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    	
        // The second round trip covers the state after the gridlines child is set to null.
        ticks.setGridLinesChild(null);
        xml = getXML();
        copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }

    /*
     * Test method for 'com.qualara.vis.specification.axis.MinorTicksSpecification.setLength(Length)'
     */
    public void testLength() throws Exception {
        AxisSpecification[] axes = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();
    	
        MinorTicksSpecification ticks = new MinorTicksSpecification();
        // The length 2 in pixels is written and read back. Unlike the major-ticks tests,
        // checkValid is never called here, so only the round trip is exercised.
        ticks.setLength(new Length(2, UnitType.PX));
        axes[0].setMinorTickChild(ticks);

        String xml = getXML();
        
        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }
	
    /*
     * Test method for 'com.qualara.vis.specification.axis.MinorTicksSpecification.setMarkStyle(LineStyle)'
     */
    public void testMarkStyle() throws Exception {
        AxisSpecification[] axes = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();
        
        MinorTicksSpecification ticks = new MinorTicksSpecification();
        LineStyle markLineStyle = new StyleSpecification();
        markLineStyle.setColor(Color.green);
        markLineStyle.setStrokeWidth(new Length(3, UnitType.PX));
        // The mark style combines a colour and a stroke width with a unit, so both kinds of style
        // attribute must survive the round trip.
        ticks.setMarkStyle(markLineStyle);
		
        axes[0].setMinorTickChild(ticks);
        String xml = getXML();

        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }
	
    /*
     * Test method for 'com.qualara.vis.specification.axis.MinorTicksSpecification.setNumber(Integer)'
     */
    public void testNumber() throws Exception {
        AxisSpecification[] axes = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();
		
        MinorTicksSpecification ticks = new MinorTicksSpecification();
        // Any value of 0 or more is accepted; a negative count would throw
        // IllegalArgumentException before the attribute is set.
        ticks.setNumber(new Integer(12));
        axes[0].setMinorTickChild(ticks);
		
        String xml = getXML();

        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }

    /*
     * Test method for 'com.qualara.vis.specification.axis.MinorTicksSpecification.setPosition(TickPositionType)'
     */
    public void testPosition() throws Exception {
        AxisSpecification[] axes = getGraphSpecifications(this.scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();
		
        MinorTicksSpecification ticks = new MinorTicksSpecification();
        // The position is set before the ticks are attached. The later change to INSIDE exercises
        // a second enumerated value.
        ticks.setPosition(TickPositionType.CROSS);
		
        axes[0].setMinorTickChild(ticks);
        String xml = getXML();
		
        VisualizationSpecification copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
		
        ticks.setPosition(TickPositionType.INSIDE);
        xml = getXML();
        copy = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(copy.equivalent(scatter));
    }
	
    // Helper method.  Return XML string for scatter
    private String getXML() throws Exception {
        // StringWriter.toString() returns the same text as writer.getBuffer().toString(), the form
        // the major-ticks test uses.
        StringWriter writer = new StringWriter();
        this.scatter.writeXml(writer);
        return writer.toString();
    }

    /**
     * Helper method to simplify subsequent tests.
     * @param visSpec VisualizationSpecification to search.
     * @return array of GraphSpecifications found in the given VisualizationSpecification.
     */
    private GraphSpecification[] getGraphSpecifications(VisualizationSpecification visSpec){
        // Returns all graphs found under the visualization; the tests take the one at index 0.
        return visSpec.findDescendantsOfType(GraphSpecification.class);
    }
}
