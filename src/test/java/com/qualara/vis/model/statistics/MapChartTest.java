/*
 * Renders a polygon map of three US states, colored by amount, into a 200 by 150 image and counts
 * the pixels that are not white. The map statistic joins the data's state column to the NAME
 * attribute of the states layer in the map file "us". A count above 10000 shows that the shapes
 * were filled rather than left blank.
 */
package com.qualara.vis.model.statistics;

import static org.junit.Assert.assertTrue;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;

import org.junit.Test;

public class MapChartTest {

	static final String US_MAP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<visualization version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\">"
		+ "<embeddedSource id=\"data\"><names>state;amount</names><types>string;double</types>"
		+ "<row>Utah;3</row><row>Colorado;7</row><row>Kansas;5</row></embeddedSource>"
		+ "<sourceVariable id=\"state\" categorical=\"true\" source=\"data\" sourceName=\"state\"/>"
		+ "<sourceVariable id=\"amount\" categorical=\"false\" source=\"data\" sourceName=\"amount\"/>"
		+ "<graph><coordinates><dimension/><dimension/></coordinates>"
		+ "<polygon><mapStatistic mapFile=\"us\" layer=\"states\" mapKey=\"NAME\" dataKey=\"state\"/>"
		+ "<color variable=\"amount\"/></polygon></graph></visualization>";

	/** The states named in the data are read from the shipped us.smz and filled. */
	@Test
	public void statesOfTheShippedMapAreDrawn() throws Exception {
		Visualization vis = VisualizationFactory.getInstance().makeVisualization(
			new VisualizationSpecification(new StringReader(US_MAP)));
		// The output size matches the image, so the drawing covers exactly the pixel area counted
		// below.
		vis.setOutputSize(200, 150);
		BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The image is filled white first, so any pixel that is not white afterwards was painted
		// by the processor.
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 150);
		vis.runProcessor(new Graphics2DProcessor(g));
		g.dispose();
		int drawn = 0;
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 150; y++) {
				// The 0xffffff mask drops the alpha byte, so only the red, green and blue parts
				// are compared with white.
				if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
					drawn++;
				}
			}
		}
		assertTrue("filled pixels: " + drawn, drawn > 10000);
	}
}
