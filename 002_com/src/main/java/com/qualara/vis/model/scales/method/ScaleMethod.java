package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.List;

/**
 * This abstract class describes very generally what a scaling method
 * in SPSS Graphics needs to be able to do.
 *
 * When you see code referring quantities as being in "inmost
 * coordinates", these quantities are understood to be
 * transformed as well as positioned on the original coordinates.  Thus,
 * the coordinates returned by scale.transform are those most inside
 * the scaling methods in the scale's scaling-method hierarchy.
 *
 * @see Scale
 */
public abstract class ScaleMethod {

    /** nullable: reference point for the scale **/
    private Double origin = null;

    /**
     * Transform from data coordinates (as returned by
     * ScaleTransform.transform) to inmost coordinates (in which we make
     * ticks).  The others of the ScaleMethod* methods operate on
     * inmost coordinates unless otherwise stated.
     * For a linear scale, the two coordinates are the same.
     */
    abstract public double transform(double d);

    /**
     * Given an input range in data coordinates, return an adjusted range
     * that is legal according to this scaling method.
     * E.g., for a linear scale, any range is "legal", so the input range
     * is returned.
     */
    abstract public Range ensureLegal(Range rangeInDataCoordinates,
                                      Range dataRangeInDataCoordinates);

    /**
     * Inverse of transform.
     */
    abstract public double inverseTransform(double d);

    /**
     * Return a good tick delta for use with this method's makeTicks
     * method.
     * @param  range    A range of possible values in inmost coordinates.
     * @param  spec     Best-effort formatting specification.
     *
     * @return The desired tick delta, as a value that is added to
     *          coordinates in inmost coordinates.
     *
     */
    abstract public double getPreferredDelta(Range range, Format spec);

    /**
     * Make ticks for the given axis on this scale and return them
     * in a List.
     * @param scale
     * @param dataAccess
     * @param tickDelta the delta between ticks in inmost coordinates
     * @param tickBase ticks are aligned to the form (base + n*tickDelta)
     * @param spec for formatting ticks
     *
     * @see Tick
     * @see #getPreferredDelta(Range, Format)
     * @see #makeNiceTransformedRange(Range, com.qualara.vis.model.scales.NiceRange.MappingMethod, com.qualara.vis.model.scales.NiceRange.MappingMethod)
     */
    abstract public List makeTicks(Scale scale,
                                   DataAccess dataAccess,
                                   double tickDelta,
                                   double tickBase,
                                   Format spec);

    /**
     * Two scale methods can be merged together.
     * @param o at this point it must be of the same subclass
     * @return the merged scale method.
     *
     * @throws ScaleMergeException if the two scale methods cannot be merged--
     *         usually this means that 'o' has to be the same subclass.
     */
    public abstract ScaleMethod merge(ScaleMethod o)
            throws VisualizationException;

    /**
     * Return a range in inmost coordinates describing a version
     * of range "most like this one except `nicer'".
     *
     * @param range The range to make nice
     * @param lower How to make the lower bound nice.
     * @param upper How to make the upper bound nice.  See lower.
     */
    public abstract Range makeNiceTransformedRange(Range range,
                                                   NiceRange.MappingMethod lower,
                                                   NiceRange.MappingMethod upper);

    /**
     * Null means no origin was set, and callers must check for it before unboxing; only the linear
     * merge handles a null origin on either side.
     */
    public Double getOrigin() {
        return origin;
    }

    /**
     * Final so that subclasses cannot add behaviour to origin updates, which every merge relies on
     * when it copies the origin into the new instance.
     */
    public final void setOrigin(Double origin) {
        this.origin = origin;
    }

    /**
     * @return false by default, true only if callee is linear scaling.
     */
    public boolean isLinear() {
        // Only linear scaling overrides this to return true, and a derived method reports whatever
        // its base reports.
        return false;
    }

    /**
     * Same as the three-argument version, but the range might be date/date-time
     * @param range
     * @param lower
     * @param upper
     * @param isAxisDateTimeType
     * @return nice range.
     */
    public Range makeNiceTransformedRange(Range range, NiceRange.MappingMethod lower, NiceRange.MappingMethod upper, boolean isAxisDateTimeType) {
        // By default the date-time flag is dropped and the three-argument version decides the
        // range, so a subclass that treats dates differently must override this method.
        return makeNiceTransformedRange(range, lower, upper);
    }

    /**
     * How many minor ticks is preferred between the major ticks on this type of axis.
     * @return 4
     */
    public int getPreferredMinorTickCount() {
        // Four minor ticks split each major interval into five parts, e.g. major ticks 0.2 apart
        // give minor ticks every 0.04.
        return 4;
    }

    /**
     * Does this scale reverse the scale?  E.g. inverse scale.  Usually false.
     * @return false
     */
    public boolean reversesScale() {
        // A subclass whose transform decreases as its input grows must return true, so that
        // callers can flip the axis direction.
        return false;
    }
}
