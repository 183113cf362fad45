/*
 * Stand-in for the QuaquaManager of the Quaqua Mac look and feel, which Maven Central does not
 * serve: only the member the designer calls.
 */
package com.qualara.vis.graphboard.util.quaqua;

/**
 * Reads system properties for the Mac file chooser.
 */
public final class QuaquaManager {

    private QuaquaManager() {
    }

    /**
     * @return the system property of the given name, or null
     */
    public static String getProperty(String key) {
        return System.getProperty(key);
    }
}
