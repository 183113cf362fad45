package com.qualara.vis.model.layout;

import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.guides.FacetLabel;
import com.qualara.vis.specification.Length;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A structure for holding information about partitions on a single dimension or axis.  Each
 * instance represents information on one dimension in a 2-D visualization; X and Y axes are
 * handled by 2 instances of this class.
 */
class DimensionLayout {
    /**
     * Indexed by Cell.getLevel(); a null entry means that level sets no gaps between its children.
     */
    private final FacetLabel[] facetLabels;
    /**
     * Maps each Cell to a half-open Range of partition indices [first, last+1), so a leaf at index
     * 3 holds Range(3, 4).
     */
    Map cellRangeIndices = new HashMap();
    /**
     * Sorted by index so that allocateSpace lays partitions out in order and firstKey/lastKey give
     * the outer ends.
     */
    SortedMap<Integer, PartitionInfo> partitions = new TreeMap<Integer, PartitionInfo>();
    private double totalFixedGap;
    private double totalPercentageGap;
    private double totalFixedCellSizes;
    private double totalPreferredCellSizes;

    DimensionLayout(final FacetLabel[] theFacetLabels) {
        facetLabels = theFacetLabels;
    }

    /**
     * Span from the lowest to the highest allocated partition, including gaps between them; only
     * meaningful after allocateSpace.
     */
    public double getTotalExtent() {
        Range r = Range.EMPTY;
        for (PartitionInfo partition : partitions.values()) {
            r = r.union(partition.range);
        }
        return r.getRange();
    }

    /**
     * Sums requested sizes (defined or preferred), not allocated ranges, over the cell's
     * partitions; 0 for a cell with no index range.
     */
    public float getSize(final Cell cell) {
        Range indexedExtent = (Range) cellRangeIndices.get(cell);

        if (indexedExtent == null) return 0f;

        int firstIndex = (int) indexedExtent.getMin();
        // The stored max is exclusive, so one is subtracted to get the last partition index.
        int lastIndex = (int) indexedExtent.getMax() - 1;

        float size = 0;

        for (int i = Math.min(firstIndex, lastIndex); i <= Math.max(firstIndex, lastIndex); i++) {
            size += partitions.get(i).getSize();
        }
        return size;
    }

    /**
     * Assumes buildBasicInformation has run, since calculatePreferredSize reads its totals.
     */
    void allocateSpace(final double lower, final double available) {
        double loc = lower;
        // We have to ensure that available is greater than zero; otherwise, the next calculations
        // may give wrong results
        double avail = available < 1e-6 ? 1e-6 : available;

        // first, deal with gaps...
        //
        // get average cell size for percentage calculations
        int numPopulated = partitions.size();
        float totalSizes = 0;

        for (PartitionInfo partition : partitions.values()) {
            totalSizes += partition.getSize();
        }

        // Math.max guards against division by zero when there are no partitions.
        float averageCellSize = totalSizes / Math.max(1, numPopulated);

        Log.finest("DimensionLayout", "allocateSpace", "averageCellSize = " + averageCellSize);

        float totalGapSizes = 0;

        for (PartitionInfo partition : partitions.values()) {
            totalGapSizes += partition.getGap(averageCellSize);
        }

        // if the gaps by themselves require too much space, scale them down
        double gapFactor = 1.0;
        // Gaps may take at most 90% of the space, leaving at least 10% for the cells themselves.
        if (totalGapSizes > avail * 0.9) {
            gapFactor = (avail * 0.9) / totalGapSizes;
        }
        // now we have the size needed, and the size that we want to share out
        double desiredSize = calculatePreferredSize();

        // Scales cell sizes so cells plus scaled gaps fill avail. Example: avail 500, desired 300,
        // gaps 100 give (500-100)/(300-100) = 2.
        float factor =
            (float) ((avail - totalGapSizes * gapFactor) / (desiredSize - totalGapSizes * gapFactor));
        // A desired size below one pixel would make the ratio unstable, so sizes are then used
        // unscaled.
        if (desiredSize < 1.0) factor = 1.0f;

        Log.finer("DimensionLayout", "allocateSpace",
                  "available / desired = " + avail + " / " + desiredSize + " (" + factor + ")");

        // factor tells us how much our size requests would have to be multiplied by in order to fill
        // up the available amount of space
        for (PartitionInfo partition : partitions.values()) {
            float size = factor * partition.getSize();

            // The gap sits before its partition, so it moves loc forward before the cell range is
            // placed.
            loc += gapFactor * partition.getGap(averageCellSize);
            partition.range = new Range(loc, loc + size);
            loc += size;
        }
    }

    /**
     * Recomputes the totals from scratch; call it after all partitions and gaps are set and before
     * calculatePreferredSize.
     */
    void buildBasicInformation() {
        totalFixedGap = 0;
        totalPercentageGap = 0;
        totalFixedCellSizes = 0;
        totalPreferredCellSizes = 0;
        for (PartitionInfo partition : partitions.values()) {
            // first add the gap for this partition...
            Length gap = partition.gap;
            if (gap != null) {
                if (gap.isPercentage()) {
                    // Percentage gaps are summed as fractions so they can later be scaled by the
                    // average cell size.
                    totalPercentageGap += gap.getValueAsFraction(1.0f);
                    //                  value % -- get as number 0 -1
                } else {
                    totalFixedGap += gap.getValueInPixels(Float.NaN);
                    // fixed/value not available -- get as pixels normal
                }
            }

            // now add the size of the cell associated with this partition,
            // depending on whether or not is has a defined size or a preferred size
            if (Float.isNaN(partition.definedSize)) {
                totalPreferredCellSizes += partition.preferredSize;
            } else {
                totalFixedCellSizes += partition.definedSize;
            }
        }
    }

    double calculatePreferredSize() {
        // Yields NaN when there are no partitions.
        double averageCellSize = (totalFixedCellSizes + totalPreferredCellSizes) / partitions.size();

        // Example: cells 100+100, 10% gap once and fixed gap 5 give 100*0.1+5+200 = 215.
        return averageCellSize * totalPercentageGap + totalFixedGap + totalFixedCellSizes
                                                      + totalPreferredCellSizes;
    }

    /**
     * Needs allocateSpace first; every partition in the cell's index range must already be
     * present.
     */
    Range getExtent(final Cell cell) {
        Range indexedExtent = (Range) cellRangeIndices.get(cell);

        if (indexedExtent == null) {
            return Range.ZERO;
        }

        int firstIndex = (int) indexedExtent.getMin();
        int lastIndex = (int) indexedExtent.getMax() - 1;

        return new Range(partitions.get(firstIndex).range.getMin(),
                         partitions.get(lastIndex).range.getMax());
    }

    /**
     * Must come after every leaf has gone through setLeafCellRange, because parent ranges are
     * unions of leaf ranges.
     */
    void setInternalCells(final Cell root) {
        makeCellRange(root);
    }

    void setLeafCellRange(final Cell leaf,
                          final int index,
                          final boolean forHorizontal,
                          final float definedExtent,
                          final float preferredExtent) {
        // A leaf covers exactly one partition index.
        cellRangeIndices.put(leaf, new Range(index, index + 1));

        PartitionInfo partitionInfo = partitions.get(index);

        if (partitionInfo == null) {
            partitions.put(index, new PartitionInfo(definedExtent, preferredExtent));
        } else {
            // Several leaves can share an index; the partition keeps the larger defined and
            // preferred size of them.
            partitionInfo.unionWithExtents(definedExtent, preferredExtent);
        }

        Log.finest("DimensionLayout",
            "setLeafCellRange",
            leaf
                + " -> "
                + index
                + ":  "
                + partitions.get(Integer.valueOf(index))
                + (forHorizontal ? " (WIDTH)" : " (HEIGHT)"));
    }

    /**
     * Recursively gives each internal cell the union of its children's index ranges and returns
     * it.
     */
    private Range makeCellRange(final Cell cell) {
        if (cell.isLeaf()) {
            return (Range) cellRangeIndices.get(cell);
        }

        Range result = null;

        FacetLabel label = facetLabels[cell.getLevel()];

        for (Iterator iterator = cell.getChildren().iterator(); iterator.hasNext();) {
            Cell child = (Cell) iterator.next();

            Range childRange = makeCellRange(child);

            if (result == null) {
                result = childRange;
            } else {
                result = result.union(childRange);
            }

            // Updated after each child, so the final stored value covers all the children.
            cellRangeIndices.put(cell, result);

            // set gaps if necessary
            setGapsAtRangeEnds(label, childRange);
        }

        return result;
    }

    /**
     * Places the level's gap before the range start and before the index just after its exclusive
     * end, skipping the outermost ends of the dimension.
     */
    private void setGapsAtRangeEnds(final FacetLabel label, final Range range) {
        if (label == null || range == null) return;

        int min = (int) range.getMin();
        int max = (int) range.getMax();

        Log.finest("DimensionLayout", "setGapsAtRangeEnds", "setting for " + min + " and " + max);

        // The first partition never gets a leading gap.
        if (min > partitions.firstKey().intValue()) {
            PartitionInfo minInfo = partitions.get(min);

            if (minInfo != null) minInfo.gap = label.getGap();
        }

        // max is exclusive, so partitions.get(max) is the partition that follows the range.
        if (max < partitions.lastKey().intValue()) {
            PartitionInfo maxInfo = partitions.get(max);

            if (maxInfo != null) maxInfo.gap = label.getGap();
        }
    }

    /**
     * Holds information about a particular partition, in terms of its size, preferred-size, and
     * internal range.
     */
    private static final class PartitionInfo {
        // Holds the defined size as set by a style
        private float definedSize = -1;

        // Holds the size determined by the actual content in the cell at the corresponding
        // partition.
        private float preferredSize = -1;

        // Holds the range allocated for this partition.
        private Range range;

        // The amount of gap specified on this partition.
        private Length gap;

        private PartitionInfo(final float theDefinedSize, final float thePreferredSize) {
            definedSize = theDefinedSize;
            preferredSize = thePreferredSize;
        }

        // Answers the preferred or declared size for this partition (defined size dominates over
        // preferred size)
        public float getSize() {
            return Float.isNaN(definedSize) ? preferredSize : definedSize;
        }

        // Answers the gap that is declared for this partition info.  In case of a percentage
        // declaration, use the passed value to answer the actual gap.
        public float getGap(final float averageCellSize) {
            if (gap == null) return 0;

            return gap.getValueInPixels(averageCellSize);
        }

        public void unionWithExtents(final float def, final float pref) {
            // NaN in either argument makes the result NaN, so an undefined size overrides a
            // defined one.
            definedSize = Math.max(def, definedSize);
            preferredSize = Math.max(pref, preferredSize);
        }

        @Override
        public String toString() {
            String result = "{pref=" + preferredSize;

            if (definedSize >= 0) result += ", def=" + definedSize;
            if (gap != null) result += ", gap=" + gap;
            if (range != null) result += ", range=" + range;
            return result + "}";
        }
    }
}
