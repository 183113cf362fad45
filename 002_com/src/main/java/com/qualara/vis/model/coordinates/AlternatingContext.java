/*
 * Declares a read-only view that exposes an array of indices and a flag telling whether the parent
 * was split along the x axis.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface AlternatingContext
{
	int[] getIndices();
	
	boolean isParentSplitOnX();
}
