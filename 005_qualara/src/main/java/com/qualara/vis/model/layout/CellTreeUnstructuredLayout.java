/*
 * Places the leaf cells of a cell tree into a wrapped grid of equal slots, leaving bands above and
 * below each cell for cell axes. setBounds gathers the leaves, reversed unless topDown, and
 * measures the axis bands. When no bounds are given it derives preferred ones. It then tries each
 * row length from getWrapPossibilities and keeps the one whose aspect-fitted bounds have the
 * largest area. Finally setUnstructuredBounds assigns every cell its rectangle. Cell size, band
 * heights and row and column counts are fields written during setBounds, so getCellsOverallRange
 * reflects the last setBounds call.
 */
package com.qualara.vis.model.layout;

import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.LeafCell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.model.graphics.guides.FacetLabel;
import com.qualara.vis.model.graphics.guides.UnstructuredCellAxisGraphic;
import com.qualara.vis.model.location.AxisLocation;
import com.qualara.vis.specification.Length;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.view.styles.Style;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class CellTreeUnstructuredLayout extends CellLayout {
    private final Graphic graphic;
    private final boolean topDown;
    private final FacetLabel facetLabel;

    private double cellWidth;
    private double cellHeight;
    private double aboveCellAxisHeight;
    private double belowCellAxisHeight;

    private int rowLength;
    private int columnLength;


    /**
     * Returns allowed row lengths.
     *
     * @param number number of cells
     * @param wrap   width of allowed unit (how many cells fit into one unit)
     * @return array of possible line lengths
     */
    static int[] getWrapPossibilities(int number, int wrap) {
        // Trace for number 6, wrap 1: widths 2 and 3 give line counts 3 and 2, and widths 4 and 5
        // repeat 2. Then 6 goes first and 1 last, returning {6, 3, 2, 1}. With wrap 2 only width 2
        // passes the modulus, giving {3, 1}. Because 1 is always appended, the result is never
        // empty. wrap must be nonzero once number exceeds 2, or the modulus throws
        // ArithmeticException.
        if (number == 1) {
            return new int[]{1};
        }

        LinkedList<Integer> list = new LinkedList<Integer>();
        int lastRowNumber = 0;
        for (int lineWidth = 2; lineWidth < number; lineWidth++) {
            // Ceiling divisions: lineCount is the number of lines of lineWidth needed, and
            // unitCount the widest line when cells are spread evenly over that many lines.
            int lineCount = (number + lineWidth - 1) / lineWidth;
            int unitCount = (number + lineCount - 1) / lineCount;

            if ((lineCount != lastRowNumber) && (unitCount % wrap == 0)) {
                lastRowNumber = lineCount;
                if (lineCount > 0) {
                    list.add(lineCount);
                }
            }
        }

        if (wrap == 1) {
            if (number > 0) {
                list.addFirst(number);
            }
        }

        list.addLast(1);

        if (list.isEmpty()) {
            list.add(1);
        }

        int[] rst = new int[list.size()];
        for (int i = 0; i < rst.length; i++) {
            rst[i] = list.get(i);
        }

        return rst;
    }


    CellTreeUnstructuredLayout(Map<Integer, FacetLabel> facetLabels, Cell root, Graphic graphic, boolean topDown, Style labelStyle) {
        super(root, labelStyle);
        this.graphic = graphic;
        this.topDown = topDown;
        // Only the level-1 facet label supplies gaps. It is null when the map has no entry for 1,
        // and then no gaps are applied.
        this.facetLabel = facetLabels.get(1);
    }

    @Override
    public Dimension2D getCellsOverallRange() {
        // The height of each grid row includes both axis bands. After setUnstructuredBounds,
        // cellWidth excludes the horizontal gap.
        return new DoubleDimension2D(rowLength * cellWidth, columnLength * (cellHeight + aboveCellAxisHeight + belowCellAxisHeight));
    }

    @Override
    Rectangle2D setBounds(final Rectangle2D bounds, final CellSpacing cellSpacing, Double aspectRatio) {
        Rectangle2D rst = null;

        final Coordinates coordinates = graphic.getAesthetics().getCoordinates();

        // Fitted areas are non-negative, so the first candidate always replaces this start value.
        // Later candidates must be strictly larger, so ties keep the earlier entry.
        double areaMax = -100;
        final double ratio = aspectRatio == null ? 1.0 : aspectRatio;

        final LinkedList<LeafCell> cellList = new LinkedList<LeafCell>();
        Iterator<LeafCell> it = root.getLeafIterator();
        while (it.hasNext()) {
            if (topDown) {
                cellList.addLast(it.next());
            }
            else {
                cellList.addFirst(it.next());
            }
        }

        // Must run before the fitting loop, which passes the summed band heights to
        // reduceToFitAspect.
        makeCellAxisSizes(graphic.getParent());

        Rectangle2D totalBounds = bounds == null ? calculatePreferredBounds(cellList.size(), aspectRatio) : bounds;

        final int[] possibleRowSizes = getWrapPossibilities(cellList.size(), coordinates.getWrappingUnits());

        int currentExpectedRowLength = 0;

        for (int lineSize : possibleRowSizes) {
            int columnSize = (cellList.size() + lineSize - 1) / lineSize;
            final Rectangle2D currentBounds = reduceToFitAspect(totalBounds, new Dimension(lineSize, columnSize), ratio,
                                                                (aboveCellAxisHeight + belowCellAxisHeight));

            if (currentBounds.getWidth() * currentBounds.getHeight() > areaMax) {
                rst = currentBounds;
                areaMax = rst.getWidth() * rst.getHeight();
                currentExpectedRowLength = lineSize;
            }
        }

        // Without a ratio, the loop only picks the row length and cells fill all of totalBounds,
        // yet the fitted rectangle is still what gets returned.
        if (aspectRatio == null) {
            // free aspect ratio, do not change, the totalBounds
            setUnstructuredBounds(totalBounds, cellList, currentExpectedRowLength);
        }
        else {
            setUnstructuredBounds(rst, cellList, currentExpectedRowLength);
        }

        return rst;
    }

    @Override
    public void freeMemory() {
    }

    private Rectangle2D calculatePreferredBounds(int cellCount, Double aspectRatio) {
        // Each preferred dimension is at least 10 and passes through float, and an aspect ratio
        // forces height to ratio times width. The grid assumes about sqrt(n) + 0.5 slots per side:
        // 9 cells of 20 by 10 give 3.5 slots and bounds of 70 by 35.
        cellWidth = 10.0;
        cellHeight = 10.0;
        Iterator<LeafCell> iterator = root.getLeafIterator();

        while (iterator.hasNext()) {
            Cell cell = iterator.next();
            cellWidth = (float) Math.max(getPreferredCellSize(cell).getWidth(), cellWidth);
            cellHeight = (float) Math.max(getPreferredCellSize(cell).getHeight(), cellHeight);
        }
        if (aspectRatio != null) {
            cellHeight = aspectRatio.floatValue() * cellWidth;
        }
        double sqrtN = 0.5 + Math.sqrt(cellCount);
        return new Rectangle2D.Double(0, 0, sqrtN * cellWidth, sqrtN * cellHeight);
    }

    private void makeCellAxisSizes(Graphic parentGraphic) {
        // Reset first so repeated setBounds calls drop old maxima. Opposite-side axes reserve
        // space above the cells and all others below, each band as tall as its tallest axis.
        aboveCellAxisHeight = 0.0;
        belowCellAxisHeight = 0.0;

        for (AxisGraphic graphic : parentGraphic.getChildrenOfType(UnstructuredCellAxisGraphic.class)) {
            UnstructuredCellAxisGraphic axisGraphic = (UnstructuredCellAxisGraphic) graphic;
            AxisLocation transformedLocation = axisGraphic.getModel().getTransformedAxisLocation();

            float height = axisGraphic.getModel().getSize();

            if (transformedLocation.isOpposite()) {
                aboveCellAxisHeight = Math.max(aboveCellAxisHeight, height);
            }
            else {
                belowCellAxisHeight = Math.max(belowCellAxisHeight, height);
            }
        }
    }


    private Dimension2D getPreferredCellSize(final Cell cell) {
        Length cellWidthSpec = cellActionList.getWidth(cell.getCellKey());
        Length cellHeightSpec = cellActionList.getHeight(cell.getCellKey());

        // Per-cell width or height specs are resolved against the shared preferredCellSize; a
        // missing spec keeps that preferred dimension.
        if (cellWidthSpec == null && cellHeightSpec == null) {
            return preferredCellSize;
        }

        double innerWidth = cellWidthSpec == null ? preferredCellSize.getWidth() : cellWidthSpec.getValueInPixels((float) preferredCellSize.getWidth());
        double innerHeight = cellHeightSpec == null ? preferredCellSize.getHeight() : cellHeightSpec.getValueInPixels((float) preferredCellSize.getHeight());

        return new DoubleDimension2D(innerWidth, innerHeight);
    }

    private void setUnstructuredBounds(Rectangle2D bounds, List<LeafCell> leafCellList, int expectedRowLength) {
        Cell currentCell;
        double gapsizeX = 0.0;
        double gapsizeY = 0.0;
        int posX;
        int posY;

        rowLength = expectedRowLength;
        // Ceiling division, for example 5 leaves in rows of 3 give 2 rows.
        columnLength = (leafCellList.size() + rowLength - 1) / rowLength;


        double preferredCellWidth = bounds.getWidth() / rowLength;
        double preferredCellHeight = bounds.getHeight() / columnLength;

        if (facetLabel != null) {
            // Gaps are the label's fraction of the full extent, capped at two thirds of one slot.
            // For example, bounds of 300 by 200 with 3 columns and 2 rows give 100 by 100 slots. A
            // fraction of 0.1 then yields gaps of 30 and 20, so cells are 70 wide and 80 tall
            // minus the bands.
            gapsizeX = bounds.getWidth() * facetLabel.getGapAsFraction((float) bounds.getWidth());
            gapsizeY = bounds.getHeight() * facetLabel.getGapAsFraction((float) bounds.getHeight());

            if (gapsizeX > 2 * preferredCellWidth / 3.0) {
                gapsizeX = 2 * preferredCellWidth / 3.0;
            }
            if (gapsizeY > 2 * preferredCellHeight / 3.0) {
                gapsizeY = 2 * preferredCellHeight / 3.0;
            }
        }

        posX = 0;
        posY = 0;

        cellWidth = preferredCellWidth - gapsizeX;
        cellHeight = preferredCellHeight - gapsizeY - aboveCellAxisHeight - belowCellAxisHeight;


        for (LeafCell leafCell : leafCellList) {
            currentCell = leafCell;

            // Each cell sits half a gap inside its slot and below the upper band. In that example
            // the fifth leaf fills slot (1, 1), at x 115 and y 110 plus the band, measured from
            // the bounds origin.
            double x = bounds.getX() + posX * preferredCellWidth + gapsizeX / 2;
            double y = bounds.getY() + posY * preferredCellHeight + gapsizeY / 2;

            currentCell.setBounds(new Rectangle2D.Double(x, y + aboveCellAxisHeight, cellWidth, cellHeight));

            posX++;
            // Fills row by row; after rowLength cells the next row starts.
            if (posX % rowLength == 0) {
                posX = 0;
                posY++;
            }
        }

        // non-leaf cells get the whole bounds
        Iterator<Cell> iterator = root.getIterator();
        while (iterator.hasNext()) {
            Cell cell = iterator.next();
            if (!(cell.isLeaf())) {
                cell.setBounds(bounds);
            }
        }

        // expand the root by half of its outer/inner size difference
        double dx = root.getOuterBounds().getWidth() - root.getInnerBounds().getWidth();
        double dy = root.getOuterBounds().getHeight() - root.getInnerBounds().getHeight();
        root.setBounds(RectangleUtilities.expand(root.getOuterBounds(), dx / 2.0, dy / 2.0));
    }
}
