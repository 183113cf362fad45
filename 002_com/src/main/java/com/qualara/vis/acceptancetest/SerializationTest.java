package com.qualara.vis.acceptancetest;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AlternateLabelSpecification;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.statistic.BinLocationType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.CollectRowsStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.LinkStatisticSpecification;
import com.qualara.vis.specification.statistic.LinkToType;
import com.qualara.vis.specification.statistic.RegionLocationType;
import com.qualara.vis.specification.statistic.RegionModelType;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.TreeLayoutMethodType;
import com.qualara.vis.specification.statistic.TreeLayoutStatisticSpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;

import junit.framework.TestCase;

/**
 * Each test builds a specification, writes it as XML, validates the text, parses it back and
 * compares the result with the original.
 */
public class SerializationTest extends TestCase {
	
	private TemplateFactory	templateFactory;
	private StringWriter	stringWriter;

	@Override
	protected void setUp() throws Exception {
		// One factory instance supplies the named templates used by getSpec and getBarSpec.
		templateFactory = TemplateFactory.getInstance();
		// A new writer before every test, because every test appends its XML to this field.
		stringWriter = new StringWriter();
	}
	
	/**
	 * Tests whether serialization of all graph params works
	 * @throws Exception
	 */
	public void testGraphParams() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDelimSpec());
		GraphSpecification other = new GraphSpecification();
		// The second graph is added to the spec before anything is written, so the alignment
		// targets set below are part of the same document.
		spec.addFrame(other);
		// Index 0 assumes the template's own graph is found before the graph added above.
		GraphSpecification main = getGraphSpecifications(spec)[0];
		
		main.setClipping(Boolean.FALSE);
		main.setAxesOutside(Boolean.TRUE);
		// Aligning with another frame makes the XML hold a reference between frames. The
		// equivalence check shows that the reference still resolves after parsing.
		main.setAlignWithHorizontally(other);
		main.setAlignWithVertically(other);

		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// getBytes() with no argument encodes with the platform default charset. The parser then
		// reads those bytes, so any non-ASCII text in the document relies on that default matching
		// what the parser expects.
		InputStream in = new ByteArrayInputStream(xml.getBytes());
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		// The stream was built from the same string that was validated, so the parser reads
		// exactly the checked document.
		VisualizationSpecification spec2 = new VisualizationSpecification(in);
		// Compared with equivalent() rather than equals(): the parsed copy is a separate object
		// tree.
		assertTrue(spec.equivalent(spec2));
	}
	
	/**
	 * Tests whether round-trip serialization works and is valid
	 * @throws Exception
	 */
	public void testScatterSerialization() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDelimSpec());

		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		InputStream in = new ByteArrayInputStream(xml.getBytes());
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(in);
		assertTrue(spec.equivalent(spec2));
	}
	
	/**
	 * Tests whether serialization can handle an element with a non-default falue for break options
	 * @throws Exception
	 */
	public void testBreakOptionsSerialization() throws Exception
	{
		VisualizationSpecification spec = getSpec("line", getDelimSpec());
		LineSpecification element = (LineSpecification)getGraphSpecifications(spec)[0].getElementSpecifications()[0];
		element.setBreakRepresentation(BreakRepresentationType.INTERPOLATE);
		element.setShowDiscontinuity(Boolean.TRUE);
		spec.writeXml(stringWriter);

		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
}
	
	/**
	 * Tests whether serialization creates a valid XML file for label specifications
	 * @throws Exception
	 */
	public void testLabelingSerialization() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDelimSpec());

		LabelSpecification label = new LabelSpecification();

		TextStyle style = new StyleSpecification();
		style.setFontFamily("Courier");
		label.setStyle(style);

		label.addText(new TextSpecification("This is a label with nasty characters: @#%*<<<\". Yuch"));

		DescriptionGroupSpecification group = new DescriptionGroupSpecification(spec);
		group.addText(new TextSpecification("Name ="));
		group.addDescription(new DescriptionSpecification("name"));
		TextSpecification textSpecification = new TextSpecification(", Size=");
		// The reference name defined on this text must survive the round trip along with the text
		// itself.
		textSpecification.setDefinesReference("ref_a");
		group.addText(textSpecification);
		DescriptionSpecification sizeDescription = new DescriptionSpecification("size");
		NumberFormatSpecification format = new NumberFormatSpecification();
		format.setMaximumFractionDigits(new Integer(2));
		sizeDescription.setFormat(format);
		group.addDescription(sizeDescription);
		
		label.addDescriptionGroup(group);
		label.addText(". END");

		label.addAlternateLabel("Qu'est-que ce pas?", Locale.FRENCH);

		// include an alternate
		Locale locale = new Locale("fr-ca");
		// The single-argument Locale constructor takes the whole string "fr-ca" as the language
		// code, not as a language and country pair. The round trip has to keep that code exactly
		// as given.
		AlternateLabelSpecification alternate = new AlternateLabelSpecification(locale);
		// The alternate gets a copy of the group, so the group is not shared between the main
		// label and the alternate.
		alternate.addDescriptionGroup(new DescriptionGroupSpecification(group));
		label.addAlternateLabel(alternate);
		
		spec.addFrame(new LabelFrameSpecification(label));
		
		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		// Reserialize to prove that retained descriptions survived being serialized the first time.
		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		// The parsed copy is written again to a fresh writer so that the retained description
		// groups get serialized a second time. If the old writer were reused, this output would be
		// appended to the first document. The second output is not compared with anything; the
		// test only needs the write to succeed.
		stringWriter = new StringWriter(); // reset from last write
		spec2.writeXml(stringWriter);
		assertTrue(spec.equivalent(spec2));
	}
	
	public void testDBSerialization() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDBSpec());

		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
	}
	
	public void testBinStatisticSerialization() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDBSpec());
		ElementSpecification elemSpec = new PointSpecification();
		BinStatisticSpecification statSpec = new BinStatisticSpecification();
		statSpec.setBinCount(new int[] {10,15});
		// The bin count and bin start arrays are set with different lengths, and each must be
		// written and read back as set.
		statSpec.setBinStart(new DataValue[] {new DataValue(0.0), new DataValue(12.0), new DataValue(-1.0)});
		statSpec.setLocation(BinLocationType.CENTROID);
		statSpec.setGridType(GridType.SQUARE);
		elemSpec.addStatistic(statSpec);
		GraphSpecification graph = new GraphSpecification();
		spec.addFrame(graph);
		graph.addElement(elemSpec);

		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
	}
	
	public void testLinkStatisticSerialization() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDBSpec());
		ElementSpecification elemSpec = new PointSpecification();
		LinkStatisticSpecification statSpec = new LinkStatisticSpecification();
		statSpec.setX(LinkToType.ORIGIN);
		statSpec.setY(LinkToType.BASE);
		statSpec.setZ(LinkToType.CENTROID);
		elemSpec.addStatistic(statSpec);
		GraphSpecification graph = new GraphSpecification();
		spec.addFrame(graph);
		graph.addElement(elemSpec);

		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
	}
	
	public void testSummaryStatisticSerialization() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDBSpec());
		ElementSpecification elemSpec = new PointSpecification();
		SummaryStatisticSpecification statSpec = new SummaryStatisticSpecification();
		statSpec.setMethod(SummaryType.CONFI_OF_MEAN);
		elemSpec.addStatistic(statSpec);
		GraphSpecification graph = new GraphSpecification();
		spec.addFrame(graph);
		graph.addElement(elemSpec);

		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
	}
	
	public void testSummaryStatisticSerializationWithBaseOptions() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDBSpec());
		ElementSpecification elemSpec = new PointSpecification();
		SummaryStatisticSpecification statSpec = new SummaryStatisticSpecification();
		statSpec.setMethod(SummaryType.FRACTION);
		statSpec.setConvertIntervalToSingleValue(Boolean.TRUE);
		statSpec.setBase(SummaryBaseType.AESTHETIC);
		// The base index only counts with the AESTHETIC base chosen above. It is written here so
		// that this pairing is serialized.
		statSpec.setSummaryBaseIndex(new Integer(2));
		elemSpec.addStatistic(statSpec);
		GraphSpecification graph = new GraphSpecification();
		spec.addFrame(graph);
		graph.addElement(elemSpec);

		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
	}
	
	public void testCollectRowsStatisticSerialization() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDBSpec());
		ElementSpecification elemSpec = new PointSpecification();
		CollectRowsStatisticSpecification statSpec = new CollectRowsStatisticSpecification();
		elemSpec.addStatistic(statSpec);
		GraphSpecification graph = new GraphSpecification();
		spec.addFrame(graph);
		graph.addElement(elemSpec);

		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
	}
	
	public void testDistributionStatisticSerialization() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDBSpec());
		ElementSpecification elemSpec = new PointSpecification();
		DistributionStatisticSpecification statSpec = new DistributionStatisticSpecification();
		elemSpec.addStatistic(statSpec);
		GraphSpecification graph = new GraphSpecification();
		spec.addFrame(graph);
		graph.addElement(elemSpec);

		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
	}
	
	public void testRegionStatisticSerialization() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDBSpec());
		ElementSpecification elemSpec = new PointSpecification();
		RegionStatisticSpecification statSpec = new RegionStatisticSpecification();
		statSpec.setRegionType(RegionModelType.RANGE);
		statSpec.setDistribution(DistributionType.POISSON);
		statSpec.setCutpoints(new double[] {0.2, 0.4, 0.6});
		// Each optional numeric setting is filled in, so that every attribute of the region
		// statistic is written at least once.
		statSpec.setNumberConditionals(new Integer(2));
		statSpec.setDf1(new Double(12.5));
		statSpec.setDf2(new Double(10.4));
		statSpec.setLocation(RegionLocationType.MODE);
		elemSpec.addStatistic(statSpec);
		GraphSpecification graph = new GraphSpecification();
		spec.addFrame(graph);
		graph.addElement(elemSpec);

		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
	}
	
	public void testTreeLayoutStatisticSerialization() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDBSpec());
		ElementSpecification elemSpec = new PointSpecification();
		TreeLayoutStatisticSpecification statSpec = new TreeLayoutStatisticSpecification();
		statSpec.setMethod(TreeLayoutMethodType.TREEMAP);
		statSpec.setAddChildSizes(new Boolean(true));
		// Padding and spacing use different units, so the unit must be kept with each length and
		// not just the number.
		statSpec.setPadding(new Length(3.0f, UnitType.PX));
		statSpec.setSpacing(new Length(22.0f, UnitType.MM));
		elemSpec.addStatistic(statSpec);
		GraphSpecification graph = new GraphSpecification();
		spec.addFrame(graph);
		graph.addElement(elemSpec);

		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
	}
	
	public void testStyleSerialization() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDBSpec());
		StyleSpecification style = new StyleSpecification();
		style.setSize(new Length("10%"));
		style.setDepth(10.0f, UnitType.IN);
		style.setColor(Color.orange);
		setStyle(getGraphSpecifications(spec)[0].getElementSpecifications()[0], style);
		// The spec is validated before writing, so an invalid style fails here and not later in
		// the XML checks.
		spec.checkValid();
		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
		// Counted on the original spec: setting the style on one element must leave exactly one
		// style specification in it.
		assertEquals(1, spec.getStyleSpecifications().length);
	}
	
	public void testStyleSerializationComplex() throws Exception
	{
		VisualizationSpecification spec = getSpec("scatterplot", getDBSpec());
		StyleSpecification style = new StyleSpecification();
		style.setSize(new Length("10%"));
		style.setDepth(10.0f, UnitType.IN);
		style.setColor(Color.orange);
		style.setOpacity(new Float(0.3f));
		// This bounded length is parsed from a single string of three parts separated by
		// semicolons.
		style.setShadowDx(BoundedLength.makeLength("4mm;5%;50%"));
		// The second bound is left null, so the round trip must keep the missing bound missing and
		// not fill it in.
		style.setBevelSize(new BoundedLength(new Length("2mm"), null, new Length("90%")));
		style.setFontFamily("egyptian");
		style.setFontItalic(new Boolean(true));
		style.setPaddingLeft(new Length("3in"));
		// The explicit FALSE and the explicit TRUE below must both be kept as set values; the
		// reader must not drop them as absent.
		style.setTextAutoFit(Boolean.FALSE);
		style.setTextLocationVertical(RelativeLocationType.CENTER);
		style.setVisible(Boolean.TRUE);
		style.setSecondaryColorOpacity(new Float(0.2f));
		setStyle(getGraphSpecifications(spec)[0].getElementSpecifications()[0], style);
		spec.checkValid();
		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
		assertEquals(1, spec.getStyleSpecifications().length);
	}
	
	/**
	 * Sets the given style on the element.
	 */
	private void setStyle(ElementSpecification elementSpecification, StyleSpecification style) {
		elementSpecification.setStyle(style);
	}

	public void testColorSerialization() throws Exception
	{
		// Stacked Bar is built with the four roles from getBarSpec; this same spec also serves the
		// legend test below.
		VisualizationSpecification spec = getBarSpec("Stacked Bar", getDelimSpec());
		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
	}
	
	public void testLegendSerialization() throws Exception
	{
		VisualizationSpecification spec = getBarSpec("Stacked Bar", getDelimSpec());
		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// the inspectlet too.
		new XmlSerialization().validate(xml);

		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		assertTrue(spec.equivalent(spec2));
	}
	
	/**
	 * Tests that Windows newlines in label text come back as plain newlines after a round trip.
	 */
	public void testWindowsNewLine() throws IOException, VisualizationException, Exception
	{
		VisualizationSpecification spec = new VisualizationSpecification();
		LabelFrameSpecification labelFrame = new LabelFrameSpecification("Foo\r\nbar");
		spec.addFrame(labelFrame);
		// No template or data source is used here: the spec holds only the label frame.
		spec.writeXml(stringWriter);
		String xml = stringWriter.getBuffer().toString();
		// not all invalid xml parses as a ParseException; to check for that case run it through
		// our inspectlet too.
		new XmlSerialization().validate(xml);
		
		VisualizationSpecification spec2 = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		// The label frame is the only frame added, so index 0 is that frame after parsing.
		labelFrame = (LabelFrameSpecification)spec2.getFrameSpecifications()[0];
		String text = labelFrame.getLabelChild().getTextSpecifications()[0].getText();
		// The label was built with "\r\n", and after one write and parse it must come back holding
		// only "\n". A reader that keeps the carriage return fails here.
		assertEquals("Foo\nbar", text);
	}

	/**
	 * Builds a spec from the named template, binding x and y to two columns of the given data
	 * source. The map keys must match the template's own role names.
	 */
	private VisualizationSpecification getSpec(String templateName, DataSpecification dataSpec) throws VisualizationException
	{
		Template template = templateFactory.getTemplate(templateName);
		HashMap map = new HashMap();
		map.put("x", new SourceVariableSpecification("SEPALLEN", dataSpec));
		map.put("y", new SourceVariableSpecification("SEPALWID", dataSpec));
		return template.makeSpecification(map);
	}
	
	/**
	 * Like getSpec, but also binds categories and panel, as the bar templates use them. Panel
	 * reuses the x column.
	 */
	private VisualizationSpecification getBarSpec(String templateName, DataSpecification dataSpec) throws VisualizationException
	{
		Template template = templateFactory.getTemplate(templateName);
		HashMap map = new HashMap();
		map.put("categories", new SourceVariableSpecification("SPECIES", dataSpec));
		map.put("x", new SourceVariableSpecification("SEPALLEN", dataSpec));
		map.put("y", new SourceVariableSpecification("SEPALWID", dataSpec));
		map.put("panel", new SourceVariableSpecification("SEPALLEN", dataSpec));
		return template.makeSpecification(map);
	}

	/**
	 * Comma-delimited file source whose first row holds the variable names. The path is resolved
	 * from the working directory.
	 */
	private DelimitedFileSourceSpecification getDelimSpec()
	{
		DelimitedFileSourceSpecification dataSpec =	new DelimitedFileSourceSpecification("streaming/data/iris.txt");
		dataSpec.setDelimiter(",");
		dataSpec.setFirstRowHasVars(new Boolean(true));
		return dataSpec;
	}
	
	/**
	 * Database source with user, password and URL set. Only the serialization of these settings is
	 * tested, so the database is never reached in these tests.
	 */
	private DatabaseSourceSpecification getDBSpec()
	{
		DatabaseSourceSpecification dataSpec =	new DatabaseSourceSpecification();
		dataSpec.setUser("sa");
		dataSpec.setPassword("<password>");
		dataSpec.setUrl("jdbc:microsoft:sqlserver://dbhost.example:1433;databaseName=vistest");
		return dataSpec;
	}

	/**
	 * Returns every graph in the spec, found anywhere in its frame tree.
	 */
	private GraphSpecification[] getGraphSpecifications(VisualizationSpecification visSpec)
	{
		return visSpec.findDescendantsOfType(GraphSpecification.class);
	}

}
