/*
 * Supplies a URL on request and reports failure with an IOException.
 */
package com.qualara.vis.imagetester.gui.panels;

import java.io.IOException;
import java.net.URL;

public interface UrlProvider {

	public abstract URL getUrl() throws IOException;

}
