package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.util.Copyright;

/**
 
 Changes an {@link IntervalDomain} into its intersection with the interval
 given by this modifier's minimum and maximum.
 
 */
@Copyright("\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Example\r\n" + 
        "\r\n" + 
        "Example Products: Visualization Platform\r\n" + 
        "\r\n" + 
        "(C) Copyright Example Corp. 2003, 2011\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
        "\r\n")
public final class IntersectIntervalModifier extends AbstractIntervalModifier {

    /**
     * Constructs an IntersectIntervalModifier
     *
     * @param minValue
     * @param maxValue
     * @throws BadParameterException
     */
    public IntersectIntervalModifier(DataValue minValue, DataValue maxValue) throws BadParameterException {
        super(minValue, maxValue);
    }

    @Override
    public AbstractIntervalModifier merge(DataValue min2, DataValue max2) throws IncompatibleDomainException, BadParameterException {
        // A null bound leaves that side unchanged; otherwise the tighter one wins, the larger min
        // and the smaller max.
        DataValue newMin = min2 == null ? min : min2.max(min);
        DataValue newMax = max2 == null ? max : max2.min(max);
        return new IntersectIntervalModifier(newMin, newMax);
    }

    @Override
    /**
     @param inputDomain
     @return The {@link IntervalDomain} such that its maximum is
     <code>inputDomain.getMax().min(max)</code> and its minimum is
     <code>inputDomain.getMin().max(min)</code>, or an empty domain if the
     minimum lies above the maximum.
     @throws BadParameterException
     @throws IncompatibleDomainException
     */
    public IntervalDomain modify(IntervalDomain inputDomain) throws BadParameterException, IncompatibleDomainException {
        // An empty input stays empty; its NaN or null bounds would not combine sensibly with min
        // and max.
        if (inputDomain.isEmpty()) {
            return inputDomain;
        }

        DataValue inputMax = inputDomain.getMax();
        DataValue inputMin = inputDomain.getMin();
        DataValue newMax = inputMax.min(this.max);
        DataValue newMin = inputMin.max(this.min);

        // Reads as newMin > newMax, assuming max returns one of its two arguments; it compares by
        // reference, so newMin must be the very object max returned.
        if (newMin == newMax.max(newMin) && newMin != newMax) {
            return IntervalDomain.makeEmptyDomain(inputDomain.getDataValueType());
        }
        // Keeps the input's DateTimeType, so a DATE domain is again snapped to whole days.
        return new IntervalDomain(newMin, newMax, inputDomain.getDateTimeType());
    }

    @Override
    public AbstractIntervalModifier forceToDate() {
        assert !isInvalid(min);
        assert !isInvalid(max);
        // Bounds without a date become null.
        DataValue newMin = (min == null || min.toDate() == null) ? null : DataValue.minDate(min);
        DataValue newMax = (max == null || max.toDate() == null) ? null : DataValue.maxDate(max);
        try {
            return new IntersectIntervalModifier(newMin, newMax);
        } catch (BadParameterException e) {
            // Converting both bounds to day boundaries is assumed to keep them valid, so a
            // BadParameterException here is treated as impossible.
            throw new RuntimeException("Never should happen", e);
        }
    }
}
