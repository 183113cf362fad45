/*
 * setUp builds a data source with two source variables, a fresh popup and a point element before
 * each test. The first four tests check the popup's target, its template, the one-variable
 * constructor and its token mappings. The last two tests build a full visualization: a graph with
 * coordinates, the data source, a point element plotting both variables, and a popup targeting
 * that point. Each sends this through XML (write, validate, parse, rebuild) and checks only that
 * the result is equivalent. The second test also gives the popup a style with a colour and font
 * size.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class PopupSpecificationTest extends TestCase {

	private DelimitedFileSourceSpecification dataSpec;
	private PointSpecification ptSpec;
	private VariableSpecification species;
	private VariableSpecification sepalWidth;
	private PopupSpecification popup;

	@Override
	public void setUp() {
		// The path is only stored in the data specification; these tests do not open the file
		// themselves.
		dataSpec = new DelimitedFileSourceSpecification("../data/iris.csv");
		species = new SourceVariableSpecification("SPECIES", dataSpec, true);
		sepalWidth = new SourceVariableSpecification("SEPALWID", dataSpec, false);
		// The popup is rebuilt for each test, so the mappings added in one test do not carry into
		// another.
		popup = new PopupSpecification();
		ptSpec = new PointSpecification();
	}

	public void testTarget() {
		popup.setTarget(ptSpec);
		assertEquals(ptSpec, popup.getTarget());
	}

	public void testOutputFormat() {
		// Any template text is stored and returned unchanged; no tokens are checked here.
		String template = "hello $[buddy]$";
		popup.setOutputTemplate(template);
		assertEquals(template, popup.getOutputTemplate());
	}

	public void testConvienceConstructor() {
	    // The constructor adds exactly one mapping, whose variable must be the one passed in.
	    popup = new PopupSpecification(species);
		TokenMappingSpecification[] tokenMappings = popup.getTokenMappings();
		assertEquals(1, tokenMappings.length);
		assertEquals(species, tokenMappings[0].getVariable());
	}

	public void testTokenMappings() {
		TokenMappingSpecification tms = new TokenMappingSpecification();
		TokenMappingSpecification tms2 = new TokenMappingSpecification();
		popup.addTokenMapping(tms);
		popup.addTokenMapping(tms2);
		TokenMappingSpecification[] tokenMappings = popup.getTokenMappings();
		assertEquals(2, tokenMappings.length);
		// Only index 0 is checked, which is enough to show that the first mapping added is
		// returned first.
		assertEquals(tms, tokenMappings[0]);
	}

	public void testSerialization() throws Exception {
		
		// test for general element associations
		PopupSpecification popup = new PopupSpecification(sepalWidth);
		// An inactive popup must still serialize and compare equivalent after parsing.
		popup.setActive(Boolean.FALSE);	
		popup.setTarget(ptSpec);
		VisualizationSpecification visSpec = new VisualizationSpecification();
		GraphSpecification graphSpec = new GraphSpecification();
		visSpec.addFrame(graphSpec);
		CoordinatesSpecification coordSpec = new CoordinatesSpecification(2, false);
		graphSpec.addCoordinates(coordSpec);
		// The data source is added to the visualization, so the variables used by the point and
		// the popup refer to a source written out with it.
		visSpec.addData(dataSpec);
		// The point plots species on x and sepal width on y, so both variables are used by an
		// element in the graph.
		ptSpec.setX(species);
		ptSpec.setY(sepalWidth);
		graphSpec.addElement(ptSpec);
		visSpec.addInteraction(popup);
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		xmlSerialization.write(visSpec, writer);
		String xml = writer.toString();
		xmlSerialization.validate(xml);
		Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
		VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
		assertTrue(visSpec.equivalent(visSpec2));
	}

	public void testSerialization2() throws Exception {
		
		// test for general element associations with style information
		
		StyleSpecification styleSpec = new StyleSpecification();
		styleSpec.setColor(Color.green);
		// The font size is given as a Length parsed from a string with a unit.
		styleSpec.setFontSize(new Length("20pt"));
		PopupSpecification popup = new PopupSpecification(sepalWidth);
		popup.setTarget(ptSpec);
		// The style is stored as a reference attribute, so this round trip also covers a popup
		// that links to a style.
		popup.setStyle(styleSpec);
		VisualizationSpecification visSpec = new VisualizationSpecification();
		GraphSpecification graphSpec = new GraphSpecification();
		visSpec.addFrame(graphSpec);
		CoordinatesSpecification coordSpec = new CoordinatesSpecification(2, false);
		graphSpec.addCoordinates(coordSpec);
		visSpec.addData(dataSpec);
		ptSpec.setX(species);
		ptSpec.setY(sepalWidth);
		graphSpec.addElement(ptSpec);
		visSpec.addInteraction(popup);
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		xmlSerialization.write(visSpec, writer);
		String xml = writer.toString();
		xmlSerialization.validate(xml);
		Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
		VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
		assertTrue(visSpec.equivalent(visSpec2));
	}
}
