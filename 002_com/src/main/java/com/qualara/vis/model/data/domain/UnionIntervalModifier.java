package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.util.Copyright;

/**
 * <code>UnionIntervalModifier</code> defines a modifier which computes the union of two domains.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public final class UnionIntervalModifier extends AbstractIntervalModifier {

    /**
     * Creates a <code>UnionIntervalModifier</code> with the min domain point
     * and the max domain point.
     *
     * @param min the minimum data point on the domain
     * @param max the maximum data point on the domain
     *
     * @throws BadParameterException if the bounds are invalid
     */
    public UnionIntervalModifier(DataValue min, DataValue max)
        throws BadParameterException {
        super(min, max);
    }

    /**
     * A null bound keeps this modifier's bound. Otherwise the wider of the two is taken, so
     * merging only ever grows the interval.
     */
    public AbstractIntervalModifier merge(DataValue min, DataValue max)
        throws IncompatibleDomainException, BadParameterException {

        min = (min == null) ? this.min : min.min(this.min);
        max = (max == null) ? this.max : max.max(this.max);

        return new UnionIntervalModifier(min, max);
    }

    /**
     * An empty domain is replaced instead of widened, because it has no min or max to compare
     * against.
     */
    public IntervalDomain modify(final IntervalDomain domain)
        throws BadParameterException, IncompatibleDomainException {

        if (domain.isEmpty()) {
            return replaceEmptyDomain(domain);
        }

        // The result always covers both the domain and this modifier's bounds, and keeps the
        // domain's date-time type.
        DataValue max = domain.getMax().max(this.max);
        DataValue min = domain.getMin().min(this.min);

        return new IntervalDomain(min, max, domain.getDateTimeType());
    }

    public AbstractIntervalModifier forceToDate() {

        assert !isInvalid(min);
        assert !isInvalid(max);

        // A bound with no date form becomes null, which merge and modify treat as "no bound".
        DataValue dateMin = (min == null || min.toDate() == null) ?
            null : DataValue.minDate(min);
        DataValue dateMax = (max == null || max.toDate() == null) ?
            null : DataValue.maxDate(max);

        // The date bounds come from bounds that were already valid, so BadParameterException is
        // not expected here.
        try {
            return new UnionIntervalModifier(dateMin, dateMax);
        } catch (BadParameterException e) {
            // can't happen
            throw new RuntimeException("Never should happen", e);
        }
    }
}
