package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.graphboard.GraphboardHelper;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * Creates an Internationalized version of a Summary Type. This is necessary
 * because the Summary type is an enumeration. It returns the localized value
 * so it can be added into a combo box. The value contains the logic to flip it
 * back to the SummaryType enum.
 * 
 */

public 	class InternationalizedSummaryType {
	private final SummaryType type;
	private final boolean singleValued;
	private final String name;
	/**
	 * Resolved per instance from the bundle, so building one fails if the bundle did not load.
	 */
	private final String RANGE_PREFIX = PropertyInternationalization.UiBundle.getString(PropertyInternationalization.STAT_RANGE_PREFIX);

	public InternationalizedSummaryType(SummaryType type,Boolean isSingleValued) {
		String stat = StatisticInternationalization.getLocalizedStatistic(type);
		// Unboxing a null isSingleValued throws NullPointerException.
		if (isSingleValued) {
			name = stat;
		} else {
			// Range statistics show the localized prefix, a space, then the statistic name.
			name = RANGE_PREFIX+' '+stat;
		}
		this.type = type;
		this.singleValued = isSingleValued;
	}
	/**
	 * Name-only entries carry no summary type and always count as single-valued.
	 */
	public InternationalizedSummaryType(String name) {
		this.name = GraphboardHelper.getInternationalizedString(name,RANGE_PREFIX);
		this.type = null;
		this.singleValued = true;
	}
	public InternationalizedSummaryType(String name,String prefix) {
		this.name = GraphboardHelper.getInternationalizedString(name,prefix);
		this.type = null;
		this.singleValued = true;
	}

	public String toString() {
		return name;
	}

	public boolean isSingleValued() {
		return singleValued;
	}

	public SummaryType getSummaryType() {
		return type;
	}
}
