/*
 * Reports that a map file holds more than one layer but the specification gave no layer name, as a
 * specification error whose message is fixed when it is constructed.
 */
package com.qualara.vis.mapio;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Visualization Designer\r\n\r\n\u00a9 Copyright Examplesoft Inc. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft Inc.\r\n\r\n")
public class LayerNotSpecifiedException extends VisualizationSpecificationException
{
	private final String message;

	/**
	 * Public, unlike the layer-not-found constructor; a null mapFile does not fail but appears as
	 * the text "null" in the message.
	 */
	public LayerNotSpecifiedException(String mapFile) {
		this.message = "The map file "+mapFile+" has multiple layers and the layer in the specification was null.";
	}

	@Override
	public String getMessage() {
		return message;
	}
}
