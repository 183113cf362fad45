/*
 * Fixed set of five text alignment values, built only through the private constructor and looked
 * up by name through EnumeratedType.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Defines the alignment of text in a block.
 */
public class TextAlignmentType extends EnumeratedType
{
	private TextAlignmentType(String s)
	{
		super(s);
	}

    public static final TextAlignmentType LEFT =
        new TextAlignmentType("left");
    
    public static final TextAlignmentType RIGHT =
        new TextAlignmentType("right");
    
    public static final TextAlignmentType CENTER =
        new TextAlignmentType("center");

    public static final TextAlignmentType DECIMAL =
        new TextAlignmentType("decimal");
    
    public static final TextAlignmentType MIXED =
        new TextAlignmentType("mixed");
    
	/**
	 * Returns the constant named by value, delegating to EnumeratedType with this class; contains
	 * checks a name first.
	 */
	public static TextAlignmentType get(String value) {
		return EnumeratedType.get(value,TextAlignmentType.class);
	}
	
	/**
	 * Answers true if the alignment type is available.
	 */
	public static boolean contains(String name) {
		return EnumeratedType.contains(TextAlignmentType.class, name);
	}
}
