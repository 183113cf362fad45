package com.qualara.vis.model.data.source;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public interface Refreshable {
	/**
	 * Refreshes the contents of the indicated source
	 * @return whether or not the source actually needed refreshed
	 */
	public boolean refresh() throws VisualizationException;
}
