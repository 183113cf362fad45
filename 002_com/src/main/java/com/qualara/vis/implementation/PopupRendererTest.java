/*
 * Builds a point chart of the iris data in setUp, and in each test attaches a popup interaction to
 * its points, renders an image map and checks the first title attribute that the popup's output
 * template produced. Token mappings bind a variable to a name, and each $[name]$ in the template
 * is replaced by that variable's value for the area. That value can first pass through a number
 * format, a relabeling string format or a summary statistic. The last test instead round-trips the
 * specification through XML serialization. setUp runs before every test, so each test starts from
 * a fresh specification with no interactions.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolStyle;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Locale;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class PopupRendererTest extends TestCase {

	private static String MAP = "visMap";

	/**
	 * Rebuilt by setUp for every test; tests add interactions to visSpec and token mappings that
	 * refer to these variables.
	 */
	private DelimitedFileSourceSpecification dataSpec;
	private Visualization visualization;
	private PointSpecification ptSpec;
	private VisualizationSpecification visSpec;
	private VariableSpecification species;
	private VariableSpecification petalWidth;
	private VariableSpecification sepalWidth;
	private NumberFormatSpecification displayFormat;
	private GraphSpecification graphSpec;

	public void setUp() {
		// Relative path, so the tests need a working directory with the data folder one level up.
		dataSpec = new DelimitedFileSourceSpecification("../data/iris.csv");
		// Each variable reads a CSV column by its name; the label set next is what a third-name
		// token such as "col" expands to, as testImageMapPopupTokenMappingSpecColumnNames expects.
		species = new SourceVariableSpecification("SPECIES", dataSpec, true);
		species.setLabel("Species");
		petalWidth = new SourceVariableSpecification("PETALWID", dataSpec,
				false);
		petalWidth.setLabel("Petal Width");

		sepalWidth = new SourceVariableSpecification("SEPALWID", dataSpec,
				false);
		sepalWidth.setLabel("Sepal Width");

		visSpec = new VisualizationSpecification();
		graphSpec = new GraphSpecification();
		visSpec.addFrame(graphSpec);
		CoordinatesSpecification coordSpec = new CoordinatesSpecification(2,
				false);
		graphSpec.addCoordinates(coordSpec);
		visSpec.addData(dataSpec);
		// Points place species on x and petal width on y, and are colored by sepal width; every
		// popup targets this element, so its areas carry the titles.
		ptSpec = new PointSpecification();
		StyleSpecification styleSpec = new StyleSpecification();
		styleSpec.setSize(new Length(10f, UnitType.PX));
		ptSpec.setStyle((SymbolStyle) styleSpec);
		ptSpec.setX(species);
		ptSpec.setY(petalWidth);
		ptSpec.addAesthetic(new ColorAestheticSpecification(sepalWidth));
		graphSpec.addElement(ptSpec);

		// Shared format with at least four fraction digits and a " mm" suffix, so a sepal width of
		// 3 renders as "3.0000 mm"; the tests using it set Locale.US so the separator is a period.
		displayFormat = new NumberFormatSpecification();
		displayFormat.setMinimumFractionDigits(new Integer(4));
		displayFormat.setSuffix(" mm");

	}

	/**
	 * One token with the shared number format; the expected title shows $[bubba]$ replaced by the
	 * formatted sepal width of the first area.
	 */
	public void testImageMapPopupTokenMappingSpec() throws Exception {
		PopupSpecification popup = new PopupSpecification();
		popup.setTarget(ptSpec);
		TokenMappingSpecification tms = new TokenMappingSpecification(
				sepalWidth, "bubba");
		tms.setFormatChild(displayFormat);
		popup.addTokenMapping(tms);
		popup.setOutputTemplate("bloody 'ell $[bubba]$");
		visSpec.addInteraction(popup);
		visSpec.setLocale(Locale.US);

		visualization = VisualizationFactory.getInstance().makeVisualization(
				visSpec);
		String imageMap = visualization.makeImageMap(MAP);

		assertEquals("testImageMapPopupTokenMapppingSpec", getFirstTitle(imageMap),
				"bloody 'ell 3.0000 mm");
	}
	
	/**
	 * Returns the text between the first two double quotes after the first "title". If "title" is
	 * absent, indexOf gives -1, which the next search treats as 0, so the first quoted value is
	 * returned; if a quote is missing, substring throws StringIndexOutOfBoundsException.
	 */
	private String getFirstTitle(String string) {
		
      int titleStart = string.indexOf("title");
      int firstQuote = string.indexOf("\"", titleStart);
      int secondQuote = string.indexOf("\"", firstQuote + 1);
		return string.substring(firstQuote+1, secondQuote);
	}


	/**
	 * Unformatted tokens show the raw values "Virginica" and "3", and getStyle must return a style
	 * equal to the one set.
	 */
	public void testImage2MapPopupTokenMappingSpecsAndSytle() throws Exception {
		PopupSpecification popup = new PopupSpecification();
		popup.setTarget(ptSpec);

		TokenMappingSpecification tms = new TokenMappingSpecification(species,
				"don");
		popup.addTokenMapping(tms);
		tms = new TokenMappingSpecification(sepalWidth, "bubba");
		popup.addTokenMapping(tms);
		popup
				.setOutputTemplate("bloody 'ell  $[don]$ is  $[bubba]$ wide!");

		// create a style and assign to popup
		StyleSpecification styleSpec = new StyleSpecification();
		styleSpec.setFont(new Font("Verdana", Font.BOLD | Font.ITALIC, 14));
		styleSpec.setColor(Color.blue);
		styleSpec.setSecondaryColor(Color.yellow);
		popup.setStyle(styleSpec);
		visSpec.addInteraction(popup);
		visualization = VisualizationFactory.getInstance().makeVisualization(
				visSpec);
		String imageMap = visualization.makeImageMap(MAP);

		assertEquals("testImage2MapPopupTokenMappingSpecsAndSytle",
				"bloody 'ell  Virginica is  3 wide!",
				getFirstTitle(imageMap));
		assertEquals("testImage2MapPopupTokenMappingSpecsAndSytle",
				styleSpec, popup.getStyle());

	}

	/**
	 * Mixes a relabeling, the shared number format and a plain token: "Virginica" becomes "Swamp
	 * Iris", 3 becomes "3.0000 mm", and petal width stays "1.8".
	 */
	public void testImageMapPopupTokenMappingSpec3() throws Exception {
		PopupSpecification popup = new PopupSpecification();
		popup.setTarget(ptSpec);

		TokenMappingSpecification tms = new TokenMappingSpecification(species,
				"don");
		RelabelSpecification relabelSpec = new RelabelSpecification("Virginica",
				"Swamp Iris");
		StringFormatSpecification sfs = new StringFormatSpecification();
		sfs.addRelabeling(relabelSpec);
		tms.setFormatChild(sfs);
		popup.addTokenMapping(tms);
		tms = new TokenMappingSpecification(sepalWidth, "bubba");
		popup.addTokenMapping(tms);
		tms.setFormatChild(displayFormat);
		tms = new TokenMappingSpecification(petalWidth, "petal");
		popup.addTokenMapping(tms);
		popup
				.setOutputTemplate("bloody 'ell  $[don]$ is $[bubba]$ wide vs $[petal]$ wide!");
		visSpec.addInteraction(popup);
		visSpec.setLocale(Locale.US);

		visualization = VisualizationFactory.getInstance().makeVisualization(
				visSpec);
		String imageMap = visualization.makeImageMap(MAP);

		assertEquals("testImageMapPopupTokenMappingSpec2",
				"bloody 'ell  Swamp Iris is 3.0000 mm wide vs 1.8 wide!",
				getFirstTitle(imageMap));
	}

	// make sure that a bad tokens do not
	// cause silly errors
	public void testImageMapPopupTokenMappingSpecBadTokens() throws Exception {
		PopupSpecification popup = new PopupSpecification();
		popup.setTarget(ptSpec);

		// Token names "$[" and "()" contain the template delimiter and parentheses; the expected
		// title matches the previous test, so names must be matched as plain text.
		TokenMappingSpecification tms = new TokenMappingSpecification(species,
				"$[");
		RelabelSpecification relabelSpec = new RelabelSpecification("Virginica",
				"Swamp Iris");
		StringFormatSpecification sfs = new StringFormatSpecification();
		sfs.addRelabeling(relabelSpec);
		tms.setFormatChild(sfs);
		popup.addTokenMapping(tms);
		tms = new TokenMappingSpecification(sepalWidth, "()");
		popup.addTokenMapping(tms);
		tms.setFormatChild(displayFormat);
		tms = new TokenMappingSpecification(petalWidth, "petal");
		popup.addTokenMapping(tms);
		// "$[$[]$" must resolve to the first token, whose name is "$[".
		popup
				.setOutputTemplate("bloody 'ell  $[$[]$ is $[()]$ wide vs $[petal]$ wide!");
		visSpec.addInteraction(popup);
		visSpec.setLocale(Locale.US);

		visualization = VisualizationFactory.getInstance().makeVisualization(
				visSpec);
		String imageMap = visualization.makeImageMap(MAP);

		assertEquals("testImageMapPopupTokenMappingSpecBadTokens",
				"bloody 'ell  Swamp Iris is 3.0000 mm wide vs 1.8 wide!",
				getFirstTitle(imageMap));
	}

	/**
	 * A MAX summary on the petal width token still yields 1.8 in the first title, the same as the
	 * unsummarized token in the tests above.
	 */
	public void testImageMapPopupTokenMappingSpecWithSummaryStatistic()
			throws Exception {
		PopupSpecification popup = new PopupSpecification();
		popup.setTarget(ptSpec);

		TokenMappingSpecification tms = new TokenMappingSpecification(species,
				"don");
		popup.addTokenMapping(tms);
		tms = new TokenMappingSpecification(sepalWidth, "bubba");
		popup.addTokenMapping(tms);
		SummaryStatisticSpecification sumSpec = new SummaryStatisticSpecification();
		sumSpec.setMethod(SummaryType.MAX);
		tms = new TokenMappingSpecification(petalWidth, "petal");
		tms.setSummaryChild(sumSpec);
		popup.addTokenMapping(tms);
		popup
				.setOutputTemplate("bloody 'ell  $[don]$ is $[bubba]$ wide vs $[petal]$ wide!");
		visSpec.addInteraction(popup);
		visSpec.setLocale(Locale.US);

		visualization = VisualizationFactory.getInstance().makeVisualization(
				visSpec);
		String imageMap = visualization.makeImageMap(MAP);

		assertEquals("testImageMapPopupTokenMappingSpec2", getFirstTitle(imageMap),
				"bloody 'ell  Virginica is 3 wide vs 1.8 wide!");
	}

	// add 'col' to previous
	public void testImageMapPopupTokenMappingSpecColumnNames() throws Exception {
		PopupSpecification popup = new PopupSpecification();
		popup.setTarget(ptSpec);

		// The third argument names an extra token; the expected title shows $[col]$ replaced by
		// "Species", the label from setUp, while $[don]$ still gives the relabeled value.
		TokenMappingSpecification tms = new TokenMappingSpecification(species,
				"don", "col");
		RelabelSpecification relabelSpec = new RelabelSpecification("Virginica",
				"Swamp Iris");
		StringFormatSpecification sfs = new StringFormatSpecification();
		sfs.addRelabeling(relabelSpec);
		tms.setFormatChild(sfs);
		popup.addTokenMapping(tms);
		tms = new TokenMappingSpecification(sepalWidth, "bubba");
		popup.addTokenMapping(tms);
		tms.setFormatChild(displayFormat);
		tms = new TokenMappingSpecification(petalWidth, "petal");
		popup.addTokenMapping(tms);
		popup
				.setOutputTemplate("bloody 'ell $[col]$ $[don]$ is $[bubba]$ wide vs $[petal]$ wide!");
		visSpec.addInteraction(popup);
		visSpec.setLocale(Locale.US);

		visualization = VisualizationFactory.getInstance().makeVisualization(
				visSpec);
		String imageMap = visualization.makeImageMap(MAP);

		assertEquals("testImageMapPopupTokenMappingSpec2",
				"bloody 'ell Species Swamp Iris is 3.0000 mm wide vs 1.8 wide!",
				getFirstTitle(imageMap));
	}


	/**
	 * Uses the one-argument constructor, writes the specification as XML, validates it, parses it
	 * back into a DOM Document and requires the rebuilt specification to be equivalent to the
	 * original.
	 */
	public void testSerialization() throws Exception {
		PopupSpecification popup = new PopupSpecification(sepalWidth);
		popup.setTarget(ptSpec);
		visSpec.addInteraction(popup);
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        String xml = writer.toString();
        new XmlSerialization().validate(xml);
        
        // now see if we can convert it back
        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
	}
}
