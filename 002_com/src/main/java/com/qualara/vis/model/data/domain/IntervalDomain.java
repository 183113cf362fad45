package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.Copyright;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 Represents part of a scale with a fixed interval or date range along that part.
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
public final class IntervalDomain extends AbstractDataDomain<DataValue> {
    
    /**
     * Never null; min and max share one DataValueType, and both are either empty markers or
     * ordered with min <= max.
     */
    private final DataValue min;
    private final DataValue max;

    public IntervalDomain(DataValue min, DataValue max) throws BadParameterException {
        this(min, max, null);
    }

    /**
     * Constructs a IntervalDomain whose {@link #getDateTimeType()} is
     * {@link DateTimeType#DATE} whenever min is a date and no type is given.
     * 
     * @param min must not be null and must have the same type as max
     * @param max must not be null and must have the same type as min
     * @param dateTimeType the type or null, in which case it will be
     * {@link DateTimeType#DATE} for {@link DataValueType#DATE}
     * 
     * @throws BadParameterException Thrown if <code>max</code> is null or
     * either bound has the wrong {@link DataValueType}.
     */
    public IntervalDomain(DataValue min, DataValue max, DateTimeType dateTimeType) throws BadParameterException {
        // min.getType() runs before the null check in checkConstraints, so a null min throws
        // NullPointerException, not BadParameterException.
        super(dateTimeType == null && min.getType() == DataValueType.DATE ? DateTimeType.DATE : dateTimeType);

        checkConstraints(min, max);
        // For DATE domains the bounds snap to whole days; a null date, the empty marker, is kept
        // as is.
        this.min = getDateTimeType() == DateTimeType.DATE && min.toDate() != null ? DataValue.minDate(min) : min;
        this.max = getDateTimeType() == DateTimeType.DATE && max.toDate() != null ? DataValue.maxDate(max) : max;
    }

    /**
     * Both bounds of the domain are the same null date or NaN value.
     * 
     * @param dataValueType
     * @return An empty {@link IntervalDomain} for the given domain.
     * @throws BadParameterException
     */
    public static IntervalDomain makeEmptyDomain(DataValueType dataValueType) throws BadParameterException {
        // Returns an "impossible range" for the given DataValueType.
        DataValue newMin = (dataValueType == DataValueType.DATE ? new DataValue((Date) null)
        : new DataValue(Double.NaN, dataValueType));
        // Both bounds are the same object, so the NaN/NaN or null/null pair passes
        // checkConstraints.
        return new IntervalDomain(newMin, newMin);
    }

    /**
     * Indicates if this domain represents an empty interval of values. To be
     * empty, {@link #getMin()} must be either
     * <code>null</code> or <code>NaN</code> depending on the
     * {@link #getDataValueType()}.
     *
     * @return true if <code>this</code> is an empty domain.
     */
    public final boolean isEmpty() {
        // Only min is inspected; checkConstraints guarantees max is then empty as well.
        if (min.getType() == DataValueType.DATE) {
            return min.toDate() == null;
        } else {
            return Double.isNaN(min.toDouble());
        }
    }

    /**
     * Asserts that both min and max are non-null and that they are the same
     * type. Their values must either both be null, both be NaN or neither of
     * them be NaN.
     *
     * @param min
     * @param max
     * @throws BadParameterException
     */
    private static void checkConstraints(DataValue min, DataValue max) throws BadParameterException {
        if (min == null || max == null) {
            throw new BadParameterException(min == null ? "min" : "max", "null");
        }
        if (min.getType() != max.getType()) {
            throw new BadParameterException("max", "mismatched types "
            + "(" + min.getType().toString() + ", " + max.getType().toString() + ")");
        }
        DataValueType dataType = min.getType();
        // STRING bounds are always rejected because a string range has no order here.
        if (dataType == DataValueType.STRING) {
            throw new BadParameterException("min", min.toString());
        } else if (dataType == DataValueType.DOUBLE
        || dataType == DataValueType.DAYS
        || dataType == DataValueType.SECONDS) {
            double minDouble = min.toDouble();
            double maxDouble = max.toDouble();
            boolean minisNaN = Double.isNaN(minDouble);
            boolean maxisNaN = Double.isNaN(maxDouble);
            // NaN compares false in every way, so ordering is checked only when neither bound is
            // NaN.
            if (!minisNaN && !maxisNaN && minDouble > maxDouble) {
                throw new BadParameterException("max", max.toString());
            }
            if (minisNaN != maxisNaN) {
                throw new BadParameterException("max", " both min and max must be NaN or neither may be NaN");
            }
        } else if (dataType == DataValueType.DATE) {
            Date minDate = min.toDate();
            Date maxDate = max.toDate();
            if (minDate == null && maxDate == null) {
                return;
            } else if (minDate == null || maxDate == null) {
                throw new BadParameterException("max", " both min and max must be null or neither may be null");
            }
            if (minDate.getTime() > maxDate.getTime()) {
                throw new BadParameterException("max", max.toString());
            }
        }
    }

    public DataValue getMin() {
        return min;
    }

    public DataValue getMax() {
        return max;
    }

    @Override
    public int hashCode() {
        final int OFFSET = 17;
        final int MULTIPLIER = 37;
        // Shift distinct values apart. Inputs to second hash function
        // need not be unique given the sign extension that happens when
        // 32-bit integer is expanded to 64 bits.
        long minHash = (long) this.min.hashCode();
        // Sign extension of a negative int fills the high 32 bits with ones, so the fold below is
        // not simply the identity.
        long maxHash = (long) this.max.hashCode();
        int hash = OFFSET;
        // Standard 17/37 combining: for example minHash 1 and maxHash 2 give (17*37+1)*37+2 =
        // 23312.
        hash = MULTIPLIER * hash + (int) (minHash ^ minHash >>> 32);
        hash = MULTIPLIER * hash + (int) (maxHash ^ maxHash >>> 32);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        boolean result;
        if (this == object) {
            result = true;
        } else if (object == null || object.getClass() != this.getClass()) {
            result = false;
        } else {
            IntervalDomain that = (IntervalDomain) object;
            DateTimeType myDateTimeType = getDateTimeType();
            // The DateTimeType must match as well, so DATE and DATETIME domains with equal bounds
            // are not equal.
            if (myDateTimeType == null) {
                if (that.getDateTimeType() != null) {
                    return false;
                }
            } else if (!myDateTimeType.equals(that.getDateTimeType())) {
                return false;
            }
            result = this.min.equals(that.min) && this.max.equals(that.max);
        }
        return result;
    }

    @Override
    public String toString() {
        String result;
        if (isEmpty()) {
            result = "intervalDomain[ empty ]";
        } else if (getDataValueType() != DataValueType.DATE) {
            result = "intervalDomain[" + min.toString() + ", " + max.toString() + "]";
        } else {
            // Null DateTimeType is not possible here because the constructor sets DATE for date
            // values.
            SimpleDateFormat format = getFormat(getDateTimeType());
            if (format != null) {
                result = "intervalDomain[" + format.format(min.toDate()) + ", " + format.format(max.toDate()) + "]";
            } else {
                result = "intervalDomain[" + min.toString() + ", " + max.toString() + "]";
            }
        }
        return result;
    }

    public DataValueType getDataValueType() {
        return min.getType();
    }

    private SimpleDateFormat getFormat(DateTimeType dateTimeType) {
        SimpleDateFormat format;
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; it uses the
        // default time zone.
        if (dateTimeType.equals(DateTimeType.DATE)) {
             format = new SimpleDateFormat("yyyy-MM-dd");
        }else if (dateTimeType.equals(DateTimeType.DATETIME)) {
             format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        }else 
            format = null;
        return format;
    }
}
