/*
 * Resolves the application's install directory and per-user directories once, from system
 * properties and the OS name, and locates help content. A single instance is built when the class
 * loads. Its constructor records the working-directory drive letter, picks the base directory,
 * then creates the user directory with its templates, stylesheets and maps subfolders. The static
 * getters read from that instance, while getHelpDir tries a stored preference, then the classpath,
 * then a relative fallback.
 */
package com.qualara.vis.graphboard.util;

import java.io.File;

public class BuildGraphboardDirectories {
	private final File baseDir;
	private final File userDir;
	/**
	 * First character of the user.dir property; the constructor sets it before calling
	 * findBaseDir, which builds the Windows base path from it.
	 */
	private static String driveLetter;
	private static final String VIZDESIGNER_JAR = "vizdesigner";
	static final BuildGraphboardDirectories instance = new BuildGraphboardDirectories();
	
	private BuildGraphboardDirectories() {
		String osName = System.getProperty("os.name").toLowerCase();
		String appHome = System.getProperty("viz.application.home");
		driveLetter = System.getProperty("user.dir").substring(0, 1);
		// When the viz.application.home property is set, it overrides the OS-based default.
		baseDir = new File(null == appHome ?
			findBaseDir(osName) :
			appHome);
		userDir = findUserDir(osName);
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
	 * Chooses by the prefix of the lowercased OS name; any name not starting with windows or mac
	 * os x gets the last path.
	 */
	static String findBaseDir(String osName) {
		if(osName.startsWith("windows")) {
			return driveLetter + ":/Program Files/Common Files/SPSSInc/Graphboard";
		} else if(osName.startsWith("mac os x")) {
			return "/Library/Application Support/SPSSInc/Graphboard";
		} else {
			return "/lib/SPSSInc/Graphboard";
		}
	}
	static File findUserDir(String osName) {
		String homeDir = System.getProperty("user.home");
		if(osName.startsWith("windows")) {
			return new File(homeDir, "Application Data/SPSSInc/Graphboard");
		} else if(osName.startsWith("mac os x")) {
			return new File(homeDir, "Library/Application Support/SPSSInc/Graphboard");
		} else {
			return new File(homeDir, ".Graphboard");
		}
	}
	static File findDocumentDir(String osName) {
		String homeDir = System.getProperty("user.home");
		if(osName.startsWith("windows")) {
			return new File(homeDir, "My Documents");
		} else if(osName.startsWith("mac os x")) {
			return new File(homeDir, "Documents");
		} else {
			return new File(homeDir);
		}
	}
	/**
	 * Returns null on every non-Windows OS.
	 */
	public static File getHelpFile() {
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			File dir = getHelpDir();
			if (dir != null) return new File(dir, "help.chm");
		}
		return null;
	}
	public static File getHelpDir() {
		String fs = System.getProperty("file.separator");
		String path = GraphboardPreferences.getString("workbench-help-directory", null);
		if (path != null) {
			path = path.trim();
			File f = new File(path);
			if (f.exists()) return f;
		}
		File f = getHelpDirFromJarPath(VIZDESIGNER_JAR);
		if(f != null) return f; 
		StringBuffer paths = new StringBuffer("..");
		paths.append(fs);
		paths.append("help");
		// This relative fallback is returned without an existence check.
		f = new File(paths.toString());
		return f;
	}
	/**
	 * Splits the classpath on semicolons. An entry such as C:/app/lib/x.jar whose lowercased file
	 * name contains the given text maps to C:/app/help, which is returned only if it exists.
	 */
	static File getHelpDirFromJarPath(String jar) {
		String classpath = System.getProperty("java.class.path");
		if(classpath == null) return null;
		for(String f:classpath.split(";")) {
			File file = new File(f);
			String filename = file.getName();
			if(filename.toLowerCase().contains(jar)) {
				File parent = file.getParentFile();
				if(null != parent) {
					parent = parent.getParentFile();
					File docs = new File(parent, "help");
					if(docs.exists()) return docs;
				}
			}
		}
		return null;
	}
}
