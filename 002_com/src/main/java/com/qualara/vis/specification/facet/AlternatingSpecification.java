package com.qualara.vis.specification.facet;

import com.qualara.vis.util.Copyright;

/**
 * <p>An <tt>AlternatingSpecification</tt> is used to set the properties of
 * alternating cells.
 * <p>See also {@link FacetLayoutSpecification}.</p>
 */
@Copyright(
  "\r\n" + 
  "\r\n" + 
  "Licensed Materials - Property of Example Corp\r\n" + 
  "\r\n" + 
  "Example Corp Products: Visualization Platform\r\n" + 
  "\r\n" + 
  "(C) Copyright Example Corp. 2003, 2011\r\n" + 
  "\r\n" + 
  "US Government Users Restricted Rights - Use, duplication or\r\n" + 
  "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
  "\r\n"
)
public class AlternatingSpecification extends SetCellPropertiesRuleSpecification {


	/**
	 * The <tt>odd</tt> tag - <code>odd=value</code>.
	 */
	private static final String ODD = "odd";


	/**
	 * Sets the odd property.
	 * @param odd Alternate on odd <code>true</code> or even <code>false</code> levels.
	 */
	public final void setOdd(boolean odd) {
		// The value is stored under the odd tag; getOdd returns null until this has been called at
		// least once.
		setAttribute(ODD, odd);
	}


	/**
	 * Returns the <tt>odd</tt> property or <tt>null</tt> if it is not
	 * set indicating "no value".
	 * @return The odd property.
	 */
	public final Boolean getOdd() {
		// Null means the attribute was never set, which is distinct from false.
		return getAttributeAsBoolean(ODD);
	}


}
