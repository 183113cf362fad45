package com.qualara.vis.specification;

import com.qualara.vis.util.format.Format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * An Attribute hold one of the following:
 * <ol>
 * <li>a String
 * <li>a CSS style Length
 * <li>a boolean
 * <li>a numeric value
 * <li>a specification
 * <li>a DataValue
 * <li>a Date
 * </ol>
 * Values are typically represented by a String. An attribute can be created from each of the above types. If
 * the value cannot be converted to a kind that is asked for, a ConversionException is thrown.
 * 
 */
public final class Attribute implements Cloneable
{
	/**
	 * Shared formatter for every numeric string form. It always uses '.' and no grouping whatever
	 * the default locale, so the text parses back the same way everywhere. An example is 1234.5
	 * becoming "1234.5", never "1,234.5".
	 */
	private static final DecimalFormat FORMATTER;
	static
	{
		DecimalFormatSymbols syms = new DecimalFormatSymbols();
		syms.setDecimalSeparator('.');
		FORMATTER = new DecimalFormat("0.########", syms);
		FORMATTER.setGroupingUsed(false);
	}


	protected static final String DECIMAL_PATTERN = "0.########";

	/*
	 * Default representation
	 */
	private final String asString;

	/*
	 * The object if it is a Boolean
	 */
	private final Boolean asBoolean;

	/*
	 * The object if it is Double or double
	 */
	private final Double asDouble;

	/*
	 * The object if it is a specification
	 */
	private final Specification asSpecification;

	/*
	 * The object if it is a length. This can be a bounded length
	 */
	private final Length asLength;

	/*
	 * The object if it is a DataValue
	 */
	private final DataValue asDataValue;

	/*
	 * The object if it is a Date
	 */
	private final Date asDate;

	/**
	 * Create an attribute desribing a date
	 * 
	 * @param date
	 */
	public Attribute(Date date)
	{
		if (date == null)
		{
			asString = null;
		}
		else
		{
			// The string form goes through the same parser that asDate uses, so a Date attribute
			// converts back to a Date from its text alone.
			asString = Format.DATETIME_PARSER.format(date);
		}

		asDataValue = null;
		asBoolean = null;
		asDouble = null;
		asSpecification = null;
		asLength = null;
		asDate = date;
	}

	public Attribute(DataValue aValue)
	{
		if (aValue == null)
		{
			asString = null;
		}
		else
		{
			asString = aValue.toString(FORMATTER);
		}
		asBoolean = null;
		asDouble = null;
		asSpecification = null;
		asLength = null;
		asDataValue = aValue;
		asDate = null;
	}

	public Attribute(Length aLength)
	{
		if (aLength == null)
		{
			asString = null;
		}
		else
		{
			asString = aLength.toString(FORMATTER);
		}
		asBoolean = null;
		asDouble = null;
		asSpecification = null;
		asLength = aLength;
		asDataValue = null;
		asDate = null;
	}

	/**
	 * A specification attribute has no stored string; its string form is the specification's id,
	 * taken from asString.
	 */
	public Attribute(Specification aSpec)
	{
		asString = null;
		asBoolean = null;
		asDouble = null;
		asSpecification = aSpec;
		asLength = null;
		asDataValue = null;
		asDate = null;
	}

	public Attribute(boolean theBoolean)
	{
		asBoolean = theBoolean;
		asString = Boolean.toString(theBoolean);
		asDouble = null;
		asSpecification = null;
		asLength = null;
		asDataValue = null;
		asDate = null;
	}

	public Attribute(String theString)
	{
		asString = theString;
		asBoolean = null;
		asDouble = null;
		asSpecification = null;
		asLength = null;
		asDataValue = null;
		asDate = null;
	}

	public Attribute(double aValue)
	{
		// Whole numbers format with no decimal part, so 1.0 and 1 both give "1" and compare equal.
		asDouble = new Double(aValue);
		asString = FORMATTER.format(aValue);
		asBoolean = null;
		asSpecification = null;
		asLength = null;
		asDataValue = null;
		asDate = null;
	}

	public Attribute(int aValue)
	{
		asDouble = new Double(aValue);
		asString = FORMATTER.format(aValue);
		asBoolean = null;
		asSpecification = null;
		asLength = null;
		asDataValue = null;
		asDate = null;
	}

	/**
	 * Return true if the Attribute represents a Specification.
	 * 
	 * @return boolean
	 */
	public boolean isSpecification()
	{
		return (asSpecification != null);
	}

	/**
	 * Return an attribute that has a copy of this value.
	 * 
	 * @return Attribute
	 */
	@Override
	protected Object clone()
	{
		// A copy keeps a specification by reference; any other kind is rebuilt from its string, so
		// it loses its typed value and becomes a plain string attribute.
		if (asSpecification != null)
		{
			return new Attribute(asSpecification);
		}
		return new Attribute(this.asString());
	}

	/**
	 * Return true if attributes have equal string representation.
	 * 
	 * @param o The other object
	 * @return boolean
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}

		if (!(o instanceof Attribute))
		{
			return false;
		}

		Attribute attr = (Attribute) o;
		// Equality goes by string form only. 1, 1.0 and "1" are equal, and so are a specification
		// and its id. A null string form throws NullPointerException here and in hashCode.
		return (this.asString().equals(attr.asString()));
	}

	@Override
	public int hashCode()
	{
		return this.asString().hashCode();
	}

	@Override
	public String toString()
	{
		return this.asString();
	}

	/**
	 * Return boolean value
	 * 
	 * @return Boolean
	 * @throws ConversionException
	 */
	public Boolean asBoolean() throws ConversionException
	{
		// Checks run in a fixed order: a typed value of another kind always fails, even when its
		// text would parse as the requested kind.
		if (asSpecification != null)
		{
			throw new ConversionException("Cannot convert specification to boolean");
		}
		else if (asDouble != null)
		{
			throw new ConversionException("Cannot convert numeric to boolean");
		}
		else if (asLength != null)
		{
			throw new ConversionException("Cannot convert length to boolean");
		}
		else if (asDataValue != null)
		{
			throw new ConversionException("Cannot convert DataValue to boolean");
		}
		else if (asBoolean != null)
		{
			return asBoolean;
		}
		else
		{
			// Only a plain string reaches here. Any text other than "true" (case ignored) gives
			// false, and so does null.
			return Boolean.valueOf(this.asString);
		}
	}

	/**
	 * Return numeric value
	 * 
	 * @return Double
	 * @throws ConversionException
	 */
	public Double asDouble() throws ConversionException
	{

		if (asSpecification != null)
		{
			throw new ConversionException("Cannot convert specification to numeric");
		}
		else if (asBoolean != null)
		{
			throw new ConversionException("Cannot convert boolean to numeric");
		}
		else if (asLength != null)
		{
			// NaN stands for the 100 percent size, so a percentage length turns into NaN and is
			// refused rather than resolved.
			float pixelVal = asLength.getValueInPixels(Float.NaN);
			if (Double.isNaN(pixelVal))
			{
				throw new ConversionException("Cannot convert percentage based length to a pixel value");
			}
			return new Double(pixelVal);
		}
		else if (asDataValue != null)
		{
			return new Double(asDataValue.toDouble());
		}
		else if (asDouble != null)
		{
			return asDouble;
		}
		else
		{
			try
			{
				return new Double(this.asString);
			}
			catch (NumberFormatException e)
			{
				throw new ConversionException("Cannot interpret '" + this.asString + "' as a number");
			}
		}
	}

	/**
	 * Return specification value
	 * 
	 * @return Specification
	 * @throws ConversionException
	 */
	public Specification asSpecification()
	{
		if (asSpecification == null)
		{
			throw new ConversionException("Cannot convert non-specification to specification");
		}

		return asSpecification;
	}

	/**
	 * Return Dataset value
	 * 
	 * @return DataValue
	 */
	DataValue asDataValue()
	{
		if (asDataValue != null)
		{
			return asDataValue;
		}
		else if (asSpecification != null)
		{
			throw new ConversionException("Cannot convert specification to DataValue");
		}
		else if (asLength != null)
		{
			// Reached for a Length value.
			throw new ConversionException("Cannot convert DataValue to DataValue");
		}
		else if (asBoolean != null)
		{
			throw new ConversionException("Cannot convert boolean to DataValue");
		}
		else if (asDouble != null)
		{
			return new DataValue(this.asDouble.doubleValue());
		}
		else if (asDate != null)
		{
			return new DataValue(this.asDate);
		}
		else if (asString != null)
		{
			return new DataValue(this.asString);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Return Date value
	 * 
	 * @return Date
	 */
	Date asDate()
	{
		if (asDate != null)
		{
			return asDate;
		}
		else if (asSpecification != null)
		{
			throw new ConversionException("Cannot convert specification to Date");
		}
		else if (asLength != null)
		{
			// Reached for a Length value.
			throw new ConversionException("Cannot convert DataValue to Date");
		}
		else if (asBoolean != null)
		{
			throw new ConversionException("Cannot convert boolean to Date");
		}
		else if (asDouble != null)
		{
			throw new ConversionException("Cannot convert double to Date");
		}
		else if (asString != null)
		{
			try
			{
				// Only a string built by the Date constructor or in the same format parses; any
				// other text throws ConversionException.
				return Format.DATETIME_PARSER.parse(asString);
			}
			catch (ParseException e)
			{
				throw new ConversionException("Cannot convert the string, " + this.asString + " to Date");
			}
		}
		else if (asDataValue != null)
		{
			return asDataValue.toDate();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Return Length value
	 * 
	 * @return Length
	 */
	Length asLength()
	{
		if (asLength != null)
		{
			return asLength;
		}
		else if (asSpecification != null)
		{
			throw new ConversionException("Cannot convert specification to Length");
		}
		else if (asDataValue != null)
		{
			throw new ConversionException("Cannot convert DataValue to Length");
		}
		else if (asBoolean != null)
		{
			throw new ConversionException("Cannot convert boolean to Length");
		}
		else if (asDouble != null)
		{
			return new Length(asDouble.floatValue(), UnitType.PX);
		}
		else
		{
			try
			{
				// Anything makeLength rejects, including more than three parts or a bad number,
				// becomes a ConversionException. A plain number is treated as pixels above, but
				// here text may carry any unit or bounds.
				return BoundedLength.makeLength(asString);
			}
			catch (Exception e)
			{
				throw new ConversionException("Cannot convert String '" + this.asString + "' to a length");
			}
		}
	}

	/**
	 * Return integer value
	 * 
	 * @return Integer
	 * @throws ConversionException
	 */
	Integer asInt() throws ConversionException
	{
		// This rounds half up by adding 0.5 and truncating. 2.5 gives 3, but -2.5 gives -2,
		// because truncation goes toward zero.
		return new Integer((int) (this.asDouble().doubleValue() + 0.5));
	}

	/**
	 * Return string representation.
	 * 
	 * @return String
	 */
	String asString()
	{
		return asString(FORMATTER);
	}

	/**
	 * Return string representation.
	 * 
	 * @param theFormat The NumberFormat for numbers
	 * @return String
	 */
	String asString(NumberFormat theFormat)
	{
		// The stored string comes before any typed form, so a Length or DataValue given at
		// construction is shown as formatted then, not with theFormat.
		if (asString != null)
		{
			return asString;
		}
		else if (asLength != null)
		{
			return asLength.toString(theFormat);
		}
		else if (asDataValue != null)
		{
			return asDataValue.toString(theFormat);
		}

		return (asSpecification == null) ? null : this.asSpecification.getId();
	}
}
