/*
 * Places every cell of a facet tree into a simple grid of equal-sized slots rather than a
 * structured row/column layout. setBounds drives the work: it orders the cells by tree traversal,
 * measures the axes drawn above and below each cell, and computes preferred bounds when none are
 * given. It then tries each row length from getWrapPossibilities, keeps the one whose
 * aspect-reduced bounds have the largest area, and lets setUnstructuredBounds assign each cell its
 * rectangle. The cell size, grid counts and axis heights stored there are what
 * getCellsOverallRange reports afterwards.
 */
package com.qualara.vis.model.layout;

import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.guides.FacetLabel;
import com.qualara.vis.model.graphics.guides.UnstructuredCellAxisGraphic;
import com.qualara.vis.model.location.AxisLocation;
import com.qualara.vis.specification.Length;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.view.styles.Style;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class CellTreeUnstructuredLayout extends CellLayout {

    private final Graphic     graphic;
    private final boolean     topDown;
    private final FacetLabel  facetLabel;


    private double cellWidth;
    private double cellHeight;
    private double aboveCellAxisHeight;
    private double belowCellAxisHeight;

    private int rowLength;
    private int columnLength;


    /**
     * Returns the candidate numbers of cells per row, from widest to narrowest. Each i from 2 to
     * howMany-1 gives rows = ceil(howMany / i) and the column count that follows from it. A value
     * is kept only when it differs from the last kept value and its column count is a multiple of
     * units. For example, howMany 6 with units 1 gives {6, 3, 2, 1}.
     */
    static int[] getWrapPossibilities(int howMany, int units) {
        if (howMany == 1) {
            return new int[]{1};
        }   
        LinkedList result = new LinkedList();
        int lastRows = 0;
        for (int i = 2; i < howMany; i++) {
            int rows = (howMany + (i - 1)) / i;
            int columns = (howMany + (rows - 1)) / rows;
            if (rows != lastRows && columns % units == 0) {
                lastRows = rows;
                result.add(new Integer(rows));
            }
        }
        // A single full-width row is only offered when no multiple-of-units constraint applies; 1
        // is always offered last.
        if (units == 1) {
            result.addFirst(new Integer(howMany));
        }
        result.addLast(new Integer(1));

        if (result.isEmpty()) {
            result.add(new Integer(1));
        }
        int[] rowCounts = new int[result.size()];
        for (int i = 0; i < rowCounts.length; i++) {
            rowCounts[i] = ((Integer) result.get(i)).intValue();
        }
        return rowCounts;
    }

    CellTreeUnstructuredLayout(Map facetLabelMap,
                               Cell root,
                               Graphic graphic,
                               boolean topDown,
                               Style cellStyle) {
        super(root, cellStyle);
        this.graphic = graphic;
        this.topDown = topDown;
        // Only the facet label at dimension 1 supplies the gaps between cells; when it is absent,
        // cells touch.
        facetLabel = (FacetLabel) facetLabelMap.get(new Integer(1));
    }

    /**
     * By definition, must be at the root level (which will contain all cells).
     *
     * @return The range of the cell layout (bounding box of all cells).
     */
    public Dimension2D getCellsOverallRange() {
        // Uses the cell size, counts and axis heights stored by the last call to
        // setUnstructuredBounds or calculatePreferredBounds. Each grid line is as tall as a cell
        // plus the axes above and below it.
        return new DoubleDimension2D(rowLength * cellWidth,
                columnLength * (cellHeight + aboveCellAxisHeight + belowCellAxisHeight));
    }

    /**
     *
     * @param bounds
     * @param cellSpacing
     * @param aspect togetherProductAspect
     */
    Rectangle2D setBounds(Rectangle2D bounds, CellSpacing cellSpacing, Double aspect) {
        // Get the Coordinates object
        Coordinates coordinates = graphic.getAesthetics().getCoordinates();
        // With no aspect, candidates are still reduced toward a square cell shape, but the final
        // placement uses the full bounds.
        double desiredAspect = aspect == null ? 1 : aspect.doubleValue();
        // Get an ordered list of cells.  Order depends on topDown, whether we should start with the highest level values,
        // or lowest level values.
        LinkedList cells = new LinkedList();
        for (Iterator iterator = root.getRecursiveCellIterator(true); iterator.hasNext();) {
            // Top-down keeps traversal order; otherwise prepending reverses it, so the last cell
            // visited is placed first.
            if (topDown) {
                cells.addLast(iterator.next());
            } else {
                cells.addFirst(iterator.next());
            }
        }
        // Calculate the height of any above cell or below cell axes.
        makeCellAxisSizes(graphic.getParent());
        // The axis heights must be measured before this point, because the candidate comparison
        // and the final placement both subtract them from each slot.
        if (bounds == null) {
            bounds = calculatePreferredBounds(cells.size(), aspect);
        }
        // Get the different ways the bounds can be used to show the cells
        int[] choice = getWrapPossibilities(cells.size(), coordinates.getWrappingUnits());
        // The starting value is negative, so the first candidate always wins. Later candidates
        // replace it only with a strictly larger area, so ties keep the wider row.
        double bestAreaSoFar = -100;
        Rectangle2D newBounds = null;
        int rowSize = 0;
        for (int i = 0; i < choice.length; i++) {
            int w = choice[i];
            // h is the number of grid lines, rounded up, needed for w cells per line. For example,
            // 7 cells at w 3 give h 3.
            int h = (cells.size() + (w - 1)) / w;
            Rectangle2D candidate = reduceToFitAspect(bounds,
                    new Dimension(w, h),
                    desiredAspect,
                    aboveCellAxisHeight + belowCellAxisHeight);
            if (candidate.getWidth() * candidate.getHeight() > bestAreaSoFar) {
                newBounds = candidate;
                bestAreaSoFar = newBounds.getWidth() * newBounds.getHeight();
                rowSize = choice[i];
            }
        }
        // If we are attempting to fit bounds that are not aspect constrained, we can place the cells using the
        // original bounds. This probably leaves more space available.
        if (aspect == null) {
            setUnstructuredBounds(bounds, cells, rowSize);
        } else {
            setUnstructuredBounds(newBounds, cells, rowSize);
        }
        return newBounds;
    }

    private Rectangle2D calculatePreferredBounds(int cells, Double aspect) {
        // Get the preferred cell size
        cellWidth = 10d;
        cellHeight = 10d;
        // Takes the largest preferred width and height over all cells, with at least 10 pixels
        // each, so every cell can fit the same slot.
        Iterator it = root.getRecursiveCellIterator(true);
        while (it.hasNext()) {
            Cell cell = (Cell) it.next();
            cellWidth = (float) Math.max(getPreferredCellSize(cell).getWidth(), cellWidth);
            cellHeight = (float) Math.max(getPreferredCellSize(cell).getHeight(), cellHeight);
        }
        // Derive the height from the width when an aspect is given
        if (aspect != null) {
            cellHeight = cellWidth * aspect.floatValue();
        }
        // Size for a roughly square arrangement of the cells
        double cellsPerDirection = .5 + Math.sqrt(cells);
        return new Rectangle2D.Double(0, 0, cellsPerDirection * cellWidth, cellsPerDirection * cellHeight);
    }

    private void makeCellAxisSizes(Graphic graphic) {
        this.aboveCellAxisHeight = 0;
        this.belowCellAxisHeight = 0;

        // Axes on the opposite side are drawn above the cells and the others below. Each side
        // keeps only its tallest axis, since every slot reserves the same space.
        for (Iterator iterator = graphic.getChildrenOfType(UnstructuredCellAxisGraphic.class).iterator(); iterator.hasNext();) {
            UnstructuredCellAxisGraphic axisGraphic = (UnstructuredCellAxisGraphic) iterator.next();
            AxisLocation location = axisGraphic.getModel().getTransformedAxisLocation();
            float size = axisGraphic.getModel().getSize();
            if (location.isOpposite()) {
                aboveCellAxisHeight = Math.max(aboveCellAxisHeight, size);
            } else {
                belowCellAxisHeight = Math.max(belowCellAxisHeight, size);
            }
        }

    }

    private Dimension2D getPreferredCellSize(Cell cell) {
        Length width = cellActionList.getWidth(cell.getCellKey());
        Length height = cellActionList.getHeight(cell.getCellKey());
        // With no per-cell override, the shared preferred size is returned itself. Otherwise each
        // given length is resolved against the matching preferred dimension.
        if (width == null && height == null) {
            return preferredCellSize;
        }
        double w = width == null ? preferredCellSize.getWidth() : width.getValueInPixels((float) preferredCellSize.getWidth());
        double h = height == null ? preferredCellSize.getHeight() : height.getValueInPixels((float) preferredCellSize.getHeight());
        return new DoubleDimension2D(w, h);
    }

    private void setUnstructuredBounds(Rectangle2D bounds,
                                       List     cells,
                                       int rowLength) {
        this.rowLength = rowLength;
        // Number of lines of rowLength cells needed to hold every cell.
        this.columnLength = (cells.size() + (this.rowLength - 1)) / this.rowLength;
        // Calculate cell increments based on these constraints.
        double unitWidth = bounds.getWidth() / this.rowLength;
        double unitHeight = bounds.getHeight() / this.columnLength;
        double horizontalGap = 0;
        double verticalGap = 0;
        if (facetLabel != null) {
            horizontalGap = facetLabel.getGapAsFraction((float) bounds.getWidth()) * bounds.getWidth();
            verticalGap = facetLabel.getGapAsFraction((float) bounds.getHeight()) * bounds.getHeight();
            // Make sure the gap doesn't totally swallow width.
            if (horizontalGap > 2d * unitWidth / 3d) {
                horizontalGap = (2d * unitWidth) / 3d;
            }
            if (verticalGap > 2d * unitHeight / 3d) {
                verticalGap = (2d * unitHeight) / 3d;
            }
        }
        int x = 0;
        int y = 0;
        this.cellWidth = (unitWidth - horizontalGap);
        // The cell's own height excludes the gap and the reserved axis space above and below it.
        this.cellHeight = unitHeight - verticalGap - aboveCellAxisHeight - belowCellAxisHeight;
        for (Iterator iterator = cells.iterator(); iterator.hasNext();) {
            Cell cell = (Cell) iterator.next();
            // Half of each gap goes on either side, which centres the cell within its slot.
            double xloc = x * unitWidth + bounds.getX() + horizontalGap / 2;
            double yloc = y * unitHeight + bounds.getY() + verticalGap / 2;
            // The cell is pushed down by the above-axis height so that axis draws inside the slot
            // and above the cell.
            cell.setBounds(new Rectangle2D.Double(xloc,
                                                  yloc + aboveCellAxisHeight,
                                                  cellWidth,
                                                  cellHeight));
            x = (x + 1);
            // After rowLength cells, placement wraps to the first slot of the next grid line.
            if (x % this.rowLength == 0) {
                x = 0;
                y += 1;
            }
        }
    }
}
