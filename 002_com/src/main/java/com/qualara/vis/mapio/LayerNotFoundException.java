/*
 * Reports that a requested layer is absent from a map file, as a specification error whose message
 * is built once when it is constructed and returned unchanged.
 */
package com.qualara.vis.mapio;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Visualization Designer\r\n\r\n\u00a9 Copyright Examplesoft Inc. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft Inc.\r\n\r\n")
public class LayerNotFoundException extends VisualizationSpecificationException
{
	private final String message;

	/**
	 * Package-private, so only code in this package can raise it; for example, "roads" in
	 * "world.mapx" reads "layer roads not found in map file world.mapx".
	 */
	LayerNotFoundException(String mapFile, String layerName) {
		this.message = "layer " + layerName + " not found in map file " + mapFile;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
