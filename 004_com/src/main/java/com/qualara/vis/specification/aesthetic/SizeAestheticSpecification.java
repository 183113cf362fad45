package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.util.Copyright;

import java.util.List;

/**
 * The size aesthetic.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SizeAestheticSpecification extends AestheticSpecification
		implements Cycles {

	/**
	 * Used to set and get the type of this SizeAestheticSpecification
	 */
	private static final String TYPE = "type";

	/**
	 * Constructs a new SizeAestheticSpecification with no parent
	 */
	public SizeAestheticSpecification() {
		// All of the shorter constructors delegate to the three-argument one, so setType always
		// runs, even when the type is null.
		this(null, null, null);
	}

	/**
	 * Constructs a new SizeAestheticSpecification with the provided size type
	 * 
	 * @param sizeType
	 *            the size type for this SizeAestheticSpecification
	 */
	public SizeAestheticSpecification(SizeType sizeType) {
		this(sizeType, null, null);
	}

	/**
	 * Constructs a new SizeAestheticSpecification with the provided variable.
	 * 
	 * @param variable
	 */
	public SizeAestheticSpecification(VariableSpecification variable) {
		// The first argument is null, so the size type stays unset unless setType is called later.
		this(null, variable, null);
	}

	/**
	 * Constructs a SizeAestheticSpecification with the provided variable and
	 * summary statistic.
	 * 
	 * @param variable the variable to which this size aesthetic applies
	 * 
	 * @param summaryStatistic the summary statistic applied by this size
	 * aesthetic
	 */
	public SizeAestheticSpecification(VariableSpecification variable, SummaryStatisticSpecification summaryStatistic) {
		this(null, variable, summaryStatistic);
	}

	/**
	 * Constructs a new SizeAestheticSpecification with the provided size type
	 * and variable
	 * 
	 * @param sizeType
	 *            the size type for this SizeAestheticSpecification
	 * @param variable
	 *            the variable to which this SizeAestheticSpecification applies
	 */
	public SizeAestheticSpecification(SizeType sizeType,
			VariableSpecification variable) {
		this(sizeType, variable, null);
	}

	/**
	 * Constructs a new SizeAestheticSpecification with the provided size type,
	 * variable and summary statistic.
	 * 
	 * @param sizeType
	 *            the size type for this SizeAestheticSpecification
	 * @param variable
	 *            the variable for this SizeAestheticSpecification
	 * @param summaryStatistic
	 *            the SummaryStatisticSpecification for this
	 *            SizeAestheticSpecification
	 */
	public SizeAestheticSpecification(SizeType sizeType,
			VariableSpecification variable,
			SummaryStatisticSpecification summaryStatistic) {
		super("size", variable, summaryStatistic);
		// The type is set only after the base constructor has finished, because the attribute
		// store must exist before anything is stored in it.
		setType(sizeType);
	}

	/**
	 * Gets AestheticMappingSpecifications for this SizeAestheticSpecification
	 * 
	 * @return the AestheticMappingSpecifications
	 */
	public LengthMappingSpecification[] getAestheticMappings() {
		// Only LengthMappingSpecification children are returned, in a new array that is empty when
		// there are none.
		List mappings = getMatchingChildrenOfType(LengthMappingSpecification.class);
		return (LengthMappingSpecification[]) mappings
				.toArray(new LengthMappingSpecification[mappings.size()]);
	}

	/**
	 * Gets the StyleCycleSpecification for this
	 * SizeAestheticSpecification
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
	 * Gets the high Length of this SizeAestheticSpecification
	 * 
	 * @return the high Length
	 */
	public Length getHigh() {
		// Nothing checks that high is greater than or equal to low; the two bounds are stored
		// independently.
		return getAttributeAsLength("high");
	}

	/**
	 * Sets the high value of this SizeAestheticSpecification
	 * 
	 * @param high
	 *            the Length to set for the high value of this
	 *            SizeAestheticSpecification
	 */
	public void setHigh(Length high) {
		// Passing null stores null under "high".
		setAttribute("high", high);
	}

	/**
	 * Gets the low Length value of this SizeAestheticSpecification
	 * 
	 * @return the low Length value
	 */
	public Length getLow() {
		return getAttributeAsLength("low");
	}

	/**
	 * Sets the low value of this SizeAestheticSpecification
	 * 
	 * @param low
	 *            the Length to set for the low value of this
	 *            SizeAestheticSpecification
	 */
	public void setLow(Length low) {
		setAttribute("low", low);
	}

	/**
	 * Gets the missing length of this SizeAestheticSpecification
	 * 
	 * @return the missing length
	 */
	public Length getMissing() {
		// Returns null when the missing length has not been set.
		return getAttributeAsLength("missing");
	}

	/**
	 * Sets the missing value of this SizeAestheticSpecification
	 * 
	 * @param missing
	 *            the Length to set for the missing value of this
	 *            SizeAestheticSpecification
	 */
	public void setMissing(Length missing) {
		setAttribute("missing", missing);
	}

	/**
	 * Gets the SizeType of this SizeAestheticSpecification
	 * 
	 * @return the SizeType or null if not set
	 */
	public SizeType getType() {
		// Returns null when the type was never set, or when a constructor without a SizeType was
		// used.
		return getAttributeAsEnumerated(TYPE, SizeType.class);
	}

	/**
	 * Sets the size type of this SizeAestheticSpecification
	 * 
	 * @param sizeType
	 *            the SizeType to set
	 */
	public void setType(SizeType sizeType) {
		setAttribute(TYPE, sizeType);
	}

	/**
	 * Adds a AestheticMappingSpecification for this
	 * SizeAestheticSpecification.
	 * 
	 * @param aestheticMapping
	 *            the AestheticMappingSpecification to the set
	 */
	public void addAestheticMapping(LengthMappingSpecification aestheticMapping) {
		// Duplicate mappings are not checked for; each call adds one more child.
		add(aestheticMapping);
	}

}
