/*
 * Describes one footnote mapping whose two settings, a defined reference and a target, are kept as
 * string attributes under the keys "definesReference" and "to".
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.util.Copyright;

@Copyright(
		"\r\n\r\n" +
		"Licensed Materials - Property of Example Corp\r\n\r\n" +
		"Example Products: Visualization Platform\r\n\r\n" +
		"(C) Copyright Example Corp. 2003, 2011\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n"
)
public final class FootnoteMappingSpecification extends AestheticMappingSpecification<String>{
    
    /**
     * The key is shared by the setter and the getter below, so both address the same attribute.
     */
    private final static String DEFINES_REFERENCE = "definesReference";
    
    public void setDefinesReference(String reference){
        setAttribute(DEFINES_REFERENCE, reference);
    }
    
    public String getDefinesReference(){
        return getAttributeAsString(DEFINES_REFERENCE);
    }
    
	/**
	 * Reads the same "to" key that setToAesthetic writes, returning it as a string.
	 */
	public String getToAesthetic() {
        return getAttributeAsString("to");
	}
	
    public void setToAesthetic(String fmt) {
        setAttribute("to", fmt);
    }
}
