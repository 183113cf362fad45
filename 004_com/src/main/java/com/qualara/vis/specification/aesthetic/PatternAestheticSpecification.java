package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.util.Copyright;

import java.util.List;

/**
 * Pattern aesthetic mapping.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class PatternAestheticSpecification extends AestheticSpecification
		implements Cycles {

	/**
	 * Constructs a PatternAestheticSpecification with no parent
	 */
	public PatternAestheticSpecification() {
		// Summary-statistic support exists here, unlike in the dash and shape aesthetics, because
		// this three-argument constructor is public.
		this(null, null);
	}

	/**
	 * Constructs a PatternAestheticSpecification with the provided variable.
	 * 
	 * @param variable
	 */
	public PatternAestheticSpecification(VariableSpecification variable) {
		this(variable, null);
	}

	/**
	 * Constructs a PatternAestheticSpecification with the provided variable
	 * and summary statistic.
	 * 
	 * @param variable
	 *            the variable to which this pattern aesthetic applies
	 * @param summaryStatistic
	 *            the summary statistic applied by this pattern aesthetic
	 */
	public PatternAestheticSpecification(VariableSpecification variable,
			SummaryStatisticSpecification summaryStatistic) {
		super("pattern", variable, summaryStatistic);
	}

	/**
	 * Gets the mappings from data values to pattern values in this aesthetic
	 * 
	 * @return the child mappings
	 */
	public IntegerMappingSpecification[] getAestheticMappings() {
		List mappings = getMatchingChildrenOfType(IntegerMappingSpecification.class);
		// Returns an empty array, not null, when there are no IntegerMappingSpecification
		// children.
		return (IntegerMappingSpecification[]) mappings
				.toArray(new IntegerMappingSpecification[mappings.size()]);
	}

	/**
	 * Gets the StyleCycleSpecification for this PatternAestheticSpecification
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
	 * Adds a IntegerMappingSpecification for this
	 * PatternAestheticSpecification.
	 * 
	 * @param aestheticMapping
	 *            the IntegerMappingSpecification to the set
	 */
	public void addAestheticMapping(IntegerMappingSpecification aestheticMapping) {
		add(aestheticMapping);
	}

	/**
	 * Gets the missing value for this PatternAestheticSpecification
	 * 
	 * @return the missing value or null if not set
	 */
	public Integer getMissing() {
		// Returns null when the attribute is unset; unboxing the result to int without a check
		// would throw.
		return getAttributeAsInt("missing");
	}

	/**
	 * Missing value to be used for missing values
	 * 
	 * @param missing
	 *            the value for missing values
	 */
	public void setMissing(Integer missing) {
		// Passing null stores null under "missing".
		setAttribute("missing", missing);
	}

}
