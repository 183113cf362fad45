package com.qualara.vis.accelerator.query.data;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.name.DomainName;
import com.qualara.vis.accelerator.name.FieldLabel;
import com.qualara.vis.accelerator.name.FieldName;

import java.util.regex.Pattern;

/**
 * A named input column.
 */
public final class Field extends InputColumn
{
	private final FieldName fieldName;
	private Unit unit;
	private String inputDateFormatPattern;
	private DomainName domainName;
	// Left null until set, so that doClosing can tell whether it was set explicitly.
	private Boolean categorical;
	private FieldLabel label;

	private static final Pattern timeCharacters = Pattern.compile("[sSmhKkHa]");

	// Minimal constructor, but should not be used by clients
	private Field(final FieldName fieldName)
	{
		if (fieldName == null) throw new NullPointerException("\"fieldName\" is null");
		this.fieldName = fieldName;

	}

	private Field(final FieldName fieldName, final Unit unit)
	{
		this(fieldName);

		if (unit == null) throw new NullPointerException("\"unit\" is null");
		// Time units need a date format pattern, which only the Builder can supply.
		assert !unit.isTime() : "If you have a date or time field, you must use the Builder";
		this.unit = unit;

		// default for simple case
		this.categorical = unit.equals(Unit.CATEGORY);
	}

	/**
	 * Simple field constructor, good if you don't have a date/time. This constructor
	 * sets categorical from the unit: it is true only for {@link Unit#CATEGORY}.
	 * It can be set explicitly with {@link Builder#setCategorical(boolean)}
	 *
	 * @param fieldName the name of this {@link Field}
	 * @param unit      the {@link Unit} associated with this {@link Field}. MUST not be date or
	 *                  time
	 */
	public Field(final String fieldName, final Unit unit)
	{
		this(new FieldName(fieldName), unit);
	}

	/**
	 * Default to unit real.  This is easier to work with than users typing <code>new Field(&quot;x&quot;, Unit.REAL)</code>.
	 *
	 * @param fieldName the name of this field
	 */
	public Field(final String fieldName)
	{
		this(fieldName, Unit.REAL);
	}

	@Override
	public FieldName getFieldName()
	{
		return fieldName;
	}

	// Helper function to detect the correct category unit based off the date format pattern provided by the user.
	// See documentation of Field.Builder.setInputDateFormatPattern for more information
	private static Unit findUnit(final String pattern)
	{
		assert pattern != null;
		// Any time character in the pattern means seconds, otherwise days; e.g. "yyyy-MM-dd" gives
		// DAY and "HH:mm" gives SECOND.
		return timeCharacters.matcher(pattern).find() ? Unit.SECOND : Unit.DAY;
	}

	@Override
	public String getInputDateFormatPattern()
	{
		return inputDateFormatPattern;
	}

	@Override
	public String getInputTimeZone()
	{
		// time zones are not supported for fields
		return null;
	}

	@Override
	public Unit getUnit()
	{
		return unit;
	}

	@Override
	public boolean isCategorical()
	{
		return categorical;
	}

	@Override
	public FieldLabel getLabel()
	{
		return label;
	}

	@Override
	public DomainName getDomainName()
	{
		return domainName;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (!(o instanceof Field)) return false;
		final Field other = (Field) o;
		// Label is not part of equality; hashCode uses only the field name, which stays consistent
		// with this.
		return (fieldName.equals(other.fieldName) &&
		        Utilities.compareNull(getUnit(), other.getUnit()) &&
		        Utilities.compareNull(inputDateFormatPattern, other.inputDateFormatPattern) &&
		        Utilities.compareNull(domainName, other.domainName) &&
				categorical == other.categorical);
	}

	@Override
	public int hashCode()
	{
		return fieldName.hashCode() * 3 + 43;
	}

	@Override
	public String toString()
	{
		return fieldName.getId();
	}

	/**
	 * Used to construct {@link Field} objects.
	 */
	public final static class Builder extends InputColumn.Builder<Field>
	{
		/**
		 * Default constructor for this builder
		 *
		 * @param fieldName the input field to use
		 */
		public Builder(final FieldName fieldName)
		{
			super(new Field(fieldName));
		}

		/**
		 * Sets this field's {@link Unit}. If the unit is a time-based unit, a matching
		 * date format must also be set with
		 * {@link Field.Builder#setInputDateFormatPattern(String)}.
		 *
		 * @param unit the {@link Unit} to set for this field
		 */
		public void setUnit(final Unit unit)
		{
			checkNotDone();
			instance.unit = unit;
		}

		/**
		 * This method will set whether the current field uses categories when used
		 * in statements. If it is not set, it is determined from the unit. It can be
		 * set to {@code true} in the case of a {@link Unit#INTEGER} that needs to be used
		 * in a statement such as {@code interval(count("a") by a)} or some other
		 * categorical use case.
		 *
		 * @param categorical Whether the field should be used as a categorical
		 */
		public void setCategorical(final boolean categorical)
		{
			checkNotDone();
			instance.categorical = categorical;
		}

		/**
		 * <p>Set the date format pattern for this field. If no {@link Unit} has been set yet,
		 * this method will also set the {@link Unit} based off of the characters in the
		 * date format pattern:
		 * <table>
		 *     <thead>
		 *         <th>Symbol</th><th>Map to Unit</th>
		 *     </thead>
		 *     <tbody>
		 *         <tr>
		 *             <td>S, s, m, h, K, k, H, a</td>
		 *             <td>Unit.SECOND</td>
		 *         </tr>
		 *         <tr>
		 *             <td>Any other character</td>
		 *             <td>Unit.DAY</td>
		 *         </tr>
		 *     </tbody>
		 * </table>
		 *
		 * @param inputDateFormatPattern A valid unicode date format pattern
		 */
		public void setInputDateFormatPattern(final String inputDateFormatPattern)
		{
			checkNotDone();
			// An explicitly set unit is kept; the pattern only infers one when none was set, and
			// doClosing later checks they agree.
			if (instance.unit == null)
			{
				instance.unit = findUnit(inputDateFormatPattern);
			}
			instance.inputDateFormatPattern = inputDateFormatPattern;
		}

		/**
		 * Set the domain name for this field.
		 *
		 * @param domainName the domain name to use
		 */
		public void setDomainName(final DomainName domainName)
		{
			checkNotDone();
			instance.domainName = domainName;
		}

		/** Set the variable's label
		 *
		 * @param label the variable's label
		 */
		public void setLabel(FieldLabel label)
		{
			checkNotDone();
			instance.label = label;
		}

		/**
		 * Check that all the relevant properties of the field have been set
		 */
		@SuppressWarnings({"AssertWithSideEffects"})
		@Override
		protected void doClosing()
		{
			if (instance.unit == null) throw new IllegalStateException("Unit has not been set");

			if (instance.categorical == null)
			{
				// kind of an invisible but unimportant default. This code will set the default
				// if one has not been declared yet
				instance.categorical = instance.unit.equals(Unit.CATEGORY);
			}

			assert instance.categorical != null;

			if (instance.unit.isTime())
			{
				if (instance.inputDateFormatPattern == null) throw new IllegalStateException("Unit is " + instance.unit + " but no date format has been set.");
				final Unit unitMap = findUnit(instance.inputDateFormatPattern);
				// A time unit that disagrees with its pattern, e.g. DAY with "HH:mm", is rejected.
				if (!instance.unit.equals(unitMap))
				{
					throw new IllegalStateException("Unit is " + instance.unit + " but expected " + unitMap + " to match format " + instance.inputDateFormatPattern);
				}
			}
			if (instance.unit.equals(Unit.CATEGORY) && !instance.categorical)
			{
				// Sanity check. The business logic should prevent this, but we'll check anyway to make
				// sure that we never have categorical values with continuous domains
				throw new IllegalStateException("Category unit implies categorical");
			}

			super.doClosing();
		}
	}
}
