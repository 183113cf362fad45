package com.qualara.vis.specification.format;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Should the variable be always, or never displayed in scientific notation when it is in exponent format?
 */

public final class ScientificType extends EnumeratedType
{
	/**
	 * The variable should always be displayed in scientific notation. 
	 */
	public static final ScientificType ALWAYS = new ScientificType("always");
	
	/**
	 * The variable should never be displayed in scientific notation.
	 */
	public static final ScientificType NEVER = new ScientificType("never");

	/** Scientific notation on or off, as a yes/no choice. */
	public static final ScientificType TRUE = new ScientificType("true");
	public static final ScientificType FALSE = new ScientificType("false");


	/**
	 * Constructor.
	 * @param name
	 */
	private ScientificType(String name)
	{
		// The name is the serialized value, "always" or "never".
		super(name);
	}

	/**
	 * Is the supplied String a valid type?
	 * @param name
	 * @return <code>true</code> if name is a valid ScientificType, <code>false</code> otherwise
	 */
	public static boolean contains(String name)
	{
		// Only the exact names "always" and "never" are accepted.
		return contains(ScientificType.class, name);
	}

}
