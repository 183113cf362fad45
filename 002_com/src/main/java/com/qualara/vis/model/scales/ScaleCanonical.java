/*
 * Places data values on a canvas coordinate band that runs from lowerMargin up to 1 minus
 * upperMargin. A ScaleMethod transform does the mapping, and a ScaleDataAccess supplies the
 * ranges, formats and string parsing. The constructor sets the method's origin and detects whether
 * the transform reverses order. It then stores transformedRange, an ascending nice or exact range
 * in transformed space that every coordinate conversion depends on. A value becomes a coordinate
 * in three steps: transform, toZeroOne over transformedRange, then scaling into the margin band.
 * Major ticks are built once and cached, and minor ticks are interpolated between them; merge
 * builds a new scale that covers two others.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DataCannotBeTransformedException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DurationUnitType;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.VisFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The canonical scale directly corresponds to a set of data
 */
public class ScaleCanonical extends Scale {

    /**
     * Sorted major ticks filled by the first makeBaseMajorTicks call. Later calls return this list
     * whatever step, origin or format they pass, so those arguments only take effect the first
     * time.
     */
    private List baseTicks = null;

    /**
     * Fractions of the 0..1 canonical extent kept free below and above the data; margins 0.1 and
     * 0.1 put the data in 0.1..0.9. A sum of 1 or more makes the divisor in the conversions zero
     * or negative.
     */
    final double lowerMargin;
    final double upperMargin;

    final ScaleDataAccess dataAccess;
    final NiceRange.MappingMethod lowerMethod;
    final NiceRange.MappingMethod upperMethod;

    /**
     * True when the transform maps the base range's max below its min. toZeroOne and fromZeroOne
     * compare it with userInvert, so a decreasing transform and a user inversion cancel each other
     * out.
     */
    private final boolean methodIsInverting;

    public ScaleCanonical(ScaleMethod method,
                          ScaleDataAccess dataAccess,
                          double lowerMargin, double upperMargin,
                          String origin,
                          NiceRange.MappingMethod lowerMethod, NiceRange.MappingMethod upperMethod,
                          boolean specialScale,
                          boolean clustered,
                          boolean userInvert) throws VisualizationException {
        super(method, dataAccess.getFormat(), dataAccess.isCategorical(), specialScale, clustered, userInvert);

        this.dataAccess = dataAccess;

        this.lowerMargin = lowerMargin;
        this.upperMargin = upperMargin;
        this.lowerMethod = lowerMethod;
        this.upperMethod = upperMethod;


        Range baseRange = dataAccess.getBaseRange();

        // The resulting origin is checked just below; a NaN origin, from either branch, makes the
        // constructor throw.
        if (origin == null) {
            // Default origin
            method.setOrigin(dataAccess.getDefaultOrigin());
        } else {
            // specified origin
            method.setOrigin(dataAccess.stringToDouble(origin));
        }
        if (Double.isNaN(method.getOrigin())) {
            throw new BadParameterException("origin", origin, "scale");
        }

        // check whether we are going to have to invert this scale
        double minTransformedValue = transformValue(baseRange.getMin());
        double maxTransformedValue = transformValue(baseRange.getMax());
        methodIsInverting = (maxTransformedValue < minTransformedValue);
        final NiceRange transformedRawRange = methodIsInverting
                ? new NiceRange(maxTransformedValue, minTransformedValue)
                : new NiceRange(minTransformedValue, maxTransformedValue);

        // The scale cannot be built when the base range has a numeric width but its transformed
        // width is NaN or infinite. A NaN base width skips this check.
        if (!Double.isNaN(baseRange.getRange()) && (Double.isNaN(transformedRawRange.getRange()) || Double.isInfinite(transformedRawRange.getRange()))) {
            throw new DataCannotBeTransformedException(method.toString());
        }

        // Possibly create a nice range
        if (method.isLinear()) {
            // For linear transforms the nice range is chosen in data space, with the ends reversed
            // when the transform inverts, and then transformed. Math.min and Math.max keep
            // transformedRange ascending either way.
            Range methRange = (methodIsInverting)
                    ? new Range(baseRange.getMax(), baseRange.getMin())
                    : baseRange;
            Range niceRange = dataAccess.makeNiceRange(new NiceRange(methRange), lowerMethod, upperMethod);
            double minTransformedNiceValue = transformValue(niceRange.getMin());
            double maxTransformedNiceValue = transformValue(niceRange.getMax());
            transformedRange = new Range(Math.min(minTransformedNiceValue, maxTransformedNiceValue),
                                         Math.max(minTransformedNiceValue, maxTransformedNiceValue));
        } else {
            // For non-linear transforms the method builds the nice range itself in transformed
            // space; the flag is true only for date data.
            if (dataAccess instanceof DataAccessDate) {
                transformedRange = method.makeNiceTransformedRange(baseRange, lowerMethod, upperMethod, true);
            } else {
                transformedRange = method.makeNiceTransformedRange(baseRange, lowerMethod, upperMethod, false);
            }

        }


    }

    public static ScaleDataAccess makeNumericScaleDataAccess(Range baseRange, Range dataRange, VisFormat format) {
        return new DataAccessDouble(baseRange, dataRange, format);
    }

    public static ScaleDataAccess makeCategoricalScaleDataAccess(Collection d, VisFormat format) {
        try {
            if (d.size() > 0) {
                String testString = (String) d.iterator().next();
                format.toDouble(testString);
                // maybe we should throw a format mismatch exception if it doesn't match.....
            }
        } catch (Exception e) {
            // will get here if we couldn't use toDouble;
        }
        return new DataAccessString(d, format);
    }

    public static ScaleDataAccess makeDateScaleDataAccess(Range baseRange, Range dataRange, VisFormat format) {
        return new DataAccessDate(baseRange, dataRange, format);
    }

    /**
     * A null tickFormat falls back to the data access format; a supplied one first gets the
     * required fields copied from it. Categorical scales take their ticks from modifyTicks with a
     * null list. A zero-width transformed or displayed range yields a single tick. Every other
     * scale filters the cached base ticks.
     */
    public List getMajorTicks(Double scaleStep, double scaleOrigin, DurationUnitType scaleStepUnit, VisFormat tickFormat) {
        if (tickFormat == null) {
            tickFormat = dataAccess.getFormat();
        } else {
            tickFormat.copyRequiredFields(dataAccess.getFormat());
        }
        if (dataAccess.isCategorical()) {
            return extractUserVisibleTicks(dataAccess.modifyTicks(null, tickFormat, this));
        } else  if (transformedRange.getRange() == 0d || getRange().getRange() == 0d){
            // The single tick sits at the centre of transformedRange, which toZeroOne maps to 0.5.
            // With margins 0.1 and 0.1 it lands at 0.5 times 0.8 plus 0.1, which is 0.5. Its label
            // formats the inverse-transformed centre.
            double tickValue = transformedRange.getCenter();
            // really need to find out what unit the data has....
            int mostSignificantDigits = SMath.getMostSignificantDigits(Math.abs(tickValue));
            tickFormat.setRange(getRange());
            tickFormat.setLeastDigits(mostSignificantDigits, isZeroSpecial());
            return Collections.singletonList(new Tick(tickValue, toCanonicalCoordinates(tickValue), tickFormat.format(method.inverseTransform(tickValue))));
        } else {
            Log.fine("ScaleCanonical", "getMajorTicks", "Creating ticks");
            List initialTicks = makeBaseMajorTicks(scaleStep, scaleStepUnit, scaleOrigin, tickFormat);
            Log.fine("ScaleCanonical", "getMajorTicks", "Initial ticks: " + initialTicks.size());
            List result = extractUserVisibleTicks(initialTicks);
            Log.fine("ScaleCanonical", "getMajorTicks", "Visible ticks: " + result.size());
            return result;
        }
    }

    /**
     * Zero counts as special when the transform gives NaN for -1, that is, when it has no value
     * for negative input.
     */
    private boolean isZeroSpecial() {
        return Double.isNaN(method.transform(-1));
    }

    private List makeBaseMajorTicks(Double scaleStep, DurationUnitType scaleStepUnit, double scaleOrigin, VisFormat tickFormat) {
        if (baseTicks == null) {
            Range rangeForTicks = getRange();
            // Tick generation needs a finite width, so an infinite or NaN displayed range falls
            // back to the data range.
            if (Double.isInfinite(rangeForTicks.getRange()) || Double.isNaN(rangeForTicks.getRange())) {
                // If the range is infinite (A huge range of numbers) or NaN (the range is only infinity and negative infinity),
                // then use the data range.
                rangeForTicks = getDataRange();
            }
            // The range is flipped so that delta is worked out on an ascending range.
            if (rangeForTicks.getRange() < 0) {
                rangeForTicks = new Range(rangeForTicks.getMax(), rangeForTicks.getMin());
            }
            // Without an explicit step the method chooses the spacing; otherwise getDelta converts
            // the step into the tick format's units.
            double delta = scaleStep == null ? method.getPreferredDelta(rangeForTicks, tickFormat): getDelta(scaleStep, scaleStepUnit, tickFormat);
            tickFormat.copyRequiredFields(getFormat());
            List initialTicks =  method.makeTicks(this, dataAccess, delta, scaleOrigin, tickFormat);
            // The data access may replace or adjust the generated ticks. Sorting happens
            // afterwards, because minor ticks interpolate between neighbouring entries.
            baseTicks = dataAccess.modifyTicks(initialTicks, tickFormat, this);
            Collections.sort(baseTicks);
        }
        return baseTicks;
    }

    /**
     * The step is converted only when both a step unit and tick units are set; otherwise it is
     * returned unchanged. It is multiplied by the unit's seconds, and for tick units not starting
     * with "second" it is also divided by a day's seconds. A step of 2 with unit DAY therefore
     * stays 2.
     */
    private double getDelta(Double scaleStep, DurationUnitType scaleStepUnit, VisFormat tickFormat) {
        double delta = scaleStep;
        String tickUnit = tickFormat.getUnits();
        if (scaleStepUnit != null && tickUnit != null) {
            if (tickUnit.startsWith("second")) {
                delta *= scaleStepUnit.getNumberOfSeconds();
            } else {
                delta *= scaleStepUnit.getNumberOfSeconds();
                delta /= DurationUnitType.DAY.getNumberOfSeconds();
            }
        }
        return delta;
    }

    /**
     * Keeps only ticks that have a label and whose scaled value lies in 0..1, widened by 1e-6 to
     * absorb float rounding at the ends.
     */
    private List extractUserVisibleTicks(List tickList) {
        List result = new LinkedList();
        Iterator i = tickList.iterator();
        while (i.hasNext()) {
            Tick t = (Tick) i.next();
            if (t.getLabel() != null) {
                if (t.getScaledValue() > -.000001 && t.getScaledValue() < 1.000001) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * Convert a value from the axis into a canonical coordinate
     */
    public float toCanonicalCoordinates(double value) {
        // With lowerMargin 0.1 and upperMargin 0.2, a zero-one value of 0.5 becomes 0.5 times 0.7
        // plus 0.1, which is 0.45.
        return (float) (toZeroOne(value)*(1-(upperMargin + lowerMargin)) + lowerMargin);
    }

    public double fromCanonicalCoordinates(float scaledValue) {
        // Undoes the margin scaling: 0.45 gives 0.35 divided by 0.7, which is 0.5 for the same
        // margins. The result stays in transformed space.
        return fromZeroOne((scaledValue - lowerMargin)/(1-(upperMargin + lowerMargin)));
    }

    /**
     * Merge a pair of scales to find the scale that will display both.
     */
    public ScaleCanonical merge(ScaleCanonical other) throws VisualizationException {
        // A special scale never takes part in a merge; the other scale is returned as it is.
        if (special) {
            return other; // filler scale replaced by real scale
        } else if (other.special) {
            return this; // filler scale ignored
        }
        
        // The lower margin takes the smaller of the two and the upper margin the larger, so the
        // two are not treated symmetrically.
        double newLowerMargin = Math.min(lowerMargin, other.lowerMargin);
        double newUpperMargin = Math.max(upperMargin, other.upperMargin);
        ScaleDataAccess newDataAccess = dataAccess.merge(other.dataAccess);

        // On each end NICE wins over EXACT, so a merged end is exact only when both inputs are
        // exact.
        NiceRange.MappingMethod newLowerMethod = lowerMethod == NiceRange.NICE || other.lowerMethod == NiceRange.NICE
                ? NiceRange.NICE : NiceRange.EXACT;
        NiceRange.MappingMethod newUpperMethod = upperMethod == NiceRange.NICE || other.upperMethod == NiceRange.NICE
                ? NiceRange.NICE : NiceRange.EXACT;

        ScaleMethod newMethod = method.merge(other.method);

        // The merged origin goes through the merged data access as a label, and the constructor
        // parses it back. Inversion survives only if both scales invert; clustering survives if
        // either is clustered.
        String newOrigin = newDataAccess.getCanonicalLabel(newMethod.getOrigin());
        boolean newInvert = (userInvert && other.userInvert);
        boolean newClustered = isClustered() || other.isClustered();
        return new ScaleCanonical(newMethod, newDataAccess, newLowerMargin, newUpperMargin, newOrigin, newLowerMethod, newUpperMethod, false, newClustered,  newInvert);
    }

    /**
     * @return a value in user coordinates that is 1 step in dimension
     */
    public float getFullIntervalWidth() {
        if (dataAccess.isCategorical()) {
            // This is the canonical width of one category step. A NaN result, which arises when
            // transformedRange has zero width, falls back to 1.
            float result = toCanonicalCoordinates(1) - toCanonicalCoordinates(0);
            if (Float.isNaN(result)) {
                return 1;
            } else {
                return result;
            }
        } else if (special) {
            return 1; // Only one scale on the side it is on. Make the marks as wide as possible
        } else {
            // For other scales make the marks a little bit bigger than a pixel, assuming a
            // one-million pixel canvas.
            return 0.000002f;
        }
    }

    /**
     * Display a label for a scale value
     */
    public String getLabel(String s) {
        return dataAccess.getLabel(s);
    }


    public String getLabel(double d) {
        return dataAccess.getLabel(d);
    }

    public double transformStringValue(String s) {
        return transformValue(dataAccess.stringToDouble(s));
    }

    public Range getRange() {
        double minimumValue = transformedRange.getMin();
        double maximumValue = transformedRange.getMax();
        double rangedValue = maximumValue - minimumValue;
        // The transformed range is extended by the margins' share of the usable band, so the ends
        // map to canonical 0 and 1. For transformed 0..10 with margins 0.1 and 0.1, each side
        // grows by 10 times 0.1 over 0.8, which is 1.25, giving -1.25..11.25.
        double leastValue = minimumValue - rangedValue*(lowerMargin/ (1-(upperMargin + lowerMargin)));
        double largestValue = maximumValue + rangedValue*(upperMargin/ (1-(upperMargin + lowerMargin)));
        return inverseTransformRange(leastValue,  largestValue);
    }

    public Range getRangeWithoutMargin() {
        return inverseTransformRange(transformedRange.getMin(), transformedRange.getMax());
    }

    private Range inverseTransformRange(double low, double high) {
        // Under an inverting transform the low transformed end maps to the high data value.
        // Swapping the ends first keeps the inverse-transformed range ordered.
        if (methodIsInverting) {
            // Need to swap the order to maintain a valid range.
            double tmpLow = low;
            low = high;
            high = tmpLow;
        }
        Range inverseRange = new Range(method.inverseTransform(low),  method.inverseTransform(high));
        // The data range is handed to the method's ensureLegal along with the inverse-transformed
        // range.
        return method.ensureLegal(inverseRange, dataAccess.getDataRange());
    }

    public Range getDataRange() {
        return dataAccess.getDataRange();
    }

    public String getCanonicalLabel(double d) {
        return dataAccess.getCanonicalLabel(d);
    }

    private double toZeroOne(double value) {
        // With zero width only the centre value has a position, 0.5; any other value gives NaN.
        if (transformedRange.getRange() == 0) {
            if (value == transformedRange.getCenter()) {
                return 0.5;
            } else {
                return Double.NaN; // Unknown!
            }
        }
        // For range 0..10, a value of 2.5 gives 0.25. It is flipped to 0.75 when exactly one of
        // userInvert and methodIsInverting is set.
        float zeroOne = (float) ((value - transformedRange.getMin())/transformedRange.getRange());
        if (userInvert == methodIsInverting) {
            return zeroOne;
        } else {
            return 1 - zeroOne;
        }
    }

    private double fromZeroOne(double zeroOne) {
        // With zero width every input maps back to the centre.
        if (transformedRange.getRange() == 0) {
            return transformedRange.getCenter();
        }
        double ret;
        if (userInvert == methodIsInverting) {
            ret = zeroOne;
        } else {
            ret = 1 - zeroOne;
        }
        return ret * transformedRange.getRange() + transformedRange.getMin();
    }

    public int getPreferredMinorTickCount(List majorTicks) {
        // A preference from the data access overrides the method's default count.
        Integer dataAccessTickCount = dataAccess.getPreferredMinorTickCount(majorTicks);
        if (dataAccessTickCount != null) {
            return dataAccessTickCount;
        }
        return method.getPreferredMinorTickCount();
    }

    public List getMinorTicks(Double scaleStep, double scaleOrigin, DurationUnitType scaleStepUnit, int minorTickCount) {
        // Minor ticks use the cached major ticks. Each gap receives minorTickCount minus 1 ticks,
        // placed linearly in data values. A count of 4 between 0 and 10 gives 2.5, 5 and 7.5; a
        // count of 1 or less gives none. Minor ticks carry no label.
        if (transformedRange.getRange() == 0 || getRange().getRange() == 0) return Collections.EMPTY_LIST;
        List majorTicks = makeBaseMajorTicks(scaleStep, scaleStepUnit, scaleOrigin, getFormat());
        List result = new LinkedList();
        Tick prior = null;
        Iterator majorTicksIterator = majorTicks.iterator();
        while (majorTicksIterator.hasNext()) {
            Tick nextTick = (Tick) majorTicksIterator.next();
            if (prior != null) {
                for (int i = 1; i < minorTickCount; i++) {
                    float howFarBetweenTicks = (float) i / (float) minorTickCount;
                    double val = prior.getDataValue() * (1 - howFarBetweenTicks)
                               + nextTick.getDataValue() * howFarBetweenTicks;
                    double scaleValue = transformValue(val);
                    float scaled = toCanonicalCoordinates(scaleValue);
                    if (scaled > -.000001 && scaled < 1.000001) {
                        result.add(new Tick(val, scaled, null));
                    }
                }
            }
            prior = nextTick;
        }
        extractUserVisibleTicks(result);
        return result;
    }

    public float toCanonical(double data, String value) {
        // First transform the value into a canonical coordinate (a double between
        // zero and one. Then turn this into a float positioned on the canvas
        // between lower and upperMargin.
        if (isCategorical()) {
            // Categorical values are located by parsing the string form; all other values use the
            // numeric data.
            return toCanonicalCoordinates(transformStringValue(value));
        } else {
            return toCanonicalCoordinates(transformValue(data));
        }
    }

    public float getTransformedCanonicalValue(String str, float defaultValue) {
        // A null string or one that cannot be placed, which yields NaN, returns defaultValue; the
        // second case also logs a warning.
        if (str == null) return defaultValue;
        float val = toCanonicalCoordinates(transformStringValue(str));
        if (Double.isNaN(val)) {
            Log.warning("LineGuideGraphic", "getTransformedCanonicalValue",
                    "Could not parse reference line value '" + str + "'");
            return defaultValue;
        }
        return val;
    }

    public float getTransformedCanonicalValue(double value) {
        return toCanonicalCoordinates(transformValue(value));
    }
}
