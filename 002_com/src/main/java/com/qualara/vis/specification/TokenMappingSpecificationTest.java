/*
 * Tests that TokenMappingSpecification returns its constructor arguments through its getters and
 * keeps a summary statistic child. It also checks that a popup carrying a token mapping survives
 * an XML write, validate and parse round trip. setUp builds a fresh visualization before each
 * test: a delimited file source with three variables, and a graph holding coordinates and a point
 * element. The point plots species against petal width and takes its colour from sepal width.
 */
package com.qualara.vis.specification;

import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolStyle;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class TokenMappingSpecificationTest extends TestCase
{
	
	private DelimitedFileSourceSpecification dataSpec;
	
	private PointSpecification ptSpec;

	private VisualizationSpecification visSpec;

	private VariableSpecification species;

	private VariableSpecification petalWidth;

	private VariableSpecification sepalWidth;

	private NumberFormatSpecification displayFormat;

	private GraphSpecification graphSpec;
		
	public void setUp()
	{
		dataSpec = new DelimitedFileSourceSpecification("../data/iris.csv");
		species = new SourceVariableSpecification("SPECIES", dataSpec, true);
		species.setLabel("Species");
		petalWidth = new SourceVariableSpecification("PETALWID", dataSpec, false);
		petalWidth.setLabel("Petal Width");
		sepalWidth = new SourceVariableSpecification("SEPALWID", dataSpec, false);
		sepalWidth.setLabel("Sepal Width");
		
		visSpec = new VisualizationSpecification();
		
		graphSpec = new GraphSpecification();
		visSpec.addFrame(graphSpec);
				
		CoordinatesSpecification coordSpec = new CoordinatesSpecification(2, false);		
		graphSpec.addCoordinates(coordSpec);

		visSpec.addData(dataSpec);
		
		ptSpec = new PointSpecification();
		StyleSpecification styleSpec = new StyleSpecification();
		// Gives the point a fixed symbol size of 10 pixels.
		styleSpec.setSize(new Length(10f, UnitType.PX));
		ptSpec.setStyle((SymbolStyle) styleSpec);
		ptSpec.setX(species);
		ptSpec.setY(petalWidth);		
		ptSpec.addAesthetic(new ColorAestheticSpecification(sepalWidth));

		graphSpec.addElement(ptSpec);
				
		displayFormat = new NumberFormatSpecification();
		displayFormat.setMinimumFractionDigits(new Integer(4));
		displayFormat.setSuffix(" mm");

	}
	
	public void testVariable()
	{
		// The two-argument constructor passes null as the column name token.
		TokenMappingSpecification spec = new TokenMappingSpecification(species, "speciesToken");	
		assertEquals("testVariable variableToken", spec.getValueToken(),
				"speciesToken");
		assertEquals("testVariable variable", spec.getVariable(), species);
	}
	
	public void testSummaryStatisiticAndColumnToken()
	{
		SummaryStatisticSpecification sumStatSpec = new SummaryStatisticSpecification();
		
		String columnToken = "columnTokenValue";
		TokenMappingSpecification spec = new TokenMappingSpecification(species, "speciesToken", columnToken);
		// setSummaryChild removes any existing summary child before adding this one, so
		// getSummaryChild returns exactly sumStatSpec.
		spec.setSummaryChild(sumStatSpec);
		
		assertEquals("testSummaryStatistic",sumStatSpec, spec.getSummaryChild());
		assertEquals("testColumnToken",columnToken, spec.getColumnNameToken());
	}
	
	/**
	 * Test that serialization works
	 * @throws Exception
	 */
	public void testSerialization() throws Exception
	{
		PopupSpecification popup = new PopupSpecification();
		// The popup targets the point element already in the graph, so the written XML must carry
		// a reference to it.
		popup.setTarget(ptSpec);
		TokenMappingSpecification spec = new TokenMappingSpecification(species, "speciesToken");
		// The mapping enters the visualization tree only through the popup, which is then added as
		// an interaction. Without both steps it would not be written.
		popup.addTokenMapping(spec);
		visSpec.addInteraction(popup);
		
		StringWriter stringWriter = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		// Writes the whole visualization tree, including the popup and its mapping, as XML text.
		xmlSerialization.write(visSpec, stringWriter);

		final String xml = stringWriter.toString();
		// Parsing yields a DOM Document, and the same text is validated separately. The copy is
		// then built from the Document rather than from a reader.
		final Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
		new XmlSerialization().validate(xml);
		VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
		
		// The round trip passes only when the original and the rebuilt tree are equivalent.
		assertTrue(visSpec.equivalent(visSpec2));	
	}
	
}
