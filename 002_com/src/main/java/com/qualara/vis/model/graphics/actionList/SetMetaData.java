/*
 * Holds a key and a value that are fixed at construction, on top of the rule and id kept by
 * ConditionalAction, and exposes them read-only within the package.
 */
package com.qualara.vis.model.graphics.actionList;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class SetMetaData extends ConditionalAction
{
	private final String key;
	private final String value;
	
	SetMetaData(ActionListRule rule, String key, String value, String id)
	{
		// The rule and id go to the superclass. The key and value are stored as given, with no
		// null check.
		super(rule, id);
		this.key = key;
		this.value = value;
	}
	
	String getKey()
	{
		return key;
	}
	
	String getValue()
	{
		return value;
	}
}
