/*
 * Lays out the leaf cells of a cell tree as a wrapped grid of equal-size cells, leaving room for a
 * facet label gap around each cell and for cell axes above and below it. setBounds drives the
 * work: it gathers the leaves, measures the cell axes, tries each column count from
 * getWrapPossibilities and keeps the one whose fitted rectangle has the largest area. It then
 * hands that count to setUnstructuredBounds, which places the leaves, gives non-leaves the whole
 * bounds and resets the root. The cell size and grid counts stored on the way are what
 * getCellsOverallRange reports afterwards.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.LeafCell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.model.graphics.guides.FacetLabel;
import com.qualara.vis.model.graphics.guides.UnstructuredCellAxisGraphic;
import com.qualara.vis.model.location.AxisLocation;
import com.qualara.vis.specification.Length;
import com.qualara.vis.util.Copyright;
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

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
final class CellTreeUnstructuredLayout extends CellLayout
{
	/**
	 * Its aesthetics supply the coordinates' wrapping units, and its parent is searched for the
	 * cell axes that reserve space above and below each cell.
	 */
	private final Graphic graphic;
	/**
	 * When false, the leaves are laid out in reverse iteration order, so the last leaf takes the
	 * top-left slot.
	 */
	private final boolean topDown;
	/**
	 * May be null when the labels map has no entry for key 1; the label gap is then zero.
	 */
	private final FacetLabel facetLabel;
	/**
	 * Holds the largest preferred cell size while preferred bounds are computed, then is
	 * overwritten with the final cell size once setUnstructuredBounds runs.
	 */
	private double cellWidth;
	private double cellHeight;
	/**
	 * Largest cell axis sizes on the opposite side (above) and on the other side (below), added to
	 * every cell's vertical slot.
	 */
	private double aboveCellAxisHeight, belowCellAxisHeight;
	/**
	 * rowLength is the number of cells per grid row (the column count) and columnLength the number
	 * of grid rows; both stay zero until setUnstructuredBounds runs.
	 */
	private int rowLength, columnLength;

	/**
	 * Returns the candidate column counts for wrapping leafCount cells, most columns first and
	 * always ending with 1. For leafCount 5 and wrappingUnits 1 the loop yields 3 (2 rows) and 2
	 * (3 rows), skips the repeated 2, then adds 5 in front and 1 at the end, giving {5, 3, 2, 1}.
	 * A leafCount of 0 gives {1}.
	 */
	static int[] getWrapPossibilities(final int leafCount, final int wrappingUnits)
	{
		int[] result;
		if (leafCount == 1)
		{
			result = new int[] {1};
		}
		else
		{
			final LinkedList candidates = new LinkedList();
			int previousCol = 0;
			for (int addend = 2; addend < leafCount; addend++)
			{
				// Ceiling division: the fewest columns that fit leafCount cells into at most
				// addend rows.
				final int nCols = (leafCount + (addend - 1)) / addend;
				final int nRows = (leafCount + (nCols - 1)) / nCols;
				// A count is kept only when it differs from the last kept one and its row count is
				// a whole multiple of wrappingUnits.
				if (nCols != previousCol && (nRows % wrappingUnits) == 0)
				{
					previousCol = nCols;
					if (nCols > 0) candidates.add(nCols);
				}
			}
			//if wrappingUnits = 1, we allow one and leafCount columns etc. Bigger wrappingUnits disallow this
			if (wrappingUnits == 1 && leafCount > 0) candidates.addFirst(leafCount);
			// Added whatever wrappingUnits is, so a single column is always a candidate.
			candidates.addLast(1);

			if (candidates.isEmpty()) candidates.add(1);

			result = new int[candidates.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = ((Integer) candidates.get(i));
			}
		}
		return result;
	}

	/**
	 * The facet label is taken from key 1 of the labels map; other entries are not read here.
	 */
	CellTreeUnstructuredLayout(final Map<Integer, FacetLabel> labels, final Cell internalRoot, final Graphic graphic, final boolean topDown, final Style styles) {
		super(internalRoot, styles);
		this.graphic = graphic;
		this.topDown = topDown;
		this.facetLabel = labels.get(1);
	}

	@Override
	Dimension2D getCellsOverallRange() {
		// Width is cells per row times cell width; height adds both axis heights to each row but
		// leaves out the label gaps.
		return new DoubleDimension2D(rowLength * cellWidth, columnLength * (cellHeight + aboveCellAxisHeight + belowCellAxisHeight));
	}

	@Override
	void freeMemory() {
		//no-op
	}

	@Override
	Rectangle2D setBounds(Rectangle2D bounds, final CellSpacing spacing, final Double contrivedRatio) {

		Coordinates coords = graphic.getAesthetics().getCoordinates();
		double ratio = contrivedRatio == null ? 1.0 : contrivedRatio;

		final LinkedList leaves = new LinkedList();
		// Leaves are gathered before anything else, since their count drives the preferred bounds,
		// the candidate column counts and the placement.
		for (final Iterator iterator = root.getLeafIterator(); iterator.hasNext(); ) {
			if (topDown)
				leaves.addLast(iterator.next());
			else
				leaves.addFirst(iterator.next());
		}

		// Must run before the candidate loop, because reduceToFitAspect is given the summed axis
		// heights.
		makeCellAxisSizes(graphic.getParent());

		if (bounds == null){
			// With no bounds given, a preferred rectangle sized from the cells is used instead.
			bounds = calculatePreferredBounds(leaves.size(), contrivedRatio);
		}

		int[] possibleColumnNumbers = getWrapPossibilities(leaves.size(), coords.getWrappingUnits());

		//idea: consider columnNumber a 'variable', and each different rectangular arrangement achievable
		//by varying this variable as a 'solution'. Then we 'objectively solve' by picking the one that takes
		//up the most area (i.e. maximizing that objective function). ratio is multiplied in by this
		Rectangle2D chosen = null;
		// Starting below any real area makes the first candidate win even when its fitted area is
		// zero.
		double maxArea = -100;
		int columnNumberWithMaxArea = 0;
		for (final int columnNumber : possibleColumnNumbers)
		{
			final int rowNumber = (leaves.size() + (columnNumber - 1)) / columnNumber;
			final Rectangle2D reduced = reduceToFitAspect(bounds, new Dimension(columnNumber, rowNumber), ratio, aboveCellAxisHeight + belowCellAxisHeight);
			// The strict comparison keeps the earlier candidate on ties, so more columns are
			// favoured.
			if (reduced.getWidth() * reduced.getHeight() > maxArea)
			{
				chosen = reduced;
				maxArea = chosen.getWidth() * chosen.getHeight();
				columnNumberWithMaxArea = columnNumber;
			}
		}

		// Without a contrived ratio the cells fill the given bounds and only the column count
		// comes from the search; with one they fill the reduced rectangle, which is also what gets
		// returned.
		if (contrivedRatio == null) setUnstructuredBounds(bounds, leaves, columnNumberWithMaxArea);
		else setUnstructuredBounds(chosen, leaves, columnNumberWithMaxArea);
		return contrivedRatio == null ? bounds : chosen;
	}

	private Rectangle2D calculatePreferredBounds(final int leafCount, final Double contrivedRatio) {

		// A floor of 10 on each side, raised by any leaf with a larger preferred size.
		cellWidth = 10.0;
		cellHeight = 10.0;

//	find maximum cell width and height
		for (final Iterator iterator = root.getLeafIterator(); iterator.hasNext(); ) {
			final Cell cell = (Cell) iterator.next();
			// The cast to float drops precision from the preferred sizes before they are stored as
			// doubles.
			cellWidth = (float) Math.max(getPreferredCellSize(cell).getWidth(), cellWidth);
			cellHeight = (float) Math.max(getPreferredCellSize(cell).getHeight(), cellHeight);
		}

//	if we have contrived an aspect ratio, set the height accordingly
		if (contrivedRatio != null) {
			cellHeight = cellWidth * contrivedRatio.floatValue();
		}
		// The side grows with the square root of the leaf count: 4 leaves of 10 by 10 give a
		// factor of 2.5 and a 25 by 25 rectangle.
		final double factor = .5 + Math.sqrt(leafCount);
		return new Rectangle2D.Double(0, 0, factor * cellWidth, factor * cellHeight);
	}

	private void makeCellAxisSizes(final Graphic graphic) {
		// Reset on every call so axes removed since the last layout no longer reserve space.
		aboveCellAxisHeight = 0;
		belowCellAxisHeight = 0;
		for (final UnstructuredCellAxisGraphic axis : graphic.getChildrenOfType(UnstructuredCellAxisGraphic.class)) {

			AxisLocation location = (axis.getModel()).getTransformedAxisLocation();
			float axisSize = axis.getModel().getSize();
			// Opposite-side axes reserve space above the cells, all others below; only the largest
			// size on each side counts.
			if (location.isOpposite()) {
				aboveCellAxisHeight = Math.max(aboveCellAxisHeight, axisSize);
			} else {
				belowCellAxisHeight = Math.max(belowCellAxisHeight, axisSize);
			}
		}
	}

	private Dimension2D getPreferredCellSize(final Cell cell) {

		final Length width = cellActionList.getWidth(cell.getCellKey());
		final Length height = cellActionList.getHeight(cell.getCellKey());

		// With no per-cell override the shared default size object is returned as is.
		if (width == null && height == null)
			return preferredCellSize;

		// Each dimension is overridden independently; an override Length is resolved to pixels
		// against the default size.
		final double finalWidth = width == null ? preferredCellSize.getWidth() : width.getValueInPixels((float) preferredCellSize.getWidth());
		final double finalHeight = height == null ? preferredCellSize.getHeight() : height.getValueInPixels((float) preferredCellSize.getHeight());

		return new DoubleDimension2D(finalWidth, finalHeight);

	}

	private void setUnstructuredBounds(final Rectangle2D bounds, final List<LeafCell> leaves, final int columnNumber) {

		rowLength = columnNumber;

		// Ceiling division: 5 leaves in 3 columns need 2 rows.
		columnLength = (leaves.size() + (rowLength - 1)) / rowLength;

		// Each cell's slot is an equal share of the bounds; a 300 by 200 area with 3 columns and 2
		// rows gives 100 by 100 slots.
		final double wastedHorizontalSpace = bounds.getWidth() / rowLength;
		final double wastedVerticalSpace = bounds.getHeight() / columnLength;

		double labelHorizontalSpace = 0, labelVerticalSpace = 0;
		if (facetLabel != null) {
			//label space will be no more than 2/3 of the wasted space
			labelHorizontalSpace = facetLabel.getGapAsFraction((float) bounds.getWidth()) * bounds.getWidth();
			// The label gap is a fraction of the whole width or height, capped at two thirds of
			// one slot so a cell keeps at least a third of its slot.
			labelVerticalSpace = facetLabel.getGapAsFraction((float) bounds.getHeight()) * bounds.getHeight();

			if (labelHorizontalSpace > 2 * wastedHorizontalSpace / 3) labelHorizontalSpace = 2 * wastedHorizontalSpace / 3;
			if (labelVerticalSpace > 2 * wastedVerticalSpace / 3) labelVerticalSpace = 2 * wastedVerticalSpace / 3;
		}

		int x = 0, y = 0;

		//now, widths will be such that there is spaces between and the cells will be uniform in size
		cellWidth = wastedHorizontalSpace - labelHorizontalSpace;
		// Continuing the example, a 30 by 20 label gap leaves cells 70 wide and 80 high, less both
		// axis heights.
		cellHeight = wastedVerticalSpace - labelVerticalSpace - aboveCellAxisHeight - belowCellAxisHeight;

		//set bounds for the leaves
		for (final LeafCell leaf : leaves) {

			//calculate the actual cell rectangle
			final double actualX = x * wastedHorizontalSpace + bounds.getX() + labelHorizontalSpace / 2;
			// The cell is centred in its slot's label gap by shifting half the gap from the slot's
			// top-left corner.
			final double actualY = y * wastedVerticalSpace + bounds.getY() + labelVerticalSpace / 2;

			// Moving down by the above-axis height keeps that axis's space inside the slot, above
			// the cell.
			leaf.setBounds(new Rectangle2D.Double(actualX, actualY + aboveCellAxisHeight, cellWidth, cellHeight));
			x++;

			// if we got to the last column, go back to the left, down a level
			if (x % rowLength == 0) {
				// Leaves fill the grid row by row, going back to the left column after each full
				// row.
				x = 0;
				y++;
			}
		}

		//set bounds for the non-leaves
		for (final Iterator non_leaves = root.getIterator(); non_leaves.hasNext(); ) {
			final Cell nonLeaf = (Cell) non_leaves.next();
			// Every non-leaf cell, the root included, covers the whole layout area.
			if (!nonLeaf.isLeaf())
				nonLeaf.setBounds(bounds);
		}

		// Differences between the root's outer and inner sizes; half of each is passed to
		// RectangleUtilities.expand to reset the root.
		final double xIndent = root.getOuterBounds().getWidth() - root.getInnerBounds().getWidth();
		final double yIndent = root.getOuterBounds().getHeight() - root.getInnerBounds().getHeight();

		//reset root with half the free inner space
		root.setBounds(RectangleUtilities.expand(root.getOuterBounds(), xIndent / 2, yIndent / 2));
	}

	@Override
	void setInternalAxes(final List<AxisGraphic> first) {
		//there are no internal axes in unstructured
	}
}
