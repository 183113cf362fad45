/*
 * Holds five named percentage lengths, from 1% for tiny to 30% for huge, and a static lookup from
 * their lowercase names to those shared constants.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefinedLengths {

    public static final Length TINY = new Length(1.00f, UnitType.PERCENT);
    public static final Length SMALL = new Length(2.25f, UnitType.PERCENT);
    public static final Length MEDIUM = new Length(5.00f, UnitType.PERCENT);
    public static final Length LARGE = new Length(10.00f, UnitType.PERCENT);
    public static final Length HUGE = new Length(30.00f, UnitType.PERCENT);

	private static final Map sizeMapping = new HashMap(5);
	static {
		sizeMapping.put("tiny",TINY);
		sizeMapping.put("small",SMALL);
		sizeMapping.put("medium",MEDIUM);
		sizeMapping.put("large",LARGE);
		sizeMapping.put("huge",HUGE);
	}

	private DefinedLengths() {}

	/**
	 * The lookup is exact and case-sensitive, so an unknown or differently cased name returns
	 * null.
	 */
	public static Length get(String s) { return (Length)sizeMapping.get(s); }

	/**
	 * This returns the map's live key set rather than a copy.
	 */
	public static Collection getKeys() { return sizeMapping.keySet(); }

}
