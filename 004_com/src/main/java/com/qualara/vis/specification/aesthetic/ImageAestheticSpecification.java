package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.util.Copyright;

import java.util.List;

/**
 * Image aesthetic mapping.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ImageAestheticSpecification extends AestheticSpecification
		implements Cycles {

	/**
	 * Constructs an ImageAestheticSpecification with no parent
	 */
	public ImageAestheticSpecification() {
		// Image aesthetics have no constructor that takes a summary statistic; every constructor
		// passes null to the base.
		this(null);
	}

	/**
	 * Constructs an ImageAestheticSpecification with the provided variable
	 * 
	 * @param variable
	 */
	public ImageAestheticSpecification(VariableSpecification variable) {
		// The summary statistic is always null for this aesthetic.
		super("image", variable, null);
	}

	/**
	 * Gets the StringMappingSpecification children
	 * 
	 * @return the StringMappingSpecification children as an array
	 */
	public StringMappingSpecification[] getAestheticMappings() {
		// Only StringMappingSpecification children count as image mappings.
		List mappings = getMatchingChildrenOfType(StringMappingSpecification.class);
		// The result is empty, never null, when there are no mappings.
		return (StringMappingSpecification[]) mappings
				.toArray(new StringMappingSpecification[mappings.size()]);
	}

	/**
	 * Gets the StyleCycleSpecification for this
	 * ImageAestheticSpecification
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
	 * Adds a StringMappingSpecification for this
	 * ImageAestheticSpecification.
	 * 
	 * @param aestheticMapping
	 *            the StringMappingSpecification to the set
	 */
	public void addAestheticMapping(StringMappingSpecification aestheticMapping) {
		add(aestheticMapping);
	}

	/**
	 * Gets the image used to represent missing values.
	 * 
	 * @return the image for missing values
	 */
	public String getMissing() {
		// The missing image is kept as the raw string given to setMissing, with no conversion on
		// the way in or out.
		return getAttributeAsString("missing");
	}

	/**
	 * Image to be used for missing values.
	 * 
	 * @param missingImage
	 *            the image for missing values
	 */
	public void setMissing(String missingImage) {
		// A null value is passed to setAttribute unchanged.
		setAttribute("missing", missingImage);
	}

}
