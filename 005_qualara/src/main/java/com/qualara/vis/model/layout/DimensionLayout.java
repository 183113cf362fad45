/*
 * Lays out one direction of a facet grid as a sequence of partitions, each with a size and an
 * optional gap placed before it. Callers record leaves with setLeafCellRange, stamp facet gaps
 * with makeCellGaps and total the sizes with buildBasicInformation. allocateSpace then turns sizes
 * into the ranges read by getExtent and getTotalExtent. Partition slots are created lazily, yet
 * the loops dereference every slot, so each grid position needs a recorded leaf before totals,
 * allocation or extents are used.
 */
package com.qualara.vis.model.layout;

import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.LeafCell;
import com.qualara.vis.model.graphics.guides.FacetLabel;
import com.qualara.vis.specification.Length;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;

class DimensionLayout {
    private final int gridSize;
    private final boolean horizontal;
    private final PartitionInfo[] partitions;
    private double totalPercentageGap;
    private double totalFixedGap;
    private double totalFixedCellSizes;
    private double totalPreferredCellSizes;
    private final FacetLabel[] facetLabels;


    DimensionLayout(final FacetLabel[] facetLabels, int rowSize, int gridSize, boolean horizontal) {
        this.facetLabels = facetLabels;
        this.gridSize = gridSize;
        this.horizontal = horizontal;
        partitions = new PartitionInfo[gridSize];
    }

    public double getTotalExtent() {
        // Needs allocateSpace first, since ranges are only set there. Returns the length of the
        // union of all partition ranges.
        Range range = Range.EMPTY;

        for (PartitionInfo info : partitions) {
            range = range.union(info.range);
        }

        return range.getRange();
    }

    public float getSize(LeafCell leaf) {
        int location = horizontal ? leaf.getGridLocationX() : leaf.getGridLocationY();
        return partitions[location].getSize();
    }

    void allocateSpace(double offset, double actualExtent) {
        if (actualExtent < 1e-6) {
            actualExtent = 1e-6;
        }

        int val = partitions.length;

        float totalSize = 0;
        for (PartitionInfo partitionInfo : partitions) {
            totalSize += partitionInfo.getSize();
        }

        // Gap lengths are resolved against the mean partition size; max(1, ...) keeps an empty
        // grid from dividing by zero.
        float averageCellSize = totalSize / Math.max(1, val);
        Log.finest("averageCellSize = " + averageCellSize);

        float totalGap = 0;
        for (PartitionInfo info : partitions) {
            totalGap += info.getGap(averageCellSize);
        }

        double normalizer = 1.0;
        // All gaps together may take at most 90% of the extent; a larger total is scaled down to
        // exactly that share.
        if (totalGap > actualExtent * 0.9) {
            normalizer = actualExtent * 0.9 / totalGap;
        }

        double desiredExtent = calculatePreferredSize();
        // Cells absorb whatever the gaps leave. For example, take sizes 40 and 60, a 10 pixel gap
        // on the second partition and an extent of 210. The desired extent is 110, so the scale is
        // (210 - 10) / (110 - 10) = 2, giving ranges 0 to 80 and 90 to 210. A desired extent under
        // 1 disables scaling.
        float scaleFactor = (float) ((actualExtent - totalGap * normalizer) / (desiredExtent - totalGap * normalizer));
        if (desiredExtent < 1.0) {
            scaleFactor = 1.0f;
        }

        Log.finer("available / desired = " + actualExtent + " / " + desiredExtent + " (" + scaleFactor + ")");

        for (PartitionInfo info : partitions) {
            float size = scaleFactor * info.getSize();
            // A partition's gap comes before its range.
            offset = offset + normalizer * info.getGap(averageCellSize);
            info.range = new Range(offset, offset + size);
            offset = offset + size;
        }
    }

    void buildBasicInformation() {
        // Must run before calculatePreferredSize. Percentage gaps add up as fractions and fixed
        // gaps as pixels resolved without a reference size. A partition counts as fixed when its
        // defined size is a number, and otherwise as preferred.
        totalFixedGap = 0;
        totalPercentageGap = 0;
        totalFixedCellSizes = 0;
        totalPreferredCellSizes = 0;

        for (PartitionInfo info : partitions) {
            Length length = info.gap;
            if (length != null) {
                if (length.isPercentage()) {
                    totalPercentageGap = totalPercentageGap + length.getValueAsFraction(1.0f);
                }
                else {
                    totalFixedGap = totalFixedGap + length.getValueInPixels(Float.NaN);
                }
            }

            if (Float.isNaN(info.definedSize)) {
                totalPreferredCellSizes = totalPreferredCellSizes + info.preferredSize;
            }
            else {
                totalFixedCellSizes = totalFixedCellSizes + info.definedSize;
            }
        }
    }

    double calculatePreferredSize() {
        // The summed percentage is applied to the mean size (total sizes over partition count),
        // and then the fixed gaps and all sizes are added.
        return totalPercentageGap * (totalFixedCellSizes + totalPreferredCellSizes) / partitions.length + totalFixedGap + totalFixedCellSizes + totalPreferredCellSizes;
    }

    Range getExtent(Cell cell) {
        // Grid ranges are half-open, so the last partition is the end index minus one. A cell
        // without a range gets Range.ZERO.
        int[] locations = horizontal ? cell.getGridRangeX() : cell.getGridRangeY();
        if (locations == null) {
            return Range.ZERO;
        }

        return new Range(
                partitions[locations[0]].range.getMin(),
                partitions[locations[1] - 1].range.getMax());
    }

    void setLeafCellRange(int location, float definedSize, float preferredSize) {
        // Leaves sharing a position keep the partition's largest sizes.
        if (partitions[location] == null) {
            partitions[location] = new PartitionInfo(definedSize, preferredSize);
        }
        else {
            partitions[location].unionWithExtents(definedSize, preferredSize);
        }
    }

    /**
     * Sets the gaps at the range ends of every child cell, recursing into the children first.
     *
     * @param root cell at beginning of scan
     * @see #setGapsAtRangeEnds for the range spanning cells
     */
    void makeCellGaps(Cell root) {
        // Children of a cell at level L take their gaps from facetLabels[L]; a leaf root does
        // nothing.
        if (!root.isLeaf()) {
            for (Cell child : root.getChildren()) {
                // post-order traversal, this way children change first
                makeCellGaps(child);

                // stamp gaps on the ends of our children
                setGapsAtRangeEnds(facetLabels[root.getLevel()], horizontal ? child.getGridRangeX() : child.getGridRangeY());
            }
        }
    }


    private void setGapsAtRangeEnds(FacetLabel facetLabel, int[] range) {
        if (facetLabel == null || range == null || range[0] > range[1]) {
            return;
        }

        // Partition 0 never gets a gap, so the layout starts flush. The end index is exclusive, so
        // the gap lands on the partition after the child and is skipped at the grid end.
        if (range[0] > 0) {
            PartitionInfo partitionInfo = partitions[range[0]];
            if (partitionInfo != null) {
                partitionInfo.gap = facetLabel.getGap();
            }
        }
        if (range[1] < gridSize) {
            PartitionInfo partitionInfo = partitions[range[1]];
            if (partitionInfo != null) {
                partitionInfo.gap = facetLabel.getGap();
            }
        }
    }

    private static final class PartitionInfo {
        private float definedSize;
        private float preferredSize;
        private Length gap;
        private Range range;

        private PartitionInfo(float definedSize, float preferredSize) {
            this.definedSize = definedSize;
            this.preferredSize = preferredSize;
        }

        public float getSize() {
            return Float.isNaN(definedSize) ? preferredSize : definedSize;
        }

        public float getGap(float averageCellSize) {
            if (gap == null) {
                return 0.0f;
            }
            else {
                return gap.getValueInPixels(averageCellSize);
            }
        }

        public void unionWithExtents(float newDefinedSize, float newPreferredSize) {
            // Math.max returns NaN if either side is NaN, so one leaf without a defined size
            // leaves the partition with none.
            definedSize = Math.max(newDefinedSize, definedSize);
            preferredSize = Math.max(newPreferredSize, preferredSize);
        }

        @Override
        public String toString() {
            String rst = "{pref=" + preferredSize;
            // NaN fails this test, so an undefined size is left out.
            if (definedSize >= 0) {
                rst += ", def=" + definedSize;
            }

            if (gap != null) {
                rst += ", gap=" + gap;
            }

            if (range != null) {
                rst += ", range=" + range;
            }

            rst += "}";
            return rst;
        }
    }
}
