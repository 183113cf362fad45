/*
 * Builds the text rows and bars of one tree node from the node, the tree's root and the target
 * variable, and then sizes the box in the settings' font. paint draws that content at a given
 * corner. The constructor fills mRows and mBars and calls measure last, because both the column
 * widths and the box size depend on every row and bar. paint reads those widths and sizes, so it
 * must not run before the constructor finishes. A scale target gives two-cell statistic rows and
 * at most one bar. Any other target gives a three-cell category table and one bar per valid
 * category.
 */
package com.qualara.modelviewer.treeviewer.core.internal;

import com.qualara.modelviewer.treeviewer.core.external.ITreeCustomSettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.tree.treemodel.ITreeNode;
import com.qualara.tree.treemodel.IValue;
import com.qualara.tree.treemodel.IVariable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The content of one node box: its title, its table of categories (or of regression
 * statistics) and its bar chart, measured in a font.
 */
class NodeBox {

    /**
     * Padding in pixels around the box edge and between the title, table and chart sections.
     */
    static final double PAD = 4;
    /**
     * Horizontal space between table columns. It is counted in the table width and added again
     * after each column when painting.
     */
    private static final double COLUMN_GAP = 10;
    private static final double MIN_CHART_WIDTH = 100;
    /** The border of selected nodes. */
    static final Color SELECTION_COLOR = new Color(0, 102, 204);

    final ITreeNode mNode;
    private final TreeDisplaySettings mSettings;
    private final Font mFont;
    private final Font mTitleFont;
    private final FontRenderContext mFrc;
    /**
     * Every row, including the title, takes this height, rounded up to whole pixels so that rows
     * stack on integer offsets.
     */
    private final double mLineHeight;
    private final double mAscent;

    private final String mTitle;
    private final List mRows = new ArrayList();      // String[] cells; a null first cell continues a label
    private int mHighlightRow = -1;
    private boolean mHeader = false;
    private final List mBars = new ArrayList();      // Object[] {Paint, Double fraction}
    /**
     * Set by measure to the widest cell of each column.
     */
    private double[] mColumnWidths = new double[0];
    private double mTableWidth = 0;
    private double mChartWidth = 0;

    /**
     * The box size, set by measure and read by paint.
     */
    double mWidth;
    double mHeight;

    NodeBox(ITreeNode node, ITreeNode root, IVariable target, TreeDisplaySettings settings,
            TreeLabels labels, FontRenderContext frc) {
        mNode = node;
        mSettings = settings;
        mFont = settings.getFont();
        mTitleFont = mFont.deriveFont(Font.BOLD);
        mFrc = frc;
        // The max character bounds have their top above the baseline, so their y is negative.
        // Negating it gives the distance from the top of a line to its baseline.
        Rectangle2D max = mFont.getMaxCharBounds(frc);
        mAscent = -max.getY();
        mLineHeight = Math.ceil(mFont.getLineMetrics("Xg", frc).getHeight());

        mTitle = labels.getString("IDS_NODE") + " " + node.getId();

        double rootCount = root.getRecordCount();
        // The node's share of the root's records, in percent. Example: 50 of 200 records gives
        // 25.0. A root with no records gives 0 rather than dividing by zero.
        double percent = rootCount > 0 ? 100.0 * node.getRecordCount() / rootCount : 0;
        byte view = settings.getViewType();
        // VIEW_TABLE_AND_CHART (3) sets both flags, VIEW_TABLE only table, and VIEW_CHART only
        // chart.
        boolean table = view != ITreeDisplaySettings.VIEW_CHART;
        boolean chart = view != ITreeDisplaySettings.VIEW_TABLE;
        ITreeCustomSettings custom = settings.getCustomSettings();

        if (target.getMeasurementLevel() == IVariable.MEASUREMENT_SCALE) {
            if (table) {
                // The mean and standard deviation rows appear only when switched on and when the
                // node has a value (not NaN). The N, percent and predicted rows always appear.
                if (custom.getMeanDisplayState() && !Double.isNaN(node.getMean())) {
                    addRow(labels.getString("IDS_REG_MEAN"), labels.number(node.getMean(), settings.mPrecisionMean), null);
                }
                if (custom.getStdDevDisplayState() && !Double.isNaN(node.getStdDev())) {
                    addRow(labels.getString("IDS_REG_STDDEV"), labels.number(node.getStdDev(), settings.mPrecisionStdDev), null);
                }
                addRow(labels.getString("IDS_N"), labels.number(node.getRecordCount(), 0), null);
                addRow(labels.getString("IDS_PERCENT"), labels.number(percent, settings.mPrecisionPercent), null);
                Object predicted = node.getPredicted();
                // A Double prediction gets the predicted precision. Any other value is shown
                // through String.valueOf.
                String predictedText = predicted instanceof Double
                    ? labels.number(((Double) predicted).doubleValue(), settings.mPrecisionPredicted) : String.valueOf(predicted);
                addRow(labels.getString("IDS_REG_PREDICTED"), predictedText, null);
            }
            if (chart) {
                // A regression node has a single bar: the node's share of the root as a fraction.
                // Example: 25.0 percent gives 0.25.
                mBars.add(new Object[] {settings.getGraphPaint(), new Double(percent / 100.0)});
            }
        } else {
            List categories = sortedCategories(target, custom.getSortOrderTargetCategories());
            if (table) {
                // A header row is added only with the table, so paint underlines row 0 only then.
                mHeader = true;
                addRow(labels.getString("IDS_CLS_CATEGORY"), labels.getString("IDS_PERCENT"), labels.getString("IDS_N"));
            }
            String dominant = node.getDominantCategory();
            for (int i = 0; i < categories.size(); i++) {
                IValue category = (IValue) categories.get(i);
                String value = category.getStringValue();
                double share = node.getClsInfo().getCategoryPercent(value).doubleValue();
                if (table) {
                    if (value.equals(dominant)) {
                        // The row index is taken before the category's rows are added, so it
                        // points at the first row of a wrapped label. It stays -1 when no category
                        // matches the dominant one.
                        mHighlightRow = mRows.size();
                    }
                    // A category without a label shows its raw value.
                    String label = category.getLabel() != null ? category.getLabel() : value;
                    addLabelRows(label, labels.number(share, settings.mPrecisionPercent),
                                 labels.number(node.getClsInfo().getCategoryCount(value), 0));
                }
                if (chart) {
                    // The color index is the category's place in the full category list, not in
                    // the sorted list, so a category keeps its color whatever the sort order. The
                    // bar fraction is the category percent over 100. Example: 37.5 gives 0.375.
                    mBars.add(new Object[] {settings.getCatPaint(value, target.getCategories().indexOf(category)),
                                            new Double(share / 100.0)});
                }
            }
            if (table) {
                // The total row shows the node's share of the root and its record count, not a sum
                // of the category rows.
                addRow(labels.getString("IDS_CLS_TOTAL"), labels.number(percent, settings.mPrecisionPercent),
                       labels.number(node.getRecordCount(), 0));
            }
        }
        measure();
    }

    /**
     * @return the valid categories of the target in the sort order of the settings
     */
    static List sortedCategories(IVariable target, short order) {
        // Only categories whose property is PROPERTY_VALID are kept. With SORT_NONE they stay in
        // the model's order.
        List categories = new ArrayList();
        List all = target.getCategories();
        for (int i = 0; i < all.size(); i++) {
            if (((IValue) all.get(i)).getProperty() == IValue.PROPERTY_VALID) {
                categories.add(all.get(i));
            }
        }
        if (order == ITreeCustomSettings.SORT_NONE) {
            return categories;
        }
        // Any order value other than the two label orders sorts by value. An unknown value, such
        // as 7, therefore acts as value ascending, because it also matches neither descending
        // order.
        final boolean byLabel = order == ITreeCustomSettings.SORT_BY_LABEL_ASCENDING
                                || order == ITreeCustomSettings.SORT_BY_LABEL_DESCENDING;
        Comparator comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                IValue v1 = (IValue) o1;
                IValue v2 = (IValue) o2;
                if (byLabel) {
                    String l1 = v1.getLabel() != null ? v1.getLabel() : v1.getStringValue();
                    String l2 = v2.getLabel() != null ? v2.getLabel() : v2.getStringValue();
                    return l1.compareTo(l2);
                }
                // Values are compared as numbers only when both sides have a non-NaN double value.
                // Otherwise they are compared as strings, so "10" sorts before "9".
                if (!Double.isNaN(v1.getDoubleValue()) && !Double.isNaN(v2.getDoubleValue())) {
                    return Double.compare(v1.getDoubleValue(), v2.getDoubleValue());
                }
                return v1.getStringValue().compareTo(v2.getStringValue());
            }
        };
        Collections.sort(categories, comparator);
        // A descending order sorts ascending and then reverses the list, which also reverses the
        // order of equal entries.
        if (order == ITreeCustomSettings.SORT_BY_VALUE_DESCENDING || order == ITreeCustomSettings.SORT_BY_LABEL_DESCENDING) {
            Collections.reverse(categories);
        }
        return categories;
    }

    private void addRow(String c1, String c2, String c3) {
        // Regression rows pass a null third cell and so get two cells. measure and paint size and
        // draw each row by its own length.
        mRows.add(c3 != null ? new String[] {c1, c2, c3} : new String[] {c1, c2});
    }

    /** A long category label is wrapped onto rows of its own when the settings ask for it. */
    private void addLabelRows(String label, String percent, String count) {
        ITreeCustomSettings custom = mSettings.getCustomSettings();
        // Without wrapping, the label stays one line, however wide it is.
        List lines = custom.getCategoryLabelWrapping()
            ? TreeRenderer.wrap(label, mFont, mFrc, custom.getCategoryLabelWrappingMaxWidth())
            : Collections.singletonList(label);
        // Only the first line carries the percent and count. Each further line gets empty number
        // cells, so it adds height but no numbers.
        addRow((String) lines.get(0), percent, count);
        for (int i = 1; i < lines.size(); i++) {
            mRows.add(new String[] {(String) lines.get(i), "", ""});
        }
    }

    private double textWidth(String text, Font font) {
        // Widths come from the string bounds in the same render context used for the line metrics,
        // so measure and paint agree.
        return font.getStringBounds(text, mFrc).getWidth();
    }

    private void measure() {
        // The column count is that of the longest row: 3 in a category table, 2 in a regression
        // table, and 0 when the view has no table.
        int columns = 0;
        for (int i = 0; i < mRows.size(); i++) {
            columns = Math.max(columns, ((String[]) mRows.get(i)).length);
        }
        mColumnWidths = new double[columns];
        for (int i = 0; i < mRows.size(); i++) {
            String[] row = (String[]) mRows.get(i);
            for (int c = 0; c < row.length; c++) {
                mColumnWidths[c] = Math.max(mColumnWidths[c], textWidth(row[c], mFont));
            }
        }
        // Example: column widths 40, 30 and 20 give 40 + (30 + 10) + (20 + 10) = 110, with a gap
        // only between columns.
        mTableWidth = 0;
        for (int c = 0; c < columns; c++) {
            mTableWidth += mColumnWidths[c] + (c > 0 ? COLUMN_GAP : 0);
        }
        // A chart is at least 100 pixels wide, and as wide as the table when the table is wider.
        mChartWidth = mBars.isEmpty() ? 0 : Math.max(MIN_CHART_WIDTH, mTableWidth);
        // The bold title is measured too, so a long title can widen the box beyond its table.
        double inner = Math.max(textWidth(mTitle, mTitleFont), Math.max(mTableWidth, mChartWidth));
        mWidth = Math.ceil(inner + 2 * PAD);
        // Example with a line height of 14, 4 rows and 2 bars: 4 + 14 + 4 + 56 + (4 + 2 × (10.5 +
        // 2)) + 4 = 111.
        mHeight = Math.ceil(PAD + mLineHeight + PAD + mRows.size() * mLineHeight
                            + (mBars.isEmpty() ? 0 : PAD + mBars.size() * (mLineHeight * 0.75 + 2)) + PAD);
    }

    /**
     * Draws the box with its top left corner at x, y.
     */
    void paint(Graphics2D g, double x, double y, boolean selected) {
        Rectangle2D box = new Rectangle2D.Double(x, y, mWidth, mHeight);
        g.setPaint(mSettings.getNodeBkndPaint());
        g.fill(box);

        // The width available to bars. A bar at fraction 1 spans it fully.
        double inner = mWidth - 2 * PAD;
        Color text = mSettings.getInteriorNodeTextColor();
        double top = y + PAD;
        g.setFont(mTitleFont);
        g.setColor(text);
        // The title is centered horizontally and its baseline is placed mAscent below the top
        // padding.
        g.drawString(mTitle, (float) (x + (mWidth - textWidth(mTitle, mTitleFont)) / 2), (float) (top + mAscent));
        top += mLineHeight + PAD;
        g.setColor(mSettings.getNodeBorderColor());
        // The separator sits halfway into the padding below the title line.
        g.draw(new Line2D.Double(x, top - PAD / 2, x + mWidth, top - PAD / 2));

        g.setFont(mFont);
        for (int r = 0; r < mRows.size(); r++) {
            String[] row = (String[]) mRows.get(r);
            if (r == mHighlightRow) {
                Paint highlight = mSettings.getDominantCategoryHighlightPaint();
                // A null paint, or a Color with alpha 0, skips the highlight. The default light
                // gray is opaque and is drawn.
                if (highlight != null && !(highlight instanceof Color && ((Color) highlight).getAlpha() == 0)) {
                    g.setPaint(highlight);
                    // The highlight leaves one pixel at each side so the box border stays visible.
                    g.fill(new Rectangle2D.Double(x + 1, top, mWidth - 2, mLineHeight));
                }
            }
            g.setColor(text);
            double cx = x + PAD;
            for (int c = 0; c < row.length; c++) {
                // the first column is left aligned, the numbers right aligned
                double w = textWidth(row[c], mFont);
                // Numbers are right aligned by starting each string at the column's right edge
                // minus its own width.
                double tx = c == 0 ? cx : cx + mColumnWidths[c] - w;
                g.drawString(row[c], (float) tx, (float) (top + mAscent));
                // The gap is added after every column, the last one included, which only shifts
                // the unused position past the final cell.
                cx += mColumnWidths[c] + COLUMN_GAP;
            }
            // Only the first row of a category table gets a rule under it.
            if (mHeader && r == 0) {
                g.setColor(mSettings.getNodeBorderColor());
                g.draw(new Line2D.Double(x + PAD, top + mLineHeight, x + mWidth - PAD, top + mLineHeight));
            }
            top += mLineHeight;
        }

        if (!mBars.isEmpty()) {
            top += PAD;
            double barHeight = mLineHeight * 0.75;
            for (int i = 0; i < mBars.size(); i++) {
                Object[] bar = (Object[]) mBars.get(i);
                // Fractions are clamped to the range 0 to 1, so a bar never runs outside the box.
                double fraction = Math.max(0, Math.min(1, ((Double) bar[1]).doubleValue()));
                Rectangle2D rect = new Rectangle2D.Double(x + PAD, top, inner * fraction, barHeight);
                g.setPaint((Paint) bar[0]);
                g.fill(rect);
                g.setColor(mSettings.getNodeBorderColor());
                g.draw(rect);
                top += barHeight + 2;
            }
        }

        // A selected node gets a 3-pixel border in the selection color. Any other node gets a
        // 1-pixel border in the node border color.
        g.setColor(selected ? SELECTION_COLOR : mSettings.getNodeBorderColor());
        g.setStroke(new BasicStroke(selected ? 3f : 1f));
        g.draw(box);
        // The stroke is set back to 1 pixel so that later drawing on the same Graphics2D is not
        // drawn 3 pixels thick.
        g.setStroke(new BasicStroke(1f));
    }
}
