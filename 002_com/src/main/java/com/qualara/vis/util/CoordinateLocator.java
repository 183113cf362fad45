package com.qualara.vis.util;

/**
 * Implemented objects respond to requests for coordinates to be put
 * on shapes.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface CoordinateLocator {
	
	/**
	 * Get the coordinates for this object at the given index. This object can 
	 * determine if these are valid coordinates and the format of the output coordinate.
	 * 
	 * @param which the coordinate index
	 * @return the coordinates found at index which or null if they cannot be supplied.
	 */
	public Object[] getCoordinates(int which);

}
