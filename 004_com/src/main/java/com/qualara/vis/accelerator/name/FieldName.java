package com.qualara.vis.accelerator.name;

import com.qualara.vis.accelerator.NameStandardizer;
import com.qualara.vis.accelerator.StatisticType;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.util.Copyright;

import java.util.List;

/**
 * Names a data field. The fields eligible to use this name include
 * bin variables and aggregation results that supply multiple statistics
 * per dimension.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class FieldName
	extends Name {

	/**
	 * Creates a new <code>FieldName</code> with ID <code>id</code>.
	 *
	 * @throws NullPointerException if <code>id</code> is <code>null</code>
	 */
	public FieldName(String id) {
		super(id);
		}

	/**
	 * Builds a <code>FieldName</code> based on a {@link StatisticType} and a
	 * single element within a <code>List</code> of <code>Data</code>. If the
	 * <code>List</code> does not have any elements, <code>null</code> is used
	 * to represent an absent field name component.
	 *
	 * @throws NullPointerException if any argument is <code>null</code>
	 * @throws UnsupportedOperationException if <code>dataColl</code> has more than
	 * one element, since only single-input statistics are currently supported
	 */
	public FieldName(StatisticType statistic, List<? extends Data> dataColl) {
		this(getName(statistic, dataColl));
		}

	/**
	 * Builds a <code>FieldName</code> with an ID based on {@link Data} and an
	 * arbitrary suffix.
	 *
	 * @throws NullPointerException if <code>data</code> is <code>null</code>
	 */
	public FieldName(String suffix, Data data) {
		this(getName(data.getFieldName(), suffix));
		// This runs only after the ID has already been built from the suffix.
		assert suffix.length() > 0;
		}

	/**
	 * Builds a <code>FieldName</code> with ID derived from <code>data</code>'s.
	 *
	 * @throws NullPointerException if <code>data</code> is <code>null</code>
	 */
	public FieldName(Data data) {
		this(data.getFieldName().getId());
		}

	/**
	 * Returns a valid name based on a {@link StatisticType} and a {@link List}
	 * of {@link Data} identifiers. If <code>statistic</code> was specified
	 * without any data, non-empty string to replace <code>Data</code> ID part.
	 */
	private static String getName(
			StatisticType statistic, List<? extends Data> dataColl) {

		assert statistic != null;
		assert dataColl != null;
		if (dataColl.size() > 1) {
			throw new UnsupportedOperationException(
				"Only single-argument statistics are supported");
			}
		// An empty list gives a null field name, so the statistic's toString alone becomes the ID.
		FieldName name = dataColl.isEmpty() ? null : dataColl.get(0).getFieldName();
		return getName(name, statistic.toString());
		}

	/**
	 * Prefixes <code>nameSuffix</code> with the standardized field name, if
	 * there is one.
	 */
	private static String getName(FieldName origFieldName, String nameSuffix) {
		String name;
		if (origFieldName == null) {
			assert (nameSuffix != null && nameSuffix.length() > 0);
			name = nameSuffix;
			}
		else {
			// For example, a standardized field "sales" with suffix "mean" gives "sales_mean".
			name = NameStandardizer.standardize(origFieldName).getId() + "_" + nameSuffix;
			}
		return name;
		}

	}
