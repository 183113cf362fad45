package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.transform.ScaleTransform;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.List;

/**
 * A scale method that modifies some other scale method by applying
 * a transform before using the base method.
 *
 */
class ScaleMethodDerived extends ScaleMethod {

    private final ScaleMethod base;
    private final ScaleTransform deriveTransform;

    public ScaleMethodDerived(ScaleMethod base, ScaleTransform deriveTransform, Range dataRange) {
        // The base and transform are stored by reference, so the transform is shared and any later
        // change to it affects this method.
        this.base = base;
        this.deriveTransform = deriveTransform;

        // data values are now in the derived space.  So we seed the deriveTransform
        // ourself with the correct range info.
        deriveTransform.setDataRange(dataRange);
    }

    /**
     * This is the "data" value.  I.e., the one that has pre-ScaleTransform (i.e., deriveTransform)
     * applied.
     * @param d in data coordinates (in the derived data space...beware!)
     * @return coord in "inmost" coordinates
     */
    public double transform(double d) {
        // The order matters: the derive transform runs first and the base second, so
        // inverseTransform must undo them in reverse.
        return base.transform(deriveTransform.transform(d));
    }

    public String toString() {
        return "derived from " + base.toString();
    }

    public double inverseTransform(double d) {
        // inverse creates data coordinates...in derivedSpace
        return deriveTransform.inverseTransform(base.inverseTransform(d));
    }

    public Range ensureLegal(Range externalRange, Range dataRange) {
        // The base judges legality on the range in pre-derive coordinates, without applying the
        // derive transform.
        return base.ensureLegal(externalRange, dataRange);
    }

    public double getPreferredDelta(Range range, Format spec) {
        // the range ends are transformed before the base method is asked
        return base.getPreferredDelta(new Range(transform(range.getMin()),
                transform(range.getMax())), spec);
    }

    public List makeTicks(Scale scale,
                          DataAccess dataAccess,
                          double tickDelta,
                          double tickBase,
                          Format formatSpec) {

        // The ticks come straight from the base method, with nothing done for the derive
        // transform.
        final List ticks = base.makeTicks(scale, dataAccess, tickDelta, tickBase, formatSpec);

        return ticks;
    }

    /**
     * Two scale methods can be merged together.  For a Derived method the other
     * method is ignored and this one is returned.
     * @param o at this point it must be of the same subclass
     * @return the merged scale method.
     *
     * @throws ScaleMergeException if the two scale methods cannot be merged--
     *         usually this means that o has to be the same subclass.
     */
    public ScaleMethod merge(ScaleMethod o) throws VisualizationException {
        if (o instanceof ScaleMethodDerived) {
            // The other method is thrown away, so its base, transform and origin are lost from the
            // result.
            return this;
        }
        throw new ScaleMergeException();
    }

    /**
     * @return the base's isLinear
     */
    public boolean isLinear() {
        return base.isLinear();
    }

    /**
     * We can't return the base's version, because its range is expressed in
     * the pre-transformed space.
     * @param originalRange in DATA coordinates. Not the same as range for
     * derived scales.
     * @param lower how to round the bottom end of the range
     * @param upper how to round the upper end of the range
     * @return in INMOST coordinates.
     */
    public Range makeNiceTransformedRange(Range originalRange,
                                          NiceRange.MappingMethod lower,
                                          NiceRange.MappingMethod upper) {
        // We need our range to be in derived data space, not the pre-derived
        // data space, so create another temp range.
        double derivedMin = deriveTransform.transform(originalRange.getMin());
        // The derived ends can come out reversed when the derive transform decreases.
        double derivedMax = deriveTransform.transform(originalRange.getMax());
        // in case the derive transform swapped things
        final double olderMin = derivedMin;
        // The minimum is saved first because derivedMin is overwritten before the maximum is
        // computed; e.g. ends 5 and 2 become min 2, max 5.
        derivedMin = Math.min(derivedMin,  derivedMax);
        derivedMax = Math.max(olderMin,    derivedMax);
        originalRange = new Range(derivedMin, derivedMax);
        return this.base.makeNiceTransformedRange(originalRange, lower, upper);
    }
}
