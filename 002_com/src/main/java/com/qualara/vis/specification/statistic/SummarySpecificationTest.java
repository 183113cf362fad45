/*
 * Unit tests for the summary statistic. One test sets a method and a percent and reads them back.
 * Two tests place the statistic in an interval element of a minimal graph, check the tree is valid
 * and write it to XML. They then validate and parse that text and require the rebuilt
 * specification to be equivalent to the original. The two serialization tests differ only in the
 * summary method and in whether a base is set.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

/**
 * This is a test of the summary statistic.
 *
 */
public class SummarySpecificationTest extends TestCase {

	public void testNormalOperation() {
		SummaryStatisticSpecification srs = new SummaryStatisticSpecification();
    srs.setMethod(SummaryType.CONFI_INDIVIDUAL);
    assertTrue(srs.getMethod().equals(SummaryType.CONFI_INDIVIDUAL));
    
    // setPercent does no range check, so 10 is stored as given, and the catch turns any
    // IllegalArgumentException into a test failure.
    try {
    	srs.setPercent(new Double(10));
    	assertTrue(srs.getPercent().equals(new Double(10)));
    } catch (IllegalArgumentException e) {
    	fail();
    }
	}
	
	public void testSerializationCumulativeFrequency() throws Exception {
		SummaryStatisticSpecification srs = new SummaryStatisticSpecification();
		srs.setMethod(SummaryType.CUMULATIVE_FRACTION);

		VisualizationSpecification vs = new VisualizationSpecification();
		GraphSpecification gs = new GraphSpecification();
		vs.addFrame(gs);
		CoordinatesSpecification cs = new CoordinatesSpecification(2, false);
		gs.addCoordinates(cs);
		DataSpecification ds = new DelimitedFileSourceSpecification("../data/iris.csv");
		VariableSpecification vs1 = new SourceVariableSpecification("SEPALWID", ds, false);
		// Only the first dimension gets a domain: an interval domain that references the SEPALWID
		// column of the data file.
		DomainSpecification ids = new IntervalDomainSpecification();
		ids.addVariableReference(vs1);
		cs.getDimensionSpecifications()[0].setDomain(ids);
		IntervalSpecification is = new IntervalSpecification();
		is.addStatistic(srs);
		gs.addElement(is);
		// The in-memory tree is checked first, and the serialized text is validated separately
		// afterwards.
		vs.checkValid();
		
    StringWriter writer = new StringWriter();
    XmlSerialization xs = new XmlSerialization();
    xs.write(vs, writer);
    String serialized = writer.toString();
    xs.validate(serialized);

    // This round trip goes through a parsed DOM Document and the Document constructor, not the
    // stream constructor the smooth statistic test uses.
    Document doc = xs.parse(new ByteArrayInputStream(serialized.getBytes()));
    VisualizationSpecification vs2 = new VisualizationSpecification(doc);
    assertTrue(vs.equivalent(vs2));
	}
	
	public void testSerializationCumulativePercent() throws Exception {
		SummaryStatisticSpecification srs = new SummaryStatisticSpecification();
		srs.setMethod(SummaryType.CUMULATIVE_PERCENT);
		// Setting GLOBAL also carries the summaryBase attribute through the round trip.
		srs.setBase(SummaryBaseType.GLOBAL);

		VisualizationSpecification vs = new VisualizationSpecification();
		GraphSpecification gs = new GraphSpecification();
		vs.addFrame(gs);
		CoordinatesSpecification cs = new CoordinatesSpecification(2, false);
		gs.addCoordinates(cs);
		DataSpecification ds = new DelimitedFileSourceSpecification("../data/iris.csv");
		VariableSpecification vs1 = new SourceVariableSpecification("SEPALWID", ds, false);
		DomainSpecification ids = new IntervalDomainSpecification();
		ids.addVariableReference(vs1);
		cs.getDimensionSpecifications()[0].setDomain(ids);
		IntervalSpecification is = new IntervalSpecification();
		is.addStatistic(srs);
		gs.addElement(is);
		vs.checkValid();
		
    StringWriter writer = new StringWriter();
    XmlSerialization xs = new XmlSerialization();
    xs.write(vs, writer);
    String serialized = writer.toString();
    xs.validate(serialized);

    Document doc = xs.parse(new ByteArrayInputStream(serialized.getBytes()));
    VisualizationSpecification vs2 = new VisualizationSpecification(doc);
    assertTrue(vs.equivalent(vs2));
	}
}
