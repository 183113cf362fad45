package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;

/**
 * A change of an {@link IntervalDomain} by a minimum and a maximum; a null bound leaves that side
 * of the domain as it is.
 */
public abstract class AbstractIntervalModifier {

    protected final DataValue min;
    protected final DataValue max;

    /**
     * @param min the minimum or null
     * @param max the maximum or null
     * @throws BadParameterException if a bound is NaN, or the two bounds are of different types
     */
    AbstractIntervalModifier(DataValue min, DataValue max) throws BadParameterException {
        // The bounds are checked before they are stored, so an invalid modifier is never built.
        if (isInvalid(min)) {
            throw new BadParameterException("min", String.valueOf(min));
        }
        if (isInvalid(max)) {
            throw new BadParameterException("max", String.valueOf(max));
        }
        // Types are compared only when both bounds are given; one null bound skips the check.
        if (min != null && max != null && min.getType() != max.getType()) {
            // A type mismatch is reported against "max".
            throw new BadParameterException("max", "mismatched types (" + min.getType() + ", " + max.getType() + ")");
        }
        this.min = min;
        this.max = max;
    }

    /**
     * @return a modifier combining this one with the given bounds
     */
    public abstract AbstractIntervalModifier merge(DataValue min, DataValue max) throws IncompatibleDomainException, BadParameterException;

    /**
     * @return the changed domain
     */
    public abstract IntervalDomain modify(IntervalDomain domain) throws BadParameterException, IncompatibleDomainException;

    /**
     * @return this modifier with its bounds widened to whole days
     */
    public abstract AbstractIntervalModifier forceToDate();

    /**
     * A bound is invalid when it is a NaN number; null means no bound and is valid.
     */
    static boolean isInvalid(DataValue value) {
        return value != null && value.getType() != DataValueType.DATE && Double.isNaN(value.toDouble());
    }

    /**
     * An empty domain has no bounds of its own: it becomes this modifier's interval when both
     * bounds are given, and stays empty otherwise.
     */
    IntervalDomain replaceEmptyDomain(IntervalDomain domain) throws BadParameterException {
        // A single bound cannot make an interval, so the empty domain is returned unchanged.
        if (min == null || max == null) {
            return domain;
        }
        // The new interval keeps the empty domain's date/time type.
        return new IntervalDomain(min, max, domain.getDateTimeType());
    }
}
