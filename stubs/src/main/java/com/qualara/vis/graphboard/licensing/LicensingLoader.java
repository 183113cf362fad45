/*
 * STAND-IN for the product's licence host, which is not part of this project. It always refuses:
 * no licence information loads and the client authenticator (the licence wizard) can't be started.
 */
package com.qualara.vis.graphboard.licensing;

import java.io.File;
import java.io.IOException;

/**
 * Loads the designer's licence information from the licence host. Without the host nothing loads.
 */
public final class LicensingLoader {

	private static final LicensingLoader INSTANCE = new LicensingLoader();

	private LicensingLoader() {
	}

	public static LicensingLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * Loads the licence information. The host is not here, so no licence loads.
	 */
	public void loadLicenseInformation() {
	}

	/**
	 * Starts the licence host's client authenticator from the designer's base directory.
	 *
	 * @throws IOException always: the authenticator is not here
	 */
	public static void launchClientAuthenticator(final File baseDir) throws IOException {
		throw new IOException("No licence authenticator is installed in " + baseDir);
	}
}
