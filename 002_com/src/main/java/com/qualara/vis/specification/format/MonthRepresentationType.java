package com.qualara.vis.specification.format;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Predefined formats of representing months.
 *
 */
public final class MonthRepresentationType extends EnumeratedType
{
	/**
	 * Indicates a long named format along the lines of August. Follows the locale of the engine and can be translated. 
	 * Mandatory for ULite customization. Optional for other customizations.  
	 */
	public static final MonthRepresentationType LONG_NAME = new MonthRepresentationType("long");
	
	/**
	 * Indicates a short named format along the lines of Aug. Follows the locale of the engine and can be translated. 
	 * Optional for all customizations.
	 */
	public static final MonthRepresentationType SHORT_NAME = new MonthRepresentationType("short");

	/**
	 * Indicates a numeric format along the lines of 8. Follows the locale of the engine. 
	 * Optional for all customizations. 
	 */
	public static final MonthRepresentationType NUMBER = new MonthRepresentationType("number");
	
	/**
	 * Indicates a padded numeric format along the lines of 08. Follows the locale of the engine. 
	 * Optional for all customizations. Ignored if base format is not "F"
	 */
	public static final MonthRepresentationType PADDED_NUMBER = new MonthRepresentationType("paddedNumber");

	
	/**
	 * Constructor.
	 * @param name
	 */
	private MonthRepresentationType(String name)
	{
		// The lower-case names such as "paddedNumber" are the serialized values and must match the
		// DTD.
		super(name);
	}

	/**
	 * Is the supplied String a valid type?
	 * @param name
	 * @return <code>true</code> if name is a valid MonthRepresentationType, <code>false</code> otherwise
	 */
	public static boolean contains(String name)
	{
		// Matching is against the name strings, so "long" is valid while "LONG_NAME" is not.
		return contains(MonthRepresentationType.class, name);
	}

}
