package com.qualara.vis.specification.format;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Predefined formats of representing hours.
 *
 */
public final class HourRepresentationType extends EnumeratedType
{
	/**
	 * Indicates a representation type along the lines of 10:20pm. Follows the
	 * locale of the engine. Optional for all customizations.
	 */
	public static final HourRepresentationType AMPM = new HourRepresentationType(
			"AMPM");

	/**
	 * Represents the hour in 24-hour format. Ex: 22:15. Optional for all
	 * customizations.
	 */
	public static final HourRepresentationType AS_24 = new HourRepresentationType(
			"AS_24");

	/**
	 * Represents the hour in 12-hour format. Ex: 09:30. Optional for all
	 * customizations.
	 */
	public static final HourRepresentationType AS_12 = new HourRepresentationType(
			"AS_12");

	/**
	 * Constructor.
	 * 
	 * @param name
	 */
	private HourRepresentationType(String name)
	{
		// The name given here is the serialized value that contains() checks against.
		super(name);
	}

	/**
	 * Is the supplied String a valid type?
	 * 
	 * @param name
	 * @return <code>true</code> if name is a valid HourRepresentationType,
	 *         <code>false</code> otherwise
	 */
	/**
	 * The constant with the name.
	 */
	public static HourRepresentationType get(String name)
	{
		return get(name, HourRepresentationType.class);
	}

	public static boolean contains(String name)
	{
		// Lookup is by the constant's name string, so "AS_24" matches but "24" does not.
		return contains(HourRepresentationType.class, name);
	}

}
