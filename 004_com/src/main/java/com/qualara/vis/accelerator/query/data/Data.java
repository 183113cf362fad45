package com.qualara.vis.accelerator.query.data;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.name.DomainName;
import com.qualara.vis.accelerator.name.FieldLabel;
import com.qualara.vis.accelerator.name.FieldName;

/**
 * The source of data for a query term, such as a {@link com.qualara.vis.accelerator.query.data.Field},
 * a {@link com.qualara.vis.accelerator.query.data.Blend} or a
 * {@link com.qualara.vis.accelerator.query.data.UserConstant}.
 */
public abstract class Data
{
	Data()
	{
	}

	/**
	 * How many terms for this data
	 *
	 * @return how many terms for this data
	 */
	public abstract int size();

	/**
	 * Return the date format string, for example "HH:mm:ss.SSS".
	 *
	 * @return the date format, or {@code null}
	 */
	public abstract String getInputDateFormatPattern();

	/**
	 * Return the {@link Unit} for this object
	 *
	 * @return the {@link Unit} for this object
	 */
	public abstract Unit getUnit();

	@Override
	public abstract boolean equals(Object o);

	@Override
	public abstract int hashCode();

	@Override
	public abstract String toString();

	/**
	 * Get this field's/blend's field name
	 *
	 * @return this field's/blend's field name
	 */
	public abstract FieldName getFieldName();

	/**
	 * Get the variables domain name, if any
	 *
	 * @return the variables domain name, if any
	 */
	public abstract DomainName getDomainName();

	/**
	 * Get the time zone name from which this field has been imported.
	 *
	 * @return time zone name as String
	 */
	public abstract String getInputTimeZone();

	/**
	 * Get the variable's label, if any
	 *
	 * @return the variable's label, if any
	 */
	public abstract FieldLabel getLabel();

	/**
	 * Return whether this term represents categorical data
	 *
	 * @return whether this term represents categorical data
	 */
	public abstract boolean isCategorical();

	/**
	 * Abstract superclass for builders of {@link Data}
	 */
	public static abstract class Builder<T extends Data> extends com.qualara.vis.accelerator.util.Builder<T>
	{
		Builder(final T instance)
		{
			super(instance);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		@SuppressWarnings({"AssertWithSideEffects"})
		protected void doClosing()
		{
			// A built Data must have at least one term and a unit.
			assert(instance.size() > 0);
			assert(instance.getUnit() != null);
			super.doClosing();
		}
	}
}
