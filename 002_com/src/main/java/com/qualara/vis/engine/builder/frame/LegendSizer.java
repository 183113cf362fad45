package com.qualara.vis.engine.builder.frame;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.guides.LegendGraphic;
import com.qualara.vis.util.Log;
import com.qualara.vis.view.primitives.LegendPrimitive;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Estimates the size of a legend within a given space.
 */
class LegendSizer {

    /**
     * List of sizes to try out within complex legends. Should be in descending order. If
     * the ideal size is not found within any legend, it is not very important that
     * SIZES[0] is the largest possible size, it may make more sense to allow the resulting
     * drawn size to be even larger than SIZES[0]. See estimateSize().
     */
    private static final int[] SIZES = {400, 200, 100, 80, 60, 40, 30, 20};

    /**
     * Accuracy of the finest estimates, in pixels. The smaller this is, the slower
     * estimateSize() runs.
     */
    private static final int GRANULARITY = 5;

    /**
     * Output from {@link #estimateSize(double,double)} that are passed to {@link
     * #getEstimatedSize(int,int,java.awt.Dimension)}, used for speed optimisation.
     */
    private final Map computedSizes = new HashMap();

    /**
     * Output from {@link #estimateSize(double,double)} that are passed to {@link
     * #isBad(int,int)}, used for speed optimisation.
     */
    private final Map computedBadnesses = new HashMap();

    /**
     * The legend to estimate for.
     */
    private final LegendGraphic legend;

    /**
     * The primitive for the legend, in a state such that it can estimate the minimum size
     * that creates zero badness for any given size of bounds.
     */
    private LegendPrimitive primitive;

    /**
     * Creates a sizer for a given legend.
     */
    LegendSizer(LegendGraphic legend) {
        Log.finer("LegendSizer", "<init>", "Creating for " + legend);
        this.legend = legend;
    }

    /**
     * Determines whether or not a given size is bad for the legend.
     */
    private boolean isBad(int w, int h) throws VisualizationException {
        // Keyed by a Dimension so that repeated probes of the same width and height reuse the
        // stored result instead of rebuilding the primitive.
        Dimension d = new Dimension(w, h);
        Boolean stored = (Boolean)computedBadnesses.get(d);
        if (stored != null) return stored.booleanValue();
        setPrimitiveSize(w, h);
        // A size counts as bad whenever build() reports any positive badness; zero is the only
        // good result.
        boolean isBad = primitive.build() > 0;
        // Clears the shared font size that build() may have set, so the next probe at a different
        // size starts from the same font state.
        legend.getStyle().setSharedFontSize(Float.NaN); // reset
        computedBadnesses.put(d, new Boolean(isBad));
        Log.finer("LegendSizer", "computeBadness", "Badness for " + d + " = " + isBad);
        return isBad;
    }

    /**
     * Estimates the size of the legend within these bounds. Remember that whatever size
     * is returned is only an estimate and can change depending upon font size etc.
     */
    Dimension2D estimateSize(double startWidth, double startHeight) throws VisualizationException {

        // NaN widths/heights are not usable, so treat them as some large value and
        // then hope the legend will 'shrink' to fill the space.
        if (Double.isNaN(startWidth)) startWidth = 600;
        if (Double.isNaN(startHeight)) startHeight = 600;

        // round down to a multiple of GRANULARITY
        int width = GRANULARITY * ((int)(startWidth / GRANULARITY));
        // Truncation rounds down, so 123.9 gives 120 and 4.2 gives 0, which is then raised to
        // GRANULARITY below.
        int height = GRANULARITY * ((int)(startHeight / GRANULARITY));
        // Keeps the probed bounds at least one step wide, so that a zero or negative start size
        // still lays out in a non-empty rectangle.
        if (width < GRANULARITY) width = GRANULARITY;
        if (height < GRANULARITY) height = GRANULARITY;
        Dimension originalSize = new Dimension(width, height);

        // if calculated before, can return straight away
        Dimension2D stored = (Dimension2D)computedSizes.get(originalSize);
        // Both the exact keys stored by getEstimatedSize and the ranges stored by recordAllSizes
        // can hit here.
        if (stored != null) return stored;

        // lay out within largest, as smaller makes most things bad often
        Dimension2D estimate = getEstimatedSize(width, height, originalSize);

        // lay out within one reduced in just one direction
        boolean reduceHeightToFit = startHeight > startWidth;
        // Only the longer side is shrunk to the estimate plus one GRANULARITY step of slack; the
        // other side keeps the full space.
        if (reduceHeightToFit) {
            height = ((int)estimate.getHeight()) + GRANULARITY;
        } else {
            width = ((int)estimate.getWidth()) + GRANULARITY;
        }

        // Now we have an estimate that is quickly established.
        // It will be inefficient to check for bad layouts in
        // simple situations, so we test how simple this legend is.
        if (isComplex(originalSize)) {
            boolean bad = isBad(width, height);
            if (bad) {
                // We have an estimate for a bad legend -
                // Increase by step until we identify a good legend.
                // Do not always increase both sides because step size
                // can go very large, and then a dimension may increase hugely.
                // So, only increase the second if the first has overflowed.
                while (bad) {
                    if (reduceHeightToFit) {
                        // Grows by a third, capped at 100 pixels per step; for example 60 becomes
                        // 80 and 450 becomes 550.
                        height = height + Math.min(100, height / 3);
                        // Once the preferred side passes 1000 it is pinned there and the other
                        // side grows instead; the Math.max(5, ...) keeps that side moving even
                        // when it is below 15 pixels.
                        if (height > 1000) {
                            height = 1000;
                            width = width + Math.min(100, Math.max(5, width / 3));
                        }
                    } else {
                        width = width + Math.min(100, width / 3);
                        if (width > 1000) {
                            width = 1000;
                            height = height + Math.min(100, Math.max(5, height / 3));
                        }
                    }
                    // Discards the quick estimate so a final estimate is made at the enlarged
                    // size.
                    estimate = null;
                    bad = isBad(width, height);
                    // Stops once both sides have reached 1000, even if the size is still bad, so
                    // the loop always ends.
                    if (width > 999 && height > 999) {
                        break; // normally only after lots of iterations
                    }
                }
            } else {
                // We have an estimate that is not bad. We can use this as
                // the max size, and the next best is most likely an option.
                int nonBad; // in SIZES
                int isBad;  // in SIZES

                // Finds the first SIZES entry not larger than the current height; if every entry
                // is larger, it stops at the last index.
                for (nonBad=0; 
                        SIZES[nonBad] > height && nonBad+1<SIZES.length; 
                        nonBad++);

                // If even the first size that fits is bad, skip the binary search
                // and keep the estimated size.
                if (!isBadAtIndex(nonBad, width, height, reduceHeightToFit)) {
                    // binary search from non-bad to bad
                    // as size decreases, non-bad -> bad
                    for (isBad = SIZES.length; nonBad + 1 < isBad;) {
                        // The search assumes badness only grows as the size shrinks, so nonBad
                        // stays good and isBad stays bad or past the end.
                        int check = (nonBad + isBad) / 2;
                        if (isBadAtIndex(check, width, height, reduceHeightToFit))
                            isBad = check;
                        else
                            nonBad = check;
                    }

                    // get size of best writable legend
                    if (reduceHeightToFit) {
                        // Uses the smallest tried size found to be good in the reduced direction.
                        height = SIZES[nonBad];
                    } else {
                        width = SIZES[nonBad];
                    }
                    estimate = null;
                }
            }
        }

        // do a final estimate if necessary
        if (estimate == null) {
            estimate = getEstimatedSize(width, height, originalSize);
        }

        // Record in the computedSizes map the reverse getEstimatedSize -> originalSize
        // mapping, so that a rearrangement of these exact sizes will yield a speed boost.
        recordAllSizes(originalSize, estimate, reduceHeightToFit);
        return estimate;
    }

    /**
     * Is this size bad?
     * @param index the index of the size within SIZES
     */
    private boolean isBadAtIndex(int index, int width, int height, boolean adjustHeight) throws VisualizationException {
        // Only the reduced dimension is replaced by SIZES[index]; the other keeps its current
        // value.
        return adjustHeight ? isBad(width, SIZES[index]) : isBad(SIZES[index], height);
    }


    /**
     * Gets an estimate size for the primitive in a given space. This could 
     * take a long time for some primitives and legends.
     */
    private Dimension2D getEstimatedSize(int width, int height, Dimension key) throws VisualizationException {
        setPrimitiveSize(width, height);
        // The return value of build() is ignored here; it is called only to lay out entries before
        // the minimal size is read.
        primitive.build();
        Dimension2D result = primitive.getMinimalSizeForCurrentEntries();
        Log.fine("LegendSizer", "getEstimatedSize", 
            "Estimated size within " + width + 'x' + height + " as: " + result);
        // Stored under the original requested size, not the probed one, so a later request for the
        // same space returns at once.
        computedSizes.put(key, result);
        return result;
    }


    /**
     * Determines whether or not the size of this legend is likely to impact performance
     * significantly.
     */
    private boolean isComplex(Dimension originalSize) throws VisualizationException {
        // horizontal labels require iteration across all labels
        if (legend.isHorizontalFlow()) return true; //and just return - no other checks
        // Relies on primitive having been created by the earlier getEstimatedSize call in
        // estimateSize.
        int tickCount = primitive.getTotalTickCount();
        // Counts as complex when each tick gets 25 pixels or less; for example, a height of 200
        // with 7 ticks gives 25, which is complex.
        return (originalSize.getHeight() / (tickCount + 1)) <= 25;
    }

    /**
     * In getEstimatedSize we record all the sizers from any given original size.
     * However, this neglects the situation where we then try a slightly larger original
     * size to find that the size drawn is the same as a previous original size that
     * doesn't fill the new space. So we explicitly record this original -> drawn
     * relationship too.
     */
    private void recordAllSizes(Dimension originalSize, Dimension2D drawnSize, 
            boolean reduceHeightToFit) {
        Log.finer("LegendSizer", "recordAllSizes", 
            "Recording " + originalSize + " -> " + drawnSize);
        int x = originalSize.width;
        int y = originalSize.height;
        if (reduceHeightToFit) {
            // Every granular size from the original down to the drawn size maps to the same
            // result, because a smaller space that still holds the drawn size lays out the same
            // way.
            while (y >= drawnSize.getHeight()) {
                computedSizes.put(new Dimension(x, y), drawnSize);
                y -= GRANULARITY;
            }
        } else {
            while (x >= drawnSize.getWidth()) {
                computedSizes.put(new Dimension(x, y), drawnSize);
                x -= GRANULARITY;
            }
        }
    }

    /** 
     * Gets a primitive for the legend and sets the size within the current entry only. 
     */
    private void setPrimitiveSize(double w, double h) throws VisualizationException {
        if (primitive == null) {
            // On the first call the legend creates the primitive at this size; later calls only
            // re-bound that same primitive, keeping its split title.
            legend.setBounds(new Rectangle2D.Double(0, 0, w, h), true);
            primitive = (LegendPrimitive)legend.createPrimitives().get(0);
            // Done only once, because later calls skip this branch and reuse the same primitive.
            primitive.breakUpTitle();
        } else {
            primitive.setBounds(new Rectangle2D.Double(0, 0, w, h));
        }
    }

}
