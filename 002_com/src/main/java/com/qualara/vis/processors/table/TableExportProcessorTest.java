/*
 * Builds a table visualization from an embedded XML specification, runs a TableExportProcessor
 * over it, and checks every exported table item against fixed expectations. The single test walks
 * the layer's items once and sends each one to a checker chosen by its TableItemType. Column and
 * row headers are also matched, in iteration order, against the span tables held in fields, so the
 * order in which items arrive matters. Running counters record how many items of each kind were
 * seen, and the totals are asserted once the iterator is drained.
 */
package com.qualara.vis.processors.table;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.BorderStyleType;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.NamedColor;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.AttributedCharacterIterator;
import java.util.Iterator;

/**
 * Expected spans and styles live in instance fields, so each test method gets fresh copies from
 * the test framework.
 */
public class TableExportProcessorTest extends ExtendedTestCase {
    
    /**
     * Expected border types for axis tick items, in the order left, top, right, bottom that
     * getBorderTypes uses. The dashed top and bottom match the tickFrameStyle in the sample XML,
     * which sets only border-top and border-bottom to dashed.
     */
    BorderStyleType[] borders = new BorderStyleType[] { BorderStyleType.NORMAL, BorderStyleType.DASHED, BorderStyleType.NORMAL, BorderStyleType.DASHED };
    /**
     * Background color expected on tick items and label items; tickFrameStyle in the sample XML
     * declares color="pink".
     */
    Color pink = NamedColor.getColor("pink");
    Color black = Color.black;
    /**
     * One entry per non-title column header, in iteration order, laid out as {x, y, width, height}
     * in grid cells. checkSpan reads only y and height, so the entry {5, 2, 4, 1} means "starts on
     * grid row 2 and is one row tall".
     */
    int[][] colHeaderSpans = {
            {5, 2, 4, 1},
            {5, 3, 2, 1},
            {7, 3, 2, 1},
            {5, 5, 2, 1},
            {7, 5, 2, 1},
            {5, 6, 1, 1},
            {6, 6, 1, 1},
            {7, 6, 1, 1},
            {8, 6, 1, 1}
    };
    /**
     * One entry per row header, in iteration order, as {x, y, width, height}. For example {0, 7,
     * 1, 5} requires a header that starts on grid row 7 and covers 5 rows. Only y and height are
     * compared.
     */
    int[][] rowHeaderSpans = {
            {0, 7, 1, 5},
            {2, 7, 1, 2},
            {3, 7, 1, 2},
            {4, 7, 1, 1},
            {4, 8, 1, 1},
            {1, 9, 1, 3},
            {2, 9, 1, 2},
            {3, 9, 1, 2},
            {4, 9, 1, 1},
            {4, 10, 1, 1},
            {2, 11, 1, 1},
            {3, 11, 1, 1},
            {4, 11, 1, 1}
    };
    
    /** TableExportProcessor smoke test */
    public void testAttributesInTableItem() throws IOException, VisualizationException {
        // The items are only read after exportTable has run the processor, so the returned object
        // already holds the exported layer.
        TableLayer layer = exportTable(getSampleTableXml());
        
        Iterator<? extends TableItem> items = layer.getTableItems();
        // Counters are checked only after the loop. columnHeaderCount also serves as the index
        // into colHeaderSpans, and rowHeaderCount as the index into rowHeaderSpans.
        int dataCount = 0;
        int columnHeaderCount = 0;
        int rowHeaderCount = 0;
        int footnoteCount = 0;
        while (items.hasNext()) {
            TableItem item = items.next();
            TableItemType type = item.getType();
            if (type == TableItemType.DATA) {
                dataCount++;
                checkDataItem(item);
            } else if (type == TableItemType.COLUMN_HEADER) {
                
                // Column headers come in two kinds: the axis title whose text is "TITLE" (from the
                // facet level 2 label in the XML) and ordinary tick labels. Only the text tells
                // them apart.
                String content = toString(item.getContents());
                if (content.equals("TITLE")) {
                    checkAxisTitle(item);
                } else {
                    // Tick labels are checked against colHeaderSpans by position, without a length
                    // guard. A tenth non-title column header would throw
                    // ArrayIndexOutOfBoundsException before the count assertion is reached.
                    checkAxisTickItem(item, false);
                    checkSpan(item, colHeaderSpans[columnHeaderCount]);
                    columnHeaderCount++;
                }
            } else if (type == TableItemType.ROW_HEADER) {
                checkAxisTickItem(item, true);
                // The guard keeps an unexpected extra row header from indexing past the 13 spans.
                // Such an item skips the span check, but the count assertion below still fails.
                if (rowHeaderSpans.length > rowHeaderCount) {
                    checkSpan(item, rowHeaderSpans[rowHeaderCount]);
                }
                rowHeaderCount++;
            } else if (type == TableItemType.FOOTNOTE) {
                footnoteCount++;
                testLabelItem(item);
            } else if (type == TableItemType.TITLE) {
                testLabelItem(item);
                // The title must sit on grid row 0 and be one row tall.
                checkSpan(item, new int[] {0, 0, 9, 1});
            } else if (type == TableItemType.LAYER_LABEL) {
                testLabelItem(item);
                // The layer label sits on grid row 1, directly under the title, which leaves row 2
                // as the first row of the table body.
                checkSpan(item, new int[] {0, 1, 9, 1});
            } else if (type == TableItemType.TABLE) {
                // TABLE items are not counted, so any number of them would pass. Each one is still
                // fully checked.
                checkTableBorderItem(item);
                
            }
        }
        // 20 matches the twenty rows of the embedded source. Each row is a distinct combination of
        // five row values and two values each of the two column dimensions (5 × 2 × 2 = 20).
        assertEquals(20, dataCount);
        // Nine non-title column headers: the nine entries of colHeaderSpans. The TITLE axis label
        // is excluded from this count.
        assertEquals(9, columnHeaderCount);
        assertEquals(13, rowHeaderCount);
        // Two footnotes correspond to the footnote_0 and footnote_1 label frames in the sample
        // XML. The caption is not a FOOTNOTE item here.
        assertEquals(2, footnoteCount);
    }

    /**
     * Checks the axis title item. It must be text, its facet must hold the expected nested header
     * values, and it must span exactly one row.
     */
    private void checkAxisTitle(TableItem item) {
        assertFalse(item.isNumeric());
        String[] facet = item.getFacet();
        // The outermost facet value tells the two title instances apart. "bbbb1" goes to the first
        // branch; any value not ending in "1" is expected to be "bbbb2".
        if (facet[0].endsWith("1")) {
            //first column facet
            assertEquals(new String[]{"bbbb1","bbbb","cccc1","cccc","dddd1","0","dddd"},facet);
        } else {
            //second column facet
            assertEquals(new String[]{"bbbb2","bbbb","cccc1","cccc","dddd1","0","dddd"},facet);
        }
        // A column-style span check requires height exactly 1 and a width of at least one cell.
        checkSpan(item.getGridCellsSpanned(), false);
    }

    /**
     * Collects the item's text into a String by walking the iterator from first() to DONE. An
     * empty range yields "". The walk moves the iterator's current position, so callers that need
     * the position must reset it.
     */
    private String toString(AttributedCharacterIterator text) {
        StringBuilder b = new StringBuilder();
        for (char c = text.first(); c != AttributedCharacterIterator.DONE; c = text.next()) {
            b.append(c);
        }
        return b.toString();
    }

    /**
     * Compares element by element over testee's length only. expected must be at least as long as
     * testee, or an ArrayIndexOutOfBoundsException is thrown. Extra elements in expected are
     * ignored.
     */
    private void checkArray(Object[] testee, Object[] expected) {
        for (int i = 0; i < testee.length; i++) {
            assertEquals(expected[i], testee[i]);
        }
    }
    
    /**
     * Indexes 0 to 3 follow getBorderColors' left, top, right, bottom order. The item must return
     * at least four colors.
     */
    private void checkBorderColors(TableItem item, Color left, Color top, Color right, Color bottom) {
        Color[] colors = item.getBorderColors();
        checkColor(left, colors[0]);
        checkColor(top, colors[1]);
        checkColor(right, colors[2]);
        checkColor(bottom, colors[3]);
    }
    
    /**
     * A null expectation means the item must report no border types at all. Otherwise every type
     * the item returns is compared with the same index in the expected array.
     */
    private void checkBorderTypes(TableItem item, BorderStyleType[] borderStyleTypes) {
        BorderStyleType[] borders = item.getBorderTypes();
        if (borderStyleTypes == null)
            assertNull(borders);
        else {
            // The loop runs over the item's array. A longer expected array is only partly checked,
            // and a shorter one throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < borders.length; i++) 
                assertEquals(borderStyleTypes[i], borders[i]);
        }
    }

    /**
     * Compares red, blue, green and alpha one by one, so a failure names the first channel that
     * differs. A null actual color throws NullPointerException instead of failing an assertion.
     */
    private void checkColor(Color expected, Color color) {
        assertEquals(expected.getRed(), color.getRed());
        assertEquals(expected.getBlue(), color.getBlue());
        assertEquals(expected.getGreen(), color.getGreen());
        assertEquals(expected.getAlpha(), color.getAlpha());
        
    }
    
    /**
     * Checks only the vertical placement: span[1] against the rectangle's y (first grid row) and
     * span[3] against its height (rows covered). span[0] and span[2] are not read.
     */
    private void checkSpan(TableItem item, int[] span) {
        Rectangle rect = item.getGridCellsSpanned();
        assertEquals(span[1], rect.y);
        assertEquals(span[3], rect.height);
        
    }
    
    /**
     * Shape-only span check with no fixed position. Row headers may cover any positive number of
     * rows. Column headers and titles must be one row tall and at least one column wide.
     */
    private void checkSpan(Rectangle gridCellsSpanned, boolean isRow) {
        if (isRow) {
            assertTrue(gridCellsSpanned.height > 0);
        } else {
            assertEquals(1, gridCellsSpanned.height);
            assertTrue(gridCellsSpanned.width > 0);
        }
    }
    
    /**
     * The whole-table item carries the graph-level style. graphStyle in the XML sets color white,
     * thick borders on all four sides, black left, top and right border colors, and a red bottom
     * border color.
     */
    private void checkTableBorderItem(TableItem item) {
        checkColor(Color.white, item.getBackGroundColor());
        checkBorderColors(item, black, black, black, Color.red);
        checkBorderTypes(item, new BorderStyleType[] { BorderStyleType.THICK, BorderStyleType.THICK, BorderStyleType.THICK, BorderStyleType.THICK });
        // {0, 2, 9, 10} places the table body from grid row 2 through row 11, just under the title
        // (row 0) and layer label (row 1). That fits the last row-header entries in
        // rowHeaderSpans, which start on row 11 with height 1.
        checkSpan(item, new int[] { 0, 2, 9, 10 });
    }

    /**
     * Parses the XML, wraps it in a VisualizationImplementation and runs a new processor through
     * it. The processor is returned so its exported items can be read afterwards.
     */
    private TableExportProcessor exportTable(String xml) throws IOException, VisualizationException {
        Visualization visualization = new VisualizationImplementation(getVisualizationSpecification(xml));
        TableExportProcessor processor = new TableExportProcessor();
        // runProcessor must complete before the processor's items are read. Any parse or
        // processing failure surfaces here as a VisualizationException.
        visualization.runProcessor(processor);
        return processor;
    }
    
    /**
     * Sample specification: 20 rows of one layer crossed over two nested column variables and two
     * nested row variables plus a mapped group variable, each nest padded with constant-label
     * derived variables. There are nine facetLevel entries, matching the four column and five row
     * variable references. Only level 2 carries the TITLE label the test looks for. Cell values
     * are all non-zero, which checkDataItem relies on.
     */
    private String getSampleTableXml() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n" +
                "<visualization xmlns=\"http://xml.qualara.com/visualization\" lang=\"en-US\" version=\"2.4\"\n" +
                "               xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                "               xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd\">\n" +
                "    <embeddedSource id=\"tableData\">\n" +
                "        <filter domain=\"layerDomain\" sourceName=\"Layer\"/>\n" +
                "        <names>Layer;RowDimension0;RowGroup0;RowDimension1;ColumnDimension0;ColumnDimension1;Cell</names>\n" +
                "        <types>string;string;string;string;string;string;double</types>\n" +
                "        <row>layer1;dddd1;0;cccc1;bbbb1;aaaa1;10</row>\n" +
                "        <row>layer1;dddd1;1;cccc2;bbbb1;aaaa1;88.6</row>\n" +
                "        <row>layer1;dddd2;2;cccc1;bbbb1;aaaa1;105</row>\n" +
                "        <row>layer1;dddd2;3;cccc2;bbbb1;aaaa1;11.42</row>\n" +
                "        <row>layer1;dddd3;4;cccc1;bbbb1;aaaa1;89.45</row>\n" +
                "        <row>layer1;dddd1;0;cccc1;bbbb1;aaaa2;54.2</row>\n" +
                "        <row>layer1;dddd1;1;cccc2;bbbb1;aaaa2;5.22</row>\n" +
                "        <row>layer1;dddd2;2;cccc1;bbbb1;aaaa2;-43</row>\n" +
                "        <row>layer1;dddd2;3;cccc2;bbbb1;aaaa2;111</row>\n" +
                "        <row>layer1;dddd3;4;cccc1;bbbb1;aaaa2;66</row>\n" +
                "        <row>layer1;dddd1;0;cccc1;bbbb2;aaaa1;212.4</row>\n" +
                "        <row>layer1;dddd1;1;cccc2;bbbb2;aaaa1;83.65</row>\n" +
                "        <row>layer1;dddd2;2;cccc1;bbbb2;aaaa1;58.53</row>\n" +
                "        <row>layer1;dddd2;3;cccc2;bbbb2;aaaa1;205</row>\n" +
                "        <row>layer1;dddd3;4;cccc1;bbbb2;aaaa1;30.0</row>\n" +
                "        <row>layer1;dddd1;0;cccc1;bbbb2;aaaa2;10</row>\n" +
                "        <row>layer1;dddd1;1;cccc2;bbbb2;aaaa2;15.7</row>\n" +
                "        <row>layer1;dddd2;2;cccc1;bbbb2;aaaa2;38.</row>\n" +
                "        <row>layer1;dddd2;3;cccc2;bbbb2;aaaa2;70</row>\n" +
                "        <row>layer1;dddd3;4;cccc1;bbbb2;aaaa2;94</row>\n" +
                "    </embeddedSource>\n" +
                "    <derivedVariable categorical=\"true\" id=\"outerRow\" value=\"constant(dddd)\"/>\n" +
                "    <derivedVariable categorical=\"true\" id=\"innerRow\" value=\"constant(cccc)\"/>\n" +
                "    <derivedVariable categorical=\"true\" id=\"innerColumn\" value=\"constant(aaaa)\"/>\n" +
                "    <derivedVariable categorical=\"true\" id=\"outerColumn\" value=\"constant(bbbb)\"/>\n" +
                "    <sourceVariable categorical=\"true\" id=\"RowDimension0\" label=\"dddd\" source=\"tableData\" sourceName=\"RowDimension0\"/>\n" +
                "    <sourceVariable categorical=\"true\" id=\"RowDimension1\" label=\"cccc\" source=\"tableData\" sourceName=\"RowDimension1\"/>\n" +
                "    <sourceVariable categorical=\"true\" id=\"ColumnDimension0\" label=\"bbbb\" source=\"tableData\" sourceName=\"ColumnDimension0\"/>\n" +
                "    <sourceVariable categorical=\"true\" id=\"ColumnDimension1\" label=\"aaaa\" source=\"tableData\" sourceName=\"ColumnDimension1\"/>\n" +
                "    <sourceVariable categorical=\"true\" id=\"RowGroup0\" label=\"group\" source=\"tableData\" sourceName=\"RowGroup0\"/>\n" +
                "    <derivedVariable categorical=\"true\" id=\"RowGroup0map\" value=\"map(RowGroup0)\">\n" +
                "        <stringFormat>\n" +
                "            <relabel from=\"0\" to=\"\"/>\n" +
                "            <relabel from=\"1\" to=\"group\"/>\n" +
                "        </stringFormat>\n" +
                "        <valueMapEntry from=\"0;1\" to=\"0\"/>\n" +
                "        <valueMapEntry from=\"2;3;4\" to=\"1\"/>\n" +
                "    </derivedVariable>\n" +
                "    <sourceVariable categorical=\"false\" id=\"Cell\" source=\"tableData\" sourceName=\"Cell\"/>\n" +
                "    <categoricalDomain id=\"layerDomain\">\n" +
                "        <categories>layer1</categories>\n" +
                "    </categoricalDomain>\n" +
                "    <graph cellStyle=\"cellStyle\" style=\"graphStyle\">\n" +
                "        <location method=\"attach\" part=\"top\" target=\"layerLabelFrame\"/>\n" +
                "        <location method=\"attach\" part=\"bottom\" target=\"captionAndFootnotes\"/>\n" +
                "        <coordinates/>\n" +
                "        <faceting>\n" +
                "            <cross>\n" +
                "                <nest>\n" +
                "                    <variableReference ref=\"ColumnDimension1\"/>\n" +
                "                    <variableReference ref=\"innerColumn\"/>\n" +
                "                    <variableReference ref=\"ColumnDimension0\"/>\n" +
                "                    <variableReference ref=\"outerColumn\"/>\n" +
                "                </nest>\n" +
                "                <nest>\n" +
                "                    <variableReference ref=\"RowDimension1\"/>\n" +
                "                    <variableReference ref=\"innerRow\"/>\n" +
                "                    <variableReference ref=\"RowDimension0\"/>\n" +
                "                    <variableReference ref=\"RowGroup0map\"/>\n" +
                "                    <variableReference ref=\"outerRow\"/>\n" +
                "                </nest>\n" +
                "            </cross>\n" +
                "        </faceting>\n" +
                "        <facetLayout><tableLayout verticalTitlesInCorner=\"true\"/>\n" +
                "            <facetLevel gap=\"0pt\" level=\"1\">\n" +
                "                <axis opposite=\"true\" style=\"axisstyle\">\n" +
                "                    <majorTicks labelAngle=\"0\" length=\"0\" markStyle=\"markStyle\" style=\"style1\" tickFrameStyle=\"tickFrameStyle\"/>\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <facetLevel gap=\"0pt\" level=\"2\">\n" +
                "                <axis opposite=\"true\" style=\"axisstyle\">\n" +
                "                    <label><text>TITLE</text></label>" +
                "                    <majorTicks labelAngle=\"0\" length=\"0\" markStyle=\"markStyle\" style=\"style1\" tickFrameStyle=\"tickFrameStyle\"/>\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <facetLevel gap=\"0pt\" level=\"3\">\n" +
                "                <axis opposite=\"true\" style=\"axisstyle\">\n" +
                "                    <majorTicks labelAngle=\"0\" length=\"0\" markStyle=\"markStyle\" style=\"style1\" tickFrameStyle=\"tickFrameStyle\"/>\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <facetLevel gap=\"0pt\" level=\"4\">\n" +
                "                <axis opposite=\"true\" style=\"axisstyle\">\n" +
                "                    <majorTicks labelAngle=\"0\" length=\"0\" markStyle=\"markStyle\" style=\"style1\" tickFrameStyle=\"tickFrameStyle\"/>\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <facetLevel gap=\"0pt\" level=\"5\">\n" +
                "                <axis style=\"axisstyle\">\n" +
                "                    <majorTicks labelAngle=\"0\" length=\"0\" markStyle=\"markStyle\" style=\"style1\" tickFrameStyle=\"tickFrameStyle\"/>\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <facetLevel gap=\"0pt\" level=\"6\">\n" +
                "                <axis style=\"axisstyle\">\n" +
                "                    <majorTicks labelAngle=\"0\" length=\"0\" markStyle=\"markStyle\" style=\"style1\" tickFrameStyle=\"tickFrameStyle\"/>\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <facetLevel gap=\"0pt\" level=\"7\">\n" +
                "                <axis style=\"axisstyle\">\n" +
                "                    <majorTicks labelAngle=\"0\" length=\"0\" markStyle=\"markStyle\" style=\"style1\" tickFrameStyle=\"tickFrameStyle\"/>\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <facetLevel gap=\"0pt\" level=\"8\">\n" +
                "                <axis style=\"axisstyle\">\n" +
                "                    <majorTicks labelAngle=\"0\" length=\"0\" markStyle=\"markStyle\" style=\"style1\" tickFrameStyle=\"tickFrameStyle\"/>\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <facetLevel gap=\"0pt\" level=\"9\">\n" +
                "                <axis style=\"axisstyle\">\n" +
                "                    <majorTicks labelAngle=\"0\" length=\"0\" markStyle=\"markStyle\" style=\"style1\" tickFrameStyle=\"tickFrameStyle\"/>\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "        </facetLayout>\n" +
                "        <interval style=\"intervalstyle\">\n" +
                "            <labeling variable=\"Cell\" style=\"labelingStyle\" textFrameStyle=\"frameStyle\">\n" +
                "                <numberFormat minimumFractionDigits=\"2\" prefix=\"$\" suffix=\" USD\"/>\n" +
                "            </labeling>\n" +
                "        </interval>\n" +
                "    </graph>\n" +
                "    <labelFrame id=\"title\" style=\"titlestyle\">\n" +
                "        <location id=\"location_2884\" method=\"fixed\" part=\"top\" value=\"0%\"/>\n" +
                "        <location id=\"location_2885\" method=\"sizeToContent\" part=\"height\"/>\n" +
                "        <label id=\"label_2886\" purpose=\"title\" style=\"titleLabelStyle\" textFrameStyle=\"tickFrameStyle\">\n" +
                "            <text id=\"text_2887\">Table Title</text>\n" +
                "        </label>\n" +
                "    </labelFrame>\n" +
                "    <labelFrame id=\"layerLabelFrame\" style=\"layerLabelFramestyle\">\n" +
                "        <location id=\"location_1413\" method=\"sizeToContent\" part=\"height\"/>\n" +
                "        <location id=\"location_1414\" method=\"attach\" part=\"top\" target=\"title\"/>\n" +
                "        <label id=\"label\" purpose=\"layer\" style=\"labelstyle\" textFrameStyle=\"tickFrameStyle\">\n" +
                "            <descriptionGroup id=\"descriptionGroup_1416\" separator=\"&#xA; \" target=\"tableData\">\n" +
                "                <description id=\"description_1417\" name=\"filterVariable\"/>\n" +
                "                <text id=\"text_1418\">:</text>\n" +
                "                <description id=\"description_1419\" name=\"filterDomain\"/>\n" +
                "            </descriptionGroup>\n" +
                "        </label>\n" +
                "    </labelFrame>\n" +
                "    <container id=\"captionAndFootnotes\" style=\"captionAndFootnotesstyle\">\n" +
                "        <location method=\"fixed\" part=\"height\" value=\"70px\"/>\n" +
                "        <location method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n" +
                "        <labelFrame id=\"caption\" style=\"captionstyle\">\n" +
                "            <location method=\"fixed\" part=\"top\" value=\"0%\"/>\n" +
                "            <location method=\"sizeToContent\" part=\"height\"/>\n" +
                "            <location method=\"attach\" part=\"bottom\" target=\"footnote_0\"/>\n" +
                "            <label purpose=\"subTitle\" style=\"captiontitleStyle\" textFrameStyle=\"tickFrameStyle\">\n" +
                "                <text>Table Caption</text>\n" +
                "            </label>\n" +
                "        </labelFrame>\n" +
                "        <labelFrame id=\"footnote_0\" style=\"footnote_style\">\n" +
                "            <location method=\"sizeToContent\" part=\"height\"/>\n" +
                "            <location method=\"attach\" part=\"bottom\" target=\"footnote_1\"/>\n" +
                "            <label purpose=\"footnote\" style=\"footnote_0labelstyle\" textFrameStyle=\"tickFrameStyle\">\n" +
                "                <text>a.</text>\n" +
                "                <text>Text for footnote a.</text>\n" +
                "            </label>\n" +
                "        </labelFrame>\n" +
                "        <labelFrame id=\"footnote_1\" style=\"footnote_style\">\n" +
                "            <location method=\"sizeToContent\" part=\"height\"/>\n" +
                "            <location method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n" +
                "            <label purpose=\"footnote\" style=\"footnote_1labelstyle\" textFrameStyle=\"tickFrameStyle\">\n" +
                "                <text>b.</text>\n" +
                "                <text>Text for footnote b.</text>\n" +
                "            </label>\n" +
                "        </labelFrame>\n" +
                "    </container>\n" +
                "    <style id=\"intervalstyle\" color=\"white\" color2=\"transparent\"/>\n" +
                "    <style id=\"graphStyle\" border-bottom=\"thick\" border-left=\"thick\" border-right=\"thick\" border-top=\"thick\"\n" +
                "           color=\"white\" color2=\"black\" border-bottom-color=\"red\" border-left-color=\"black\" border-right-color=\"black\"\n" +
                "           border-top-color=\"black\" font-family=\"Verdana\"/>\n" +
                "    <style id=\"cellStyle\" border-top=\"dashed\" border-bottom=\"dashed\" color=\"pink\" color2=\"pink\"/>\n" +
                "    <style id=\"layerLabelFramestyle\"/>\n" +
                "    <style id=\"labelstyle\" color=\"black\" color2=\"white\" font-family=\"Arial\" font-size=\"9pt\"\n" +
                "           labelLocationHorizontal=\"negative\" labelLocationVertical=\"positive\" margin-bottom=\"1pt\"\n" +
                "           margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"/>\n" +
                "    <style id=\"labelTextFramestyle\"/>\n" +
                "    <style id=\"titlestyle\"/>\n" +
                "    <style id=\"titleLabelStyle\" color=\"black\" color2=\"white\" font-family=\"Arial\" font-size=\"9pt\" font-weight=\"bold\"\n" +
                "           labelLocationHorizontal=\"center\" labelLocationVertical=\"center\"\n" +
                "           margin-bottom=\"6pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"/>\n" +
                "    <style id=\"captionAndFootnotesstyle\"/>\n" +
                "    <style id=\"captionstyle\"/>\n" +
                "    <style id=\"captiontitleStyle\" color=\"black\" color2=\"white\" font-family=\"Arial\" font-size=\"9pt\"\n" +
                "           labelLocationHorizontal=\"negative\" labelLocationVertical=\"positive\" margin-bottom=\"1pt\"\n" +
                "           margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"/>\n" +
                "    <style id=\"axisstyle\"/>\n" +
                "    <style id=\"markStyle\"/>\n" +
                "    <style color=\"pink\" color2=\"blue\" id=\"tickFrameStyle\" border-top=\"dashed\" border-bottom=\"dashed\"/>\n" +
                "    <style id=\"style1\"/>\n" +
                "    <style id=\"labelingStyle\" padding=\"5px\"/>\n" +
                "    <style id=\"footnote_style\"/>\n" +
                "    <style id=\"footnote_0labelstyle\" color=\"black\" color2=\"white\" font-family=\"Arial\" font-size=\"9pt\"\n" +
                "           labelLocationHorizontal=\"negative\" labelLocationVertical=\"positive\" margin-bottom=\"2pt\"\n" +
                "           margin-left=\"18pt\" margin-right=\"18pt\" margin-top=\"2pt\"/>\n" +
                "    <style id=\"footnote_1labelstyle\" color=\"black\" color2=\"white\" font-family=\"Arial\" font-size=\"9pt\"\n" +
                "           labelLocationHorizontal=\"negative\" labelLocationVertical=\"positive\" margin-bottom=\"2pt\"\n" +
                "           margin-left=\"18pt\" margin-right=\"18pt\" margin-top=\"2pt\"/>\n" +
                "    <style id=\"frameStyle\" border-top=\"none\" border-bottom=\"none\" border-left=\"none\" border-right=\"none\"/>\n" +
                "</visualization>";
    }

    /**
     * Reads the specification from an in-memory StringReader, so no file access is involved. Parse
     * errors propagate as IOException or VisualizationException.
     */
    private VisualizationSpecification getVisualizationSpecification(String xml) throws IOException, VisualizationException {
        Reader reader = new StringReader(xml);
        return new VisualizationSpecification(reader);
    }


    /**
     * Checks an axis tick label (a row or column header). It must be text, carry the normal/dashed
     * border pattern, be pink with black text, and have a span shaped for its axis.
     */
    private void checkAxisTickItem(TableItem item, boolean isRow) {
        assertFalse(item.isNumeric());
        BorderStyleType[] borders = item.getBorderTypes();
        assertNotNull(borders);
        // The local borders shadows the field, so this.borders is needed to reach the expected
        // pattern; without it the array would be compared with itself.
        checkArray(borders, this.borders);
        checkSpan(item.getGridCellsSpanned(), isRow);
        // Pink matches the color declared by tickFrameStyle, which every majorTicks element in the
        // sample references as its tickFrameStyle.
        checkColor(pink, item.getBackGroundColor());
        checkColor(Color.black, item.getTextColor());
    }

    /**
     * Checks one data cell. It must be numeric, hold a non-zero value, have a number format,
     * report border types and occupy exactly one grid cell, with black text on white.
     */
    private void checkDataItem(TableItem item) {
        assertTrue(item.isNumeric());
        // Every Cell value in the sample is non-zero (for example 10, 88.6, -43), so a zero here
        // points to a value that was lost or not parsed.
        assertTrue(item.getContentsAsNumber() != 0.0);
        assertNotNull(item.getFormat());
        BorderStyleType[] borders = item.getBorderTypes();
        assertNotNull(borders);
        Rectangle span = item.getGridCellsSpanned();
        // Data cells never span. Width and height of 1 mean the item covers a single grid cell.
        assertEquals(1, span.width);
        assertEquals(1, span.height);
        checkColor(Color.black, item.getTextColor());
        checkColor(Color.white, item.getBackGroundColor());
        
    }

    /**
     * Shared by footnotes, the title and the layer label: only background and text colors are
     * compared, with pink and black as the expected values.
     */
    private void testLabelItem(TableItem item) {
        checkColor(pink, item.getBackGroundColor());
        checkColor(Color.black, item.getTextColor());
    }

}
