package com.qualara.vis.graphboard.styleSheet;

import com.qualara.pes.RemoteFileInfo;
import com.qualara.pes.SimpleRetrieve;
import com.qualara.pes.util.VisualizationType;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryFolder;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.vis.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Supplies stylesheets from a repository folder, caching the list until the folder's last-modified
 * date moves forward or a file is to be selected.
 */
public class RemoteStyleSheetFactory extends StyleSheetFactory {


    private final SimpleRetrieve retrieve;
    private final RepositoryFolder repositoryFolder;
    private Date repositoryLastModified;

    private String selectedFileName = null;
    private StyleSheet selected = null; 
	
	RemoteStyleSheetFactory(final Repository repository, String folderPath,
			String retrievePath, String currentName) throws RepositoryServerException {
		super();
        Log.info("Creation for " + repository.toString() + ", folder=" + folderPath); //$NON-NLS-1$ //$NON-NLS-2$ 
        repositoryFolder = repository.getFolder(folderPath);

		retrieve = new SimpleRetrieve(retrievePath, VisualizationType.STYLE);
		selectedFileName = currentName;
	}

	public StyleSheet[] getStyleSheets() throws StyleSheetLoaderException {
		try {
            reset();
			final Date lastModifiedDate = repositoryFolder.getLastModifiedDate();
			// The first call always builds. Later calls rebuild when a file is to be selected, since
			// reset() clears the selection first and only a build finds it again, or when the folder
			// date is strictly after the cached one.
			if (styleSheets == null || selectedFileName != null || lastModifiedDate.after(repositoryLastModified)) {
				buildStyleSheetsFromRepository();
				repositoryLastModified = lastModifiedDate;
			}
			return styleSheets.toArray(new StyleSheet[styleSheets.size()]);
		} catch (RepositoryServerException e) {
			throw new StyleSheetLoaderException(e);
		}
	}

	public StyleSheet getSelectedStyleSheet() {
		return selected;
	}
	
    public void setSelectedFileName(String selected) {
        selectedFileName = selected;
    }
    
	private void reset() {
        selected = null;		
	}

    private void buildStyleSheetsFromRepository() throws RepositoryServerException, StyleSheetLoaderException {
         // Map values are iterated in no defined order, so the returned array order can vary
         // between builds.
         HashMap<String, RemoteFileInfo> stylesheets = retrieve.retrieve(repositoryFolder);
        styleSheets = new LinkedList<StyleSheet>();
        if (stylesheets != null && stylesheets.size() > 0) {
	        for (RemoteFileInfo i : stylesheets.values()) {
	            StyleSheet t = new StyleSheet(i.getName(), i.getCreateDate(), i.getContent());
	            styleSheets.add(t);
	            // Matching is exact on the name, so the selected file name must equal the name the
	            // retrieve step reports, including any extension.
	            if (i.getName().equals(selectedFileName)) {
	            	selected = t; 
	            }
	            
	        }
        }
    }
}
