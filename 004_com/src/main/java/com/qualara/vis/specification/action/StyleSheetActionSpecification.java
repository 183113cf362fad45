package com.qualara.vis.specification.action;

import com.qualara.vis.util.Copyright;

/**
 * An action specification for applying style sheets.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class StyleSheetActionSpecification extends ActionSpecification {

	/**
	 * This field is not final, so reassigning it would change the attribute key that both the
	 * setter and the getter use.
	 */
	private static String STYLESHEET = "styleSheet";

	/**
	 * Sets the name of the style sheet to use for an action.
	 * 
	 * @param styleSheetName
	 *            the style sheet name
	 */
	public void setStyleSheet(String styleSheetName) {
		// A null name is passed through unchanged to the attribute store.
		setAttribute(STYLESHEET, styleSheetName);
	}

	/**
	 * Gets the name of the style sheet set on this StyleSheetActionSpecification
	 * 
	 * @return the style sheet or null if not set.
	 * 
	 */
	public String getStyleSheet() {
		return getAttributeAsString(STYLESHEET);
	}
}
