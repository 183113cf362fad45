package com.qualara.vis.accelerator.name;

import com.qualara.vis.accelerator.StatisticType;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.util.Copyright;

import java.util.List;

/**
 * Specifies the user-visible title for a {@link com.qualara.vis.accelerator.query.data.Data}
 * instance. If no field label was assigned to the field, use the field name
 * instead.
 *
 * @see NameHandler
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class FieldLabel
	extends Name {

	/**
	 * Creates a new <code>FieldLabel</code> with ID <code>id</code>.
	 *
	 * @throws NullPointerException if <code>id</code> is <code>null</code>
	 */
	public FieldLabel(String id) {
		super(id);
		}

	/**
	 * Builds a <code>FieldLabel</code> with an ID based on {@link Data} and an
	 * arbitrary suffix. If <code>data</code> does not have a field label, its
	 * name is used instead.
	 *
	 * @throws NullPointerException if <code>data</code> is <code>null</code>
	 */
	public FieldLabel(String suffix, Data data) {
		// For example, label "Age" and suffix "x" give "Age_x"; if the data has no label, its
		// field name's ID is used instead.
		super(getDataText(data) + "_" + suffix);
		}

	/**
	 * Builds a <code>FieldLabel</code> based on a {@link StatisticType} and a
	 * single element within a <code>List</code> of <code>Data</code>. If the
	 * <code>List</code> does not have any elements, the statistic's name is
	 * used alone.
	 *
	 * @throws NullPointerException if <code>dataColl</code> is <code>null</code>
	 * @throws UnsupportedOperationException if <code>dataColl</code> has more than
	 * one element, since only single-input statistics are currently supported
	 */
	public FieldLabel(StatisticType statistic, List<? extends Data> dataColl) {
		this(getName(statistic, dataColl));
		}

	/**
	 * Returns a valid name based on a {@link StatisticType} and a {@link List}
	 * of {@link Data} identifiers. If <code>statistic</code> was specified
	 * without any data, its label is permitted to stand alone as a name.
	 */
	private static String getName(
			StatisticType statistic, List<? extends Data> dataColl) {

		// This check runs before any name is built, so lists with two or more elements always
		// fail.
		if (dataColl.size() > 1) {
			throw new UnsupportedOperationException(
				"Only single-input statistics are currently supported");
			}
		String name;
		if (dataColl.isEmpty()) {
			// With no data and a null statistic, the label's ID is the empty string.
			name = getName(statistic);
			}
		else {
			name = getName(statistic, dataColl.get(0));
			}
		return name;
		}

	/**
	 * Returns a name built from a {@link StatisticType} and a single
	 * {@link Data} identifier.
	 */
	private static String getName(StatisticType statistic, Data data) {
		final StringBuilder s = new StringBuilder(getDataText(data));
		// A null statistic leaves only the data text, with no trailing underscore.
		if (statistic != null) {
			s.append("_").append(getStatisticText(statistic));
			}
		return s.toString();
		}

	/**
	 * Returns a name built from a {@link StatisticType} alone, or an empty
	 * string if <code>statistic</code> is <code>null</code>.
	 */
	private static String getName(StatisticType statistic) {
		if (statistic == null) {
			return "";
			}
		return getStatisticText(statistic);
		}

	private static String getStatisticText(StatisticType statistic) {
		assert statistic != null;
		// The localized name makes the label depend on the current locale, unlike FieldName, which
		// uses toString.
		return statistic.getLocalizedName();
		}

	private static String getDataText(Data data) {
		FieldLabel label = data.getLabel();
		// Falls back to the field name's ID when no label was assigned.
		return (label != null) ? label.getId() : data.getFieldName().getId();
		}

}
