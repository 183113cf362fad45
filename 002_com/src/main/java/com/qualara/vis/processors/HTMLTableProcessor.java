package com.qualara.vis.processors;

import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.util.OrderedSet;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Write an HTML file with an HTML table in it.
 * Each minichart goes into its cell.
 */
public class HTMLTableProcessor extends MiniChartProcessor {

	private final String directoryAsURL; // the directory as a URL (may be a relative URL)
  	private final PrintWriter htmlOutput;	// where the HTML image tags are written out
	private OrderedSet rows;
	private OrderedSet columns;
	private String[][] names;

	/**
	 * Create one for the given directory.
	 * @param directoryAsFile the file version of the directory, for writing
	 * @param directoryAsURL 	the URL version of the directory, for the HTML
	 * @param htmlOutput       the stream where the HTML code goes
	 * @param size  size of each image
	 * @throws com.qualara.vis.exception.VisualizationIOException if things go wrong
	 */
	public HTMLTableProcessor(File directoryAsFile, String directoryAsURL, OutputStream htmlOutput, Dimension size) throws VisualizationIOException {
		super(directoryAsFile, size);
		this.directoryAsURL= directoryAsURL;
		this.htmlOutput = new PrintWriter(htmlOutput);
	}

	/**
	 * Finish up the work, and write out the HTML.
	 */
	public void finish() {
		// Rows and columns must be collected before super.finish(), since that calls
		// hookupToMiniChart, which looks both up by index.
		rows = new OrderedSet();
		columns = new OrderedSet();
		Set set = this.facetBounds.keySet();
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			List list = (List) iterator.next();
			rows.add(list.get(0));
			columns.add(list.subList(1, list.size()));
		}
		names = new String[rows.size()][columns.size()];
		super.finish();   // fills in the name array as it's written out

		// Only the first element of each column key becomes a header; row and column labels are
		// HTML-escaped.
		htmlOutput.println("<TABLE><TH></TH>");    // empty corner of the table
		for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
			List list =  (List) iterator.next();
			htmlOutput.print("<TH>" + (list.isEmpty() ? "" : escapeHtml(list.get(0).toString())) + "</TH>");
		}
		for (int i = 0; i < names.length; i++) {
			htmlOutput.print("<TR>");
			String row = (String) rows.get(i);
			htmlOutput.print("<TH>" + escapeHtml(row) + "</TH>");
			for (int j = 0; j < names[i].length; j++) {
				String name = names[i][j];
				htmlOutput.print("<TD>");
				if (name != null)
					htmlOutput.print("<IMG SRC=\"" + directoryAsURL + "/" + name + "\" />");
				htmlOutput.print("</TD>");
			}
			htmlOutput.println("</TR>");
		}
		htmlOutput.println("</TABLE>");
		htmlOutput.flush();
	}

	private static String escapeHtml(String text) {
		// Null stays null, which the caller prints as the text "null".
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Hook the minichart up to the HTML so it gets displayed.
	 *
	 * @param key       the key that identifies the minipicture
	 * @param file      the file that got written out
	 * @param bounds    the bounds of the minichart, not used here
	 */
	protected void hookupToMiniChart(List  key, File file, Rectangle2D bounds) {
		// Each key must already be among the rows and columns collected in finish; otherwise
		// indexOf gives -1 and the array write throws.
		int row = rows.indexOf(key.get(0));
		int column = columns.indexOf(key.subList(1, key.size()));
		names[row][column] = file.getName();
	}
}
