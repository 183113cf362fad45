/*
 * Renders the table's items as plain text, framed by a column separator string and a rule
 * character, and writes it to a PrintWriter. finish runs the steps in order: makeArray builds a
 * [row][column] grid of items with the bounds of the header and data blocks, column widths and
 * then row heights are measured from it, and printTable writes captions, borders, rules and
 * wrapped cell text. The grid, the two Area bounds and the settings are shared fields read by
 * every printing helper. Spanned slots hold null; isColExtending and isRowExtending find the item
 * covering them by scanning left or up.
 */
package com.qualara.vis.processors.table;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.text.AttributedCharacterIterator;
import java.text.BreakIterator;
import java.util.Iterator;

/**
 * This class is used to convert a pivot table to a text table decorated with
 * column separators and row separator rules.
 */
public class DecoratedTextTableProcessor extends TableExportProcessor {
    /**
     * Printed between columns and at both outer edges; every joint is as wide as its length, so a
     * longer separator widens the whole table.
     */
    private String columnSeparator = "|";
    private char blankSpace = ' ';
    private char rowSeparator = '-';
    /**
     * False by default, so columns are capped at restrictedColWidth and long text wraps over
     * several lines; true gives each column its longest content and every row a single line.
     */
    private boolean autoFit;
    /**
     * Cap on a column's width in characters, read only when autoFit is false.
     */
    private int restrictedColWidth = 15;
    private boolean captionAndfootnotes = true;
    private PrintWriter out;
    /**
     * Indexed [row][column]; each item sits at the top-left slot it spans, and the other slots it
     * covers stay null.
     */
    private TableItem[][] table;
    /**
     * Inclusive bounds of the top-left positions of header and data items; grid rows above or
     * below it are printed as caption or footnote rows.
     */
    private Area tableArea;
    /**
     * Same bounds for data items alone; the rows and columns of tableArea outside it form the
     * header and footer bands.
     */
    private Area dataArea;

    /**
     * Object holding information about an area of the table in rows/columns.
     */
    private class Area {
        private int left;
        private int up;
        private int right;
        private int down;

        private Area(int left, int up, int right, int down) {
            this.left = left;
            this.up = up;
            this.right = right;
            this.down = down;
        }
    }

    /**
     * Whether the character takes two columns in a fixed-width font: the East Asian wide and
     * full-width characters (Hangul, CJK ideographs and symbols, kana, full-width forms).
     */
    public static boolean isDoubleWidth(char c) {
        return (c >= '\u1100' && c <= '\u115F') || (c >= '\u2E80' && c <= '\uA4CF' && c != '\u303F')
                || (c >= '\uAC00' && c <= '\uD7A3') || (c >= '\uF900' && c <= '\uFAFF')
                || (c >= '\uFE30' && c <= '\uFE4F') || (c >= '\uFF00' && c <= '\uFF60')
                || (c >= '\uFFE0' && c <= '\uFFE6');
    }

    /**
     * the constructor, which accepts a PrintWriter to output the table to.
     *
     * @param out the PrintWriter
     */
    public DecoratedTextTableProcessor(PrintWriter out) {
        // Every print goes to this writer; printTable flushes it but never closes it.
        this.out = out;
    }

    /**
     * Processes the table and writes it to the PrintWriter for which this object was created.
     */
    public void finish() {
        super.finish();
        // Each step needs the one before it: widths need the grid, restricted row heights need the
        // widths, and printing needs all three.
        makeArray();
        int[] columnWidth = getColumnWidth();
        int[] rowHeight = getRowHeight(columnWidth);
        printTable(columnWidth, rowHeight);
    }

    private void makeArray() {
        Dimension tableSize = getSizeInCells();
        // One more row and column than the reported size, so positions from 0 up to the reported
        // height and width are all valid indexes.
        this.table = new TableItem[tableSize.height + 1][tableSize.width + 1];
        // Minimums start at the largest index and maximums at 0, so the first header or data item
        // sets all four; with no such item both areas stay inverted, with left greater than right.
        int tableLeft = table[0].length - 1;
        int tableUp = table.length - 1;
        int tableRight = 0;
        int tableDown = 0;
        int dataLeft = tableLeft;
        int dataUp = tableUp;
        int dataRight = tableRight;
        int dataDown = tableDown;
        Iterator<? extends TableItem> iterator = getTableItems();
        while (iterator.hasNext()) {
            TableItem cell = iterator.next();
            // Rules and the table item itself are kept out of the grid; every other item is
            // placed, captions and footnotes included, and a later item at the same slot replaces
            // an earlier one.
            if (!TextTableUtilities.isType(cell, TableItemType.LINE) && !TextTableUtilities.isType(cell, TableItemType.TABLE)) {
                Rectangle border = cell.getGridCellsSpanned();
                int xIndex = border.x;
                int yIndex = border.y;
                table[yIndex][xIndex] = cell;
                // Only an item's top-left position widens the bounds, so the far edge of a
                // spanning item does not extend them.
                if (TextTableUtilities.isType(cell, TableItemType.COLUMN_HEADER) || TextTableUtilities.isType(cell,
                        TableItemType.ROW_HEADER) || TextTableUtilities.isType(cell, TableItemType.DATA)) {
                    Rectangle rectangle = cell.getGridCellsSpanned();
                    if (rectangle.x < tableLeft) {
                        tableLeft = rectangle.x;
                    }
                    if (rectangle.y < tableUp) {
                        tableUp = rectangle.y;
                    }
                    if (rectangle.x > tableRight) {
                        tableRight = rectangle.x;
                    }
                    if (rectangle.y > tableDown) {
                        tableDown = rectangle.y;
                    }
                    if (TextTableUtilities.isType(cell, TableItemType.DATA)) {
                        if (rectangle.x < dataLeft) {
                            dataLeft = rectangle.x;
                        }
                        if (rectangle.y < dataUp) {
                            dataUp = rectangle.y;
                        }
                        if (rectangle.x > dataRight) {
                            dataRight = rectangle.x;
                        }
                        if (rectangle.y > dataDown) {
                            dataDown = rectangle.y;
                        }
                    }
                }
            }
        }
        this.tableArea = new Area(tableLeft, tableUp, tableRight, tableDown);
        this.dataArea = new Area(dataLeft, dataUp, dataRight, dataDown);
    }

    private int[] getColumnWidth() {
        // Only rows inside the table bounds are measured, so caption and footnote text never
        // widens a column; columns outside left..right are still measured.
        int firstLine = tableArea.up;
        int lastLine = tableArea.down;
        int[] columnWidths = new int[table[0].length];
        for (int col = 0; col < columnWidths.length; col++) {
            // A column with no text in those rows keeps width 0.
            int maxWidth = 0;
            for (int row = firstLine; row <= lastLine; row++) {
                maxWidth = getMaxWidth(table[row][col], maxWidth);
            }
            columnWidths[col] = maxWidth;
        }
        return columnWidths;
    }

    private int getMaxWidth(TableItem tableItem, int maxWidth) {
        // Items with no contents leave the running width unchanged.
        if (tableItem != null && tableItem.getContents() != null) {
            AttributedCharacterIterator charIterator = tableItem.getContents();
            /* the character count stands in for the display width */
            int currentWidth = charIterator.getEndIndex() - charIterator.getBeginIndex();
            if (autoFit) {
                maxWidth = Math.max(maxWidth, currentWidth);
            } else { //fixed column length
                // In fixed mode any item at or over the cap pins the width to restrictedColWidth,
                // and shorter items can only raise it to their own length: with cap 15, lengths 20
                // then 10 give 15, and 6 then 9 give 9.
                if (currentWidth >= restrictedColWidth) {
                    maxWidth = restrictedColWidth;
                } else {
                    if (currentWidth > maxWidth) {
                        maxWidth = Math.max(currentWidth, maxWidth);
                    }
                }
            }
        }
        return maxWidth;
    }

    private void printTable(int[] columnWidth, int[] rowHeight) {
        int tableBegin = tableArea.up;
        int tableEnd = tableArea.down;
        // Every grid row is visited: rows outside tableArea vertically go through
        // printTitleOrFootnote when captions are on; each row inside gets a rule above it, then
        // its text, and the last one also gets a closing border.
        for (int row = 0; row < table.length; row++) {
            if (row < tableBegin || row > tableEnd) {
                if (captionAndfootnotes) {
                    printTitleOrFootnote(table[row]);
                }
            } else {
                if (row == tableBegin) {
                    printFirstAndLast(row, columnWidth);
                } else {
                    printSeparator(row, columnWidth);
                }
                printContent(row, rowHeight, columnWidth);
                if (row == tableEnd) {
                    printFirstAndLast(row, columnWidth);
                }
            }
        }
        out.flush();
    }

    private void printTitleOrFootnote(TableItem[] row) {
        for (TableItem tableItem : row) {
            // Every slot of the row, null ones included, is handed to TextTableUtilities, and the
            // whole row goes on one output line.
            TextTableUtilities.printSuperscriptsText(tableItem, out);
        }
        out.println();
    }

    private void printSeparator(int row, int[] columnWidth) {
        // Header and footer band rows get printUpDown and rows of the data block get printCenter;
        // a row in neither prints no rule.
        if (northOfTable(row) || southOfTable(row)) {
            printUpDown(row, columnWidth);
        } else {
            if (centerOfTableVertical(row)) {
                printCenter(row, columnWidth);
            }
        }
    }

    /**
     * Draws the rule above a row of the header or footer band, column by column, leaving gaps
     * where an item that spans rows from above continues through this row.
     */
    private void printUpDown(int row, int[] columnWidth) {
        out.print(columnSeparator);
        for (int col = tableArea.left; col <= tableArea.right; col++) {
            if (westOfTable(col) || eastOfTable(col)) {
                if (table[row][col] != null) {
                    repeatPrint(rowSeparator, columnWidth[col]);
                    // The joint after the last column before the data block, and at the right
                    // edge, is always a separator; elsewhere dashes run over it when this item's
                    // column span covers the next column.
                    if (col == dataArea.left - 1 || col == tableArea.right) {
                        out.print(columnSeparator);
                    } else {
                        if (isColExtending(row, col + 1)) {
                            repeatPrint(rowSeparator, columnSeparator.length());
                        } else {
                            out.print(columnSeparator);
                        }
                    }
                } else {
                    // An empty slot covered by a row span from above gets blanks, so the spanning
                    // item reads as one block; otherwise corner works out the piece.
                    if (isRowExtending(row, col)) {
                        repeatPrint(blankSpace, columnWidth[col]);
                        out.print(columnSeparator);
                    } else {
                        corner(row, col, columnWidth);
                    }
                }
            } else {
                if (table[row][col] != null) {
                    repeatPrint(rowSeparator, columnWidth[col]);
                } else {
                    if (isRowExtending(row, col)) {
                        repeatPrint(blankSpace, columnWidth[col]);
                    } else {
                        repeatPrint(rowSeparator, columnWidth[col]);
                    }
                }
                // The joint becomes dashes only when the next column is spanned in both this row
                // and the row above, so no vertical mark cuts through a spanning item.
                if (isColExtending(row - 1, col + 1) && isColExtending(row, col + 1)) {
                    repeatPrint(rowSeparator, columnSeparator.length());
                } else {
                    out.print(columnSeparator);
                }
            }
        }
        out.println();
    }

    /**
     * Draws an empty header or footer slot that no row span covers, plus its joint. Dashes are
     * drawn under it only when the slot above is empty and covered by a span, or when this is the
     * first row after the data block (dataArea.down + 1); otherwise it gets blanks.
     */
    private void corner(int row, int col, int[] columnWidth) {
        if (table[row - 1][col] == null) {
            if (isRowExtending(row - 1, col) || isColExtending(row - 1, col)) {
                repeatPrint(rowSeparator, columnWidth[col]);
            } else {
                if (row == dataArea.down + 1) {
                    repeatPrint(rowSeparator, columnWidth[col]);
                } else {
                    repeatPrint(blankSpace, columnWidth[col]);
                }
            }
            if (col == dataArea.left - 1 || col == tableArea.right) {
                out.print(columnSeparator);
            } else {
                if (isRowExtending(row - 1, col)) {
                    out.print(columnSeparator);
                } else {
                    if (isColExtending(row - 1, col)) {
                        repeatPrint(rowSeparator, columnSeparator.length());
                    } else {
                        repeatPrint(blankSpace, columnSeparator.length());
                    }
                }
            }
        } else {
            if (row == dataArea.down + 1) {
                repeatPrint(rowSeparator, columnWidth[col]);
            } else {
                repeatPrint(blankSpace, columnWidth[col]);
            }
            if (col == dataArea.left - 1 || col == tableArea.right) {
                out.print(columnSeparator);
            } else {
                // With an item above, the joint is chosen by the first test that holds, looking at
                // the next column in this row and then at the slots above; a separator is drawn
                // where an edge is found, dashes where a column span runs on, and blanks when
                // there is neither.
                if (table[row][col + 1] != null) {
                    out.print(columnSeparator);
                } else {
                    if (isRowExtending(row, col + 1)) {
                        out.print(columnSeparator);
                    } else if (isColExtending(row, col + 1)) {
                        repeatPrint(rowSeparator, columnSeparator.length());
                    } else if (isRowExtending(row - 1, col)) {
                        out.print(columnSeparator);
                    } else if (isColExtending(row - 1, col)) {
                        repeatPrint(rowSeparator, columnSeparator.length());
                    } else if (table[row - 1][col + 1] != null) {
                        out.print(columnSeparator);
                    } else if (table[row - 1][col] != null && !isColExtending(row - 1, col)) {
                        out.print(columnSeparator);
                    } else {
                        repeatPrint(blankSpace, columnSeparator.length());
                    }
                }
            }
        }
    }

    /**
     * Top and bottom border: every column always gets a full run of rowSeparator; only the joints
     * vary.
     */
    private void printFirstAndLast(int row, int[] columnWidth) {
        out.print(columnSeparator);
        for (int col = tableArea.left; col <= tableArea.right; col++) {
            repeatPrint(rowSeparator, columnWidth[col]);
            if (westOfTable(col) || eastOfTable(col)) {
                // In header and footer columns, when the next slot is empty and not spanned, a
                // separator is kept only at the data block's left edge, at the right edge or after
                // an item, and dashes continue otherwise; col < length - 1 keeps col + 1 inside
                // the array.
                if (col < table[0].length - 1 && table[row][col + 1] == null && !isColExtending(row, col + 1)) {
                    if (col == dataArea.left - 1 || col == tableArea.right || table[row][col] != null) {
                        out.print(columnSeparator);
                    } else {
                        repeatPrint(rowSeparator, columnSeparator.length());
                    }
                } else {
                    out.print(columnSeparator);
                }
            } else {
                // Dashes over the joint when the next column is covered by a column span, so a
                // spanning item shows no joint mark at its border.
                if (isColExtending(row, col + 1)) {
                    repeatPrint(rowSeparator, columnSeparator.length());
                } else {
                    out.print(columnSeparator);
                }
            }
        }
        out.println();
    }

    /**
     * Draws the rule above a row of the data block: data columns always get a full rule with
     * separators, while header columns follow the same rules as in printUpDown, with blanks where
     * a row span continues.
     */
    private void printCenter(int row, int[] columnWidth) {
        out.print(columnSeparator);
        for (int col = tableArea.left; col <= tableArea.right; col++) {
            if (centerOfTableLevel(col)) {
                repeatPrint(rowSeparator, columnWidth[col]);
                out.print(columnSeparator);
            } else {
                if (table[row][col] != null) {
                    repeatPrint(rowSeparator, columnWidth[col]);
                    if (isColExtending(row, col + 1) && isColExtending(row - 1, col + 1)) {
                        repeatPrint(rowSeparator, columnSeparator.length());
                    } else {
                        out.print(columnSeparator);
                    }
                } else {
                    if (isRowExtending(row, col)) {
                        repeatPrint(blankSpace, columnWidth[col]);
                        out.print(columnSeparator);
                    } else {
                        repeatPrint(rowSeparator, columnWidth[col]);
                        if (isColExtending(row, col + 1) && isColExtending(row - 1, col + 1)) {
                            repeatPrint(rowSeparator, columnSeparator.length());
                        } else {
                            out.print(columnSeparator);
                        }
                    }
                }
            }
        }
        out.println();
    }

    private void printContent(int r, int[] rowHeight, int[] columnWidth) {
        TableItem[] row = table[r];
        int colspan = 1;
        // Prints rowHeight[r] output lines for this grid row; on each, every item prints its slice
        // of text for that line, and empty slots get blanks.
        for (int rowNumOfOneCell = 0; rowNumOfOneCell < rowHeight[r]; rowNumOfOneCell++) {
            out.print(columnSeparator);
            for (int col = tableArea.left; col <= tableArea.right; col++) {
                if (row[col] != null && row[col].getContents() != null) {
                    // A spanning item's width is the sum of its columns plus the separators
                    // between them, and col jumps to its last column: with widths 4 and 6 and a
                    // one-char separator, a two-column item gets 11.
                    colspan = row[col].getGridCellsSpanned().width;
                    String str = TextTableUtilities.convertToString(row[col].getContents());
                    str = replace(str);
                    int totalLength = columnWidth[col];
                    if (colspan > 1) {
                        for (int k = col + 1; k < col + colspan; k++) {
                            totalLength += columnWidth[k] + columnSeparator.length();
                        }
                        col += colspan - 1;
                    }
                    // In auto-fit mode the width is raised to the text length, so the text prints
                    // whole on the row's single line; in fixed mode the text is padded so that
                    // slices of totalLength fall on line breaks.
                    if (autoFit) {
                        if (str.length() > totalLength) {
                            totalLength = str.length();
                        }
                    } else {
                        str = padStringForSplitting(str, totalLength);
                    }
                    outputSliceString(str, totalLength, rowNumOfOneCell);
                    out.print(columnSeparator);
                } else {
                    repeatPrint(blankSpace, columnWidth[col]);
                    // In the header and footer bands, an empty slot in a side column gets blanks
                    // instead of a joint when the next slot is empty, so blank corner regions show
                    // no marks; the data block edges and the right edge always keep a separator.
                    if (((r >= tableArea.up && r < dataArea.up) || r > dataArea.down && r <= tableArea.down)
                            && (westOfTable(col) || (col > dataArea.right && col <= tableArea.right))) {
                        if (col == dataArea.left - 1 || col == dataArea.right || col == tableArea.right) {
                            out.print(columnSeparator);
                        } else if (col < row.length - 1 && row[col + 1] == null) {
                            repeatPrint(blankSpace, columnSeparator.length());
                        } else {
                            out.print(columnSeparator);
                        }
                    } else if (col == dataArea.left - 1 || col == dataArea.right || col == tableArea.right) {
                        out.print(columnSeparator);
                    } else if (col < row.length - 1 && row[col + 1] == null && isColExtending(r, col + 1)) {
                        repeatPrint(blankSpace, columnSeparator.length());
                    } else {
                        out.print(columnSeparator);
                    }
                }
            }
            out.println();
        }
    }

    private String replace(String str) {
        // CR and LF become spaces char for char, so the text cannot break an output line and its
        // length still matches the measured width.
        str = str.replace('\r', ' ');
        str = str.replace('\n', ' ');
        return str;
    }

    private int[] getRowHeight(int[] columnWidth) {
        if (autoFit) {
            return makeAutoFitRowHeights();
        } else {
            return makeRestrictedRowHeights(columnWidth);
        }
    }

    private int[] makeAutoFitRowHeights() {
        int[] rowHeight = new int[table.length];
        for (int i = 0; i < rowHeight.length; i++) {
            rowHeight[i] = 1;
        }
        return rowHeight;
    }

    /**
     * Each row's height is the largest line count among its items, and at least 1; every grid row
     * is measured, caption and footnote rows included.
     */
    private int[] makeRestrictedRowHeights(int[] columnWidth) {
        int[] rowHeight = new int[table.length];
        for (int row = 0; row < rowHeight.length; row++) {
            int maxHeight = 1;
            int colspan = 1;
            int spanedColumnLength = 0;
            for (int col = 0; col < columnWidth.length; col++) {
                if (table[row][col] != null && table[row][col].getContents() != null) {
                    spanedColumnLength = columnWidth[col];
                    String source = TextTableUtilities.convertToString(table[row][col].getContents());
                    colspan = table[row][col].getGridCellsSpanned().width;
                    // The line count uses spanedColumnLength as set just above, the width of the
                    // item's own column.
                    int rowCount = getDisplayRowCount(source, spanedColumnLength);
                    maxHeight = Math.max(maxHeight, rowCount);
                }
                if (colspan > 1) {
                    spanedColumnLength = spanedColumnLength + columnWidth[col] + columnSeparator.length();
                    colspan--;
                }
            }
            rowHeight[row] = maxHeight;
        }
        return rowHeight;
    }

    private int getDisplayRowCount(String content, int width) {
        int rowCount = 1;
        BreakIterator boundary = BreakIterator.getLineInstance();
        boundary.setText(content);
        int displayLength = 0;
        int start = boundary.first();
        for (int end = boundary.next(); end !=
                BreakIterator.DONE; end = boundary.next()) {
            int wordLength = end - start;
            if (textFits(width, displayLength, wordLength)) {
                displayLength += wordLength;
            } else {
                if (displayLength > 0) {
                    rowCount++;
                }
                rowCount += (wordLength / width);
                displayLength = wordLength % width;
            }
            start = end;
        }
        return rowCount;
    }

    private boolean textFits(int width, int displayLength, int textLength) {
        // A segment that exactly fills the rest of the line still fits.
        int charactersRemaining = width - displayLength;
        return textLength <= charactersRemaining;
    }

    /**
     * Split the content which is wider than specific column by inserting some blanks between two displayed lines.
     *
     * @param source the source string
     * @param width  the fixed column length
     * @return the new string which is formatted for breaking.
     */
    private String padStringForSplitting(String source, int width) {
        // When a segment does not fit, the current line is padded with blanks up to width, then
        // the segment is appended in width-long pieces and its remainder starts the next line.
        // With width 5, "abc defghij" becomes "abc  defghij", sliced later as "abc  ", "defgh" and
        // "ij".
        StringBuilder tempStr = new StringBuilder();
        BreakIterator boundary = BreakIterator.getLineInstance();
        boundary.setText(source);
        int displayLength = 0;
        int start = boundary.first();
        for (int end = boundary.next(); end != BreakIterator.DONE; end = boundary.next()) {
            String myWord = source.substring(start, end);
            int wordLength = end - start;
            if (textFits(width, displayLength, wordLength)) {
                displayLength += wordLength;
                tempStr.append(myWord);
            } else {
                if (displayLength > 0) {
                    // No padding when the line is still empty, since the long segment then starts
                    // at the beginning of a line.
                    for (int i = 0; i < (width - displayLength); i++) {
                        tempStr.append(" ");
                    }
                }
                int i = 0;
                while (wordLength >= width * (i + 1)) {
                    String str = myWord.substring(width * i, width * (i + 1));
                    tempStr.append(str);
                    i++;
                }
                if (wordLength < width * (i + 1)) {
                    tempStr.append(myWord.substring(width * (i)));
                    displayLength = wordLength % width;
                }
            }
            start = end;
        }
        return tempStr.toString();
    }

    private void repeatPrint(char c, int times) {
        for (int t = 0; t < times; t++) {
            out.print(c);
        }
    }

    /**
     * Whether an empty slot is covered by the column span of the nearest item to its left in the
     * same row; an occupied slot or an index one past the array end gives false. An item at column
     * 2 with width 3 covers columns 3 and 4, not 5.
     */
    private boolean isColExtending(int row, int col) {
        if (row == table.length || col == table[0].length || table[row][col] != null) {
            return false;
        }
        for (int i = col; i >= 0; i--) {
            if (table[row][i] != null) {
                int colSpan = table[row][i].getGridCellsSpanned().width;
                return col < i + colSpan;
            }
        }
        return false;
    }

    /**
     * Same test upward: whether the nearest item above, in this column, spans down to this row.
     */
    private boolean isRowExtending(int row, int col) {
        if (row == table.length || col == table[0].length || table[row][col] != null) {
            return false;
        }
        for (int i = row; i >= 0; i--) {
            if (table[i][col] != null) {
                int rowSpan = table[i][col].getGridCellsSpanned().height;
                return row < i + rowSpan;
            }
        }
        return false;
    }

    /**
     * Prints slice number verticalPosition, columnWidth chars long, padding with spaces when the
     * text ends inside it and printing only spaces once the text is used up. With 12 chars and
     * width 5, slices 0 and 1 are full, slice 2 is 2 chars plus 3 spaces, and slice 3 is 5 spaces.
     */
    private void outputSliceString(String display, int columnWidth, int verticalPosition) {
        // assume equal column length from the very beginning
        if (display.length() >= (verticalPosition + 1) * columnWidth) {
            out.print(display.substring(verticalPosition * columnWidth, (verticalPosition + 1) * columnWidth));
        } else if (display.length() >= (verticalPosition) * columnWidth) {
            out.print(display.substring((verticalPosition) * columnWidth));
            for (int j = 0; j < (verticalPosition + 1) * columnWidth - display.length(); j++) {
                out.print(" ");
            }
        } else {
            for (int j = 0; j < columnWidth; j++) {
                out.print(" ");
            }
        }
    }

    private boolean northOfTable(int row) {
        // Band rows above the data block; tableArea.up itself is left out because
        // printFirstAndLast draws the rule above it.
        if (row > tableArea.up && row < dataArea.up) {
            return true;
        }
        return false;
    }

    private boolean southOfTable(int row) {
        // Band rows below the data block, down to and including the last table row.
        if (row > dataArea.down && row <= tableArea.down) {
            return true;
        }
        return false;
    }

    private boolean eastOfTable(int col) {
        // Columns right of the data block, up to the right edge.
        if (col > dataArea.right && col <= tableArea.right) {
            return true;
        }
        return false;
    }

    private boolean westOfTable(int col) {
        // Columns from the left edge up to the data block.
        if (col >= tableArea.left && col < dataArea.left) {
            return true;
        }
        return false;
    }

    private boolean centerOfTableLevel(int col) {
        if (col >= dataArea.left && col <= dataArea.right) {
            return true;
        }
        return false;
    }

    private boolean centerOfTableVertical(int row) {
        if (row >= dataArea.up && row <= dataArea.down) {
            return true;
        }
        return false;
    }

    /**
     * Set auto fit when export table in decorated text format.
     *
     * @param autoFit true if export table in decorated text format in auto fit, otherwise fixed fit.
     */
    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    /**
     * Set the restricted column width when export the table in decorated text format.
     *
     * @param restrictedColWidth the fixed column length.
     */
    public void setRestrictedColWidth(int restrictedColWidth) {
        // Read only when autoFit is false, and like every setter it must be called before finish.
        this.restrictedColWidth = restrictedColWidth;
    }

    /**
     * Set the column separator.
     *
     * @param columnSeparator the column separator.
     */
    public void setColumnSeparator(String columnSeparator) {
        // Its length also sets the width of joints drawn as dashes, so the rules stay aligned with
        // the separators.
        this.columnSeparator = columnSeparator;
    }

    /**
     * Set the row separator.
     *
     * @param rowSeparator the row separator.
     */
    public void setRowSeparator(char rowSeparator) {
        this.rowSeparator = rowSeparator;
    }

    /**
     * Sets whether the captions and footnotes should be included in the output.
     *
     * @param captionAndfootnotes true if captions and footnotes should be included.
     */
    public void setCaptionAndfootnotes(boolean captionAndfootnotes) {
        this.captionAndfootnotes = captionAndfootnotes;
    }
}
