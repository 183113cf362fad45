/*
 * Caches style sheet factories in one static map shared by both synchronized lookup methods, so
 * repeated lookups with an equal key return the same factory. Repository lookups build a key from
 * the repository and the joined display name and style. On a hit they only move the existing
 * remote factory to the given file. Local lookups key on a directory's canonical path. Subclasses
 * supply the sheets and may report a selected one.
 */
package com.qualara.vis.graphboard.styleSheet;

import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.vis.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class StyleSheetFactory{

	/**
	 * A WeakHashMap holds its keys weakly, so an entry can be dropped by the garbage collector.
	 */
	private static final Map<Object, StyleSheetFactory> built = new WeakHashMap<Object, StyleSheetFactory>();

	protected Collection<StyleSheet> styleSheets;

	abstract StyleSheet[] getStyleSheets() throws StyleSheetLoaderException ;

	/**
	 * Return the style sheet that is identified as being currently selected.
	 * May return null if there is no notion of a selected stylesheet in the current implementation.
	 */
	public StyleSheet getSelectedStyleSheet() {
		return null;
	}

	public static synchronized StyleSheetFactory getRepositoryInstance(Repository repository, String spsscloud_display_name, String graphboard_style, String fileId) throws RepositoryServerException{
		// Example: display name "a" and style "b" give the key (repository, "a-b").
		Pair stylesheetKey = new Pair(repository, spsscloud_display_name + "-" + graphboard_style);
		StyleSheetFactory factory = StyleSheetFactory.built.get(stylesheetKey);
		// The cast holds because only this method stores Pair keys, and it always stores a
		// RemoteStyleSheetFactory.
		if( factory != null ){
			((RemoteStyleSheetFactory)factory).setSelectedFileName( fileId );
		}
		else{
			factory = new RemoteStyleSheetFactory(repository, spsscloud_display_name, graphboard_style, fileId);
			StyleSheetFactory.built.put(stylesheetKey, factory);
		}
		return factory;
	}

	public static synchronized StyleSheetFactory getLocalDirectoryInstance(File file) throws StyleSheetLoaderException{
		try{
			// The canonical path lets different spellings of one directory share a factory. Its
			// IOException is rethrown below as a StyleSheetLoaderException.
			String stylesheetKey = "File-" + file.getCanonicalPath();

			StyleSheetFactory factory = StyleSheetFactory.built.get(stylesheetKey);
			if( factory == null ){
				factory = new FileSystemStyleSheetFactory(file);
				StyleSheetFactory.built.put(stylesheetKey, factory);
			}
			return factory;
		}
		catch(IOException e){
			throw new StyleSheetLoaderException(e);
		}
	}
}
