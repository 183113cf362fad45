/*
 * Static helpers for the graphboard UI. They load icon resources scaled to a square size, read the
 * configured graphboard ID from preferences and compare it with a graphboard's name, replace
 * option pane button labels with localized text, and open a URL in a browser chosen by operating
 * system.
 */
package com.qualara.vis.graphboard.util;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

public class GraphboardTool {

    public static final String GRAPHBOARD_NAME = "graphboard-name";
    /**
     * Starts with a slash, so getResource resolves it from the classpath root; names are appended
     * directly and need no leading slash.
     */
    private static final String DEFAULT_PACKAGE_NAME = "/com/qualara/vis/graphboard/resource/";

    /**
     * Get an image by name with default size of 16x16 pixels
     * 
     * @param name
     * @return Image
     */
    public static Image makeImage(String name) {
        return makeImage(DEFAULT_PACKAGE_NAME, name, 16);
    }

    /**
     * Get an image by name with specified size
     * 
     * @param name
     * @param size
     * @return Image
     */
    public static Image makeImage(String name, int size) {
        return makeImage(DEFAULT_PACKAGE_NAME, name, size);
    }

    /**
     * Make an image with default size of 16
     * 
     * @param packageName
     * @param name
     * @return Image
     */
    public static Image makeImage(String packageName, String name) {
        return makeImage(packageName, name, 16);
    }

    /**
     * Make an Image with specified size from the given package
     * 
     * @param packageName
     * @param name
     * @param imageSize
     * @return the image, or null if the resource is missing or unreadable
     */
    public static Image makeImage(String packageName, String name, int imageSize) {
        BufferedImage i = null;
        URL url = Graphboard.class.getResource(packageName + name);
        try {
            if (url != null) {
                i = ImageIO.read(url);
                // Only the height is compared: a 32x32 icon at size 16 is redrawn into a 16x16
                // ARGB image, while a 24x16 image passes unchanged. A non-square image with a
                // different height is stretched to a square.
                if (i.getHeight() != imageSize) {
                    BufferedImage i2 = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_INT_ARGB);
                    i2.createGraphics().drawImage(i, 0, 0, imageSize, imageSize, null);
                    i = i2;
                }
            }
        } catch (IOException ex) {
            // ignore
        }
        // Null when the resource is missing or an IOException occurs.
        return i;
    }

    public static String getGraphboardID() {
        String id = GraphboardPreferences.getString(GRAPHBOARD_NAME, null);
        // An empty stored ID is treated like an absent one, so callers need to check only for
        // null.
        return (id == null || id.length() == 0) ? null : id;
    }

    public static boolean needConfig(Graphboard graphboard) {
        if (graphboard != null && graphboard.getName() != null) {
            // The match is case-insensitive; when no ID is configured, comparing with null gives
            // false.
            return graphboard.getName().equalsIgnoreCase(getGraphboardID());
        }
        return false;
    }

    public static void replaceJavaInternationalization() {
        // UIManager defaults are global, so every option pane created afterwards uses these
        // labels.
        UIManager.put("OptionPane.okButtonText", GraphboardInternationalization.UiBundle.getString("ok"));
        UIManager.put("OptionPane.cancelButtonText", GraphboardInternationalization.UiBundle.getString("cancel"));
        UIManager.put("OptionPane.yesButtonText", GraphboardInternationalization.UiBundle.getString("yes"));
        UIManager.put("OptionPane.noButtonText", GraphboardInternationalization.UiBundle.getString("no"));
    }

    public static void browse(final String url) {
        try {
            String osName = System.getProperty("os.name").toLowerCase();
            if (osName.contains("windows")) {
                String cmd = "rundll32 url.dll,FileProtocolHandler " + url;
                Runtime.getRuntime().exec(cmd);
            } else if (osName.contains("mac")) {
                // Loaded by reflection, so the Apple API is needed only at run time, on a Mac.
                Class<?> fileMgr = Class.forName("com.apple.eio.FileManager");
                Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] { String.class });
                openURL.invoke(null, new Object[] { url });
            } else // assume Unix or Linux
            {
                final String[] browsers = { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
                String browser = null;
                // Tries each browser in order with which and stops at the first that exits with
                // status 0; waitFor blocks until each check ends.
                for (int count = 0; count < browsers.length && browser == null; count++) {
                    if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] }).waitFor() == 0) {
                        browser = browsers[count];
                    }
                }
                if (browser == null) {
                    // This exception is swallowed by the catch below, so a missing browser, like
                    // every other failure here, leaves no trace for the caller.
                    throw new Exception("Could not find web browser");
                } else {
                    Runtime.getRuntime().exec(new String[] { browser, url });
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

}
