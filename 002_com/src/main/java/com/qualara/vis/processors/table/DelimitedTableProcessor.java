package com.qualara.vis.processors.table;

import com.qualara.vis.exception.VisualizationIOException;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Processes a visualization to extract the numbers and write in a delimited file
 * 
 */
public class DelimitedTableProcessor extends TableExportProcessor {
	
	/**
	 * Internal PrintWriter
	 */
	protected final PrintWriter out;
	
	/**
	 * Indicate if options include caption and footnotes
	 */
	private boolean captionAndFootnotes = true;
	
	/**
	 * The delimiter string.
	 * 
	 */
	private String delimiter;
	
	/**
	 * Construct a processor with PrintWriter and default delimiter "tab"
	 * 
	 * @param out
	 *            a PrintWriter to write the result of processing
	 */
	public DelimitedTableProcessor(final PrintWriter out) throws VisualizationIOException {
		this(out, "\t");
	}
	
	/**
	 * Construct a processor with a PrintWriter and a user-defined delimiter
	 * 
	 * @param out
	 *            a PrintWriter to write the result of processing
	 * @param delimiter the delimiter string
	 */
	public DelimitedTableProcessor(final PrintWriter out, String delimiter) {
		super();
		this.out = out;
		this.delimiter = delimiter;
	}
	
	@Override
	public void finish() {
		super.finish();
		Iterator<? extends TableItem> iterator = getTableItems();
		/*
		 * We need a TableItemImpl for all impl methods.
		 * Fortunately we can be pretty sure that all instances will be.
		 */
		List<TableItemImpl> tableItems = new ArrayList<TableItemImpl>();
		while(iterator.hasNext()) {
			// A TableItem that is not a TableItemImpl makes this cast throw ClassCastException.
			TableItemImpl item = (TableItemImpl)iterator.next();
			adjustSpanByAlign(item);
			tableItems.add(item);
		}
		// The sort must run after adjustSpanByAlign, because adjusting moves x and y and the
		// ordering depends on those adjusted positions.
		Collections.sort(tableItems, new TableItemImplSorter());
		// lasty starts at 0, so the first row gets no leading line break, and the output never
		// ends with a line separator.
		int lasty = 0, x, lastx = 0;
		Iterator<? extends TableItem> iter = tableItems.iterator();
		while(iter.hasNext()) {
			TableItem item = (TableItem)iter.next();
			Rectangle position = item.getGridCellsSpanned();
			int y = position.y;
			x = position.x;
			// Items arrive sorted, so a change in y means a new grid row. The column counter
			// resets to 0 so the first item of the row is padded from the left edge.
			if (y != lasty) {
				out.println();
				lasty = y;
				lastx = 0;
			}
			// Emits one delimiter per grid column skipped since the last item on this row, so
			// cells keep their column positions. An item at x=3 after one at x=1 gets two
			// delimiters, leaving one empty field between them.
			for(int i = 0; i < x - lastx; i++) {
				out.print(delimiter);
			}
			lastx = x;
			drawContent(item, out);
		}
		// Nothing flushes the writer until here, so output appears only after finish runs.
		out.flush();
	}
	
	/**
	 * @param captionAndFootnotes is to restrict
	 *				caption and footnotes being output
	 */
	public void setCaptionAndFootnotes(boolean captionAndFootnotes) {
		this.captionAndFootnotes = captionAndFootnotes;
	}
	
	/**
	 * @param delimiter the delimiter to set
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	/**
	 * @return the delimiter
	 */
	public String getDelimiter() {
		return delimiter;
	}
	
	/**
	 * @return the captionAndFootnotes
	 */
	public boolean isCaptionAndFootnotes() {
		return captionAndFootnotes;
	}
	
	/**
	 * Draw a item content depending on the content type.
	 * 
	 * @param item item to be drawn
	 * @param out the printwriter to output to
	 */
	private void drawContent(TableItem item, PrintWriter out) {
		// When captionAndFootnotes is false, a title or footnote prints nothing, yet the
		// delimiters for its column were already written.
		if(TextTableUtilities.isTitle(item) || TextTableUtilities.isFootnote(item)) {
			// caption and footnotes are only written when enabled
			if(captionAndFootnotes) {
				// A comma delimiter is the only one that selects the CSV printers. Any other
				// string, including ";", uses the plain text printers.
				if(delimiter.equals(",")) 
					TextTableUtilities.printSuperscriptsForCSV(item, out);
				else
					TextTableUtilities.printSuperscriptsText(item, out);
			}
		} else  {
			if(delimiter.equals(",")) 
				TextTableUtilities.printDrawableTextForCSV(item, out);
			else
				TextTableUtilities.printDrawableText(item, out);
		}
	}
	
	/**
	 * Update gridcell span according to the horizontal/vertical alignment.
	 * @param item impl of a TableItem
	 */
	private void adjustSpanByAlign(TableItem item) {
		// The rectangle is changed in place, so the item's stored span moves to the one cell where
		// its text is aligned. For width 5, the value 1 adds (5-1)/2 = 2 to x and the value 2 adds
		// 4. The vertical checks use 1 and 0, which differ from the horizontal ones.
		Rectangle GraphSpan = item.getGridCellsSpanned();
		
        if(GraphSpan.width > 1) {
        	if(item.getHorizontalAlignment() == 1) {
        		GraphSpan.x += (GraphSpan.width - 1) / 2;
        	}
        	if(item.getHorizontalAlignment() == 2) {
        		GraphSpan.x += (GraphSpan.width - 1);
        	}
        }
        
        if(GraphSpan.height > 1) {
        	if(item.getVerticalAlignment() == 1) {
        		GraphSpan.y += (GraphSpan.height - 1) / 2;
    		}
        	if(item.getVerticalAlignment() == 0) {
        		GraphSpan.y += (GraphSpan.height - 1);
        	}
        }
        item.getGridCellsSpanned().setBounds(GraphSpan);
	}
	
}
