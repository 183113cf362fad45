/*
 * Renders a small bar chart, read from the BAR_CHART specification with an embedded three-row
 * source and a popup on the bars, through several output processors and checks each output. The
 * checks cover pixels drawn by Graphics2D, VML shapes, script and fill colour, an SVG gradient
 * that parses as XML, a GFX pattern reference, an image map, and an HTML table. A separate faceted
 * table specification is checked through its text table. Each visualization gets an output size
 * before a processor runs.
 */
package com.qualara.vis.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.processors.html.HTMLTableProcessor;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class RenderingTest {

	/**
	 * Bars for north, south and west with amounts 3, 7 and 5. The popup template inserts the
	 * amount as token 1, and the image-map test relies on that popup for its areas.
	 */
	public static final String BAR_CHART = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<visualization version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\">"
		+ "<embeddedSource id=\"data\"><names>name;amount</names><types>string;double</types>"
		+ "<row>north;3</row><row>south;7</row><row>west;5</row></embeddedSource>"
		+ "<sourceVariable id=\"name\" categorical=\"true\" source=\"data\" sourceName=\"name\"/>"
		+ "<sourceVariable id=\"amount\" categorical=\"false\" source=\"data\" sourceName=\"amount\"/>"
		+ "<graph><coordinates><dimension><axis><majorTicks/></axis></dimension>"
		+ "<dimension><axis><majorTicks/></axis></dimension></coordinates>"
		+ "<interval id=\"bars\"><x variable=\"name\"/><y variable=\"amount\"/></interval></graph>"
		+ "<popup target=\"bars\" tokenTemplate=\"Amount = $[1]$\">"
		+ "<tokenMapping valueToken=\"1\" variable=\"amount\"/></popup>"
		+ "</visualization>";

	/**
	 * Parses the specification anew on each call, so tests never share a visualization.
	 */
	private static Visualization makeVisualization() throws Exception {
		VisualizationSpecification spec = new VisualizationSpecification(new StringReader(BAR_CHART));
		Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
		vis.setOutputSize(300, 200);
		return vis;
	}

	@Test
	public void chartIsDrawnIntoAnImage() throws Exception {
		// The image is filled white first, so any non-white pixel afterwards was painted by the
		// chart.
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 300, 200);
		makeVisualization().runProcessor(new Graphics2DProcessor(g));
		g.dispose();
		int drawn = 0;
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 200; y++) {
				// Masking with 0xffffff drops the alpha byte that getRGB returns, leaving only the
				// colour to compare with white.
				if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
					drawn++;
				}
			}
		}
		// The bound is small next to the image: 300 x 200 is 60,000 pixels, and more than 100 must
		// be non-white.
		assertTrue("nothing was drawn", drawn > 100);
	}

	@Test
	public void thePdfWorkaroundCanBeSetAsText() {
		GraphicsProcessor processor = new Graphics2DProcessor(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics());
		// The parameter is given as the string "true", and the trailing newline of the label is
		// then expected to be dropped.
		processor.setParameter(GraphicsProcessor.ITEXT_PDF_BUG, "true");
		assertEquals("label", processor.pdfBugfix("label\n"));
	}

	@Test
	public void vmlPageHoldsTheShapesAndTheScript() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With the first flag true, the output is checked as a page holding both the VML group
		// element and the vizml_highlight script. The fill-colour test passes false instead.
		makeVisualization().runProcessor(new VMLProcessor(out, true, false, null));
		String page = out.toString("UTF-8");
		assertTrue(page, page.contains("<v:group"));
		assertTrue(page, page.contains("function vizml_highlight"));
	}

	@Test
	public void vmlKeepsTheExactFillColor() throws Exception {
		// Inserts a style before the graph and points the interval at it, so the bars take the
		// colour #2000a0, which must appear unchanged as the VML fillColor.
		String styled = BAR_CHART.replace("<graph>", "<style id=\"barStyle\" color=\"#2000a0\"/><graph>")
			.replace("<interval id=\"bars\">", "<interval id=\"bars\" style=\"barStyle\">");
		Visualization vis = VisualizationFactory.getInstance().makeVisualization(
			new VisualizationSpecification(new StringReader(styled)));
		vis.setOutputSize(300, 200);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		vis.runProcessor(new VMLProcessor(out, false, false, null));
		String vml = out.toString("UTF-8");
		assertTrue(vml, vml.contains("fillColor=\"#2000a0\""));
	}

	/**
	 * Makes the same insertion as the fill-colour test, with extra style attributes passed in as
	 * raw XML text, such as a gradient colour or a pattern number.
	 */
	private static Visualization makeStyledVisualization(String style) throws Exception {
		String styled = BAR_CHART.replace("<graph>", "<style id=\"barStyle\" color=\"#2000a0\" " + style + "/><graph>")
			.replace("<interval id=\"bars\">", "<interval id=\"bars\" style=\"barStyle\">");
		Visualization vis = VisualizationFactory.getInstance().makeVisualization(
			new VisualizationSpecification(new StringReader(styled)));
		vis.setOutputSize(300, 200);
		return vis;
	}

	@Test
	public void svgWritesAGradientFillAsAWellFormedPaintServer() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		makeStyledVisualization("gradient-color=\"#ffff00\"").runProcessor(new SVGProcessor(out));
		String svg = out.toString("UTF-8");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns off loading of external DTDs, a feature of the JDK's Xerces-based parser, so
		// parsing needs no DTD the SVG may reference. parse throws if the gradient leaves the XML
		// malformed.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
		// The gradient must be defined with the id fill0, and the bar fill must point to it as
		// url(#fill0).
		assertTrue(svg, svg.contains("<linearGradient id=\"fill0\"") && svg.contains("fill=\"url(#fill0)\""));
	}

	@Test
	public void gfxWritesAPatternFillWithoutABackgroundImage() throws Exception {
		GFXProcessor gfx = new GFXProcessor();
		makeStyledVisualization("pattern=\"3\"").runProcessor(gfx);
		// Pattern 3 is expected to appear in the GFX text as a reference to an image named 3.png.
		assertTrue(gfx.toString(), gfx.toString().contains("3.png"));
	}

	@Test
	public void imageMapHasAnAreaForEachBar() throws Exception {
		// Areas are written for items that carry a popup or a link.
		String map = makeVisualization().makeImageMap("bars").toLowerCase();
		assertTrue(map, map.contains("<map"));
		// Splitting on "<area" gives one more piece than there are areas, so more than 3 pieces
		// means at least three areas, one per bar.
		assertTrue(map, map.split("<area").length > 3);
	}

	@Test
	public void htmlTableHoldsTheValues() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		makeVisualization().runProcessor(new HTMLTableProcessor(out));
		// Lower-casing makes the tag and value checks independent of case; "south" is a category
		// of the data.
		String html = out.toString("UTF-8").toLowerCase();
		assertTrue(html, html.contains("<table"));
		assertTrue(html, html.contains("south"));
	}

	@Test
	public void textTableOfAFacetTableHoldsEveryCell() throws Exception {
		// a 4 x 3 table whose outer facet level has no facetLevel: its row cells span the table
		String rows = "";
		// Builds 12 rows, one for each pair from r1 to r4 and A to C, whose value joins both
		// names, such as r2B.
		for (String row : new String[] {"r1", "r2", "r3", "r4"}) {
			for (String column : new String[] {"A", "B", "C"}) {
				rows += "<row>" + row + ";" + column + ";" + row + column + "</row>";
			}
		}
		// Crosses column with row under a table layout with axes formatted as a table, and labels
		// each dot interval with its value, so each cell holds one value string.
		String table = "<visualization version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\">"
			+ "<embeddedSource id=\"data\"><names>row;column;value</names><types>string;string;string</types>" + rows
			+ "</embeddedSource><sourceVariable id=\"row\" categorical=\"true\" source=\"data\" sourceName=\"row\"/>"
			+ "<sourceVariable id=\"column\" categorical=\"true\" source=\"data\" sourceName=\"column\"/>"
			+ "<sourceVariable id=\"value\" categorical=\"true\" source=\"data\" sourceName=\"value\"/>"
			+ "<graph><coordinates/><faceting><cross><variableReference ref=\"column\"/><variableReference ref=\"row\"/>"
			+ "</cross></faceting><facetLayout formatAxesAsTable=\"true\"><tableLayout/></facetLayout>"
			+ "<interval dot=\"true\"><labeling variable=\"value\"/></interval></graph></visualization>";
		Visualization vis = VisualizationFactory.getInstance().makeVisualization(
			new VisualizationSpecification(new StringReader(table)));
		vis.setOutputSize(400, 300);
		// makeTextTable writes the laid-out table as text, with cells separated by '|'.
		String text = VisualizationFactory.getInstance().makeTextTable(vis);
		for (String row : new String[] {"r1", "r2", "r3", "r4"}) {
			// Each row r must show its three cells rA, rB and rC side by side, which fails if a
			// spanning outer cell shifts or drops cells.
			assertTrue(text, text.contains("|" + row + "A|" + row + "B|" + row + "C|"));
		}
	}
}
