/*
 * Converts a visualization specification file into an HTML table, which goes to a file named by
 * the second argument or to standard output. main opens the input before the output, parses and
 * builds the visualization in run, and passes it through an HTMLTableProcessor that writes to the
 * chosen stream.
 */
package com.qualara.vis.sample;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.html.HTMLTableProcessor;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

public class SimpleWriteHTMLTable {

	public static void main(String[] args) throws Exception {
		// Accepts one argument (the input) or two (the input and the output file).
		if (args.length!=1 && args.length!=2) { usage(); System.exit(-1); }
		
		// The input is opened first, so a missing input file fails before any output file is
		// created.
		Reader in = makeInput(args);
		OutputStream out = makeOutput(args);
		
		try {
			run(in, out);
		} finally {
			// The stream is closed even when run throws, and also when it is System.out.
			out.close();
		}
	}

	private static void run(Reader in, OutputStream out) throws IOException, VisualizationException {
		VisualizationSpecification spec = new VisualizationSpecification(in);
		VisualizationFactory factory = VisualizationFactory.getInstance();
		Visualization vis = factory.makeVisualization(spec);
		HTMLTableProcessor processor = new HTMLTableProcessor(out);
		vis.runProcessor(processor);
	}

	private static FileReader makeInput(String[] args) throws FileNotFoundException {
		return new FileReader(args[0]);
	}

	private static OutputStream makeOutput(String[] args) throws FileNotFoundException {
		OutputStream out;
		// A second argument selects a file, which is created or overwritten.
		if (args.length>1) {
			String outputFileName = args[1];
			File file = new File(outputFileName);
			out = new FileOutputStream(file);
		} else {
			out = System.out;
		}
		return out;
	}

	private static void usage() {
		System.out.println("SimpleWriteHTMLTable");
		System.out.println(" A demonstration program that reads an xml file and outputs a directory for a HTML table");
		System.out.println(" Parameters are: fileName dirname");
		System.out.println("  * in - a file containing VizML");
		System.out.println("  * out - a file to write into.  If not specified, the table is printed to the console.");
	}
}
