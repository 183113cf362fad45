package com.qualara.vis.graphboard.styleSheet;

import com.qualara.vis.util.ExtensionFilter;

import java.io.File;
import java.util.LinkedList;

/**
 * A StyleSheetFactory for looking in a file-system for style sheets.
 */
public class FileSystemStyleSheetFactory extends StyleSheetFactory
{
	private final File directory;
	private long directoryLastModified;
	
	
	public FileSystemStyleSheetFactory(File directory)
	{
		this.directory = directory;
	}

	@Override
	public StyleSheet[] getStyleSheets() throws StyleSheetLoaderException
	{
		// The list is rebuilt on first use and whenever the directory's modification time changes,
		// so added or removed files are picked up.
		if (styleSheets == null || directory.lastModified() != directoryLastModified )
		{
			buildStyleSheetsFromDirectory();
			directoryLastModified = directory.lastModified();
		}
		return styleSheets.toArray(new StyleSheet[styleSheets.size()]);
	}

	private void buildStyleSheetsFromDirectory() throws StyleSheetLoaderException
	{
		// Only files with the "vizstyle" extension are loaded.
		File[] files = directory.listFiles(new ExtensionFilter(new String[]{"vizstyle"}));
		// The list is replaced before the null check, so a missing or unreadable directory yields
		// an empty list rather than the old one.
		styleSheets = new LinkedList<StyleSheet>();
		// listFiles returns null when the directory does not exist or cannot be read
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			styleSheets.add(new StyleSheet(file));
		}
	}
}
