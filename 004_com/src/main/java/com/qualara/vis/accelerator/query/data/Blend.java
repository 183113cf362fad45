/*
 * Combines several input columns into one multi-part Data value whose size is the number of
 * columns. The domain name and unit are derived by requiring every column to agree, and either
 * throws when columns differ. Equality and hash come from the ordered column list, and toString
 * joins the columns with "+". The Builder wraps a new Blend for Data.Builder, whose closing
 * asserts a positive size and a non-null unit.
 */
package com.qualara.vis.accelerator.query.data;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.name.DomainName;
import com.qualara.vis.accelerator.name.FieldLabel;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.query.Utilities;

import java.util.Arrays;
import java.util.List;

/**
 * A multi-component {@link Data} object. This is
 * simply a list of input columns.
 */
public final class Blend extends Data
{
	/**
	 * Fixed-size list backed by the constructor's array; order matters for equals and toString.
	 */
	private final List<InputColumn> inputColumns;

	private Blend(InputColumn... inputColumns)
	{
		if (inputColumns == null) throw new NullPointerException("\"inputColumns\" is null");
		// Requiring at least one column means getUnit and getDomainName always have a first column
		// to compare against.
		if (inputColumns.length == 0) throw new NullPointerException("\"inputColumns\" may not be empty");

		this.inputColumns = Arrays.asList(inputColumns);
	}

	public List<InputColumn> getInputColumns()
	{
		return inputColumns;
	}

	@Override
	public String getInputDateFormatPattern()
	{
		throw new UnsupportedOperationException("Not done yet");
	}

	@Override
	public String getInputTimeZone()
	{
		throw new UnsupportedOperationException("Not done yet");
	}

	@Override
	public boolean isCategorical()
	{
		throw new UnsupportedOperationException("Not done yet");
	}

	@Override
	public FieldLabel getLabel()
	{
		throw new UnsupportedOperationException("Not done yet");
	}

	@Override
	public DomainName getDomainName()
	{
		// Takes the first column's domain; each later column passes if it is the same reference,
		// including both being null, or an equal non-null value. A null mixed with a non-null
		// throws either way, so the result is null only when every column's domain is null.
		DomainName domainName = null;
		boolean first = true;
		for (InputColumn inputColumn : inputColumns)
		{
			final DomainName fieldDomain = inputColumn.getDomainName();
			if (first)
			{
				domainName = fieldDomain;
				first = false;
			}
			else
			{
				if (fieldDomain != domainName) // "same" also includes null
				{
					if (fieldDomain == null)
					{
						throw new UnsupportedOperationException("Cannot blend differing domains");
					}

					if (!fieldDomain.equals(domainName))
					{
						throw new UnsupportedOperationException("Cannot blend differing domains");
					}
				}
			}
		}

		return domainName;
	}

	/**
	 * The depth of this blend.
	 *
	 * @return the number of {@link InputColumn}'s that comprise this blend
	 */
	@Override
	public int size()
	{
		return inputColumns.size();
	}

	@Override
	public boolean equals(final Object o)
	{
		if (!(o instanceof Blend)) return false;

		final Blend other = (Blend) o;
		return inputColumns.equals(other.inputColumns);
	}

	@Override
	public int hashCode()
	{
		// Offset by 41 from the list hash.
		return inputColumns.hashCode() + 41;
	}

	@Override
	public String toString()
	{
		// For example, columns a and b give "a+b".
		return Utilities.buildDelimitedString(inputColumns,
		                                      "+");
	}

	@Override
	public Unit getUnit()
	{
		// Starts from the first column's unit; every later unit must be equal, and the assertion
		// requires each unit to be non-null.
		Unit unit = null;
		for (final InputColumn field : inputColumns)
		{
			final Unit fieldUnit = field.getUnit();
			assert fieldUnit != null;
			if (unit == null)
			{
				unit = fieldUnit;
			}
			else
			{
				if (!unit.equals(fieldUnit))
				{
					throw new UnsupportedOperationException("Mixed units");
				}
			}
		}
		return unit;
	}

	@Override
	public FieldName getFieldName()
	{
		throw new UnsupportedOperationException("Not done yet");
	}

	/**
	 * Builds a blend from its terms.
	 */
	public final static class Builder extends Data.Builder<Blend>
	{
		public Builder(InputColumn... inputColumns)
		{
			super(new Blend(inputColumns));
		}
	}
}
