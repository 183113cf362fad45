package com.qualara.vis.accelerator.query.data;

/**
 * The input for a statement, or part of a {@link Blend}
 */
public abstract class InputColumn extends Data
{
	InputColumn()
	{
	}

	@Override
	public final int size()
	{
		// An input column is always a single term, which is what gives depth 1 in group depth
		// checks.
		return 1;
	}

	@Override
	public abstract boolean equals(Object o);

	@Override
	public abstract int hashCode();

	@Override
	public abstract String toString();

	/**
	 * Abstract superclass for builders of {@link InputColumn}
	 */
	public static abstract class Builder<T extends InputColumn> extends Data.Builder<T>
	{
		Builder(final T instance)
		{
			super(instance);
		}
	}
}
