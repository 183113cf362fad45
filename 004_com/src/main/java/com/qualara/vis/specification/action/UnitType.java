package com.qualara.vis.specification.action;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.util.Copyright;

/**
 * Encapsulates the types available for a
 * {@link com.qualara.vis.specification.action.SetUnitActionSpecification
 * #unitType}
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class UnitType extends EnumeratedType {

	/**
	 * Categorical unit type
	 */
	public static final UnitType CATEGORICAL = new UnitType("categorical");

	/**
	 * Continuous unit type
	 */
	public static final UnitType CONTINUOUS = new UnitType("continuous");

	/**
	 * Currency unit type
	 */
	public static final UnitType CURRENCY = new UnitType("currency");

	/**
	 * Currency Dollar unit type
	 */
	public static final UnitType CURRENCY_DOLLAR = new UnitType(
			"currency.dollar");

	/**
	 * Time unit type
	 */
	public static final UnitType TIME = new UnitType("time");

	/**
	 * Constructor for UnitType
	 * 
	 * @param name
	 *            the name of the unit type
	 */
	private UnitType(String name) {
		// The constructor is private, so the five constants above are the only UnitType instances.
		super(name);
	}

	/**
	 * Whether this type contains the provided String
	 * 
	 * @param str
	 *            the String to check
	 * @return Whether this type contains the provided String
	 */
	public static boolean contains(String str) {
		// Membership is checked by name against the UnitType constants. A dotted name such as
		// "currency.dollar" is a separate entry, not a child of "currency".
		return EnumeratedType.contains(UnitType.class, str);
	}
}
