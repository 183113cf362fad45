/*
 * Writes a visualization from a specification file as VML at a given pixel size, either bare or
 * wrapped in an HTML page. The optional fourth argument selects the wrapping and also the output
 * extension. The output file sits beside the input with its extension replaced, and a VMLProcessor
 * writes straight into it as the visualization runs.
 */
package com.qualara.vis.sample;

import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.VMLProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.Reader;

public class SimpleWriteVML {

	public static void main (String [ ] args) throws Exception {
		// Takes the file name, width and height, plus an optional fourth argument.
		if (args.length < 3 || args.length > 4) { usage(); System.exit(-1); }
		String filename = args[0];
		int width = Integer.parseInt(args[1]);
		int height = Integer.parseInt(args[2]);
		// Only the word html, in any case, turns wrapping on; any other fourth argument gives
		// plain VML.
		boolean addHTML = (args.length == 4 && args[3].equalsIgnoreCase("html"));
		Reader reader = null;
		try {
			reader = new FileReader(filename);
		} catch (FileNotFoundException e) {
			Log.severe("SimpleWriteVML", "main", "Cannot read file '" + filename + "'");
			System.exit(-1);
		}
		int p = filename.lastIndexOf('.');
		String extension = addHTML ? ".htm" : ".vml";
		// For "chart.xml 400 300 HTML" this gives "chart.htm", and without the flag "chart.vml". A
		// name with no dot, or only a leading one, gets the extension appended.
		String outputFileName = (p>0)?filename.substring(0,p)+extension:filename+extension;
		OutputStream output = null;
		try {
			output = new FileOutputStream(outputFileName);
		} catch (FileNotFoundException e1) {
			Log.severe("SimpleWriteVML", "main", "Cannot create file '"+outputFileName+"'");
			System.exit(-1);
		}
		// The wrapping flag decides both the file extension above and whether the processor writes
		// the HTML around the VML.
		ResultsProcessor processor = new VMLProcessor(output, addHTML, false, "http://patterns.example/work/patterns/pattern");

		try {
			VisualizationSpecification spec = new VisualizationSpecification(reader);
			Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
			// The width and height set here are the pixel size given on the command line.
			vis.setOutputSize(width, height);
			vis.runProcessor(processor);
		} catch (VisualizationException ex) {
			Log.severe("SimpleWriteVML", "main", "Error in XML or program error:");
			ex.printStackTrace();
			System.exit(-1);
		}
	}

	private static void usage() {
		System.out.println("SimpleWriteVML");
		System.out.println(" A demonstration program that reads an xml file and outputs a vml file");
		System.out.println(" Parameters are: fileName width height ['html'] ");
		System.out.println("  * fileName - a file containing ChartXML");
		System.out.println("  * width - an integer giving the chart output width in pixels");
		System.out.println("  * height - an integer giving the chart output height in pixels");
		System.out.println("  * 'html' - an optional flag (the string 'html') requesting the VML be wrapped in valid HTML");
	}

}
