/*
 * Writes the collected table items out as one HTML table when finish is called, leaving out titles
 * and footnotes when footnotesAndCaption is false. createTableInfo first scans every item to find
 * the column band of the row headers, the row band of the column headers and whether a corner
 * label exists. exportSingleTable then walks the items again in order. It opens a TR each time the
 * grid row changes, fills gaps with empty TD cells, and tracks cells hanging down from earlier
 * rows in a map from column to last row. All output goes through write into a PrintWriter that
 * finish flushes once the table is complete.
 */
package com.qualara.vis.processors.html;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.processors.table.TableExportProcessor;
import com.qualara.vis.processors.table.TableItem;
import com.qualara.vis.processors.table.TableItemType;
import com.qualara.vis.util.Log;

import java.awt.Rectangle;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HTMLTableProcessor extends TableExportProcessor {

    /**
     * Every tag is written through this writer, and finish flushes it only after the whole table
     * has been exported.
     */
    private final PrintWriter out;

    private boolean footnotesAndCaption = true;
    /**
     * These hold the half-open column band [begin, end) of the ROW_HEADER items and the row band
     * of the COLUMN_HEADER items, filled by createTableInfo. The MAX_VALUE and -1 starting values
     * let the first min and max take the item's own value. With no headers they leave isCorner
     * false for every cell.
     */
    private int beginXOfRowHeader;
    private int endXOfRowHeader;
    private int beginYOfColumnHeader;
    private int endYOfColumnHeader;
    /**
     * Becomes true once a CORNER_LABEL item with grid bounds is seen. While false, the export
     * writes its own empty cell over the header corner.
     */
    private boolean hasCornerText;

    public HTMLTableProcessor(OutputStream htmlOutput) throws VisualizationIOException {
        this(new OutputStreamWriter(htmlOutput));
    }

    public HTMLTableProcessor(Writer htmlOutput) {
        beginXOfRowHeader = Integer.MAX_VALUE;
        endXOfRowHeader = -1;
        beginYOfColumnHeader = Integer.MAX_VALUE;
        endYOfColumnHeader = -1;
        hasCornerText = false;
        this.out = new PrintWriter(htmlOutput);
    }

    /**
     * The superclass finishes first, then the table is exported and flushed. A
     * VisualizationException from the export is logged rather than thrown, and in that case flush
     * is skipped here.
     */
    public void finish() {
        super.finish();
        try {
            this.exportSingleTable();
            this.out.flush();
        } catch (VisualizationException e) {
            Log.warning(HTMLTableProcessor.class.getSimpleName(), "finish", e.getMessage());
        }
    }

    private void exportSingleTable() throws VisualizationException {
        Map<Integer, Integer> rowSpanMap = new HashMap<Integer, Integer>(); // the map key is the column, the value is the last row the span covers
        float[] widths = this.getColumnWidths();
        // The table WIDTH is the sum of the column widths, e.g. widths 100 and 50.5 give WIDTH
        // "150.5".
        float totalWidth = 0;
        for (int i = 0; i < widths.length; i++) {
            totalWidth += widths[i];
        }
        HtmlElement tableElement = new HtmlElement(HtmlConstants.TAGNAME_TABLE);
        tableElement.addAttribute(HtmlConstants.ATTRIBUTE_WIDTH, Float.toString(totalWidth));
        tableElement.addAttribute(HtmlConstants.ATTRIBUTE_BORDER, "1");
        write(tableElement.createOpenTagString());

        // This must run before the loop below, because the corner cell and isCorner read the
        // header bands it fills.
        this.createTableInfo();

        // Iterate through our items.
        int row = -1;
        int column = 0;
        // One element is reused for every row; it never gets attributes, so its open tag is a
        // newline plus <TR>.
        HtmlElement rowElement = new HtmlElement(HtmlConstants.TAGNAME_ROW);
        Iterator<? extends TableItem> iterator = this.getTableItems();
        TableItem item;
        while (iterator.hasNext()) {
            item = iterator.next();
            TableItemType tableItemType = item.getType();
            // LINE and TABLE items never become cells.
            if (tableItemType != TableItemType.LINE && tableItemType != TableItemType.TABLE) {
                if (!this.isFootnotesAndCaption()
                        && (TableItemType.FOOTNOTE.equals(tableItemType) ||
                        TableItemType.SUB_FOOTNOTE.equals(tableItemType) ||
                        TableItemType.SUB_SUB_FOOTNOTE.equals(tableItemType) ||
                        TableItemType.TITLE.equals(tableItemType) ||
                        TableItemType.SUB_TITLE.equals(tableItemType) ||
                        TableItemType.SUB_SUB_TITLE.equals(tableItemType))) {
                    //do not need caption and this is a item of caption
                    continue;
                }
                // As in createTableInfo, an item without grid cell information is skipped.
                Rectangle bounds = item.getGridCellsSpanned();
                if (bounds == null) {
                    continue;
                }
                // See if we need to start a new row.
                if (row != bounds.y) {
                    // If this isn't the first row, close the previous row first.
                    if (row > -1) {
                        write(rowElement.createCloseTagString());
                    }
                    // Now start the new row.
                    row = bounds.y;
                    // remove finished row spans from the hash table
                    this.cleanRowSpansMap(rowSpanMap, row);

                    column = 0;
                    write("\n" + rowElement.createOpenTagString());
                }


                // Write an empty corner cell when there is no corner label.
                if (column == beginXOfRowHeader && row == beginYOfColumnHeader && !hasCornerText) {
                    HtmlSimpleElement tdElement = new HtmlSimpleElement(HtmlConstants.TAGNAME_COLUMN, HtmlConstants.SPACE, null, null);
                    int colspan = endXOfRowHeader - beginXOfRowHeader;
                    tdElement.addAttribute(HtmlConstants.ATTRIBUTE_COLSPAN, Integer.toString(colspan));
                    tdElement.addAttribute(HtmlConstants.ATTRIBUTE_ROWSPAN, Integer.toString(endYOfColumnHeader - beginYOfColumnHeader));
                    write(tdElement.createHtmlString());
                    column += colspan;
                }

                // If this item spans more than one grid cell, update the corresponding map
                if (bounds.height > 1) {
                    for (int i = 0; i < bounds.width; i++) {
                        rowSpanMap.put(new Integer(bounds.x + i), new Integer(row + bounds.height - 1));
                    }
                }
                // Check to see if we need to skip grid cells because any of them are marked as row-spanned.
                if (column < bounds.x && rowSpanMap.get(new Integer(column)) == null) {
                    // Check to see if we are dealing with corners.
                    if (this.isCorner(row, column)) {
                        column = column + endXOfRowHeader - beginXOfRowHeader;
                    } else {
                        HtmlSimpleElement tdElement = new HtmlSimpleElement(HtmlConstants.TAGNAME_COLUMN, HtmlConstants.SPACE, null, null);
                        tdElement.addAttribute(HtmlConstants.ATTRIBUTE_COLSPAN, Integer.toString(bounds.x - column));
                        write(tdElement.createHtmlString());
                    }
                }
                // Column now points just past this item, so the next gap is measured from here.
                column = bounds.x + bounds.width;
                // The cell takes its text, alignment, spans and colours from the item.
                HtmlSimpleElement tdElement = new HtmlSimpleElement(HtmlConstants.TAGNAME_COLUMN, item);
                write(tdElement.createHtmlString());
            }
        } // while

        // Now let's close off the final row and table.
        write(rowElement.createCloseTagString());
        write(tableElement.createCloseTagString());
    }

    /**
     * Items with null grid bounds are ignored, as in the export loop. The bands only widen:
     * ROW_HEADER items at x=0 and x=1, each of width 1, give begin 0 and end 2. The fields are not
     * reset here, so on one instance they keep values from earlier calls.
     */
    private void createTableInfo() {
        Iterator<? extends TableItem> allItems = this.getTableItems();
        TableItem item = null;
        TableItemType type = null;
        while (allItems.hasNext()) {
            item = allItems.next();
            type = item.getType();
            Rectangle gridCellsSpanned = item.getGridCellsSpanned();
            // Should we explode if there is no grid cell information?
            if (gridCellsSpanned == null) {
                continue;
            }
            if (type == TableItemType.ROW_HEADER) {
                beginXOfRowHeader = Math.min(beginXOfRowHeader, (int) gridCellsSpanned.getX());
                endXOfRowHeader = Math.max(endXOfRowHeader, (int) (gridCellsSpanned.getX() + gridCellsSpanned.getWidth()));
            } else if (type == TableItemType.COLUMN_HEADER) {
                beginYOfColumnHeader = Math.min(beginYOfColumnHeader, (int) gridCellsSpanned.getY());
                endYOfColumnHeader = Math.max(endYOfColumnHeader, (int) (gridCellsSpanned.getY() + gridCellsSpanned.getHeight()));
            } else if (type == TableItemType.CORNER_LABEL) {
                hasCornerText = true;
            }
        }
    }

    /**
     * This is a half-open test against both bands. If either band is still at its MAX_VALUE and -1
     * start, it returns false for every cell.
     */
    private boolean isCorner(final int row, final int column) {
        return (column >= beginXOfRowHeader && column < endXOfRowHeader && row >= beginYOfColumnHeader && row < endYOfColumnHeader);
    }

    /**
     * Removes spans whose last row lies above the new row: an entry ending at row 5 is kept at row
     * 5 and removed when row 6 starts. The keys are copied to an array first so entries can be
     * removed without iterating the live key set.
     */
    private void cleanRowSpansMap(Map<Integer, Integer> rowSpanMap, int row) {
        int size = rowSpanMap.size();
        if (size == 0) {
            return;
        }
        Integer[] keys = rowSpanMap.keySet().toArray(new Integer[size]);

        for (int i = 0; i < keys.length; i++) {
            if (rowSpanMap.get(keys[i]).intValue() < row) {
                rowSpanMap.remove(keys[i]);
            }
        }
    }

    /**
     * Null strings are ignored, and any exception is logged and swallowed, so one failed write
     * does not stop the rest of the table.
     */
    private void write(String string) {
        if (string != null) {
            try {
                this.out.write(string);
            } catch (Exception e) {
                Log.warning(HTMLTableProcessor.class.getSimpleName(), "write", e.getMessage());
            }
        }
    }

    /**
     * Defaults to true; when false, TITLE and FOOTNOTE items at all three levels are left out of
     * the table.
     */
    public boolean isFootnotesAndCaption() {
        return this.footnotesAndCaption;
    }

    public void setFootnotesAndCaption(boolean footnotesAndCaption) {
        this.footnotesAndCaption = footnotesAndCaption;
    }

}
