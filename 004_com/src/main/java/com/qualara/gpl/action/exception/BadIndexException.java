/*
 * Signals an index that an action could not use, keeping the index and a string naming its kind
 * for callers. The message embeds both, so index 3 of kind element reads "Index [3] of type
 * [element] was bad."
 */
package com.qualara.gpl.action.exception;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class BadIndexException extends GplActionException {

	/**
	 * Boxed, so a null index is accepted and appears as "null" in the message.
	 */
	private final Integer index;
	private final String indexClass;
	
	public BadIndexException(final Integer index, final String indexClass) {
		super("Index [" + index + "] of type [" + indexClass +"] was bad.");
		this.index = index;
		this.indexClass =  indexClass;
	}
	
	public Integer getIndex() {
		return index;
	}
	
	public String getIndexClass() {
		return indexClass;
	}
}
