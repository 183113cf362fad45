package com.qualara.vis.accelerator.query.data;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.name.DomainName;
import com.qualara.vis.accelerator.name.FieldLabel;
import com.qualara.vis.accelerator.name.FieldName;

/**
 * A constant string as provided by the user.
 */
public final class UserConstant extends InputColumn
{
	private final String constant;

	/**
	 * Default constructor for this term
	 *
	 * @param constant the string provided by the user
	 */
	public UserConstant(final String constant)
	{
		if (constant == null) throw new NullPointerException("\"constant\" is null");

		this.constant = constant;
	}

	/**
	 * Return the string provided by the user
	 *
	 * @return the string provided by the user
	 */
	public String getConstant()
	{
		return constant;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (!(o instanceof UserConstant)) return false;

		final UserConstant other = (UserConstant) o;
		return constant.equals(other.constant);
	}

	@Override
	public int hashCode()
	{
		// Consistent with equals, which compares only the constant text.
		return constant.hashCode() * 3 + 53;
	}

	@Override
	public String toString()
	{
		return "'" + constant + "'";
	}

	@Override
	public Unit getUnit()
	{
		// A constant is always a categorical term with no domain.
		return Unit.CATEGORY;
	}

	@Override
	public boolean isCategorical()
	{
		return true;
	}

	@Override
	public FieldName getFieldName()
	{
		// A UserConstant is not associated with a field
		throw new UnsupportedOperationException("Not done yet");
	}

	@Override
	public DomainName getDomainName()
	{
		return null;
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
	public FieldLabel getLabel()
	{
		throw new UnsupportedOperationException("Not done yet");
	}

	/**
	 * Used to construct {@link UserConstant} objects.
	 */
	public final static class Builder extends InputColumn.Builder<UserConstant>
	{
		public Builder(final String constant)
		{
			super(new UserConstant(constant));
		}
	}
}
