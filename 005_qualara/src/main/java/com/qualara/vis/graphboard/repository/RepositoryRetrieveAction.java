package com.qualara.vis.graphboard.repository;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.ResultObjectInfo;
import com.qualara.pes.VizRepositoryCredentials;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.VisualizationType;
import com.qualara.vis.graphboard.Graphboard;

import java.util.HashMap;

import javax.swing.JFrame;

/**
 * Retrieves objects from a repository through the PES browser, using the
 * Graphboard's top-level JFrame as the parent frame.
 */
public class RepositoryRetrieveAction {

	/**
	 * Retrieves a visualization specification from the repository and reads
	 * it into the Graphboard model.
	 * 
	 * @param graph
	 *            the calling Graphboard object.
	 * @return true if a specification was read.
	 */
	public static boolean retrieveForVisualization(Graphboard graph) {

		RepositoryFileType[] mActiveFileTypes = new RepositoryFileType[] {
				VisualizationType.SPECIFICATION, VisualizationType.OBJECT };

		return retrieveViz(graph, mActiveFileTypes);
	}

	/**
	 * Returns true only when a name was returned, the MIME type is the specification type and the
	 * model read it without error.
	 */
	private static boolean retrieveViz(Graphboard g,
			RepositoryFileType[] mActiveFileTypes) {

		boolean bResult = false;
		PESBrowser.initBasicAppWithDefaultLAF("", "");

		// designate the correct file types
		PESBrowser.setDesignatedFileTypes(mActiveFileTypes);

		PESBrowser.setParentFrame((JFrame) g.getTopLevelAncestor());

		// Retrieval always asks for SPECIFICATION whatever file types were designated.
		ResultObjectInfo rt = PESBrowser.doRetrieveObjectAsInputStream(
				VisualizationType.SPECIFICATION, true, true, false, false,
				(VizRepositoryCredentials) g.getCredentials(), g.getHelpHander());

		// check for a good object
		if (rt.getRemoteResourceName() != null
				&& !rt.getRemoteResourceName().equals("")
				&& rt.getRemoteMimeType().equals(
						VisualizationType.SPECIFICATION.getMimeType())) {
			try {
				g.getModel().read(rt.getRetrievedObjectAsInputStream());
				bResult = true;
			} catch (Exception ex) {
				g.getErrorHandler().handleThrowable(ex);

			}
		}
		return bResult;
	}

	/**
	 * Retrieves a data source from the repository.
	 * 
	 * @param g
	 *            the calling Graphboard object.
	 * @param mActiveFileTypes
	 *            the file types offered in the browser.
	 * @return a map with the "url", "dataset" and "reportPrompt" entries, or
	 *         null if nothing was retrieved.
	 */
	public static HashMap retrieveData(Graphboard g,
			RepositoryFileType[] mActiveFileTypes) {

		HashMap config = new HashMap();

		PESBrowser.initBasicAppWithDefaultLAF("", "");

		// designate the correct file types
		PESBrowser.setDesignatedFileTypes(mActiveFileTypes);

		PESBrowser.setParentFrame((JFrame) g.getTopLevelAncestor());

		ResultObjectInfo rt = PESBrowser.doRetrieveObjectAsInputStream(
				VisualizationType.RPTDESIGN, true, true, false, true,
				(VizRepositoryCredentials) g.getCredentials(), g.getHelpHander());

		StringBuilder url = new StringBuilder("spsscr://");
		String s = rt.getRemoteResourceName();
		if (s != null && !s.equals("")) {
			// compose via PES API
			url.append(rt.getDescriptor().getHostName());
			url.append(":");
			url.append(rt.getDescriptor().getPortNumber());

			String folderPath = null;
			folderPath = rt.getRemoteFolderPath();

			// A folder path of length 0 or 1, such as "/", is skipped so no double slash follows
			// the port.
			if (folderPath != null && folderPath.length() > 1) {
				url.append(folderPath);
			}
			url.append("/");
			url.append(s);
		}

		else
			return null;

		// save for return
		config.put("url", rt.getUriString());
		config.put("dataset", rt.getDataSet());
		config.put("reportPrompt", rt.getReportPromptParameters());
		return config;
	}
}
