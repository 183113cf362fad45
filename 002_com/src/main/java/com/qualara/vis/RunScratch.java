/*
 * Loads one XML visualization specification, builds and constructs it, and draws it into an ABGR
 * image. It then prints how long each phase took and saves the image as runScratch.png in the
 * working directory.
 */
package com.qualara.vis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;

public class RunScratch {
	
	static final boolean warmup = false;
	
	/**
	 * Parses the file into a specification and passes it on with display set to true, so this path
	 * always prints the timings and writes the image.
	 */
	private static void run(File display) throws VisualizationException, IOException {
		VisualizationSpecification spec = new VisualizationSpecification(new FileReader(display));
		run(spec, true);
	}
	
	/**
	 * Parsing happens before t1 and is not timed. "Get Size" covers reading the output size and
	 * allocating the image, and TOTAL runs from creating the visualization to the end of drawing.
	 * When display is false, the work is still done, but nothing is printed or saved.
	 */
	private static void run(VisualizationSpecification spec, boolean display) throws VisualizationException, IOException {
		long t1 = System.currentTimeMillis();
		VisualizationImplementation vis = 
			(VisualizationImplementation) VisualizationFactory.getInstance().makeVisualization(spec);
		long t2 = System.currentTimeMillis();
		vis.construct();
		long t3 = System.currentTimeMillis();
		int outputHeight = vis.getOutputHeight();
		int outputWidth = vis.getOutputWidth();
		BufferedImage image = new BufferedImage(outputWidth, outputHeight, BufferedImage.TYPE_4BYTE_ABGR);
		long t4 = System.currentTimeMillis();
		vis.runProcessor(new Graphics2DProcessor(image.createGraphics()));
		long t5 = System.currentTimeMillis();

		if (!display) return;

			System.out.println("Create Vis = " + (t2-t1)/1000.0);
			System.out.println("Construct  = " + (t3-t2)/1000.0);
			System.out.println("Get Size   = " + (t4-t3)/1000.0);
			System.out.println("Processor  = " + (t5-t4)/1000.0);
			System.out.println("TOTAL      = " + (t5-t1)/1000.0);
	
			// Any existing runScratch.png in the working directory is overwritten.
			ImageIO.write(image, "PNG", new File("runScratch.png"));
		
	}
	
	public static void main(String[] args) throws Exception {
		run(new File(args[0]));
	}

}
