/*
 * Benchmarks every .xml visualization specification in a directory through four phases: parsing,
 * creating, constructing and drawing into an in-memory image. It prints one CSV row per file and
 * then the sum of the per-file totals. Three unreported runs on the first three files come first,
 * so the directory must hold at least three .xml files.
 */
package com.qualara.vis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

public class RunAllTables {

	
	/**
	 * listFiles keeps only names ending in ".xml". The loop then runs over every such file,
	 * including the three already used for warmup.
	 */
	private static void run(File directory) throws VisualizationException, IOException {
		File[] files = directory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".xml");
			}
		});
		// Run it the first three times to work out all the warmup costs
		runOnce(files[0], false);
		runOnce(files[1], false);
		runOnce(files[2], false);
		// The header names the columns in the order runOnce prints them.
		System.out.println("Name,Read,Create,Construct,Draw,Total");
		double t = 0;
		for (File file : files) {
			t += runOnce(file, true);
		}
		System.out.println("Total time = " + t);
	}
	
	/**
	 * Timestamps t0 to t5 bracket each phase, and the image allocation between t3 and t4 is left
	 * out of every column. For example, with t0=0, t1=100, t2=150, t3=400, t4=420 and t5=900 ms,
	 * the row reads 0.1, 0.05, 0.25, 0.48 and a total of 0.88 s. Warmup runs return 0, so they add
	 * nothing to the total.
	 */
	private static double runOnce(File file, boolean report) throws IOException, VisualizationException {
		long t0 = System.currentTimeMillis();
		VisualizationSpecification spec = new VisualizationSpecification(new FileReader(file));
		long t1 = System.currentTimeMillis();
		VisualizationImplementation vis = 
			(VisualizationImplementation) VisualizationFactory.getInstance().makeVisualization(spec);
		long t2 = System.currentTimeMillis();
		vis.construct();
		// The output size is read only after construct(), and the image below is allocated to that
		// size.
		int outputHeight = vis.getOutputHeight();
		int outputWidth = vis.getOutputWidth();
		long t3 = System.currentTimeMillis();
		BufferedImage image = new BufferedImage(outputWidth, outputHeight, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D graphics = image.createGraphics();
		long t4 = System.currentTimeMillis();
		vis.runProcessor(new Graphics2DProcessor(graphics));
		long t5 = System.currentTimeMillis();
		if (!report) {
			return 0.0d;
		}
		System.out.print(file.getName() + ",");
		System.out.print((t1 - t0)/1000.0 + ",");
		System.out.print((t2-t1)/1000.0 + ",");
		System.out.print((t3-t2)/1000.0 + ",");
		System.out.print((t5-t4)/1000.0 + ",");
		double seconds = (t5-t4 + t3-t0)/1000.0;
		System.out.println(seconds);
		
		return seconds;
	}
	
	/**
	 * args[0] must name the directory that holds the specification files.
	 */
	public static void main(String[] args) throws Exception {
		run(new File(args[0]));
	}

}
