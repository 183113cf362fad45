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
 * A table of HTML images for each sub-chart in the visualization, given a PNG filename.
 */
public class HTMLTableProcessor extends MiniChartProcessor {

    /** The URL including directory path to the image directory */
    private final String directoryAsURL;

    /** A pointer to the current output location including filename. */
    final private PrintWriter htmlOutput;

    /** The set of row header values. Note that this could be a "page by" row. */
    private OrderedSet rows;

    /** The set of columns. */
    private OrderedSet columns;

    /** The names of the mini-charts. */
    private String[][] names;

    /**
     * Construct an HTML table processor.
     * @param imageDirectory the PNG directory.
     * @param directoryAsURL contains the image directory prefixed by http:// or other URL schema.
     * @param htmlOutputStream the output stream to which the HTML should be written
     * @param size dimension of each mini-chart
     * @throws VisualizationIOException if the mini-chart processor cannot be created
     */
    public HTMLTableProcessor(final File imageDirectory, final String directoryAsURL,
        final OutputStream htmlOutputStream, final Dimension size)
        throws VisualizationIOException {
        super(imageDirectory, size);
        this.directoryAsURL = directoryAsURL;
        this.htmlOutput = new PrintWriter(htmlOutputStream);
    }

    /** Add the table and flush the output. */
    public void finish() {

        // rows and columns are rebuilt for each finish(). Only distinct values are kept, in the
        // order of facetBounds.
        rows = new OrderedSet();
        columns = new OrderedSet();

        final Set keys = facetBounds.keySet();

        // Set up the columns and rows
        for (Iterator i = keys.iterator(); i.hasNext();) {
            final List key = (List) i.next();
            // The first key element is the row value, and the rest of the list forms the column
            // key.
            rows.add(key.get(0));
            columns.add(key.subList(1, key.size()));
        }

        // names has to exist before super.finish(), because hookupToMiniChart indexes rows,
        // columns and names.
        names = new String[rows.size()][columns.size()];

        super.finish();

        htmlOutput.println("<TABLE><TH></TH>");

        for (Iterator i = columns.iterator(); i.hasNext();) {
            final List column = (List) i.next();
            // Only the first element of each column key is shown as its header.
            htmlOutput.print("<TH>" + (column.isEmpty() ? "" : escapeHtml(column.get(0).toString())) + "</TH>");
        }

        for (int i = 0; i < names.length; i++) {
            htmlOutput.print("<TR>");

            final String rowName = (String) rows.get(i);
            htmlOutput.print("<TH>" + escapeHtml(rowName) + "</TH>");
            for (int j = 0; j < names[i].length; j++) {
                final String iconName = names[i][j];
                htmlOutput.print("<TD>");
                // A cell with no chart stays empty.
                if (iconName != null) {
                    htmlOutput.print("<IMG SRC=\"" + directoryAsURL + "/" + escapeHtml(iconName) + "\" />");
                }
                htmlOutput.print("</TD>");
            }
            htmlOutput.println("</TR>");
        }

        htmlOutput.println("</TABLE>");
        htmlOutput.flush();
    }

    protected void hookupToMiniChart(final List key, final File iconFile,
                                     final Rectangle2D stylizedBounds) {
        final int rowIndex = rows.indexOf(key.get(0));
        final int columnIndex = columns.indexOf(key.subList(1, key.size()));
        names[rowIndex][columnIndex] = iconFile.getName();
    }

    /** Escape HTML special characters; <code>null</code> is returned unchanged. */
    private static String escapeHtml(final String text) {
        if (text == null) {
            return null;
        }
        // "&" is replaced first so that the entities added afterwards are not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
