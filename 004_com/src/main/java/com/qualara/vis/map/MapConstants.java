package com.qualara.vis.map;

/**
 * Utility constants for manipulating map data and map files
 * 
 */
public interface MapConstants {
    enum ActionCode { 
        FOCUS_INPUT_FILE,
        FOCUS_OUTPUT_FILE,
        RESET_INPUT_FILE;
    }
    
    /** The suffix for an .smz file */
    public static final String SMZ_SUFFIX = ".smz";
    /** The suffix for a shapefile */
    public static final String SHP_SUFFIX = ".shp";

    /**
     * Keys naming the last used smz and shapefile directories.
     */
    public static final String SMZ_DIR = "smz-dir";
    public static final String SHAPEFILE_DIR = "shp-dir";
}
