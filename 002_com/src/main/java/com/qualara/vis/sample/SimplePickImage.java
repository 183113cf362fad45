/*
 * Picks the visualization items under a pixel of a 400 x 300 rendering of an input file and prints
 * them, along with the drawing and picking times. It parses the specification, builds the
 * visualization, renders it once with makeImage, and then runs a picking processor over a small
 * rectangle around the given point.
 */
package com.qualara.vis.sample;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;

import java.awt.Rectangle;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;

public class SimplePickImage {

	public static void main (String [ ] args) throws Exception {
		// Needs exactly three arguments: the file name and the x and y pixel coordinates.
		if (args.length != 3) {usage(); System.exit(-1);}
		String filename = args[0];
		int x = Integer.parseInt(args[1]);
		int y = Integer.parseInt(args[2]);

		Reader reader = null;
		try {
			reader = new FileReader(filename);
		} catch (FileNotFoundException e) {
			Log.severe("SimpleWriteImage","main","Cannot read file '" + filename + "'");
			System.exit(-1);
		}
		// Uses a 2 x 2 box starting one pixel up and to the left of the point, so (100,50) becomes
		// Rectangle(99,49,2,2).
		InformationProcessor processor = InformationProcessor.getPickingProcessor(new  Rectangle(x-1,y-1,2,2));
		try {
			VisualizationSpecification spec = new VisualizationSpecification(reader);
			Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
			// The pick coordinates refer to this fixed output size.
			vis.setOutputSize(400, 300);
			long startTime = System.currentTimeMillis();
			// The image is made before picking, so the two timings separate drawing from picking.
			vis.makeImage();
			long imageTime = System.currentTimeMillis();

			vis.runProcessor(processor);
			long pickTime = System.currentTimeMillis();
			
			ItemInfo[] items = processor.getItems();
			show(items);
			System.out.println("Draw time = " + (imageTime-startTime));
			System.out.println("Pick time = " + (pickTime-imageTime));

		} catch (VisualizationException ex) {
			Log.severe("SimplePickImage","main","Error in XML or program error:");

			ex.printStackTrace();
			System.exit(-1);
		}
	}

	private static void show(ItemInfo[] items) {
		// Prints one line per picked item, and nothing when the pick hits no items.
		for(int i = 0; i<items.length; i++) System.out.println(items[i]);
	}

	private static void usage() {
		System.out.println("SimpleWriteImage");
		System.out.println(" A demonstration program that reads an xml file and picks a point of it");
		System.out.println(" Takes three parameters - the input image file, and x,y pixel coordinates");
	}

}
