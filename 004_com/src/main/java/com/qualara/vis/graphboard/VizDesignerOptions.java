/*
 * Parses command-line arguments into flags (help, raw mode, scroll pane, panning) and optional
 * values (stylesheet, locale, property file, data file), all read through getters afterwards.
 * Unknown options, a value option with nothing after it, or a second positional argument do not
 * throw but set the help flag, which the caller can check before calling printHelp. The one
 * combination refused outright is -pan together with -sp, which throws IllegalArgumentException at
 * the end of the constructor.
 */
package com.qualara.vis.graphboard;

import java.io.File;

public class VizDesignerOptions {

    private boolean needHelp = false;
    private boolean rawMode = false;
    private boolean scrollPane = false;
    private boolean isPanning = false;

    private String styleSheetFile = null;
    private String dataFile = null;
    private String locale = null;
    private String properties = null;

    public VizDesignerOptions(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];

            if (arg.equals("-h")) {
                needHelp = true;
            } else if (arg.equals("-r")) {
                rawMode = true;
            } else if (arg.equals("-s")) {
                // A value option takes the next argument by advancing i, so ["-s", "a.css"] sets
                // styleSheetFile to "a.css", while a trailing "-s" with nothing after it only sets
                // needHelp; the next argument is taken even if it begins with a dash, and a
                // repeated option keeps the last value.
                if (i < args.length - 1) {
                    styleSheetFile = fixSlashes(args[++i]);
                } else {
                    needHelp = true;
                }
            } else if (arg.equals("-l")) {
                if (i < args.length - 1) {
                    locale = args[++i];
                } else {
                    needHelp = true;
                }
            } else if (arg.equals("-pan")) {
                isPanning = true;
            } else if (arg.equals("-sp")) {
                scrollPane = true;
            } else if (arg.equals("-p")) {
                if (i < args.length - 1) {
                    properties = args[++i];
                } else {
                    needHelp = true;
                }
            } else if (!arg.startsWith("-") && dataFile == null) {
                dataFile = fixSlashes(args[i]);
            } else {
                needHelp = true;
            }
        }
        
        // Checked after the loop so the order of the two flags does not matter.
        if (isPanning && scrollPane) {
            throw new IllegalArgumentException("Cannot specify both -pan and -sp");
        }

    }

    public boolean isNeedHelp() {
        return needHelp;
    }

    public boolean isRawMode() {
        return rawMode;
    }

    public boolean isScrollPane() {
        return scrollPane;
    }

    public boolean isPanning() {
        return isPanning;
    }

    public String getStyleSheetFile() {
        return styleSheetFile;
    }

    public String getDataFile() {
        return dataFile;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Returns the name of the property file passed in as "-p" in the command line
     */
    public String getProperties() {
        return properties;
    }

    /**
     * Only prints the usage text to standard output.
     */
    public void printHelp() {
        System.out.println("Usage Options");
        System.out.println("  -s stylesheet_file    ... set a stylesheet file");
        System.out.println("  -h                    ... display this help message");
        System.out.println("  -p file               ... use the property file");
        System.out.println("  -r                    ... raw mode (no helpful actions)");
        System.out.println("  -sp                   ... scroll pane is used");
        System.out.println("  -pan                  ... panning is used");
        System.out.println("  -l locale             ... run using this locale");
        System.out.println("  file                  ... read in this file");
    }

    private static String fixSlashes(String value) {
        // On systems whose separator is a backslash, "C:\data\x.csv" becomes "C:/data/x.csv";
        // elsewhere and for null the value is returned unchanged. Only the stylesheet and data
        // file go through this.
        if (value != null && File.separatorChar == '\\') {
            // the four backslashes in the source form a regex matching a single backslash
            return value.replaceAll("\\\\", "/");
        } else {
            return value;
        }
    }

}
