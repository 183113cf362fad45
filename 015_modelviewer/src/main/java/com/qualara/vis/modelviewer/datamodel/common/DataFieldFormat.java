/*
 * Keeps a raw attribute map and pulls out only the recognised number and date format attributes.
 * getExtensionDetail walks the fixed name list and copies each attribute with a non-null value
 * into a new HashMap. Keys outside the list are dropped, and the result is empty when none match.
 */
package com.qualara.vis.modelviewer.datamodel.common;

import com.qualara.vis.modelviewer.pmml.PMMLTags;

import java.util.HashMap;
import java.util.Map;

public class DataFieldFormat implements PMMLTags {
	private static String[] ATTRIBUTES = { 
		"prefix",
		"suffix",
		"hiddenseparator",
		"separatorChars",
		"tryStringsAsNumbers",
		"maximumFractionDigits",
		"minimumFractionDigits",
		"maximumIntegerDigits",
		"minimumIntegerDigits",
		"scientific",
		"negativesInParentheses",
		"negativesOutside",
		"scalingFactor",
		"hideNegatives",
		"useGrouping",
		"errorCharacter",
		"small",
		"baseFormat",
		"dayPadding",
		"dayType",
		"hourFormat",
		"hourPadding",
		"minutePadding",
		"secondPadding",
		"showDay",
		"showDayOfWeek",
		"showEra",
		"showHour",
		"showMillis",
		"showMinute",
		"showMonth",
		"showQuarter",
		"showSecond",
		"showWeek",
		"showYear",
		"yearAbbreviation",
		"dayOfWeekAbbreviation",
		"mdyOrder",
		"monthFormat",
		"quarterPrefix",
		"quarterSuffix",
		"weekSuffix", };

	/**
	 * The caller's map is stored by reference, so later changes to it show up in later
	 * getExtensionDetail calls.
	 */
	private final Map<String, String> attributes;

	public DataFieldFormat(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public Map getExtensionDetail() {
		Map map = new HashMap();
		for (String attribute : ATTRIBUTES) {
			String attributeValue = attributes.get(attribute);
			if (attributeValue != null)
				map.put(attribute, attributeValue);
		}
		return map;
	}
}
