/*
 * Defines five enumerated sort choices whose names are localized labels, together with a two-way
 * mapping to SortMethodType. STATISTIC has no SortMethodType and is represented by null:
 * getSortMethodType(STATISTIC) gives null and getSortType(null) gives STATISTIC.
 */
package com.qualara.vis.graphboard.palette.categories;

import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.domain.SortMethodType;

public class SortType extends EnumeratedType {

	static final SortType CUSTOM =
		new SortType(PaletteInternationalization.UiBundle.getString("sortTypeByCustom"));
	static final SortType DATA =
		new SortType(PaletteInternationalization.UiBundle.getString("sortTypeByData"));
	static final SortType NAME =
		new SortType(PaletteInternationalization.UiBundle.getString("sortTypeByName"));
	static final SortType VALUE =
		new SortType(PaletteInternationalization.UiBundle.getString("sortTypeByValue"));
	/**
	 * STATISTIC is the only public choice, and it is the default that null maps to.
	 */
	public static final SortType STATISTIC =
		new SortType(PaletteInternationalization.UiBundle.getString("sortTypeByStatistic"));

	private SortType(String name){
		super(name);
	}

	public static boolean contains(String name){
		return EnumeratedType.contains(SortType.class, name);
	}

	public static SortType get(String sortTypeString){
		return get(sortTypeString, SortType.class);
	}

	/**
	 * Maps CUSTOM to CUSTOM, DATA to DATA, NAME to NATURAL_USING_LABEL and VALUE to NATURAL. A
	 * null input and STATISTIC both give null, so callers cannot tell them apart.
	 */
	public static SortMethodType getSortMethodType(SortType sortType) {
		if (sortType == null) {
			return null;
		} else if (sortType == CUSTOM) {
			return SortMethodType.CUSTOM;
		} else if (sortType == DATA) {
			return SortMethodType.DATA;
		} else if (sortType == NAME) {
			return SortMethodType.NATURAL_USING_LABEL;
		} else if (sortType == VALUE) {
			return SortMethodType.NATURAL;
		} else if (sortType == STATISTIC) {
			return null;	// statistic sorting has no SortMethodType
		}
		return null;
	}

	/**
	 * Reverses getSortMethodType. Any SortMethodType other than the four listed gives null rather
	 * than STATISTIC.
	 */
	public static SortType getSortType(SortMethodType sortMethodType) {
		if (sortMethodType == null) {
			return STATISTIC;
		} else if (sortMethodType == SortMethodType.CUSTOM) {
			return CUSTOM;
		} else if (sortMethodType == SortMethodType.DATA) {
			return DATA;
		} else if (sortMethodType == SortMethodType.NATURAL_USING_LABEL) {
			return NAME;
		} else if (sortMethodType == SortMethodType.NATURAL) {
			return VALUE;
		}
		return null;
	}

}
