/*
 * Writes a PNG image of a visualization and an HTML page that shows the image with a clickable
 * image map. Both names come from the input name with .png and .htm extensions. The page header
 * and a script block go out first, then an img tag that refers to the map by name. Both processors
 * run on the same visualization at the given size, so the map areas line up with the image pixels,
 * and the closing tags come last.
 */
package com.qualara.vis.sample;

import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.processors.ImagemapProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;

import javax.imageio.ImageIO;

public class SimpleWriteImageMap {

	public static void main (String [ ] args) throws Exception {
		// Needs at least the file name, width and height.
		if (args.length < 3 || args.length>4) { usage(); System.exit(-1); }
		String filename = args[0];
		int width = Integer.parseInt(args[1]);
		int height = Integer.parseInt(args[2]);

		Reader reader = null;
		try {
			reader = new FileReader(filename);
		} catch (FileNotFoundException e) {
			Log.severe("SimpleWriteImageMap", "main", "Cannot read file '" + filename + "'");
			System.exit(-1);
		}
		int p = filename.lastIndexOf('.');
		// Both names replace the last extension of the input, so "chart.xml" gives "chart.htm" and
		// "chart.png"; without a dot, or with only a leading one, the extension is appended.
		String htmlFileName = (p>0)?filename.substring(0,p)+".htm":filename+".htm";
		String pngFileName  = (p>0)?filename.substring(0,p)+".png":filename+".png";
		OutputStream htmlOut = null;
		try {
			htmlOut = new FileOutputStream(htmlFileName);
		} catch (FileNotFoundException e1) {
			Log.severe("SimpleWriteImageMap", "main", "Cannot create file '"+htmlFileName+"'");
			System.exit(-1);
		}
		// The PrintWriter buffers everything written below until it is closed at the end.
		PrintWriter writer = new PrintWriter(htmlOut);
		
		writer.println("<html><head><title>TEST FOR IMAGEMAP</title></head>");
		writer.println("<body>");
		writer.println("<script language=\"JavaScript\"> ");
		// Three page-level script functions take a label and either set the status text or show an
		// alert naming it.
		writer.println(" function vizml_onMouseOver(label) {this.status=\"Over \" + label;} ");
		writer.println(" function vizml_onMouseOut(label) {this.status=\"Left \" + label;}   ");
		writer.println(" function vizml_onMouseDown(label) {alert(\"Clicked on \" + label);} ");
		writer.println("</script>          ");
		writer.print("<img src=\"");
		// Only the bare file name is written, so the page and the PNG must stay in the same
		// directory.
		writer.print(new File(pngFileName).getName());
		// The name after '#' must match the map name passed to ImagemapProcessor below.
		writer.println("\" usemap=\"#testMap\"/>");
		
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fill(new Rectangle(0,0,width,height));
		ResultsProcessor imageProcessor = new Graphics2DProcessor(g);
		// Writes the map into the same writer, so it lands after the img tag and before the
		// closing tags.
		ResultsProcessor imageMapProcessor = new ImagemapProcessor(writer, "testMap");

		try {
			VisualizationSpecification spec = new VisualizationSpecification(reader);
			Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
			vis.setOutputSize(width, height);
			// The image is drawn before the map is written, and both use the size set above.
			vis.runProcessor(imageProcessor);
			vis.runProcessor(imageMapProcessor);
		} catch (VisualizationException ex) {
			Log.severe("SimpleWriteImageMap", "main", "Error in XML or program error:");
			ex.printStackTrace();
			System.exit(-1);
		}

		writer.println("</body></html>");

		try { 
			ImageIO.write(image, "PNG", new File(pngFileName));
		} catch (IOException ex) {
			Log.severe("SimpleWriteImageMap", "main", "Cannot write to ouput file '"+pngFileName+"'");
			System.exit(-1);
		}
		// Closing the writer flushes the buffered page into htmlOut. The page is complete only if
		// the PNG write above succeeded, since a failure exits first.
		writer.close();
		htmlOut.close();
	}

	private static void usage() {
		System.out.println("SimpleWriteImageMap");
		System.out.println(" A demonstration program that reads an xml file and outputs a html file");
		System.out.println(" Parameters are: fileName width height");
		System.out.println("  * fileName - a file containing ChartXML");
		System.out.println("  * width - an integer giving the chart output width in pixels");
		System.out.println("  * height - an integer giving the chart output height in pixels");
	}

}
