package com.qualara.vis.accelerator.query.group;

import com.qualara.vis.accelerator.query.Utilities;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.List;

/**
 * Specifies how the values in a {@link Data} are grouped into bins.
 * <p>
 * Creation of <code>BinSpec</code>s must be restricted to the static
 * <code>getInstance()</code> factory methods.
 * <p>
 * Immutable. Thread-safe.
 */
@Copyright
public final class BinSpec {
    /**
     * Never null; equals and hashCode ignore it, so two specs differing only in data compare
     * equal.
     */
    private final Data data;
    private final DataValue binStart;
    private final DataValue binWidth;
    /**
     * At most one of binWidth and binCount is non-null; the constructor rejects both.
     */
    private final Integer binCount;

    /**
     * Returns an instance specifying bins defined in terms of <code>binStart</code> and <code>binWidth</code>.
     * @param data cannot be null
     * @return the instance
     */
    public static BinSpec getWidthInstance(Data data, DataValue binStart, DataValue binWidth) {
        return new BinSpec(data, binStart, binWidth, null);
    }

    /**
     * Returns an instance specifying bins defined in terms of <code>binStart</code> and <code>binCount</code>.
     * @param data cannot be null
     * @return the instance
     */
    public static BinSpec getCountInstance(Data data, DataValue binStart, Integer binCount) {
        return new BinSpec(data, binStart, null, binCount);
    }

    /**
     * Returns an instance with no <code>binStart</code>, <code>binWidth</code> or
     * <code>binCount</code> specified.
     * @param data cannot be null
     * @return the instance
     */
    public static BinSpec getInstance(Data data) {
        return new BinSpec(data, null, null, null);
    }

    /**
     * Returns an instance whose bins are of a width specifed in terms of <code>binWidth</code>,
     * with no <code>binStart</code> specified.
     * @param data cannot be null
     * @return the instance
     */
    public static BinSpec getWidthOnlyInstance(Data data, DataValue binWidth) {
        return new BinSpec(data, null, binWidth, null);
    }

    /**
     * Returns an instance specifying bins defined in terms of <code>binStart</code> only.
     * @param data cannot be null
     * @return the instance
     */
    public static BinSpec getStartOnlyInstance(Data data, DataValue binStart) {
        return new BinSpec(data, binStart, null, null);
    }

    /**
     * Returns an instance specifying bins defined in terms of <code>binStart</code> and <code>binCount</code>.
     * A convenience variant of <code>getCountInstance(Data, DataValue, Integer)</code>
     * taking <code>binStart</code> as a <code>Number</code>, converted via its double value.
     * @param data cannot be null
     * @return the instance
     */
    public static BinSpec getCountInstance(Data data, Number binStart, Integer binCount) {
        // A null binStart stays null; otherwise the spec stores the text of its double value, so
        // an Integer 5 becomes "5.0".
        return new BinSpec(data, binStartAsDataValue(binStart), null, binCount);
    }

    /**
     * Returns an instance whose bins are of a count specifed in terms of <code>binCount</code>,
     * with no <code>binStart</code> specified.
     * @param data cannot be null
     * @return the instance
     */
    public static BinSpec getCountOnlyInstance(Data data, Integer binCount) {
        return new BinSpec(data, null, null, binCount);
    }

    /**
     * See <code>getInstance()</code> methods for parameter constraints.
     * @throws IllegalArgumentException if <code>binCount</code> and <code>binWidth</code>
     *         both specified.
     * @throws NullPointerException if <code>data</code> is null
     */
    private BinSpec(Data data, DataValue binStart, DataValue binWidth, Integer binCount) {
        if (data == null) {
            throw new NullPointerException("\"data\" is null");
        }
        // Width and count are exclusive, but any one or none of start, width and count may be
        // given.
        if (binCount != null && binWidth != null) {
            throw new IllegalArgumentException("binCount and binWidth may not both be specified");
        }
        this.data = data;
        this.binStart = binStart;
        this.binWidth = binWidth;
        this.binCount = binCount;
    }

    public Data getData() {
        return data;
    }

    public DataValue getBinStart()  {
        return binStart;
    }

    public DataValue getBinWidth() {
        return binWidth;
    }

    public Integer getBinCount() {
        return binCount;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BinSpec)) {
            return false;
        }
        BinSpec binSpec = (BinSpec) obj;
        // Compares width, count and start null-aware via Utilities.match; data is left out,
        // matching hashCode.
        if (!Utilities.match(binWidth, binSpec.binWidth)) {
            return false;
        }
        if (!Utilities.match(binCount, binSpec.binCount)) {
            return false;
        }
        if (!Utilities.match(binStart, binSpec.binStart)) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Sums the three hashes, so specs with the same values in different slots hash alike;
        // equals still tells them apart.
        int hashCode = 11;
        hashCode += (binStart == null ? 0 : binStart.hashCode());
        hashCode += (binWidth == null ? 0 : binWidth.hashCode());
        hashCode += (binCount == null ? 0 : binCount.hashCode());
        return hashCode;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        List<String> parts = new ArrayList<String>(3);
        if (null != binStart) {
            parts.add("binStart=" + binStart);
        }
        if (null != binWidth) {
            parts.add("binWidth=" + binWidth);
        }
        if (null != binCount) {
            parts.add("binCount=" + binCount);
        }
        // Data is always printed first, then only the non-null parts, e.g.
        // "[d,binStart=0.0,binCount=10]".
        StringBuilder sb = new StringBuilder("[" + data.toString());
        for (String part : parts) {
            sb.append("," + part);
        }
        sb.append("]");
        return sb.toString();
    }                

    private static DataValue binStartAsDataValue(Number binStart) {
        // Goes through doubleValue, so every Number type gives the same text for the same value.
        return null == binStart ? null : new DataValue(String.valueOf(binStart.doubleValue()));
    }

}
