package com.qualara.uitools.help;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens pages in the system's web browser.
 */
public final class BrowserLaunch {
    /**
     * One shared instance; the class holds no state.
     */
    private static final BrowserLaunch INSTANCE = new BrowserLaunch();

    private BrowserLaunch() {
    }

    public static BrowserLaunch getBrowserLaunch() {
        return INSTANCE;
    }

    /**
     * Opens the URL in the system's browser.
     * @throws IOException if there is no browser to open it in
     * @throws URISyntaxException if the URL is not well formed
     */
    public void openURL(String url) throws IOException, URISyntaxException {
        // Checked first, so a system without desktop or browse support gives an IOException rather
        // than an error from Desktop itself.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new IOException("No browser to open " + url);
        }
        // A malformed URL fails in the URI constructor, before any browser is asked.
        Desktop.getDesktop().browse(new URI(url));
    }
}
