package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.util.Copyright;

import java.util.List;

/**
 * The shape aesthetic.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ShapeAestheticSpecification extends AestheticSpecification
		implements Cycles {

	/**
	 * Constructs a ShapeAestheticSpecification with no parent
	 */
	public ShapeAestheticSpecification() {
		// The two-argument constructor is private, so a shape aesthetic cannot be given a summary
		// statistic through its constructors.
		this(null, null);
	}

	/**
	 * Constructs a ShapeAestheticSpecification with the provided variable.
	 * 
	 * @param variable
	 *            the variable to which this shape aesthetic applies
	 */
	public ShapeAestheticSpecification(VariableSpecification variable) {
		this(variable, null);
	}

	/**
	 * Constructs an ShapeAestheticSpecification with the provided variable and summary
	 * statistic
	 * 
	 * @param variable
	 *            the variable to which this shape aesthetic applies
	 * @param summaryStatistic
	 *            the summary statistic applied by this shape aesthetic
	 */
	private ShapeAestheticSpecification(VariableSpecification variable,
			SummaryStatisticSpecification summaryStatistic) {
		// The name "shape" is passed to the base and identifies this aesthetic there.
		super("shape", variable, summaryStatistic);
	}

	/**
	 * Gets the mappings from data values to symbol values in this aesthetic
	 * 
	 * @return the child mappings
	 */
	public SymbolMappingSpecification[] getAestheticMappings() {
		// Only SymbolMappingSpecification children are returned, in a new array that is empty when
		// there are none.
		List mappings = getMatchingChildrenOfType(SymbolMappingSpecification.class);
		return (SymbolMappingSpecification[]) mappings
				.toArray(new SymbolMappingSpecification[mappings.size()]);

	}

	/**
	 * Gets the StyleCycleSpecification for this
	 * ShapeAestheticSpecification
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
	 * Adds a SymbolMappingSpecification for this
	 * ShapeAestheticSpecification.
	 * 
	 * @param aestheticMapping
	 *            the SymbolMappingSpecification to the set
	 */
	public void addAestheticMapping(SymbolMappingSpecification aestheticMapping) {
		add(aestheticMapping);
	}

	/**
	 * Gets the missing SymbolType for this ShapeAestheticSpecification
	 * 
	 * @return the missing SymbolType or null if not set
	 */
	public SymbolType getMissing() {
		// The stored value is read back as a SymbolType and is null when unset.
		return getAttributeAsEnumerated("missing",
				SymbolType.class);

	}

	/**
	 * Sets the SymbolType to be used for missing values
	 * 
	 * @param missing
	 *            the SymbolType for missing values
	 */
	public void setMissing(SymbolType missing) {
		// Passing null stores null under "missing".
		setAttribute("missing", missing);
	}

}
