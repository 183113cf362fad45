package com.qualara.vis.accelerator.query;

import java.util.Collection;

public final class Utilities
{
	private Utilities() {}

	/**
	 * Build a readable, delimited string representation of a {@link Collection} by
	 * concatenating the <code>toString()</code> values of its elements.
	 *
	 * @param elements a Collection whose elements' <code>toString()</code> methods are to be used
	 * @param delim    the delimiter to use between the values
	 * @return the resulting joined String
	 */
	public static String buildDelimitedString(final Collection elements, final String delim)
	{
		// The capacity is a guess of about ten characters per element.
		final StringBuilder result = new StringBuilder(elements.size() * 10);
		boolean first = true;
		for (final Object element : elements)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				result.append(delim);
			}
			result.append(element.toString());
		}
		return result.toString();
	}

	/**
	 * Test two Objects for equality, where null is treated as equivalent to null but not
	 * to a nonnull
	 *
	 * @param left  lhs
	 * @param right rhs
	 * @return whether they're equal
	 */
	public static boolean match(final Object left, final Object right)
	{
		// True when both are null, false when only one is.
		if (left == null || right == null) return left == right;
		return left.equals(right);
	}
}
