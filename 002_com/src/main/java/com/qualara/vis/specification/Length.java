package com.qualara.vis.specification;

import com.qualara.vis.util.StringUtilities;

import java.text.NumberFormat;
import java.util.Locale;

/**
 The value/unit part of a CSS-style length (unit examples: px, cm, in, pt, etc.)<br/>

 If no unit is given, or the unit is not recognized, the unit is set to px.<br/>

 Units other than px, cm, mm, in, pt, pc and % are stored as-is and
 are not resolved to a px value; % is resolved against a given 100% size.
 *
 */
public class Length {
    
    /**
    Constant Length, 0-percent.
     */
    public static final Length PERCENT_ZERO = new Length("0%");
    /**
    Constant Length, 100-percent.
     */
    public static final Length PERCENT_100 = new Length("100%");
    /**
    Constant Length, 0 px. 
     */
    public static final Length ZERO = new Length("0px");

    /**
     * A length of one pixel.
     */
    public static final Length ONE_PIXEL = new Length("1px");
    /**
    Default Length, property is not set.
     */    
    static final Length UNDEFINED = new Length(null);
    
    /**
     * The dots-per-inch to use when converting number of pixels to physical measurement.
     */
    private static float dpi = 96;
    
    private static final int MM_PER_CM = 10;
    /**
     * Ratio relating centimeters and inches.
     */
    private static final float CM_PER_INCH = 2.54f;
    /**
     * Number of points in a pica unit.
     */
    private static final int POINTS_PER_PICA = 12;
    /**
     * Number of points in an inch unit.
     */
    private static final float POINTS_PER_INCH = 72f;
    
    /**
     * The DPI is static and shared, so changing it affects every later pixel conversion in the
     * process.
     */
    public static void setDPI(float dpi) {
        Length.dpi = dpi;
    }
    
    public static float getDPI() {
        return Length.dpi;
    }
    
    /** formatter used by toString().
      */
    private static final java.text.NumberFormat defaultFormatter
       = java.text.NumberFormat.getNumberInstance(java.util.Locale.US);
    static
    {
       defaultFormatter.setMinimumFractionDigits(0);
       defaultFormatter.setMaximumFractionDigits(3);
       defaultFormatter.setGroupingUsed(false);
    }

    final float value;
    final UnitType unit;

    /**
    Construct from a CSS string like "-1.23cm", "" or null.<br>
    <br/>
    If no unit follows the number the unit will default to px.
     */    
    public Length(String s) throws NumberFormatException {
        if (s == null || s.length() <= 0) {
            unit = UnitType.PX;
            // NaN marks an unset length; toString then returns "" and equals treats two NaN values
            // as equal.
            value = Float.NaN;
        } else {
            // Lower-casing lets units like "PX" or "Cm" match.
            s = s.trim().toLowerCase(java.util.Locale.US);
            int unitsIndex = -1;
            
    
            //unitsIndex tells us where numbers and units swap                                
            for (int i = 0; i < s.length(); i++) {
                // The number ends at the first character that cannot appear in a float literal;
                // 'e' is allowed for exponents only when a digit or sign follows, so a unit
                // starting with 'e' such as "em" begins at the 'e'.
                if (!Character.isDigit(s.charAt(i)) &&
                    s.charAt(i) != '.' &&
                    !(s.charAt(i) == 'e' && i + 1 < s.length() &&
                      (Character.isDigit(s.charAt(i + 1)) || s.charAt(i + 1) == '+' || s.charAt(i + 1) == '-')) &&
                    s.charAt(i) != '+' &&
                    s.charAt(i) != '-') {
                    unitsIndex = i;
                    break;
                }
            }
    
            //if units index is -1, there is no unit, so set unit to 'px'
            if (unitsIndex == -1) {
                unit = UnitType.PX;
                // A string with no unit is parsed whole, e.g. "12" becomes 12px; a non-numeric
                // number part throws NumberFormatException.
                value = Float.parseFloat(s);
            } else {
                unit = getUnit(s.substring(unitsIndex));
                value = Float.parseFloat(s.substring(0, unitsIndex));
            }
        }
    }
    private UnitType getUnit(String unit) {
        UnitType u = UnitType.get(unit);
        // Unknown units fall back to px, so "5zz" becomes 5px.
        return (u != null) ? u : UnitType.PX;
    }       
    
    /**
    * Constructor taking the measurement value and unit.
    * @param value
    * @param unit the unit, px if null
    */
    public Length(float value, UnitType unit) {
        this.value = value;
        if (unit == null) {
            this.unit = UnitType.PX;
        } else {
            this.unit=unit;
        }
    }
    public UnitType getUnit() {
        return unit;
    }
    public float getValue() {
        return value;
    }
    
    public boolean equals(Object o2)
    {
        if (this == o2) return true;
        
        // Comparison with a BoundedLength is delegated by wrapping this length with no bounds.
        if (o2 instanceof BoundedLength) {
            return (o2.equals(new BoundedLength(this, null, null)));
        }
        if (!(o2 instanceof Length)) return false;

        final Length that = (Length) o2;
        if (Float.isNaN (this.value))
        { if (!Float.isNaN(that.value)) return false; }
        else
        { if (this.value != that.value) return false; }
        return unit.equals(that.unit);
    }
    public int hashCode()
    {
       // The +0.0 test maps both 0.0 and -0.0 to 0, matching equals, where 0.0 == -0.0.
       int result = (value != +0.0f ? Float.floatToIntBits(value) : 0);
       result = 29 * result + unit.hashCode();
       return result;
    }
    public String toString() {
        return  (Float.isNaN(value)) ? "" :(defaultFormatter.format(value) + unit.toString());
    }
    /** Formats the value with the given formatter.
     * @param formatter The formatter to use when converting to a string
     * @return A string of the value and unit.
     */
    public String toString(java.text.NumberFormat formatter) {
       return  (Float.isNaN(value)) ? "" :(formatter.format(value) + unit.toString());
    }
    public boolean equals(Object o2, double tolerance) {
        if (this == o2) return true;
        
        if (o2 instanceof BoundedLength) {
            // As in equals, a BoundedLength is compared by wrapping this length with no bounds.
            return ((BoundedLength)o2).equals (new BoundedLength(this, null, null), tolerance);
        }
        if (!(o2 instanceof Length)) {
            return false;
        }
        
        Length that = (Length) o2;
        
        if (unit.equals(that.unit)) { //same units
            return floatsTolerantlyEqual(value, that.value, tolerance) ;
        } else if (unit.equals(UnitType.PERCENT) || that.unit.equals(UnitType.PERCENT)) { //percent units
            return false;
        } else { //convert to pixels
            // Different absolute units are compared in pixels; 0 is passed as the 100% size since
            // neither is a percentage.
            return floatsTolerantlyEqual (getValueInPixels(0), that.getValueInPixels(0), tolerance);
        }
    }
    boolean floatsTolerantlyEqual(float a, float b, double tolerance) {
        if (Float.isNaN(a)) {
            return Float.isNaN(b);
        } else {
            // The difference must be strictly below tolerance, so a tolerance of 0 never matches
            // non-NaN values.
            return Math.abs(a-b) < tolerance;
        }
    }

    /**
    Return the value as a measurement in pixels.<br/><br/>

    Physical units are converted based on '1 in = 96px' unless<br/>
    <code>Length.setDPI()</code> is set to a different value.<br/>
    '%' values are taken relative to the given 100% size.<br/>
    @param    value100Pct the value the percent length should be compared to.
    @return value in pixels, 'px' units.
     */
    public float getValueInPixels(float value100Pct) {
       
       final float mmPerInch = 25.4f;
       // At 96 dpi one pixel is 25.4 / 96, about 0.2646 mm; for example 1in gives (1 / 0.2646) *
       // 10 * 2.54, about 96px.
       float mmPer1px = mmPerInch / dpi;
       
       float v = value;
       if (unit.equals(UnitType.PX)) {
          //px value. Do nothing.
       } else if (unit.equals(UnitType.CM)) {
          //centimeter: Get mm value by multiplying cm by 10, then convert mm into px.
          v = (v / mmPer1px) * MM_PER_CM;
       } else if (unit.equals(UnitType.MM)) {
          //millimeter: Convert mm into px.
          v = v / mmPer1px;
       } else if (unit.equals(UnitType.IN)) {
          //inch: Get mm value by multiplying inch value by 25.4, then convert mm into px.
          v = (v / mmPer1px) * MM_PER_CM * CM_PER_INCH;
       } else if (unit.equals(UnitType.PT)) {
          //point: Get mm value by multiplying point value by 25.4mm/inch * 1inch/72pt, then convert mm into px.
          v = (v / mmPer1px) * MM_PER_CM * CM_PER_INCH / POINTS_PER_INCH;
       } else if (unit.equals(UnitType.PC)) {
          //pica: Convert as points, with 12 points per pica.
          v = (v / mmPer1px) * MM_PER_CM * CM_PER_INCH / POINTS_PER_INCH * POINTS_PER_PICA;
       //now we convert if unit is a percentage, not an actual absolute measure.
       } else if (unit.equals(UnitType.PERCENT)) {
          //percent: Make percent number into 100 percent, use that as ratio to get px.
          return v * value100Pct / 100f;
       }
       return v;
    }
    
    /**
     * Returns the value of this Length, converted into a fraction of the total size specified (expected to be given as a number of pixels).
     * If this Length is a percentage, simply gets the fraction/100 instead.
     */
    public double getValueAsFraction(float value100Pct) {
        if (unit == UnitType.PERCENT) {
            // A percentage becomes a fraction without using value100Pct, e.g. 25% gives 0.25.
            return value / 100f;
        } else {
            // A value100Pct of 0 makes this divide by zero, giving infinity or NaN.
            return getValueInPixels(value100Pct) / value100Pct;
        }
    }
    
    /**
     * Is this a percentage Length?
     */
    public boolean isPercentage() {
        return unit.equals(UnitType.PERCENT);
    }

    /**
     * Multiply this length by the value.
     * @param b
     * @return the new result Length in the same units.
     */
    public Length multiply (float b) {
        return new Length(value*b, unit);
    }
    
    /**
     * Subtract other from this.
     * @param other a Length to subtract.
     * @return the resulting Length in the same units as this, unless the units are not the same,
     * in which case the result is converted to px; null if only one of them is a percentage.
     */
    public Length subtract(Length other) {
        // Same units subtract directly, e.g. 5cm - 2cm = 3cm.
        if (other.unit.equals(unit)) {
            return new Length(value-other.value, unit);
        } else if (unit.equals(UnitType.PERCENT) || other.unit.equals(UnitType.PERCENT)) {
            //can't reconcile percent with actual measure.
            return null;
        } else {
            // Mixed absolute units are subtracted in pixels, e.g. 1in - 48px = 48px at 96 dpi.
            float v1 = getValueInPixels (0);
            float v2 = other.getValueInPixels(0);
            return new Length(v1-v2, UnitType.PX);
        }
    }
    /**
    Construct a Length array from one comma-separated sequence.<br>
    @return Array of Length objects, or null if the string is null or "none". 
     */
    public static Length [] makeLengthArray(String rawString) {
        // The literal "none" and null both mean no array, mirroring getLengthsAsString.
        if (rawString != null && !rawString.equals("none")) {
            String [] strings = StringUtilities.toArray(rawString, ',', true);
            Length [] lengths = new Length[strings.length];
            for (int i = 0; i < lengths.length; i++) {
                // Each part is parsed by the string constructor, so an empty part becomes an unset
                // NaN length.
                lengths[i] = new Length(strings[i]);
            }
            return lengths;
        } else {
            return null;
        }
    }
    /**
    Get Length array as a CSV string<br>
    @return CSV the units and values for the given array, or "none" if the array is null
     */
    public static String getLengthsAsString(Length [] csLens) {
        if (csLens == null) {
            return "none";
        } else {
            String csv = "";
            for (int i = 0; i < csLens.length; i++) {
                // Uses raw float concatenation rather than defaultFormatter, so 10px is written
                // "10.0px".
                csv += (csLens[i].getValue() + csLens[i].getUnit().toString());
                if (i < csLens.length -1) { csv += ","; }
            }
            return csv;
        }
    }
    
    /**
     * Gives the value this Length represents, as a number of units of type pt.
     * @return double representing number of units
     */
    public double getValueInUnits(UnitType pt, float valueForAll100Pct) {
        float valueInPixels = getValueInPixels(valueForAll100Pct);
        // Divides by the pixel size of one unit of the target type, e.g. 96px in pt gives 96 /
        // 1.333, about 72.
        Length one100ptLength = new Length(1.0f, pt);
        return valueInPixels / one100ptLength.getValueInPixels(valueForAll100Pct);
    }
}
