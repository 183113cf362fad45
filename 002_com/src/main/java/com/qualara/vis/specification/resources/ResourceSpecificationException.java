/*
 * Signals a failure in handling resource specifications, such as an image that cannot be decoded,
 * by keeping its own message field rather than passing the text to the superclass constructor.
 */
package com.qualara.vis.specification.resources;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.util.Copyright;

/**
 * Resources specification exception.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class ResourceSpecificationException extends VisualizationSpecificationException {
	private final String message;

	/**
	 * Creates a new resource specification exception.
	 *
	 * @param message exception message.
	 */
	public ResourceSpecificationException(String message) {

		this.message = message;
	}

	/**
	 * Returns the stored field, so callers see the text given at construction whatever the
	 * superclass holds.
	 */
	@Override
	public String getMessage() {
		return message;
	}
}
