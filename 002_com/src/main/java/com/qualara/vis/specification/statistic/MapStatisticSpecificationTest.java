/*
 * Tests for MapStatisticSpecification. The first test builds a visualization containing a graph, a
 * delimited file source, a polygon element and a map statistic. It writes that to XML, validates
 * the XML, checks the specification, parses it back, and asserts that the rebuilt tree is
 * equivalent and keeps the statistic's layer and key variable. The second test checks adding and
 * removing fixed category children. The build order matters: the source must be added to the
 * visualization and the statistic to the polygon before the XML is written.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class MapStatisticSpecificationTest extends TestCase {

	public void testSerialization() throws IOException, VisualizationException, Exception {

		VisualizationSpecification visSpec = new VisualizationSpecification();
		GraphSpecification gSpec = new GraphSpecification();
		visSpec.addFrame(gSpec);
		DelimitedFileSourceSpecification delim = new DelimitedFileSourceSpecification("foo.csv");
		delim.setDelimiter("!");
		visSpec.addData(delim);
		SourceVariableSpecification attVar = new SourceVariableSpecification("foo", delim);
		PolygonSpecification poly = new PolygonSpecification();
		MapStatisticSpecification mapStat = new MapStatisticSpecification();
		mapStat.setSource("myfile");
		mapStat.setKeyVariable(attVar);
		mapStat.setLayer("GummyLand");
		// Two category children are added, the second with remove set, so the round trip covers
		// both a plain category set and a removing one.
		mapStat.addFixedCategorySpecificationChild(new FixedCategorySpecification(new String[]{"A" , "B"}));
		FixedCategorySpecification categories = new FixedCategorySpecification(new String[]{"C" , "D"});
		categories.setRemove(Boolean.TRUE);
		mapStat.addFixedCategorySpecificationChild(categories);
		poly.addStatistic(mapStat);
		gSpec.addElement(poly);
		
		StringWriter writer = new StringWriter();
		visSpec.writeXml(writer);
		String xml = writer.toString();
		new XmlSerialization().validate(xml);

		visSpec.checkValid();

		// getBytes uses the platform default charset, so parse reads the XML back in that same
		// encoding.
		Document document = new XmlSerialization().parse(new ByteArrayInputStream(xml.getBytes()));
		VisualizationSpecification visSpec2 = new VisualizationSpecification(document);

		assertTrue(visSpec.equivalent(visSpec2));
		GraphSpecification graphSpec = visSpec2.findDescendantsOfType(GraphSpecification.class)[0];
		// Only one graph, one element and one statistic were added, so index zero picks the map
		// statistic; the cast only works if parsing recreates the concrete subclass.
		MapStatisticSpecification mapStat2 = (MapStatisticSpecification) graphSpec.getElementSpecifications()[0].getStatistics()[0];
		assertEquals("GummyLand", mapStat2.getLayer());
		assertEquals("foo", ((SourceVariableSpecification)mapStat2.getKeyVariable()).getSourceName());
        }

	public void testFixedCategorySpecifications() {
		MapStatisticSpecification spec = new MapStatisticSpecification();
		// A fresh specification returns an empty array rather than null, so its length can be read
		// directly.
		FixedCategorySpecification fcs[] = spec.getFixedCategorySpecifications();
		assertEquals(0,fcs.length);	
		FixedCategorySpecification catSpec = new FixedCategorySpecification(new String[]{"Hidy","Ho"});
		spec.addFixedCategorySpecificationChild(catSpec);
		fcs = spec.getFixedCategorySpecifications();
		assertEquals(1,fcs.length);	
		assertEquals(catSpec,fcs[0]);
		FixedCategorySpecification catSpec2 = new FixedCategorySpecification(new String[]{"Hody","How"});
		spec.addFixedCategorySpecificationChild(catSpec2);
		fcs = spec.getFixedCategorySpecifications();
		assertEquals(2,fcs.length);	
		spec.remove(catSpec);
		fcs = spec.getFixedCategorySpecifications();
		assertEquals(1,fcs.length);	
		assertEquals(catSpec2,fcs[0]);
	}

}
