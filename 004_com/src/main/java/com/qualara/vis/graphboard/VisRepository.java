/*
 * Fixes the user's template, stylesheet and map folders under the user directory at construction
 * time, and keeps one RepositoryPathInfo that decides whether maps come from the server or from
 * disk. getMapFactory tries the remote repository when the path info is not local, and falls back
 * to the local maps folder when no remote factory was made.
 */
package com.qualara.vis.graphboard;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.ui.dialog.RepositoryPathInfo;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.map.MapFactory;
import com.qualara.vis.graphboard.util.BuildGraphboardDirectories;
import com.qualara.vis.util.Log;

import java.io.File;

/**
 * To have a single place for all of the repository information and paths.
 */
public class VisRepository {
  /**
   * Set once in the constructor, so a later change to the user directory does not move them.
   */
  private final File templateDirectory, stylesheetDirectory, mapDirectory;
  
  private final RepositoryPathInfo repositoryPathInfo = new RepositoryPathInfo();
  
  public VisRepository() {
    File userDir = BuildGraphboardDirectories.getUserDir();
    templateDirectory = new File(userDir,"templates");
    stylesheetDirectory = new File(userDir,"stylesheets");
    mapDirectory = new File(userDir,"maps");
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

  /**
   * Based on the repository path info.
   */
  public boolean isLocal() {
    return repositoryPathInfo.isLocal();
  }

  public MapFactory getMapFactory() throws VisualizationException {
    MapFactory map = null;
  
    // A RepositoryServerException is only logged, leaving map null so the local folder is used
    // instead.
    if(!isLocal()) {
      try {
        String remoteFolder = repositoryPathInfo.getRemoteFolder().getFullPathName();
        String repositoryName = repositoryPathInfo.getSelectedFileName();

        map = MapFactory.getRepositoryInstance(PESBrowser.getRepository()
            , remoteFolder, repositoryPathInfo.getSpecifiedLabel()
            , repositoryName
        );
      } catch (RepositoryServerException e) {
        Log.warning("Could not connect to repository ",repositoryPathInfo);
      }
    }
    
    // fall back to the local map directory
    if(map == null) {
      try {
        map = MapFactory.getLocalDirectoryInstance(mapDirectory);
      } catch (VisualizationException e) {
        Log.warning("Could not load local repository", mapDirectory);
        throw e;
      }
    }
    return map;
  }

  
}
