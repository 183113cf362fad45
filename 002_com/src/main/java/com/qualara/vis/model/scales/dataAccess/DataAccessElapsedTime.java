/*
 * Describes elapsed-time data, such as ISO 8601 durations, for visualization scales: strings
 * become numeric values and numbers become duration labels. When ranges are made nice, the generic
 * NICE endpoint method is replaced by an inner method that rounds in time-tick units. Merging two
 * accesses unions their ranges and merges their formats. The inner endpoint method reads the
 * enclosing instance only by being an inner class.
 */
package com.qualara.vis.model.scales.dataAccess;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.EndpointMethod;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RangeExpander;
import com.qualara.vis.util.format.DateFormatterHelper;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.ISO8601DurationFormat;
import com.qualara.vis.util.format.TickDateIncrement;

import java.text.ParseException;
import java.util.List;

@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Acme\r\n" +
        "\r\n" +
        "Acme Products: Visualization Platform\r\n" +
        "\r\n" +
        "(C) Copyright Acme Corp. 2003, 2011\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n" +
        "\r\n")
class DataAccessElapsedTime extends DataAccess {

    /**
     * The format is checked by ensureValid before the superclass stores it, because a static
     * helper is the only way to act before super.
     */
    DataAccessElapsedTime(Range baseRange, Range dataRange, Format format) {
        super(baseRange, dataRange, ensureValid(format, dataRange, baseRange));
        // If the base range the superclass kept is neither argument object, the format's range is
        // reset to 0..1.
        if (baseRange != getBaseRange() && dataRange != getBaseRange()) {
            format.setRange(new Range(0,1));
        }
    }

    /**
     * When both ranges have a NaN extent, the format is given a 0..1 range so it has a usable
     * span.
     */
    private static Format ensureValid(Format format, Range dataRange, Range baseRange) {
        if (Double.isNaN(baseRange.getRange()) && Double.isNaN(dataRange.getRange())) {
            format.setRange(new Range(0, 1));
        }
        return format;
    }

    public String toString() {
        return "elapsed time";
    }

    @Override
    public boolean isCategorical() {
        return false;
    }

    /**
     * A string that ISO8601DurationFormat cannot parse gives NaN, not an exception.
     */
    public double toDouble(String s) {
        try {
            return ((Number) new ISO8601DurationFormat().parseObject(s)).doubleValue();
        } catch (ParseException e) {
            return Double.NaN;
        }
    }

    public Range makeNiceRange(Range range, EndpointMethod lowerMethod, EndpointMethod upperMethod) {
        return makeRangeExpander(lowerMethod, upperMethod).expand(range);
    }

    @Override
    public Range makeNiceRange(NiceRange range, NiceRange.MappingMethod lowerMethod, NiceRange.MappingMethod upperMethod) {
        return makeNiceRange((Range) range, toEndpointMethod(lowerMethod), toEndpointMethod(upperMethod));
    }

    /**
     * NICE maps to NICE and INTEGER to INTEGER. Any other mapping method, including null, falls
     * back to EXACT.
     */
    private static EndpointMethod toEndpointMethod(NiceRange.MappingMethod method) {
        if (method == NiceRange.NICE) {
            return EndpointMethod.NICE;
        }
        return method == NiceRange.INTEGER ? EndpointMethod.INTEGER : EndpointMethod.EXACT;
    }

    /**
     * Each NICE endpoint is swapped for its own ElapsedTimeEndpointMethod, so nice rounding lands
     * on time-tick boundaries. INTEGER and EXACT are used as given.
     */
    protected RangeExpander makeRangeExpander(EndpointMethod lowerMethod, EndpointMethod upperMethod) {
        if (lowerMethod == EndpointMethod.NICE) {
            lowerMethod = new ElapsedTimeEndpointMethod();
        }
        if (upperMethod == EndpointMethod.NICE) {
            upperMethod = new ElapsedTimeEndpointMethod();
        }
        return new RangeExpander(lowerMethod, upperMethod);
    }

    @Override
    public DataAccess merge(DataAccess access) throws VisualizationException {

        Range newBaseRange = baseRange.union(access.baseRange);
        // A null data range on either side takes the other one, so only two non-null ranges are
        // unioned.
        Range newDataRange = dataRange == null ? access.dataRange : (access.dataRange == null ? dataRange : dataRange.union(access.dataRange));
        return new DataAccessElapsedTime(newBaseRange, newDataRange, Format.merge(format, access.format));
    }

    public String getCanonicalLabel(double dataValue) {
        return new ISO8601DurationFormat().format(dataValue);
    }

    public Double getDefaultOrigin() {
        return 0.0;
    }

    /**
     * Four minor ticks are asked for whatever the major ticks are.
     */
    public Integer getPreferredMinorTickCount(List majorTicks) {
        return 4;
    }


    public boolean isDate() {
        return false;
    }

    class ElapsedTimeEndpointMethod extends EndpointMethod {

        ElapsedTimeEndpointMethod() {
            super("Elapsed Time");
        }

        /**
         * The tick increment is chosen from the range's extent, and the range is divided by that
         * increment's seconds. Generic NICE rounding is then applied in those units and the result
         * is scaled back. For example, with a 60-second increment, a range of 0..250 becomes
         * 0..4.17, and a nice value of 0 maps back to 0.
         */
        public double makeLower(Range range) {
            TickDateIncrement incr = DateFormatterHelper.getTimeTickField(range.getRange());
            double timeInSec = incr.getTimeInSeconds();

            Range normRange = range.divide(timeInSec);
            double normVal = EndpointMethod.NICE.makeLower(normRange);

            return normVal * timeInSec;
        }

        /**
         * Works like makeLower. With a 60-second increment, a normalized nice upper of 5 becomes
         * 300.
         */
        public double makeUpper(Range range) {
            TickDateIncrement incr = DateFormatterHelper.getTimeTickField(range.getRange());
            double timeInSec = incr.getTimeInSeconds();

            Range normRange = range.divide(timeInSec);
            double normVal = EndpointMethod.NICE.makeUpper(normRange);

            return normVal * timeInSec;
        }

    }

}
