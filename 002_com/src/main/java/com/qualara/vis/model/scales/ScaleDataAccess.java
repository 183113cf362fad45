/*
 * Holds the data behind one axis: the base range, the data range and the format, all fixed at
 * construction. Subclasses must supply the categorical flag, string parsing, nice ranging and
 * merging. The other members have defaults that ScaleCanonical relies on: no minor tick
 * preference, Double.toString labels, unchanged ticks and origin 0.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.VisDateFormat;
import com.qualara.vis.util.format.VisFormat;
import com.qualara.vis.util.format.VisNumberFormat;

import java.util.List;

/**
 * Abstract class representing a set of data available to an axis.
 *
 */
abstract class ScaleDataAccess {
    /**
     * ScaleCanonical builds transformedRange from baseRange. It uses dataRange as the tick
     * fallback and passes it to ensureLegal.
     */
    final Range baseRange;
    final Range dataRange;
    final VisFormat format;

    ScaleDataAccess(Range baseRange, Range dataRange, VisFormat format) {
        this.baseRange = baseRange;
        this.dataRange = dataRange;
        this.format = format;
        // A number format receives the base range. A date format must already have its base date
        // set, or construction fails with IllegalStateException.
        if (format instanceof VisNumberFormat) {
            ((VisNumberFormat) format).setRange(baseRange);
        } else if (format instanceof VisDateFormat && ! ((VisDateFormat) format).baseDateIsSet()) {
            throw new IllegalStateException("Must have a valid date format at this point");
        }
    }

    abstract boolean isCategorical();

    abstract double stringToDouble(String s);

    abstract Range makeNiceRange(NiceRange range, NiceRange.MappingMethod lowerMethod, NiceRange.MappingMethod upperMethod);

    public Integer getPreferredMinorTickCount(List majorTicks) {
        // Default implementation has no preference as to the minor tick count
        return null;
    }

    abstract ScaleDataAccess merge(ScaleDataAccess other) throws VisualizationException;

    final String getLabel(String s) {
        return format.format(s);
    }

    final String getLabel(double value) {
        return format.format(value);
    }

    final Range getBaseRange() {
        return baseRange;
    }

    final Range getDataRange() {
        return dataRange;
    }

    final VisFormat getFormat() {
        return format;
    }

    String getCanonicalLabel(double d) {
        return Double.toString(d);
    }

    /**
     * ScaleCanonical passes a null list here for categorical scales, so overrides must accept
     * null.
     */
    List modifyTicks(List ticks, VisFormat tickFormat, ScaleCanonical scale) {
        return ticks;
    }

    double getDefaultOrigin() {
        return 0;
    }
}
