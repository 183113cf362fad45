/*
 * Checks that an axis transform parameter survives an XML round trip. setUp builds a fresh
 * specification tree before each test: delimited-file data, one graph with one coordinate system
 * of two dimensions, and an interval element carrying a mean statistic. testSpec attaches a
 * name/value parameter to the first axis of the first dimension. It then serializes the whole
 * specification, parses it back and requires equivalence, and repeats the round trip after
 * changing both values.
 */
package com.qualara.vis.specification.axis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import junit.framework.TestCase;

/**
 * Test the specification for axis transform parameters.
 *
 */
public class AxisTransformParameterSpecificationTest extends TestCase {

	private VisualizationSpecification visSpec;
	
	public void setUp() {
		visSpec = new VisualizationSpecification();
	    
        // Create the DataSpecification
        DelimitedFileSourceSpecification dataSpec =
            new DelimitedFileSourceSpecification("../data/spss/allSPSSData.csv",",",true);
        visSpec.addData(dataSpec);
        
        //Graph specification
        GraphSpecification graph = new GraphSpecification();
        visSpec.addFrame(graph);
        
        // Coordinates specification
        CoordinatesSpecification coords = new CoordinatesSpecification();
        graph.addCoordinates(coords);
        
        // X dimension specification
        DimensionSpecification dimX = new DimensionSpecification(true);
        coords.addDimension(dimX);
        
        //Y dimension specification
        coords.addDimension(new DimensionSpecification(true));
        
        IntervalSpecification element = new IntervalSpecification();
        element.addStatistic(new SummaryStatisticSpecification(SummaryType.MEAN));
        graph.addElement(element);
	}
	
	public void testSpec() throws IOException, VisualizationException {
		GraphSpecification graphSpecification = visSpec.findDescendantsOfType(GraphSpecification.class)[0];
		// Each level of the chain indexes [0], so this throws if the graph has no coordinates, no
		// dimensions or no axes.
		AxisSpecification[] axes = graphSpecification.getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();
		
		AxisTransformParameterSpecification transform = new AxisTransformParameterSpecification();
		transform.setParameterName("param");
		transform.setValue("this here param");
		axes[0].addTransformParameters(transform);
		
		String xml = getXML();
		
		// Read in serialized data and compare to original
		VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		// The reparsed tree is compared with visSpec itself, so the test fails if writing or
		// reading drops or alters the parameter's name or value.
		assertTrue(readSpec.equivalent(visSpec));
		
		transform.setParameterName("other");
		transform.setValue("other other");
		
		xml = getXML();
		
		// Read in serialized data and compare to original
		readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(visSpec));
	}
	
	/**
	 * Serializes the whole current visSpec rather than just the axis, so each call reflects every
	 * change made up to that point.
	 */
	private String getXML() throws IOException {
		StringWriter writer = new StringWriter();
		visSpec.writeXml(writer);
		return writer.toString();
	}
}
