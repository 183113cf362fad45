/*
 * Defines a fixed set of named color scale kinds as shared constants. Each constant pairs a string
 * key, handed to EnumeratedType, with a flag saying whether that scale uses end points. Checking a
 * key goes through the static contains, which passes this class to EnumeratedType.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.util.Copyright;

@Copyright(
		"\r\n\r\n" +
		"Licensed Materials - Property of Example Corp\r\n\r\n" +
		"Example Products: Visualization Platform\r\n\r\n" +
		"(C) Copyright Example Corp. 2003, 2011\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n"
)
public class ColorScaleType extends EnumeratedType {
    /**
     * Suppresses the compiler warning that a field hides an inherited field of the same name; each
     * constant below carries the same annotation.
     */
    @SuppressWarnings("hiding")
	public static final ColorScaleType CIRCULAR = new ColorScaleType("circular",false);
    @SuppressWarnings("hiding")
	public static final ColorScaleType TEMPERATURE = new ColorScaleType("temperature",false);
    @SuppressWarnings("hiding")
	public static final ColorScaleType INTERPOLATED = new ColorScaleType("interpolated",true);
    @SuppressWarnings("hiding")
	public static final ColorScaleType RAINBOW = new ColorScaleType("rainbow",true);
    @SuppressWarnings("hiding")
	public static final ColorScaleType BIPOLAR_BLACK = new ColorScaleType("bipolarBlack",true);
    @SuppressWarnings("hiding")
	public static final ColorScaleType BIPOLAR_WHITE = new ColorScaleType("bipolarWhite",true);
    @SuppressWarnings("hiding")
	public static final ColorScaleType BIPOLAR_LIGHTGRAY = new ColorScaleType("bipolarLightGray",true);
    @SuppressWarnings("hiding")
	public static final ColorScaleType BIPOLAR_DARKGRAY = new ColorScaleType("bipolarDarkGray",true);
    @SuppressWarnings("hiding")
	public static final ColorScaleType BIPOLAR_GRAY = new ColorScaleType("bipolarGray",true);
	
	/**
	 * Set once in the constructor and only read afterwards, through isUsesEndPoints.
	 */
	private final boolean usesEndPoints;
	
    /**
     * The constructor is public, so instances other than the constants listed here can be created.
     */
    public ColorScaleType(String key,boolean usesEndPoints) {
        super(key);
        this.usesEndPoints = usesEndPoints;
    }
    
    public boolean isUsesEndPoints() {
		return usesEndPoints;
	}

	/**
	 * Passes ColorScaleType.class together with the key to EnumeratedType.contains and returns its
	 * answer unchanged.
	 */
	public static boolean contains(String key) {
        return EnumeratedType.contains(ColorScaleType.class, key);
    }
}
