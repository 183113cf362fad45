package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.List;

/**
 * Linear scaling method.  This class consists of doing no transformation
 *  at all--again, you probably want to become familiar with ScaleMethod before
 *  reading this one.
 *
 * @see ScaleMethod
 * @see Scale
 */
public class ScaleMethodLinear extends ScaleMethod {

    /**
     * Trivially return d.
     */
    public double transform(double d) {
        return d;
    }

    public double inverseTransform(double d) {
        return d;
    }

    public String toString() {
        return "linear";
    }

    public Range ensureLegal(Range rangeInDataCoordinates,
                             Range ignored) {
        return rangeInDataCoordinates;
    }

    /**
     * @param range in inmost coordinates
     */
    public double getPreferredDelta(Range range, Format spec) {

        // This is a 1e-16-scale floor. When the nice delta is tiny next to a range end, about one
        // ULP of that end, it is raised to ULP size so the tick walk still moves forward. Note
        // that a zero range end divides into infinity and never triggers the floor.
        double niceDelta = NiceRange.getNicestDelta(range, true);
        // we need to avoid degenerate cases--effectively not the "delta" but the
        // ULP in floating terms.
        if (Math.abs(niceDelta/range.getMax()) < 2.2e-16)
            return Math.abs(range.getMax() * 2.2e-16);
        else if (Math.abs(niceDelta/range.getMin()) < 2.2e-16)
            return Math.abs(range.getMin() * 2.2e-16);

        // With elapsed time in seconds, the delta snaps to clock-friendly steps, e.g. 4000 s
        // becomes 2 h (7200) and 700 s becomes 20 min (1200).
        if (spec.isElapsedTime()) // means times measured in seconds
        {
            if (niceDelta > 24 * 3600)
                return ((int) niceDelta / 3600 / 24) * 3600 * 24;
            if (niceDelta >= 12 * 3600)
                return 12 * 3600;
            else if (niceDelta >= 3 * 3600)
                return 6 * 3600;
            else if (niceDelta >= 3600)
                return 3600 * 2;
            else if (niceDelta >= 30 * 60 * 2 / 3)
                return 3600;
            else if (niceDelta >= 10 * 60)
                return 1200;
            else if (niceDelta >= 5 * 60)
                return 600;
            else if (niceDelta >= 2 * 60)
                return 300;
            else if (niceDelta >= 60)
                return 120;
            else if (niceDelta >= 15)
                return 30;
            else if (niceDelta >= 5)
                return 10;
            else if (niceDelta >= 2)
                return 2;
        }

        return niceDelta;

    }

    /**
     * Makes linear ticks starting from a rounded minimum of the scale range
     * and spaced by exactly tickDelta.  Ticks are added until the second tick
     * in a row falls outside the canonical unit range after at least one tick
     * inside it, or until 1000 ticks have been made.
     */
    public List makeTicks(Scale scale,
                          DataAccess dataAccess,
                          double tickDelta,
                          double tickBase,
                          Format spec) {

        List result = new ArrayList();
        final Range baseRangeInDataCoordinates = scale.getRange();
        // Ticks start at the scale minimum rounded down to the grid tickBase + n*tickDelta.
        double value = SMath.roundMin(baseRangeInDataCoordinates.getMin(), tickDelta, tickBase);
        final int leastDigits = Tick.getLeastDigits(tickDelta, tickBase);
        // at least one format needs this.
        spec.setRange(baseRangeInDataCoordinates);
        spec.setLeastDigits(leastDigits, false);
        boolean lastWasOutsideRange = false,
                addedOneValid       = false;
        // bound the number of loops in case tickDelta is too small to make progress
        for (int loops = 0; loops < 1000; ++loops) {
            // For a linear method value is already in inmost coordinates, and the scale converts
            // it back into the data value the tick stores.
            final double data = scale.inverseTransformValue(value);
            final float canon = scale.toCanonicalCoordinates(value);
            if (! Range.UNIT.containsTolerantly(canon)) {
                if (lastWasOutsideRange && addedOneValid)
                    // we're on the other "end"--done.
                    break;
                lastWasOutsideRange = true;
            } else {
                lastWasOutsideRange = false;
                addedOneValid = true;
            }
            // now record the tick
            if (spec.getDateTimeType() != null) {
                // the axis range format is going to be different from this format.  Convert the value
                // to a date with the scale's format, and then to a double in the tick format
                Format fromSpec = scale.getFormat();
                // Date labels are converted through a date, from the scale's numeric encoding into
                // the tick format's encoding, because the two formats may encode dates
                // differently.
                final double doubleValue1 = spec.dateToDouble(fromSpec.doubleToDate(value));
                result.add(new Tick(data, canon, spec.format(doubleValue1)));
            } else {
                result.add(new Tick(data, canon, spec.format(value)));
            }
            // on to the next one
            value += tickDelta;
        } // loops

        return result;
    }

    /**
     * Two scale methods can be merged together.
     * @param o at this point it must be of the same subclass
     * @return the merged scale method.
     *
     * @throws ScaleMergeException if the two scale methods cannot be merged--
     *         usually this means that o has to be the same subclass.
     */
    public ScaleMethod merge(ScaleMethod o)
            throws VisualizationException {
        if (o instanceof ScaleMethodLinear) {
            final ScaleMethodLinear sml = new ScaleMethodLinear();
            // A null origin on one side takes the other side's origin, so the result is null only
            // when both are null.
            if (getOrigin()==null) {
              sml.setOrigin(o.getOrigin());
            } else if (o.getOrigin()==null) {
              sml.setOrigin(getOrigin());
            } else {
              sml.setOrigin(Math.min(getOrigin(),o.getOrigin()));
            }
            return sml;
        } else {
            throw new ScaleMergeException();
        }
    }

    public boolean isLinear() {
        return true;
    }

    /**
     * Expands the given range with NiceRange using the given methods
     * for the lower and upper bounds.
     * @param range
     * @param lower how to make the lower bound nice
     * @param upper how to make the upper bound nice
     */
    public Range makeNiceTransformedRange(final Range range,
                                   final NiceRange.MappingMethod lower,
                                   final NiceRange.MappingMethod upper) {
        // The range is expanded to nice bounds; lower and upper choose how each end is rounded.
        return new NiceRange(range).expand(lower, upper);
    }
}
