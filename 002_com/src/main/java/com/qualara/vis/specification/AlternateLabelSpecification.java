package com.qualara.vis.specification;

import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.util.LocaleUtils;

import java.util.Locale;

/**
 * This specification holds a label for a particular locale. The locale is stored in its lang attribute.
 */
public class AlternateLabelSpecification extends LabelSpecification
{
	/**
	 * Create specification
	 * 
	 * @param theChartString String
	 * @param theLocale Locale
	 */
	public AlternateLabelSpecification(final String theChartString, final Locale theLocale)
	{
		super();
		this.addText(theChartString);
		this.setLocale(theLocale);
	}

	/**
	 * This label only makes sense when we know the locale.
	 * 
	 * @param theLocale
	 */
	public AlternateLabelSpecification(final Locale theLocale)
	{
		super();
		this.setLocale(theLocale);
	}

	/**
	 * Return language
	 * 
	 * @return Locale
	 */
	public Locale getLocale()
	{
		// The locale is kept only as its name in the "lang" attribute, so it is rebuilt from that
		// string on every call.
		return LocaleUtils.getLocale(this.getAttributeAsString("lang"));
	}

	/**
	 * Set target locale
	 * 
	 * @param locale
	 */
	public void setLocale(final Locale locale)
	{
		this.setAttribute("lang", LocaleUtils.getLocaleName(locale));
	}

}
