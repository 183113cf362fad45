package com.qualara.vis.specification.axis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Test axis specifications.
 * 
 */
public class AxisSpecificationTest extends TestCase {

	private VisualizationSpecification scatter;

	public void setUp() throws VisualizationException {

		// The path is relative to the working directory the tests run from.
		DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);

		Map fieldMap = new HashMap();
		fieldMap.put("x", new SourceVariableSpecification("whatever", dataSpec));
		fieldMap.put("y", new SourceVariableSpecification("whatever2", dataSpec));

		// The scatterplot template supplies the graph, coordinates, dimensions and axes the tests
		// navigate.
		scatter = TemplateFactory.getInstance().getTemplate("scatterplot").makeSpecification(fieldMap);
	}

	public void testAxisLabels() throws Exception {

		// Works only on the first dimension of the first coordinates of the first graph.
		AxisSpecification[] axes = getGraphSpecifications(scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();

		axes[0].setLabel("Test Label");

		// Check serialization
		String xml = getXML();
		scatter.checkValid();
		Document document = (new XmlSerialization()).parse(new ByteArrayInputStream(xml.getBytes()));

		NodeList list = document.getElementsByTagName("axis");
		// The scatterplot output holds two axis elements.
		assertEquals(2, list.getLength());

		// Read in serialized data and compare to original
		VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		// Each change is checked by writing XML, reading it back and comparing by equivalence, not
		// identity.
		assertTrue(readSpec.equivalent(scatter));

		// Try a label spec
		LabelSpecification labelSpec = new LabelSpecification("Other Test Label");
		// This overload replaces the label added above via the string setter.
		axes[0].setLabel(labelSpec);

		// Check serialization
		xml = getXML();

		// Read in serialized data and compare to original
		readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));

		// Add a label object with some style
		TextStyle textStyle = new StyleSpecification();
		textStyle.setPadding(new Length(5.0f, UnitType.PX));

		LabelSpecification label = new LabelSpecification();
		label.setStyle(textStyle);
		axes[0].setLabel(label);

		// Check serialization
		xml = getXML();

		// Read in serialized data and compare to original
		readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));

		// Add more style to the label
		TextStyle style = new StyleSpecification();
		style.setFontSize(new Length(12.0f, UnitType.PT));
		style.setFontBold(Boolean.TRUE);
		style.setFontItalic(Boolean.TRUE);
		// Changes the style of a label already attached to the axis, so the next write must
		// reflect it.
		label.setStyle(style);

		// Check serialization
		xml = getXML();

		// Read in serialized data and compare to original
		readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));

	}

	public void testBaseLineStyle() throws Exception {
		AxisSpecification[] axes = getGraphSpecifications(scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();

		LineStyle style = new StyleSpecification();
		style.setColor(Color.yellow);
		style.setStrokeWidth(new Length(4.0f, UnitType.CM));
		axes[0].setStyle(style);

		// Check serialization
		String xml = getXML();

		// Read in serialized data and compare to original
		VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));
	}

	public void testMajorTicks() throws Exception {
		AxisSpecification[] axes = getGraphSpecifications(scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();

		LineStyle style = new StyleSpecification();
		style.setColor(Color.red);
		style.setStrokeWidth(new Length(.2f, UnitType.IN));
		MajorTicksSpecification tickSpec = new MajorTicksSpecification();
		tickSpec.setLength(new Length(2.0f, UnitType.MM));
		tickSpec.setMarkStyle(style);
		axes[0].setMajorTickChild(tickSpec);

		// Check serialization
		String xml = getXML();

		// Read in serialized data and compare to original
		VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));
	}

	public void testMinorTicks() throws Exception {
		AxisSpecification[] axes = getGraphSpecifications(scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();

		LineStyle style = new StyleSpecification();
		style.setColor(Color.red);
		style.setStrokeWidth(new Length(.2f, UnitType.IN));

		MinorTicksSpecification tickSpec = new MinorTicksSpecification();
		// Gridlines are attached under minor ticks here and under major ticks in testGridlines.
		tickSpec.setGridLinesChild(new GridlineSpecification());
		tickSpec.setMarkStyle(style);
		tickSpec.setLength(new Length(2.0f, UnitType.MM));
		axes[0].setMinorTickChild(tickSpec);

		// Check serialization
		String xml = getXML();

		// Read in serialized data and compare to original
		VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));
	}

	public void testGridlines() throws Exception {
		AxisSpecification[] axes = getGraphSpecifications(scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();

		LineStyle style = new StyleSpecification();
		style.setColor(Color.red);
		style.setStrokeWidth(new Length(.2f, UnitType.IN));

		GridlineSpecification gridline = new GridlineSpecification();
		gridline.setStyle(style);
		MajorTicksSpecification majorTicks = new MajorTicksSpecification();
		majorTicks.setGridLinesChild(gridline);

		axes[0].setMajorTickChild(majorTicks);

		// Check serialization
		String xml = getXML();

		// Read in serialized data and compare to original
		VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));
	}

	public void testMaxSize() throws Exception {

		AxisSpecification[] axes = getGraphSpecifications(scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();

		axes[0].setMaxSize(new Length(95.0f, UnitType.PERCENT));

		// Check serialization
		String xml = getXML();

		// Read in serialized data and compare to original
		VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));
	}

	public void testOpposite() throws Exception {
		AxisSpecification[] axes = getGraphSpecifications(scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();

		axes[0].setOpposite(Boolean.TRUE);

		// Check serialization
		String xml = getXML();

		// Read in serialized data and compare to original
		VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));

		axes[0].setOpposite(Boolean.FALSE);

		// Check serialization
		xml = getXML();

		// Read in serialized data and compare to original
		readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));
	}

	public void testRepeatMethod() throws Exception {

		AxisSpecification[] axes = getGraphSpecifications(scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();

		axes[0].setRepeatMethod(AxisRepeatType.ALWAYS);

		// Check serialization
		String xml = getXML();

		// Read in serialized data and compare to original
		VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));

		axes[0].setRepeatMethod(AxisRepeatType.NEVER);

		// Check serialization
		xml = getXML();

		// Read in serialized data and compare to original
		readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));
	}

	public void testTickLabels() throws Exception {

		FrameStyle frame = new StyleSpecification();
		frame.setPadding(new Length(5.0f, UnitType.PX));
		MajorTicksSpecification tickSpec = new MajorTicksSpecification();
		// This tick spec is never attached to the scatter spec, so these round-trips check the
		// unchanged template.
		tickSpec.setTickFrameStyle(frame);

		// Check serialization
		String xml = getXML();

		// Read in serialized data and compare to original
		VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));

		TextStyle style = new StyleSpecification();
		style.setFontSize(new Length(12.0f, UnitType.PT));
		style.setFontItalic(Boolean.TRUE);
		style.setFontBold(Boolean.TRUE);
		tickSpec.setStyle(style);

		// Check serialization
		xml = getXML();

		// Read in serialized data and compare to original
		readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));
	}

	public void testTransform() throws Exception {
		AxisSpecification[] axes = getGraphSpecifications(scatter)[0].getCoordinatesSpecifications()[0].getDimensionSpecifications()[0].getAxisSpecifications();

		axes[0].setTransform(AxisTransformType.LINEAR);

		// Check serialization
		String xml = getXML();

		// Read in serialized data and compare to original
		VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));

		// Switching the same axis to the other transform checks that the attribute is overwritten.
		axes[0].setTransform(AxisTransformType.PERCENT);

		// Check serialization
		xml = getXML();

		// Read in serialized data and compare to original
		readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(readSpec.equivalent(scatter));
	}

	// Utility function to get XML from the current specification
	private String getXML() throws Exception {
		StringWriter writer = new StringWriter();
		scatter.writeXml(writer);
		return writer.toString();
	}

	private GraphSpecification[] getGraphSpecifications(VisualizationSpecification visSpec) {
		// findDescendantsOfType returns an array of the requested type.
		return visSpec.findDescendantsOfType(GraphSpecification.class);
	}
}
