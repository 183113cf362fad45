package com.qualara.vis.accelerator.name;

import com.qualara.vis.accelerator.NameStandardizer;
import com.qualara.vis.accelerator.query.statistic.Statistic;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;
import com.qualara.vis.util.Copyright;

/**
 * Assigns an ID to a data field or {@link
 * com.qualara.vis.accelerator.query.statistic.Statistic} to support retrieving the
 * server calculated results in the VizML {@link com.qualara.vis.accelerator.Result}.
 *
 * @see NameHandler
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class VizmlID
	extends Name {

	/**
	 * Creates a new <code>VizmlID</code> with ID <code>id</code>.
	 *
	 * @throws NullPointerException if <code>id</code> is <code>null</code>
	 */
	public VizmlID(String id) {
		super(id);
		}

	/**
	 * @throws NullPointerException if <code>statistic</code> is <code>null</code>
	 */
	public VizmlID(FieldName origFieldName, Statistic statistic, int index) {
		// The statistic type's toString becomes the suffix, e.g. field "x" and index 2 give
		// "x_<type>2".
		this(getIdString(origFieldName, statistic.getStatisticType().toString(), index));
		}

	public VizmlID(FieldName origFieldName, SummaryType method, int index) {
		this(getName(origFieldName, method, index));
		// This check runs after the ID is built; getName already maps a null method to an empty
		// suffix.
		assert method != null;
		}

	public VizmlID(FieldName fieldName, int index) {
		// An empty suffix still adds the separator: field "x" and index 0 give "x_0".
		this(getIdString(fieldName, "", index));
		}

	/**
	 * Returns a <code>VizmlID</code> based on <code>fieldName</code>, with a
	 * "bin" suffix if <code>binned</code> is set and <code>hexBinned</code> is not.
	 */
	public static VizmlID buildIndependentPositionName(
			FieldName fieldName,
			boolean hexBinned,
			boolean binned,
			int index) {

		if (fieldName == null) {
			// Thrown explicitly so a null field never reaches getIdString and becomes a bare
			// suffix.
			throw new IllegalArgumentException("\"fieldName\" is null");
			}
		final VizmlID idString;
		// Hex-binned positions get no "bin" suffix even when binned is set.
		if (binned && !hexBinned) {
			idString = new VizmlID(getIdString(fieldName, "bin", index));
			}
		else {
			idString = new VizmlID(fieldName, index);
			}
		return idString;
		}

	/**
	 * @return Dependent position VizmlID
	 */
	public static VizmlID
	buildDependentPositionName(
			FieldName fieldName,
			StatisticSpecification specification,
			int index)
	{
		VizmlID idString;
		// Summary statistics take their suffix from the method; Tukey takes none and distribution
		// takes "distribution".
		if (specification instanceof SummaryStatisticSpecification)
		{
			SummaryType method =
				((SummaryStatisticSpecification)specification).getMethod();
			idString = new VizmlID(fieldName, method, index);
		}
		else
		{
			String suffix;
			if (specification instanceof TukeyStatisticSpecification)
			{
				// no suffix
				suffix = "";
			}
			else if (specification instanceof DistributionStatisticSpecification)
			{
				suffix = "distribution";
			}
			else
			{
				// Any other specification type is rejected, including null, which fails every
				// instanceof check.
				throw new RuntimeException("Unrecognized statistic: " + specification);
			}
			idString = new VizmlID(getIdString(fieldName, suffix, index));
		}
		return idString;
	}


	/**
	 * Returns a valid name based on <code>origFieldName</code>, <code>
	 * method</code> and <code>index</code>. If <code>method</code> is
	 * <code>null</code>, an empty suffix is used.
	 */
	private static String getName(
			FieldName origFieldName, SummaryType method, int index) {
		return getIdString(origFieldName, (method == null) ? "" : method.toString(), index);
		}

	/**
	 * Prefixes <code>nameSuffix</code> with the standardized field name, if
	 * there is one, and appends <code>index</code>.
	 */
	private static String getIdString(FieldName origFieldName, String nameSuffix,
		int index) {
		String name;
		// A null field name uses the suffix alone, so it must not be empty.
		if (origFieldName == null) {
			assert (nameSuffix != null && nameSuffix.length() > 0);
			name = nameSuffix;
			}
		else {
			name = NameStandardizer.standardize(origFieldName).getId() + "_" + nameSuffix;
			}
		// The index is appended without a separator, e.g. "x_mean" with index 3 gives "x_mean3".
		name += index;
		return name;
		}

	}
