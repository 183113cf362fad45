package com.qualara.vis.specification.data;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.util.Copyright;

/**
 * Field specific identifier indicating a measurement level attribute.
 */
@Copyright(
		"\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Example Corp\r\n" + 
		"\r\n" + 
		"Example Products: Visualization Platform\r\n" + 
		"\r\n" + 
		"(C) Copyright Example Corp. 2003, 2011\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" +
		"\r\n"
		)
public final class MeasurementLevel extends
		EnumeratedType implements Comparable<MeasurementLevel> {
	
	/** The nominal measurement level */
	public static final MeasurementLevel nominal = new MeasurementLevel(
			"nominal", 0); //$NON-NLS-1$
	
	/** The ordinal measurement level */
	public static final MeasurementLevel ordinal = new MeasurementLevel(
			"ordinal", 1); //$NON-NLS-1$
	
	/** The interval measurement level */
	public static final MeasurementLevel interval = new MeasurementLevel(
			"interval", 2); //$NON-NLS-1$
	
	/** The ratio measurement level */
	public static final MeasurementLevel ratio = new MeasurementLevel("ratio",
			3); //$NON-NLS-1$

	/** Used for ordering */
	private final int level;

	/**
	 * This constructor is private to prevent
	 * instances of this class from being created. The only instances
	 * that can exist are the instances defined in this class.
	 * 
	 * @param name	the name of the level
	 * @param order	the order of the level
	 */
	private MeasurementLevel( String name, int order ) {
		// Order values rise from nominal 0 through ordinal 1 and interval 2 to ratio 3; compareTo,
		// weakerThan and strongerThan rely only on these numbers.
		super( name );
		level = order;
	}

	/**
	 * Test name validity.
	 * 
	 * @param name	the name to test
	 * 
	 * @return	<code>true</code> if <code>name</code> matches one of the enumerated names.
	 */
	public static boolean contains(String name) {
		return EnumeratedType.contains(MeasurementLevel.class, name);
	}

	/**
	 * Returns the measurement level corresponding to the measurement level name. This can
	 * look-up only registered fields.
	 * 
	 * @param name	the name of the measurement level, do not use <code>null</code>
	 * @return	the measurement level with a matching name, returns <code>null
	 *			</code> for no match
	 * 
	 * @see #contains(String name)
	 */
	public static final MeasurementLevel get(String name) {
		// The contains check comes first, so an unknown name returns null rather than reaching
		// EnumeratedType.get.
		if (contains(name)==false)
			return null;
		return EnumeratedType.get( name, MeasurementLevel.class );
	}

	/**
	 * Compares this object with the specified object for order. Returns
	 * a negative integer, zero, or a positive integer as this object is
	 * less than, equal to, or greater than the specified object.
	 * 
	 * @param	level	the measurement level to compare this one with
	 * 
	 * @return	a negative integer, zero, or a positive integer as this
	 *			object is less than, equal to, or greater than the specified
	 *			object
	 */
	@Override
	public int compareTo(MeasurementLevel level) {
		// Subtraction cannot overflow because levels lie in 0..3; nominal compared with ratio
		// gives 0 - 3 = -3. A null argument throws NullPointerException.
		return this.level - level.level;
	}

	/**
	 * Returns whether this measurement level has a measurement level
	 * that is lower than the specified measurement level.
	 * 
	 * @param	level	the measurement level to compare this one with
	 * 
	 * @return	<code>true</code> if this measurement level is
	 *			<code>weaker</code> than the specified object,
	 *			<code>false</code> otherwise
	 */
	public boolean weakerThan(MeasurementLevel level) {
		// Strict comparison: equal levels give false here and in strongerThan.
		return this.level < level.level;
	}

	/**
	 * Returns whether this measurement level has a measurement level
	 * that is higher than the specified measurement level.
	 * 
	 * @param	level	the measurement level to compare this one with
	 * 
	 * @return	<code>true</code> if this measurement level is
	 *			<code>stronger</code> than the specified object,
	 *			<code>false</code> otherwise
	 */
	public boolean strongerThan(MeasurementLevel level) {
		return this.level > level.level;
	}
}
