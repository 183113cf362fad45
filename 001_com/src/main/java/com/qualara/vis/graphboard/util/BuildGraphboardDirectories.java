package com.qualara.vis.graphboard.util;

import com.qualara.vis.graphboard.Graphboard;

import java.io.File;

public class BuildGraphboardDirectories {
	
	/**
	 * Part of the jar name used to locate the help directory from the classpath
	 */
	private static final String VIZDESIGNER_JAR = "vizdesigner";
	
	/**
	 * The single instance is built when the class initialises, so the directories are resolved and
	 * the user folders created once, before any getter returns.
	 */
	static final BuildGraphboardDirectories instance = new BuildGraphboardDirectories();
	
	private final File baseDir;
	private final File userDir;
	private static String driveLetter;
	
	private BuildGraphboardDirectories() {
		String os = System.getProperty("os.name").toLowerCase();
        String base = System.getProperty("viz.application.home");
        
        // Only the first character of the working directory is kept; on Windows this is the drive
        // letter used by findBaseDir, which reads this field, so it must be set before baseDir is
        // computed.
        driveLetter = System.getProperty("user.dir").substring(0, 1);
        // An explicit viz.application.home setting wins over the per-OS default.
        baseDir = new File(base == null ? findBaseDir(os) : base);
        
        userDir = findUserDir(os);
        // The return values of mkdirs and mkdir are not checked, so a directory that cannot be
        // created is not reported here.
        userDir.mkdirs();
        new File(userDir, "templates").mkdir();
        new File(userDir, "stylesheets").mkdir();
        new File(userDir, "maps").mkdir();
    }
	
	public static File getBaseDir() {
		return instance.baseDir;
	}
	
	public static File getUserDir() {
		return instance.userDir;
	}
	
	/**
	 * Get the base directory for application data files
	 * e.g. stylesheets, templates.
	 * This is the root directory where "resources" is at, as well as the 
	 * properties file and such.
	 * @param os the OS name in lower case
	 * @return the parent location
	 */
	static String findBaseDir(String os) {
        // The checks compare prefixes of the lower-cased os.name, so callers must pass it already
        // lower-cased.
        if (os.startsWith("windows")) {
            return driveLetter + ":/Program Files/Common Files/SPSSInc/Graphboard";
        } else {
            if (os.startsWith("mac os x")) {
                return "/Library/Application Support/SPSSInc/Graphboard";
            } else {
                //(linux, sunos, hpux, etc) - doesn't seem specific - no standard
                return "/lib/SPSSInc/Graphboard";
            }
        }
    }
	
	/**
	 * Find the directory to store user data.
	 * This directory holds user files such as templates, stylesheets and maps.
	 * @param os the OS name in lower case
	 * @return user dir
	 */
	static File findUserDir(String os) {
		// The per-OS folder is resolved under Graphboard.getUserDirPath(), not under the user.home
		// property.
		String user = Graphboard.getUserDirPath();
        if (os.startsWith("windows")) {
            return new File(user, "Application Data/SPSSInc/Graphboard");
        } else {
        	if (os.startsWith("mac os x")) {
        		return new File(user, "Library/Application Support/SPSSInc/Graphboard");
        	} else {
        		//(linux, sunos, hpux, etc) - doesn't seem specific
        	    return new File(user, ".Graphboard");
        	}
        }
    }
	
	/**
	 * The directory where the user's documents are.
	 * Not the same place as the user data directory, e.g. Windows
	 * puts them in "My Documents" and puts the app data in the
	 * "Application Data" directory.
     * @param os the OS name in lower case
     * @return user dir
     */
    static File findDocumentDir(String os) {
        String user = Graphboard.getUserDirPath();
        if (os.startsWith("windows")) {
            return new File(user, "My Documents");
        } else {
            if (os.startsWith("mac os x")) {
                return new File(user, "Documents");
            } else {
            	//default (linux, sunos, hpux, etc) - user dir
                return new File(user);
            }
        }
    }
    
    /**
     * Get the help file; only available on Windows.
     * @return the help file, or null if not found
     */
    public static File getHelpFile() {
    	String os = System.getProperty("os.name").toLowerCase();
    	if (os.startsWith("windows")) {
    		File dir = getHelpDir();
    		if (dir != null) {
   				// The directory is not checked for help.chm, so the returned file may not exist.
   				return new File(dir, "help.chm");
   			}
    	}
    	return null;
    }
    
    /**
     * Get the directory containing the context sensitive help info.
     */
    public static File getHelpDir() {
    	String separator = System.getProperty("file.separator");
    	// A help-directory preference that does not point to an existing path is ignored and the
    	// next source is tried.
    	String property = GraphboardPreferences.getString("workbench-help-directory", null);
    	if (property != null) {
    		property = property.trim();
			File dir = new File(property);
			if (dir.exists()) {
				return dir;
			}
		}
    	
    	final File helpDirFromJarPath = getHelpDirFromJarPath(VIZDESIGNER_JAR);
    	if (helpDirFromJarPath != null) {
    		return helpDirFromJarPath;
    	}

    	// The last fallback is relative, "../help", resolved against the working directory and
    	// never checked for existence.
    	StringBuffer path = new StringBuffer("..");
        path.append(separator);
        path.append("help");
        return new File(path.toString());
    }
    
    /**
     * Find the help directory based on our classpath.
     * @param useJarWithName looking for the jar that has this string in the name
     * @return the path to the help directory, or null if not found
     */
    static File getHelpDirFromJarPath(String useJarWithName) {
    	String cp = System.getProperty("java.class.path");
    	if (cp == null)
    		return null;
    	
    	// Entries are split on ';' only, so on platforms that use ':' as the path separator the
    	// whole class path is one entry.
    	String[] entries = cp.split(";");
    	
    	for (String entry : entries) {
    		File jar = new File(entry);
    		// The match is a substring test on the lower-cased file name, so useJarWithName must
    		// be lower case.
    		if (jar.getName().toLowerCase().contains(useJarWithName)) {
    			// the help directory is expected next to the jar's parent directory
    			final File plugins = jar.getParentFile();
    			if (plugins != null) {
    				// Given ".../vizdesigner/plugins/x.jar", this yields ".../vizdesigner/help";
    				// if the jar has no grandparent the File is built from a null parent.
    				final File vizdesigner = plugins.getParentFile();
    				File help = new File(vizdesigner, "help");
    				if (help.exists()) {
    					return help;
    				}
    			}
    		}
    	}
    	
    	return null;
    }
}
