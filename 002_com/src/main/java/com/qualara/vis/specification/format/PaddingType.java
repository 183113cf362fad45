package com.qualara.vis.specification.format;

import com.qualara.vis.specification.EnumeratedType;

/**
 * If padded, for example, if the base format is F, and integerDigits is set to
 * 5, the integer portion of the number will be displayed with leading zeros, such as 00123.00
 * For other cases, it is ignored.
 */
 
public final class PaddingType extends EnumeratedType
{
	/**
	 * Causes the value to be padded. Optional for all customizations.  
	 */
	public static final PaddingType PADDED = new PaddingType("padded");
	
	/**
	 * Causes the value to be unpadded. Optional for all customizations. 
	 */
	public static final PaddingType UNPADDED = new PaddingType("unpadded");

	
	/**
	 * Constructor.
	 * @param name
	 */
	private PaddingType(String name)
	{
		// The name is the serialized value, "padded" or "unpadded".
		super(name);
	}

	/**
	 * Is the supplied String a valid type?
	 * @param name
	 * @return <code>true</code> if name is a valid PaddingType, <code>false</code> otherwise
	 */
	public static boolean contains(String name)
	{
		// Accepts only the exact lower-case names.
		return contains(PaddingType.class, name);
	}

}
