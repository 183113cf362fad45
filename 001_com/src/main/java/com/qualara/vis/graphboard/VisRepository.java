/*
 * Holds the repository path setting plus the user's template, stylesheet and map directories, and
 * supplies the map factory for whichever location is active. The directories are set once under
 * the Graphboard user directory. getMapFactory reads the remote repository when the path is not
 * local and otherwise, or when the server cannot be reached, falls back to the local map
 * directory.
 */
package com.qualara.vis.graphboard;

import com.qualara.pes.jaxws.PESBrowser;
import com.qualara.pes.ui.dialog.jaxws.RepositoryPathInfo;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.map.MapFactory;
import com.qualara.vis.graphboard.util.BuildGraphboardDirectories;
import com.qualara.vis.util.Log;

import java.io.File;

/**
 * Maintains a link to a repository path for use in storing and retrieving
 * items.  May be a local or remote repository
 *
 */

public class VisRepository {

	private final File templateDirectory;
	private final File stylesheetDirectory;
	private final File mapDirectory;
	private final RepositoryPathInfo repositoryPathInfo;

	public VisRepository() {
		repositoryPathInfo = new RepositoryPathInfo();
		File userDir = BuildGraphboardDirectories.getUserDir();
		// Only File objects naming subfolders of the user directory are built here; nothing on
		// disk is checked or created.
		templateDirectory = new File(userDir, "templates");
		stylesheetDirectory = new File(userDir, "stylesheets");
		mapDirectory = new File(userDir, "maps");
	}

	public RepositoryPathInfo getRepositoryPathInfo() {
		return repositoryPathInfo;
	}

	public File getTemplateDirectory() {
		return templateDirectory;
	}

	public File getStylesheetDirectory() {
		return stylesheetDirectory;
	}

	public File getMapDirectory() {
		return mapDirectory;
	}

	public boolean isLocal() {
		return repositoryPathInfo.isLocal();
	}


	/**
	 * A remote lookup uses the path's folder, selected file name and label. A
	 * RepositoryServerException is logged and followed by the local fallback, while a failing
	 * local load is logged and rethrown.
	 */
	public MapFactory getMapFactory() throws VisualizationException {
		MapFactory mapFactory = null;
		if (!isLocal()) {
			try {
				String repositoryPath = repositoryPathInfo.getRemoteFolder().getFullPathName();
				String fileName = repositoryPathInfo.getSelectedFileName();
				mapFactory = MapFactory.getRepositoryInstance(PESBrowser.getRepository(), repositoryPath, repositoryPathInfo.getSpecifiedLabel(), fileName);
			} catch (RepositoryServerException e) {
				// Report an error and fall back to the local map directory
				Log.warning("Could not connect to repository ", repositoryPathInfo);
			}
		}

		// Reached for local paths and whenever the remote attempt set nothing.
		if (mapFactory == null) {
			try {
				mapFactory = MapFactory.getLocalDirectoryInstance(mapDirectory);
			} catch (VisualizationException e) {
				// Report an error
				Log.warning("Could not load local repository", mapDirectory);
				throw e;

			}
		}
		return mapFactory;
	}
}
