/*
 * STAND-IN for the licence information of the product's licence host, which is not part of this
 * project. It always refuses: no feature or licence type is licensed and nothing has an expiry date.
 */
package com.qualara.vis.graphboard.licensing;

import com.qualara.vis.graphboard.permission.LicenseInfoProvider;

/**
 * The designer's licence information as the permission model asks for it; with no licence host,
 * every answer is no.
 */
public class GraphboardLicenseInfoProvider implements LicenseInfoProvider {

	public boolean isPESEnabled() {
		return false;
	}

	public boolean isLicenseType(final String licenseType) {
		return false;
	}

	public String getLicenseExpires() {
		return null;
	}

	public String getOptionExpires(final String option) {
		return null;
	}
}
