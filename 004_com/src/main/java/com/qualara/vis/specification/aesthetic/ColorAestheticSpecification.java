package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.util.Copyright;

import java.awt.Color;
import java.util.List;

/**
 * The color aesthetic.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ColorAestheticSpecification extends AffectableAestheticSpecification
		implements Cycles {

	/**
	 * This key is public, unlike the literal keys used below, so other code can read or write the
	 * scale attribute by name.
	 */
	public static final String SCALE_TYPE = "scale";

	/**
	 * Constructs a new ColorAestheticSpecification with no parent.
	 */
	public ColorAestheticSpecification() {
		// Both null arguments reach the aesthetic base, which leaves the variable and the summary
		// statistic unset.
		this(null, null);
	}

	/**
	 * Constructs a new ColorAestheticSpecification with the provided variable.
	 * 
	 * @param variable
	 */
	public ColorAestheticSpecification(VariableSpecification variable) {
		this(variable, null);
	}

	/**
	 * Constructs an ColorAestheticSpecification with the provided variable and
	 * summary statistic.
	 * 
	 * @param variable
	 *            the variable to which this color aesthetic applies
	 * @param summaryStatistic
	 *            the summary statistic applied by this color aesthetic
	 */
	public ColorAestheticSpecification(VariableSpecification variable,
			SummaryStatisticSpecification summaryStatistic) {
		super("color", variable, summaryStatistic);
	}

	/**
	 * Gets the child mappings of this ColorAestheticSpecification
	 * 
	 * @return the child mappings
	 */
	public ColorMappingSpecification[] getAestheticMappings() {
		// Only children of type ColorMappingSpecification are collected. Other children added
		// through add() are not returned here.
		List mappings = getMatchingChildrenOfType(ColorMappingSpecification.class);
		// The array is sized to the list, so the result is a new array and is empty, not null,
		// when there are no mappings.
		return (ColorMappingSpecification[]) mappings
				.toArray(new ColorMappingSpecification[mappings.size()]);
	}

	/**
	 * Gets the StyleCycleSpecification for this
	 * ColorAestheticSpecification
	 * 
	 * @return the StyleCycleSpecification or null if not set
	 */
	public StyleCycleSpecification getCycle() {
		// The cast assumes the "cycle" attribute was stored through setCycle. Any other
		// specification stored under that key would throw ClassCastException.
		return (StyleCycleSpecification) getAttributeAsSpecification("cycle");
	}

	/**
	 * Sets a StyleCycleSpecification for this ColorAestheticSpecification
	 * 
	 * @param cycle
	 *            the StyleCycleSpecification to set
	 */
	public void setCycle(StyleCycleSpecification cycle) {
		setAttribute("cycle", cycle);
	}

	/**
	 * Gets the color used for the high end of the underlying
	 * data's range.
	 * 
	 * @return the high color, or null if this optional attribute is not set
	 */
	public Color getHigh() {
		String colorName = getAttributeAsString("high");
		// Colors are stored as name strings, so reading one back goes through ColorNaming. An
		// unset attribute yields null, as the getter's contract says.
		return ColorNaming.toColor(colorName);
	}

	/**
	 * Sets the high color
	 * 
	 * @param color
	 *            the color to set
	 */
	public void setHigh(Color color) {
		// The Color is converted to its name form before storage, so getHigh returns a Color
		// rebuilt from the name and not the same object.
		setAttribute("high", ColorNaming.toString(color));
	}

	/**
	 * Gets the color used for the low end of the underlying
	 * data's range.
	 * 
	 * @return the low color, or null if this optional attribute is not set
	 */
	public Color getLow() {
		String colorName = getAttributeAsString("low");
		return ColorNaming.toColor(colorName);
	}

	/**
	 * Sets the low color
	 * 
	 * @param color
	 *            the color to set
	 */
	public void setLow(Color color) {
		setAttribute("low", ColorNaming.toString(color));
	}

	/**
	 * Gets the scale type of this ColorAestheticSpecification
	 * 
	 * @return the scale type or null if not set
	 */
	public ColorScaleType getScale() {
		return getAttributeAsEnumerated(SCALE_TYPE,
				ColorScaleType.class);
	}

	/**
	 * Sets the scale type of this ColorAestheticSpecification
	 * 
	 * @param scale
	 *            the color scale type
	 */
	public void setScale(ColorScaleType scale) {
		setAttribute(SCALE_TYPE, scale);
	}

	/**
	 * Gets the color for missing values
	 * 
	 * @return the missing color or null if not set
	 */
	public Color getMissing() {
		String colorName = getAttributeAsString("missing");
		return ColorNaming.toColor(colorName);
	}

	/**
	 * Color to be used for missing values
	 * 
	 * @param color
	 *            the color to set
	 */
	public void setMissing(Color color) {
		setAttribute("missing", ColorNaming.toString(color));
	}

	/**
	 * Adds an AestheticMappingSpecification for this
	 * ColorAestheticSpecification.
	 * 
	 * @param aestheticMapping
	 *            the AestheticMappingSpecification to the set
	 */
	public void addAestheticMapping(ColorMappingSpecification aestheticMapping) {
		// Duplicate mappings are not checked for; each call adds one more child.
		add(aestheticMapping);
	}

	@Override
	protected String makeName() {
		// This name is fixed and does not depend on the variable or the statistic.
		return "color";
	}

}
