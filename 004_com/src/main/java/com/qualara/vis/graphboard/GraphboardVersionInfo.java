/*
 * Holds fixed version numbers 1.0.1 and a product license base code, each read through its own
 * static getter.
 */
package com.qualara.vis.graphboard;

public class GraphboardVersionInfo
{
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 0;
    private static final int RELEASE_VERSION = 1;
    /**
     * Returned unchanged by getProductLicenseBaseCode, the only method that reads it.
     */
    private static final int VZDS = 1320;

    /**
     * Returns zds base code
     */
    public static int getProductLicenseBaseCode()
    {
        return VZDS;
    }

    /**
     * Returns major version
     */
    public static int getMajorVersion()
    {
        return MAJOR_VERSION;
    }

    /**
     * Returns minor version
     */
    public static int getMinorVersion()
    {
        return MINOR_VERSION;
    }

    /**
     * Returns release version
     */
    public static int getReleaseVersion()
    {
        return RELEASE_VERSION;
    }

}
