package com.qualara.vis.specification.resources;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.util.Copyright;

/**
 * Specification for a set of resources.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class ResourcesSpecification extends AbstractSpecification {

	/**
	 * Adds an image resource to the set of resources.
	 *
	 * @param resource image resource.
	 */
	public void addResource(ImageResourceSpecification resource) {

		// Only image resources can be added through this type, although storage is the generic
		// child handling of the base class.
		add(resource);
	}

	/**
	 * Removes an image resource from the set of resources.
	 *
	 * @param resource image resource.
	 */
	public void removeResource(ImageResourceSpecification resource) {

		// Removal uses the same generic child handling as add, so it takes the same instance that
		// was added.
		remove(resource);
	}
}
