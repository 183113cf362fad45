/*
 * Places cells as equal-sized rectangles centred on data-driven points inside a bounding
 * rectangle, rather than in a grid. Each cell's centre comes either from the first two values of
 * its cell key, scaled by the facet domain bounds, or, when a PositionStatistic is set, from that
 * statistic's output for the cell's first case. Larger y values are placed higher, because y is
 * measured up from the bottom edge. setBounds stores the rectangle it used, and
 * getCellsOverallRange reports that rectangle's size, so it is meaningful only after setBounds.
 */
package com.qualara.vis.model.layout;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSetInfo;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.dataAccess.DataAccessDouble;
import com.qualara.vis.model.scales.method.ScaleMethod;
import com.qualara.vis.model.scales.method.ScaleMethodLinear;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class CellTreeCoordinatesLayout extends CellLayout {
    /**
     * The rectangle from the latest setBounds call.
     */
    private Rectangle2D overallBounds;
    /**
     * When null, positions come from the cell keys instead of a computed statistic.
     */
    private PositionStatistic statistic;

    CellTreeCoordinatesLayout(Cell root, Style cellStyle) {
        super(root, cellStyle);
    }


    @Override
    public Dimension2D getCellsOverallRange() {
        return new DoubleDimension2D(overallBounds.getWidth(), overallBounds.getHeight());
    }

    public void setStatistic(PositionStatistic statistic) {
        this.statistic = statistic;
    }


    /**
     * All cells from the root's recursive iterator are collected first, because the cell count
     * sets the cell size. With no bounds, the layout area grows with the square root of the count;
     * with bounds, the cell width is the bounds width over that root.
     */
    Rectangle2D setBounds(Rectangle2D bounds, CellSpacing cellSpacing, Double aspect) throws VisualizationException {
        List<Cell> cells = new LinkedList<Cell>();
        Iterator iterator = root.getRecursiveCellIterator(true);
        while (iterator.hasNext()) {
            cells.add((Cell) iterator.next());
        }
        DoubleDimension2D cellSize;
        if (bounds == null) {
            cellSize = calculatePreferredCellSizes(aspect);
            // Example: 16 cells of 20x20 give a factor of 4 and bounds of 80x80.
            double factor = Math.sqrt(cells.size());
            bounds = new Rectangle2D.Double(0, 0, factor * cellSize.getWidth(), factor * cellSize.getHeight());
        } else {
            cellSize = calculatePreferredCellSizesForGivenSize(bounds, aspect, cells.size());
        }
        // todo allow for cell gaps


        setBoundsByLocation(bounds, cells, cellSize);

        overallBounds = bounds;

        return bounds;
    }

    private DoubleDimension2D calculatePreferredCellSizesForGivenSize(Rectangle2D bounds, Double aspect, int cellCount) {
        Style cellStyle = getCellStyle();
        // NaN is the default passed to the style, so NaN means the style sets no width. Example:
        // bounds 400 wide with 16 cells gives a width of 100.
        float cellWidth = cellStyle.getWidth(Float.NaN);
        if (Float.isNaN(cellWidth)) cellWidth = (float) (bounds.getWidth() / Math.sqrt(cellCount));
        float cellHeight;
        if (aspect == null) {
            cellHeight = cellWidth;
        } else {
            // The aspect is height over width, so width 100 and aspect 0.5 give height 50.
            cellHeight = (float) (aspect * cellWidth);
        }
        return new DoubleDimension2D(cellWidth, cellHeight);
    }

    private DoubleDimension2D calculatePreferredCellSizes(Double aspect) {
        Style cellStyle = getCellStyle();
        float cellWidth = cellStyle.getWidth(Float.NaN);
        // Falls back to a width of 20 when the style sets none.
        if (Float.isNaN(cellWidth)) cellWidth = 20;
        float cellHeight;
        if (aspect == null) {
            cellHeight = cellWidth;
        } else {
            cellHeight = (float) (aspect * cellWidth);
        }
        return new DoubleDimension2D(cellWidth, cellHeight);
    }

    private void setBoundsByLocation(Rectangle2D bounds, List<Cell> cells, Dimension2D cellSize) throws VisualizationException {

        // Uses the first two facet dimensions of the root VarSet to get domain ranges for the x
        // and y key values.
        if (statistic == null) {
            // build from dimensions 0 and 1 of facet
            VarSetInfo info = root.getVarSet().getInfo();
            int dimX = info.getDimension(0, Purpose.FACET);
            int dimY = info.getDimension(1, Purpose.FACET);
            Domain domain = root.getVarSet().getDomain();
            Range rangeX = domain.getBounds(dimX);
            Range rangeY = domain.getBounds(dimY);
            for (Cell cell : cells) {

                // The key values must parse as numbers; a non-numeric key makes parseDouble throw
                // NumberFormatException.
                double x = Double.parseDouble(cell.getCellKey().get(0));
                double y = Double.parseDouble(cell.getCellKey().get(1));

                // The scaled position becomes an offset across the bounds. Example: a fraction of
                // 0.25 on a width of 400 gives cx = 100, and the rectangle with cell width 20
                // starts at bounds.getX() + 90.
                double cx = bounds.getWidth() * rangeX.toZeroOne(x);
                double cy = bounds.getHeight() * rangeY.toZeroOne(y);

                // Centres the cell on the point; y is subtracted from getMaxY so that larger
                // values sit nearer the top.
                Rectangle2D.Double cellBounds = new Rectangle2D.Double(
                        bounds.getX() + cx - cellSize.getWidth() / 2, bounds.getMaxY() - cy - cellSize.getHeight() / 2,
                        cellSize.getWidth(), cellSize.getHeight());
                cell.setBounds(cellBounds);

            }
        } else {
            // Builds simple linear scales over the faceting data, initialises the statistic with
            // them, then computes over an indexing of every row.
            DataSubset facetData = root.getVarSet().getFacetingData();

            Scale[] scales = deriveSimpleScales(facetData);
            statistic.initialize(facetData, scales);

            SubGraph subGraph = statistic.compute(facetData, scales, null, Cases.makeIndexing(facetData.getLength()));
            double[][] data = subGraph.getData();

            // The x and y ranges come from the min and max of the statistic's first two output
            // columns, not from the domain.
            Range rangeX = new Range(SMath.min(data[0]), SMath.max(data[0]));
            Range rangeY = new Range(SMath.min(data[1]), SMath.max(data[1]));

            int index = 0;
            for (Cell cell : cells) {
                // Finds the output rows that match the cell's first case and takes the first match
                // as the row for its position.
                int[] indices = subGraph.getCases().getItemsMatching(cell.getVarSet().getCases().getCases(0));
                int caseID = indices[0];

                double x = data[0][caseID];
                double y = data[1][caseID];

                double cx = bounds.getWidth() * rangeX.toZeroOne(x);
                double cy = bounds.getHeight() * rangeY.toZeroOne(y);

                Rectangle2D.Double cellBounds = new Rectangle2D.Double(
                        bounds.getX() + cx - cellSize.getWidth() / 2, bounds.getMaxY() - cy - cellSize.getHeight() / 2,
                        cellSize.getWidth(), cellSize.getHeight());
                cell.setBounds(cellBounds);

                index++;
            }
        }

    }

    /**
     * Builds one linear Scale per data column, using that column's min and max as the range.
     */
    private Scale[] deriveSimpleScales(DataSubset facetSubset)
            throws VisualizationException {
        double[][] data = facetSubset.getData();
        Scale[] scales = new Scale[data.length];

        ScaleMethod scaleMethod = new ScaleMethodLinear();

        for (int i = 0; i < data.length; i++) {
            Range range = findRange(data[i]);
            scales[i] = new Scale(scaleMethod, new DataAccessDouble(range, range, null),
                    0, 0, "0", null, null, false, false, false);
        }

        return scales;
    }

    /**
     * Returns Range.EMPTY for null or empty input, otherwise the min and max. Example: {3, 1, 2}
     * gives Range(1, 3).
     */
    private Range findRange(double[] doubles) {
        if (doubles == null || doubles.length < 1) return Range.EMPTY;
        double max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY;
        for (double aDouble : doubles) {
            max = Math.max(max, aDouble);
            min = Math.min(min, aDouble);
        }
        return new Range(min, max);
    }

}
