/*
 * Builds an HTML debugging view of a visualization's table layout and prints it to standard
 * output. For each layer of the custom output manager, or once if there are none, a
 * TableExportProcessor is run and its items become cells of an HTML table placed by their grid
 * spans. Each cell's text sits in an anchor whose onclick alert lists the item's type, size,
 * alignment, colors, padding, borders, format and font. Line and table items become buttons
 * appended after the table. The manager's current layer is changed during the loop and set back
 * afterwards.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.CustomOutputManager;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.processors.table.TableExportProcessor;
import com.qualara.vis.processors.table.TableItem;
import com.qualara.vis.processors.table.TableItemType;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.NamedColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.font.TextAttribute;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

/**
 * An action which exports the table layout of a visualization as HTML.
 *
 *
 */
public class TableExportAction extends AbstractAction {
    private Graphboard graphboard;

    /**
     * Creates an action which exports the table layout of a visualization as HTML.
     *
     * @param graphboard the graphboard
     */
    public TableExportAction(Graphboard graphboard) {
        super("Export Table"); //$NON-NLS-1$
        this.graphboard = graphboard;
    }

    /**
     * Catches Throwable, so the reflective, I/O and visualization exceptions declared by
     * exportTable all go to the graphboard's error handler and are not thrown out of the Swing
     * event.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            exportTable();
        } catch (Throwable e1) {
            graphboard.getErrorHandler().handleThrowable(e1);
        }
    }

    /*
     * Prints the HTML table export of the current visualization to standard output
     */
    public void exportTable() throws IllegalAccessException, NoSuchMethodException, IOException, InvocationTargetException, InstantiationException, ClassNotFoundException, VisualizationException {
        Visualization vis = graphboard.getVisualizationComponent().getVisualization();
        String value = exportTable(vis);
        System.out.println(value);
    }

    public String exportTable(Visualization vis) throws VisualizationException, IOException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // The printer job's default page is only used to get the custom output manager, whose
        // layers drive the loop below.
        CustomOutputManager customOutputManager = vis.getCustomOutputManager(PrinterJob.getPrinterJob().defaultPage());

        List layers = customOutputManager.getLayers();
        StringBuilder tableBuffer = new StringBuilder(10000);
        // With no layers the visualization is exported once as it stands; otherwise each layer is
        // made current in turn and its table is followed by a <BR>.
        if (layers.size() == 0) {
            exportSingleTable(vis, tableBuffer);
        } else {
            // Saved so the layer the user was viewing can be made current again once every layer
            // has been exported.
            final String[] currentLayer = customOutputManager.getCurrentLayer();
            Iterator it = layers.iterator();
            while (it.hasNext()) {
                String[] layer = (String[]) it.next();
                customOutputManager.setCurrentLayer(layer);
                exportSingleTable(vis, tableBuffer);
                tableBuffer.append("<BR>");
            }
            customOutputManager.setCurrentLayer(currentLayer);
        }
        return tableBuffer.toString();

    }

    private void exportSingleTable(Visualization vis, StringBuilder tableBuffer) throws VisualizationException {
        // Maps a column index to the last row still covered by a cell spanning down from an
        // earlier row, so no filler cells are written into those columns.
        Map rowSpans = new HashMap();
        TableExportProcessor tableProc = new TableExportProcessor();
        vis.runProcessor(tableProc);
        //Show table information.
        Iterator it = tableProc.getTableItems();
        List linesAndTablesInfo = new ArrayList();
        float[] colWidths = tableProc.getColumnWidths();
        float[] rowHeights = tableProc.getRowHeights();
        // Sum of all column widths, written as the table's width attribute; for example widths 10,
        // 20 and 30 give width=60.0.
        float tableWidth = 0.0f;
        for (int w = 0; w < colWidths.length; w++) {
            tableWidth += colWidths[w];

        }

        tableBuffer.append("<table border width=").append(tableWidth).append(">");
        // Starts at -1 so the first cell item opens a row without closing one. A row is opened
        // each time an item's row differs from the previous item's, so items of one row are
        // expected to arrive one after another.
        int currRow = -1;
        int currCol = 0;
        while (it.hasNext()) {
            TableItem item = (TableItem) it.next();
            TableItemType itemType = item.getType();
            // Line and table items are not cells; their descriptions are collected and written
            // after the closing </table>.
            if (itemType == TableItemType.LINE || itemType == TableItemType.TABLE) {
                String lineOrTableInfo = createLinesAndTables(item);
                linesAndTablesInfo.add(lineOrTableInfo);
            } else {

                Rectangle gridSpan = item.getGridCellsSpanned();
                if (currRow != gridSpan.y) {
                    if (currRow > -1) {
                        tableBuffer.append("</tr>");
                    }
                    currRow = gridSpan.y;
                    // Drops rowspan entries that ended above the new row before its filler cells
                    // are worked out.
                    cleanRowSpansMap(rowSpans, currRow);
                    currCol = 0;
                    tableBuffer.append("\n<tr>");
                }
                // For example an item at x=2, y=3, width 2, height 3 records columns 2 and 3 as
                // covered through row 5, so rows 4 and 5 write no filler cells there.
                if (gridSpan.height > 1) {
                    for (int i = 0; i < gridSpan.width; i++) {
                        rowSpans.put(new Integer(gridSpan.x + i), new Integer(currRow + (gridSpan.height - 1)));
                    }
                }

                // Fills the gap left of this item with empty cells, skipping covered columns; with
                // currCol 0, x=2 and column 1 covered, only one empty cell is written, for column
                // 0.
                while (currCol < gridSpan.x) {
                    if (rowSpans.get(new Integer(currCol)) == null) {
                        tableBuffer.append("\t<td></td>");
                    }
                    currCol++;
                }
                // Moves past the columns this item occupies so the next item's gap is measured
                // from its right edge.
                currCol += gridSpan.width;


                tableBuffer.append(gridSpan.width > 1 ? "\t<td colspan=" + gridSpan.width : "\t<td");
                Color c = item.getBackGroundColor();
                if (c != null && c.getAlpha() != 0) {
                    tableBuffer.append(" bgcolor=").append(NamedColor.getHexName(c));
                }
                // horizontal alignment: 1 = center, 2 = right
                int hAlign = item.getHorizontalAlignment();
                if (hAlign == 1) {
                    tableBuffer.append(" align=center");
                } else if (hAlign == 2) {
                    tableBuffer.append(" align=right");
                }
                // vertical alignment: 1 = center, 2 = top, otherwise bottom
                int vAlign = item.getVerticalAlignment();
                if (vAlign != 1) {
                    tableBuffer.append(vAlign == 2 ? " valign=top" : " valign=bottom");
                }
                tableBuffer.append(gridSpan.height > 1 ? " rowspan=" + gridSpan.height + ">" : ">");

                c = item.getTextColor();
                // Null or pure black text needs no font tag; alpha is not looked at, so a
                // transparent black also counts as black.
                boolean isBlack = isBlackOrDefault(c);
                if (!isBlack) {
                    tableBuffer.append("<font color=").append(NamedColor.getHexName(c)).append(">");
                }
                // The alert text uses backslash-n sequences in the output, which JavaScript turns
                // into line breaks inside the single-quoted string.
                tableBuffer.append("<a ");
                tableBuffer.append("onclick=\"alert('");
                tableBuffer.append("Table Item Type: ").append(item.getType()).append("\\n");
                tableBuffer.append("Grid Span (x,y,w,h): ").append(gridSpan.x).append(",").append(gridSpan.y).append(",").append(gridSpan.width).append(",").append(gridSpan.height).append("\\n");
                // Height is summed over the spanned rows, e.g. y=1, height=2 adds rowHeights[1]
                // and rowHeights[2]; a span past the array is reported in the alert instead of
                // stopping the export.
                try {
                    float height = 0.0f;
                    for (int loc = gridSpan.y; loc < (gridSpan.y + gridSpan.height); loc++) {
                        height += rowHeights[loc];
                    }
                    tableBuffer.append("Height: ").append(height).append("\\n");
                } catch (ArrayIndexOutOfBoundsException ex) {
                    tableBuffer.append("Cannot get row height: ").append(ex.toString()).append("\\n");
                }
                try {
                    float width = 0.0f;
                    for (int loc = gridSpan.x; loc < (gridSpan.x + gridSpan.width); loc++) {
                        width += colWidths[loc];
                    }
                    tableBuffer.append("Width: ").append(width).append("\\n");
                } catch (ArrayIndexOutOfBoundsException ex) {
                    tableBuffer.append("Cannot get col width: ").append(ex.toString()).append("\\n");
                }
                tableBuffer.append("Vertical Align: ").append(vAlign).append("\\n");
                tableBuffer.append("Is Numeric: ").append(item.isNumeric()).append("\\n");
                // Number and date conversions can throw; each is caught so the cell is still
                // written with the error text in its alert.
                try {
                    if (item.isNumeric()) {
                        tableBuffer.append("getContentsAsNumber:  ").append(item.getContentsAsNumber()).append("\\n");
                    }
                } catch (Exception ex) {
                    tableBuffer.append("Cannot getContentsAsNumber():  ").append(ex.toString()).append("\\n");
                }
                try {
                    boolean isDate = item.isDate();
                    tableBuffer.append("Is Date: ").append(isDate).append("\\n");
                    if (isDate) {
                        tableBuffer.append("getContentsAsDate:  ").append(item.getContentsAsDate()).append("\\n");
                    }
                } catch (Exception ex) {
                    tableBuffer.append("Cannot getContentsAsDate():  ").append(ex.toString()).append("\\n");
                }
                final String[] facet = item.getFacet();
                if (facet != null) {
                    tableBuffer.append("Facet: ").append(Arrays.asList(facet)).append("\\n");
                }
                tableBuffer.append("Text Color: ").append(item.getTextColor()).append("\\n");
                tableBuffer.append("Border Color: ");
                Color[] borderColors = item.getBorderColors();
                if (borderColors != null) {
                    for (Color color : borderColors) {
                        tableBuffer.append(ColorNaming.toString(color)).append(" ");
                    }
                }
                tableBuffer.append("\\n");
                tableBuffer.append("Padding: ").append(getFloatString(item.getPadding())).append("\\n");
                tableBuffer.append("BorderStyleType: ").append(getEnumString(item.getBorderTypes())).append("\\n");
                tableBuffer.append("Format: ").append(getFormat(item.getFormat())).append("\\n");
                // Only the font attribute at the first character is reported; later runs may use
                // other fonts.
                final AttributedCharacterIterator aci = item.getContents();
                if (aci != null) {
                    aci.first();
                    Font fontAtt = (Font) aci.getAttribute(TextAttribute.FONT);
                    tableBuffer.append("1st Char ACI Font:  ").append(fontAtt).append("\\n");
                }
                tableBuffer.append("')\">");
                // toString moves the iterator to its first character itself, so where the earlier
                // first() call left it makes no difference.
                final CharacterIterator itemContents = item.getContents();
                tableBuffer.append(toString(itemContents)).append("</a>");
                if (!isBlack) {
                    tableBuffer.append("</font>");
                }
                tableBuffer.append("</td>");

            }
        }
        // The closing row tag is written even when no cell item was seen, in which case no row was
        // opened.
        tableBuffer.append("</tr>\n</table>");
        it = linesAndTablesInfo.iterator();
        while (it.hasNext()) {
            String lineTableInfo = (String) it.next();
            tableBuffer.append(lineTableInfo);
        }

    }

    @SuppressWarnings("unused")
    private void showInfo(Iterator<? extends TableItem> it) {
        while (it.hasNext()) {
            TableItem item = it.next();
            boolean isDate = item.isDate();
            if (isDate) {
                Date d = item.getContentsAsDate();
                System.out.println("d = " + d);
            }
        }
    }

    /**
     * Builds a button labelled with the item's type whose onClick alert lists its border styles,
     * border colors and grid span.
     */
    private String createLinesAndTables(TableItem item) {
        StringBuilder buf = new StringBuilder(1000);
        Rectangle gridSpan = item.getGridCellsSpanned();
        buf.append("<input type=\"submit\" ");
        buf.append("value=\"" + item.getType() + "\"");
        buf.append("onClick=\"alert('");
        buf.append("BorderStyleType: ").append(getEnumString(item.getBorderTypes())).append("\\n");
        buf.append("Border Color: ");
        Color[] borderColors = item.getBorderColors();
        if (borderColors != null) {
            for (Color color : borderColors) {
                buf.append(ColorNaming.toString(color)).append(" ");
            }
        }
        buf.append("\\n");
        buf.append("Grid Span (x,y,w,h): ").append(gridSpan.x).append(",").append(gridSpan.y).append(",").append(gridSpan.width).append(",").append(gridSpan.height).append("\\n");
        buf.append("')\">");
        return buf.toString();
    }

    /**
     * Returns null for a null iterator; otherwise collects every character from first() until
     * DONE, so an empty iterator gives an empty string.
     */
    protected static String toString(CharacterIterator characterIterator) {
        StringBuilder s = null;
        if (characterIterator != null) {
            s = new StringBuilder();
            char c = characterIterator.first();
            while (c != CharacterIterator.DONE) {
                s.append(c);
                c = characterIterator.next();
            }
        }
        return s == null ? null : s.toString();
    }

    /**
     * Null counts as black, matching the default text color, so callers add no font tag for it.
     */
    private boolean isBlackOrDefault(Color c) {
        if (c != null) {
            return (c.getRed() == 0 && c.getBlue() == 0 && c.getGreen() == 0);
        } else {
            return true;
        }
    }

    /**
     * Each value is followed by a comma, e.g. {1.0, 2.5} gives "1.0,2.5,"; an empty array gives ""
     * and null gives "null".
     */
    private String getFloatString(float[] floats) {
        if (floats == null) {
            return "null";
        }
        String values = "";
        for (int i = 0; i < floats.length; i++) {
            values += floats[i] + ",";
        }
        return values;
    }

    /**
     * A null entry adds only its comma, keeping positions readable, e.g. {A, null, B} gives
     * "A,,B,".
     */
    private String getEnumString(EnumeratedType[] enums) {
        if (enums == null) {
            return "null";
        }
        String values = "";
        for (int i = 0; i < enums.length; i++) {
            if (enums[i] == null) {
                values += ",";
            } else {
                values += enums[i].toString() + ",";
            }
        }
        return values;
    }

    /**
     * When all four digit limits are null the format is reported as a date/time format, with the
     * label followed by the specification's own string and, for TIME, the hour, minute and second
     * flags; otherwise the four digit limits are listed, nulls printing as "null". No digit limits
     * and no base format give "".
     */
    private String getFormat(FormatSpecification format){
        if (format == null){
            return "null";
        }
        String fVal = "";
        if (format.getMaximumFractionDigits() == null && format.getMaximumIntegerDigits() == null &&
                format.getMinimumFractionDigits() == null && format.getMinimumIntegerDigits() == null){
            if (format.getBaseFormat() != null){
                DateTimeType dateFormat = format.getBaseFormat();
                fVal += " \\t DateTimeType:  " + format + ", ";
                if (dateFormat == DateTimeType.TIME){
                    fVal += "\\t showHours:  " + toBoolean(format.getShowHour()) + ", ";
                    fVal += "\\t showMinutes:  " + toBoolean(format.getShowMinute()) + ", ";
                    fVal += "\\t showSeconds:  " + toBoolean(format.getShowSecond()) + ", ";
                }
            }
        } else {
            fVal += "\\t Max Fraction Digits:  " + format.getMaximumFractionDigits() + ", ";
            fVal += "\\t Min Fraction Digits:  " + format.getMinimumFractionDigits() + ", ";
            fVal += "\\t Min  Integer Digits:  " + format.getMinimumIntegerDigits() + ", ";
            fVal += "\\t Max Integer Digits:  " + format.getMaximumIntegerDigits();
        }
        return fVal;
    }

    /**
     * Treats a null flag as false, so unset show-hour, show-minute and show-second flags print as
     * false.
     */
    private boolean toBoolean(Boolean b){
        return b != null && b;
    }
    /**
     * Removes columns whose covering span ended before the current row; keys are copied to an
     * array first so entries can be removed while looping. For example {2→5} is kept at row 5 and
     * removed at row 6.
     */
    private void cleanRowSpansMap(Map<Integer, Integer> map, int currentRow) {
        final int size = map.size();
        if (size == 0) {
            return;
        }
        Integer[] keys = map.keySet().toArray(new Integer[size]);
        for (int i = 0; i < keys.length; i++) {
            Object value = map.get(keys[i]);
            int rowVal = ((Integer) value).intValue();
            if (rowVal < currentRow) {
                map.remove(keys[i]);
            }
        }
    }
}
