/*
 * Closed set of named size-change kinds: all, width, height, depth and aspect. The private
 * constructor stops other instances from being created, and contains checks a name against this
 * class's values.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.EnumeratedType;

/**
 * <code>SizeType</code>
 * Type of size change
 */
public class SizeType extends EnumeratedType
{
	public static final SizeType ALL = new SizeType("all");
	public static final SizeType WIDTH = new SizeType("width");
	public static final SizeType HEIGHT = new SizeType("height");
	public static final SizeType DEPTH = new SizeType("depth");
    public static final SizeType ASPECT = new SizeType("aspect");

	private SizeType(String name)
	{
		super(name);
	}

	public static boolean contains(String name)
	{
		return contains(SizeType.class, name);
	}
}
