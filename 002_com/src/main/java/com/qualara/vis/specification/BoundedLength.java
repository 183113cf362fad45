package com.qualara.vis.specification;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.util.StringUtilities;

import java.text.NumberFormat;

/**
 * A <code>BoundedLength</code> is a subclass of <code>Length</code> that enforces a minimum and/or maximum on
 * its value. It is immutable.
 *
 */
public class BoundedLength
  extends Length
{

  /**
   * Create a <code>Length</code>. Returns <code>null</code> if <code>text</code> is <code>null</code>.
   * @param text must have 1, 2 or 3 parts with ',' or ';' separators (value, min, max).
   * @return the new length.
   * @throws SpecificationException when text has more than three parts
   * @throws NumberFormatException if a part is not a valid length
   */
  public static Length makeLength(String text)
    throws SpecificationException, NumberFormatException
  {
    if (text == null)
    {
      return null;
    }

    // Splitting is tried with both separators and the one that gives more parts wins. "10px;5px"
    // and "10px,5px" give the same bounded length. A string holding both separators splits on only
    // one of them.
    String[] subParts = StringUtilities.toArray(text, ';', false);

    // Use whichever separator yields more parts
    String[] subParts2 = StringUtilities.toArray(text, ',', false);
    if (subParts2.length > subParts.length)
    {
      subParts = subParts2;
    }

    if (subParts.length == 0)
    {
      // Text that yields no parts gives an undefined length, not an error.
      return Length.UNDEFINED;
    }
    else if (subParts.length == 1)
    {
      return new Length(subParts[0]);
    }
    else if (subParts.length == 2)
    {
      Length value = new Length(subParts[0]);
      Length min = new Length(subParts[1]);
      // Two parts mean a value and a minimum with no maximum. A maximum without a minimum needs
      // three parts with an empty middle one, as toString writes it.
      return new BoundedLength(value, min, null);
    }
    else if (subParts.length == 3)
    {
      Length value = new Length(subParts[0]);
      Length min = new Length(subParts[1]);
      Length max = new Length(subParts[2]);
      return new BoundedLength(value, min, max);
    }
    else
    {
      throw new SpecificationException(
        "text specification must have one, two or three parts, separated by ';' or ','");
    }
  }

  /**
   * Splits the text of a bounded length into its parts (value, min, max) as makeLength does, each
   * trimmed; an empty part is null. For example "10; 200;1px" gives "10", "200" and "1px".
   * @param text the text of a bounded length, not null.
   * @return the parts.
   */
  public static String[] parseBundleLengthText(String text)
  {
    String[] parts = StringUtilities.toArray(text, ';', false);
    String[] parts2 = StringUtilities.toArray(text, ',', false);
    if (parts2.length > parts.length)
    {
      parts = parts2;
    }
    for (int i = 0; i < parts.length; i++)
    {
      String part = parts[i] == null ? "" : parts[i].trim();
      parts[i] = part.length() == 0 ? null : part;
    }
    return parts;
  }

  private final Length min;
  private final Length max;

  /**
   * Create a bounded length.
   * @param length the base length.
   * @param min the minimum allowable length, may be <code>null</code>.
   * @param max the maximum allowable length, may be <code>null</code>.
   */
  public BoundedLength(Length length, Length min, Length max)
  {
    // A null base length becomes an undefined value and unit, so the value and unit are never
    // null.
    super((length == null) ? Length.UNDEFINED.getValue() : length.getValue(),
          (length == null) ? Length.UNDEFINED.getUnit() : length.getUnit());
    // A NaN bound counts as no bound, so a parsed empty part acts like null.
    this.min = (min == null || Float.isNaN(min.getValue())) ? null : min;
    this.max = (max == null || Float.isNaN(max.getValue())) ? null : max;
  }

  /**
   * Return the maximum length, may be <code>null</code>.
   * @return the maximum length, may be <code>null</code>.
   */
  public Length getMax()
  {
    return max;
  }

  /**
   * Return the minimum length, may be <code>null</code>.
   * @return the minimum length, may be <code>null</code>.
   */
  public Length getMin()
  {
    return min;
  }

  /**
   * Return a String representation of this length.
   * @return a String representation of this length.
   */
  @Override
  public String toString()
  {
    return toString(null);
  }

  /**
   * Return a String representation of this length, optionally using the <code>format</code>
   * instance to format any numeric values.
   * @param format to format numeric values. May be <code>null</code>.
   * @return a String representation of this length.
   */
  @Override
  public String toString(NumberFormat format)
  {
    String main = null;
    if (format == null)
    {
      main = super.toString();
    }
    else
    {
      main = super.toString(format);
    }
    String minString = null;
    String maxString = null;
    if (format == null)
    {
      minString = (min == null) ? "" : min.toString();
      maxString = (max == null) ? "" : max.toString();
    }
    else
    {
      minString = (min == null) ? "" : min.toString(format);
      maxString = (max == null) ? "" : max.toString(format);
    }
    // With no bounds the output is the plain length. With bounds both commas are always written,
    // e.g. "10px,5px," for a minimum only, so makeLength reads it back as three parts.
    if ((minString.length() + maxString.length()) == 0)
    {
      return main;
    }
    else
    {
      return main + ',' + minString + ',' + maxString;
    }
  }

  /**
   * Return <code>true</code> if <code>o</code> is equal to this <code>Length</code>
   * <code>tolerance</code> can be used to define roughly equal lengths.
   * @param o is compared with this <code>Length</code> for equivalence.
   * @param tolerance used to compute if two <code>double</code> are roughly equivalent.
   * @return <code>true</code> if <code>o</code> is equal to this <code>Length</code>
   */
  @Override
  public boolean equals(Object o, double tolerance)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof Length))
    {
      return false;
    }

    if (!(o instanceof BoundedLength))
    {
      // A plain Length is wrapped with no bounds, so it equals a BoundedLength only when that one
      // has no bounds either.
      o = new BoundedLength( (Length)o, null, null);
    }

    BoundedLength otherLength = (BoundedLength)o;

    // Check the min values
    if (min == null)
    {
      if (otherLength.min != null)
      {
        return false;
      }
    }
    else if (! min.equals(otherLength.min, tolerance))
    {
      return false;
    }

    // Check the max values
    if (max == null)
    {
      if (otherLength.max != null)
      {
        return false;
      }
    }
    else if (! max.equals(otherLength.max, tolerance))
    {
      return false;
    }

    // Check the representative values
    if (unit.equals(otherLength.unit))
    {
      return floatsTolerantlyEqual(value, otherLength.value, tolerance);
    }
    // A percentage cannot be compared with an absolute unit without a reference size, so mixed
    // units with a percentage are never equal.
    if (unit.equals(UnitType.PERCENT) || otherLength.unit.equals(UnitType.PERCENT))
    {
      return false;
    }

    // Other differing absolute units are compared after conversion to pixels, e.g. 1in against
    // 96px if the conversion gives 96 pixels per inch.
    return floatsTolerantlyEqual(getValueInPixels(0f), otherLength.getValueInPixels(0f), tolerance);
  }

  /**
   * Return <code>true</code> if <code>o</code> is equal to this <code>Length</code>
   * @param o is comapired with this <code>Length</code> for equivalence.
   * @return <code>true</code> if <code>o</code> is equal to this <code>Length</code>
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof Length))
    {
      return false;
    }

    if (!(o instanceof BoundedLength))
    {
      o = new BoundedLength( (Length)o, null, null);
    }
    BoundedLength length = (BoundedLength)o;

    if (Float.isNaN(value))
    {
      if (!Float.isNaN(length.value))
      {
        return false;
      }
    }
    else if (value != length.value)
    {
      return false;
    }
    if (!unit.equals(length.unit))
    {
      return false;
    }
    if (max != null ? !max.equals(length.max) : length.max != null)
    {
      return false;
    }
    if (min != null ? !min.equals(length.min) : length.min != null)
    {
      return false;
    }

    return true;
  }

  /**
  * Return the hash code for this class. It combines the hash code of the base length
  * with those of the bounds.
  * @return the hash code for this class.
  */
  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 29 * result + (min != null ? min.hashCode() : 0);
    result = 29 * result + (max != null ? max.hashCode() : 0);
    return result;
  }

  /**
   * Return the value represented by this length as a fraction of the
   * <code>pixelsFor100percent</code> if this length is defined as a percentage.
   * @param pixelsFor100percent the number of pixels that equate to 100% if this length
   * is a percentage value.
   * @return the value represented by this length as a fraction of the
   * <code>pixelsFor100percent</code> if this length is defined as a percentage.
   */
  @Override
  public double getValueAsFraction(float pixelsFor100percent)
  {
    double result;
    if (unit == UnitType.PERCENT)
    {
      // A percentage gives its fraction, clamped by the bounds' fractions: 150% with max 100%
      // gives 1.0. The minimum is applied first, so when min exceeds max the max wins.
      result = value / 100.0f;
      if (min != null)
      {
        result = Math.max(result, min.getValueAsFraction(pixelsFor100percent));
      }
      if (max != null)
      {
        result = Math.min(result, max.getValueAsFraction(pixelsFor100percent));
      }
    }
    else
    {
      // Absolute units go through the clamped pixel value; a zero pixelsFor100percent divides by
      // zero.
      result = getValueInPixels(pixelsFor100percent) / pixelsFor100percent;
    }
    return result;
  }

  /**
   * Return the value represented by this <code>Length</code> interpreting it as if it is an absolute
   * value (e.g., cm, mm, in, pc, pt, em, ex) or as a percentage value of <code>pixelsFor100percent</code>
   * pixels, limited by the minimum and maximum.
   * @param pixelsFor100percent pixels representing 100 percent (if this value represents a
   * percentage).
   * @return the value represented by this <code>Length</code> interpreting it as if it is an absolute
   * value (e.g., cm, mm, in, pc, pt, em, ex) or as a percentage value of <code>pixelsFor100percent</code>
   */
  @Override
  public float getValueInPixels(float pixelsFor100percent)
  {
    float result = super.getValueInPixels(pixelsFor100percent);
    if (min != null)
    {
      // Clamping applies the minimum and then the maximum, so max wins if the bounds cross.
      // Percentage bounds resolve against the same reference size.
      result = Math.max(result, min.getValueInPixels(pixelsFor100percent));
    }
    if (max != null)
    {
      result = Math.min(result, max.getValueInPixels(pixelsFor100percent));
    }
    return result;
  }

  /**
   * Return a multiplied copy of this <code>BoundedLength</code>.
   * @param scale the multiplicand to be applied to the value of the result.
   * @return a multiplied copy of this <code>BoundedLength</code>.
   */
  @Override
  public Length multiply(float scale)
  {
    // Only the base value is scaled; the bounds stay fixed, so 10px bounded at 15px max, times 2,
    // still clamps to 15px.
    return new BoundedLength(super.multiply(scale), min, max);
  }

  /**
   * Return the difference of this <code>BoundedLength</code> with another.
   * @param other the other <code>BoundedLength</code>
   * @return the difference of this <code>BoundedLength</code> with another.
   */
  @Override
  public Length subtract(Length other)
  {
    // As with multiply, the bounds carry over unchanged to the result.
    return new BoundedLength(super.subtract(other), min, max);
  }

}
