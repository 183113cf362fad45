/*
 * Represents one axis tick as a source value (a String or a Double), a numeric data value, a
 * position on the scaled axis and a label. Ordering and hashing use only the scaled position,
 * while equality also compares the data value, the value and the label within a tolerance.
 * Continuation ticks carry NaN numbers and only a label. getLeastDigits takes the larger
 * most-significant-digit position of the tick spacing and the base.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.util.AString;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.Tolerance;
import com.qualara.vis.util.TolerantlyComparable;

public class Tick implements Comparable, TolerantlyComparable {

    /**
     * A String from the four-argument constructor, or a boxed Double from the numeric one.
     */
    private final Object value;

    private final double dataValue;

    private final float scaledValue;

    private AString label;

    /**
     * Both numeric fields are NaN, so such ticks sort after every tick with a finite scaled value.
     */
    private static class ContinuationTick extends Tick {

        public ContinuationTick(AString label) {
            super(Double.NaN, Float.NaN, label);
        }

        public boolean isContinuationTick() {
            return true;
        }
    }

    public static Tick getContinuationTick(AString label) {
        return new ContinuationTick(label);
    }

    public Tick(String value, float scaledValue, AString label,
            double dataValue) {
        this.value = value;
        this.scaledValue = scaledValue;
        this.label = label;
        this.dataValue = dataValue;
    }

    public Tick(double value, float scaledValue, AString label) {
        this.value = new Double(value);
        this.dataValue = value;
        this.scaledValue = scaledValue;
        this.label = label;
    }

    /**
     * Double.compare places NaN after every number and treats it as equal to itself. Ticks at the
     * same scaled position compare as 0 whatever their values.
     */
    public int compareTo(Object o) {
        Tick other = (Tick) o;
        return Double.compare(this.scaledValue, other.scaledValue);
    }

    public void setLabel(AString label) {
        this.label = label;
    }

    /**
     * @see TolerantlyComparable#equals(java.lang.Object,double)
     */
    public boolean equals(Object other, double tolerance) {
        if (other instanceof Tick) {
            Tick tick = (Tick) other;
            if (!Tolerance.equals(tick.scaledValue, this.scaledValue, tolerance)) {
                return false;
            }
            if (!Tolerance.equals(tick.dataValue, this.dataValue, tolerance)) {
                return false;
            }
            // Double values are compared within the tolerance, and any other value must be exactly
            // equal.
            if (value instanceof Double && tick.value instanceof Double) {
                if (!Tolerance.equals(((Double) tick.value).doubleValue(),
                                      ((Double) this.value).doubleValue(),
                                      tolerance)) {
                    return false;
                }
            } else {
                if (!tick.value.equals(value)) {
                    return false;
                }
            }
            if (!tick.label.equals(label))
                return false;
            return true;
        }
        return false;
    }

    public boolean equals(Object obj) {
        return equals(obj, 0.0);
    }

    /**
     * The hash depends only on the scaled position.
     */
    public int hashCode() {
        return Float.floatToIntBits(scaledValue);
    }

    public Object getValue() {
        return value;
    }

    public AString getLabel() {
        return label;
    }

    public float getScaledValue() {
        return scaledValue;
    }

    public String toString() {
        return "'" + label + "'@" + value + "/" + dataValue + "->"
                + scaledValue;
    }

    public boolean isContinuationTick() {
        return false;
    }

    /**
     * A zero base is ignored. Per the tests, a spacing of 0.1 with a base of 0.05 gives 2, and a
     * spacing of 10 with a base of 1 gives max(0, -1) = 0.
     */
    public static int getLeastDigits(double tickDelta, double tickBase) {

        // least number of digits is the order of magnitude of the change 
        // between ticks.  
        int deltaDigits = SMath.getMostSignificantDigits(tickDelta);
        if (tickBase == 0.0) {
            return deltaDigits;
        }

        // adding significantFigures of the tick base.  
        int baseDigits = SMath.getMostSignificantDigits(tickBase);
        return Math.max(baseDigits, deltaDigits);

    }
    
    public double getDataValue() {
        return dataValue;
    }
}
