package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.util.Copyright;

import java.util.List;

/**
 * The dash pattern aesthetic.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DashAestheticSpecification extends AestheticSpecification
		implements Cycles {

	/**
	 * Constructs a DashAestheticSpecification with no parent
	 */
	public DashAestheticSpecification() {
		// The two-argument constructor is private, so outside code cannot set a summary statistic
		// on a dash aesthetic through its constructors.
		this(null, null);
	}

	/**
	 * Constructs a DashAestheticSpecification with the provided variable.
	 * 
	 * @param variable
	 *            the variable to which this dash aesthetic applies
	 */
	public DashAestheticSpecification(VariableSpecification variable) {
		this(variable, null);
	}

	/**
	 * Constructs a DashAestheticSpecification with the provided variable and
	 * summary statistic.
	 * 
	 * @param variable
	 *            the variable to which this dash aesthetic applies
	 * @param summaryStatistic
	 *            the summary statistic applied by this dash aesthetic
	 */
	private DashAestheticSpecification(VariableSpecification variable,
			SummaryStatisticSpecification summaryStatistic) {
		// The key passed to the base is "dash", and it must match the aesthetic name the base
		// expects.
		super("dash", variable, summaryStatistic);
	}

	/**
	 * Gets the mappings from data values to dash patterns in this aesthetic
	 * 
	 * @return the child mappings
	 */
	public DashMappingSpecification[] getAestheticMappings() {
		List mappings = getMatchingChildrenOfType(DashMappingSpecification.class);
		// Returns a new array that is empty when there are no DashMappingSpecification children.
		return (DashMappingSpecification[]) mappings
				.toArray(new DashMappingSpecification[mappings.size()]);
	}

	/**
	 * Gets the StyleCycleSpecification for this
	 * DashAestheticSpecification
	 * 
	 * @return the StyleCycleSpecification or null if not set
	 */
	public StyleCycleSpecification getCycle() {
		return (StyleCycleSpecification) getAttributeAsSpecification("cycle");
	}

	/**
	 * Sets a StyleCycleSpecification for this AestheticSpecification
	 * 
	 * @param cycle
	 *            the StyleCycleSpecification to set
	 */
	public void setCycle(StyleCycleSpecification cycle) {
		setAttribute("cycle", cycle);
	}

	/**
	 * Adds a DashMappingSpecification for this
	 * DashAestheticSpecification.
	 * 
	 * @param aestheticMapping
	 *            the DashMappingSpecification to the set
	 */
	public void addAestheticMapping(DashMappingSpecification aestheticMapping) {
		add(aestheticMapping);
	}

	/**
	 * Gets the dash pattern used for missing data in this
	 * DashAestheticSpecification
	 * 
	 * @return the dash pattern for missing data
	 */
	public Length[] getMissing() {
		// The dash pattern is stored as one string and parsed back into an array of Lengths on
		// every read.
		String lengthString = getAttributeAsString("missing");
		// What an unset or empty string turns into is decided by Length.makeLengthArray.
		return Length.makeLengthArray(lengthString);
	}

	/**
	 * Sets the dash pattern to be used for missing data.
	 * 
	 * @param missing
	 *            the missing values to set
	 */
	public void setMissing(Length[] missing) {
		// The whole Length array is joined into a single attribute string, so the order of the
		// dashes is kept.
		setAttribute("missing", Length.getLengthsAsString(missing));
	}

}
