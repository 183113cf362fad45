/*
 * Renders a visualization specification file into a fixed 4000 x 4000 image and saves it as a PNG
 * next to the input. A quality-oriented Graphics2D is prepared on a white image and wrapped in a
 * Graphics2DProcessor. The visualization is then built at the same size and run through that
 * processor, and the image is written only after rendering succeeds, since any failure exits
 * first.
 */
package com.qualara.vis.sample;

import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import javax.imageio.ImageIO;

public class SimpleWriteImage {

	/**
	 * The image size and the visualization output size both come from these two constants, so the
	 * drawing fills the image exactly.
	 */
	private static final int width  = 4000;
	private static final int height = 4000;

	public static void main (String [ ] args) throws Exception {
		if (args.length != 1) {usage(); System.exit(-1);}
		String filename = args[0];

		Reader reader = null;
		try {
			reader = new FileReader(filename);
		} catch (FileNotFoundException e) {
			Log.severe("SimpleWriteImage","main","Cannot read file '" + filename + "'");
			System.exit(-1);
		}
		
		// This image type has no alpha channel, so the white fill below sets the whole background.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = image.createGraphics();
		// The hints are set before the processor is built, so everything it draws on g is rendered
		// with them.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		g.setColor(Color.white);
		g.fill(new Rectangle(0,0,width,height));
		
		ResultsProcessor processor = new Graphics2DProcessor(g);
		try {
			// The elapsed time covers parsing, building and drawing, in seconds.
			long start = System.currentTimeMillis();
			VisualizationSpecification spec = new VisualizationSpecification(reader);
			Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
			vis.setOutputSize(width, height);
			vis.runProcessor(processor);
			System.out.println("elapsed = " + (System.currentTimeMillis()-start)/1000.0);
		} catch (VisualizationException ex) {
			Log.severe("SimpleWriteImage","main","Error in XML or program error:");	
			ex.printStackTrace();
			System.exit(-1);
		}

		// write output file
		int p = filename.lastIndexOf('.');
		String outputFileName = (p>0)?filename.substring(0,p)+".png":filename+".png";
		File outputFile = new File(outputFileName);
		try { 
			ImageIO.write(image, "PNG", outputFile);
		} catch (IOException ex) {
			Log.severe("SimpleWriteImage", "main", "Cannot write to ouput file '"+outputFileName+"'");
			System.exit(-1);
		}
	}
	
	private static void usage() {
		System.out.println("SimpleWriteImage");
		System.out.println(" A demonstration program that reads an xml file and outputs an image file");
		System.out.println(" Takes exactly one parameter - the input image file");
		System.out.println(" Writes a file with the same name but a different extension contaning the image");
	}

}
