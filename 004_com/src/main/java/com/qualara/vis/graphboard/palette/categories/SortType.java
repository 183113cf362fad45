/*
 * Defines a fixed set of sort choices, each named by a localized message, and converts them to and
 * from SortMethodType. Name lookups go to EnumeratedType with this class as the type. The two
 * conversions are near inverses: STATISTIC maps to a null method type, and a null method type maps
 * back to STATISTIC.
 */
package com.qualara.vis.graphboard.palette.categories;

import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.domain.SortMethodType;

public class SortType extends EnumeratedType {
	
	/**
	 * The name passed to EnumeratedType is the localized message text, so contains and get look up
	 * that text.
	 */
	static final SortType CUSTOM = new SortType(PaletteInternationalization.getLocalizedMessage("sortTypeByCustom"));
	static final SortType DATA = new SortType(PaletteInternationalization.getLocalizedMessage("sortTypeByData"));
	static final SortType NAME = new SortType(PaletteInternationalization.getLocalizedMessage("sortTypeByName"));
	static final SortType VALUE = new SortType(PaletteInternationalization.getLocalizedMessage("sortTypeByValue"));
	public static final SortType STATISTIC = new SortType(PaletteInternationalization.getLocalizedMessage("sortTypeByStatistic"));

	private SortType(String name) {
		super(name);
	}
	
	public static boolean contains (String name) {
		return contains(SortType.class, name);
	}
	
	public static SortType get(String name) {
		return get(name, SortType.class);
	}

	/**
	 * CUSTOM, DATA, NAME and VALUE map by identity. STATISTIC, null and any other instance all
	 * give null, so a null result does not tell these cases apart.
	 */
	public static SortMethodType getSortMethodType(SortType type) {		
		if (type == null) {
			return null;
		} else if (type == CUSTOM) {
			return SortMethodType.CUSTOM;
		} else if (type == DATA) {
			return SortMethodType.DATA;			
		} else if (type == NAME) {
			return SortMethodType.NATURAL_USING_LABEL;
		} else if (type == VALUE) {
			return SortMethodType.NATURAL;
		} else if (type == STATISTIC) {
			return null;
		} else {
			return null;			
		}
	}
	
	/**
	 * A null method type reads as STATISTIC, so STATISTIC survives a round trip through
	 * getSortMethodType. A non-null type with no match gives null.
	 */
	public static SortType getSortType(SortMethodType type) {
		if (type == null) {
			return SortType.STATISTIC;
		} else if (type == SortMethodType.CUSTOM) {
			return SortType.CUSTOM;
		} else if (type == SortMethodType.DATA) {
			return SortType.DATA;			
		} else if (type == SortMethodType.NATURAL_USING_LABEL) {
			return SortType.NAME;
		} else if (type == SortMethodType.NATURAL) {
			return SortType.VALUE;
		} else {
			return null;
		}
	}
}
