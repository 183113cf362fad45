/*
 * Wraps an underlying failure as its cause so an import can report it as a VisualizationException;
 * the abstract handleImport of the import/export manager declares it.
 */
package com.qualara.vis.graphboard.vizResourceManager;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ImportException extends VisualizationException {

	public ImportException(Throwable cause) {
		super(cause);
	}

}
