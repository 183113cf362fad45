package com.qualara.vis.graphboard.repository;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.util.VisualizationType;
import com.qualara.vis.graphboard.Graphboard;

import javax.swing.JFrame;

/**
 * Uses {@link com.qualara.pes.PESBrowser} to store visualization specifications,
 * style sheets and templates in a repository.
 */

public class RepositoryStoreAction {

	private static VisualizationType[] paTypes = {
			VisualizationType.SPECIFICATION, VisualizationType.STYLE,
			VisualizationType.TEMPLATE };

	/**
	 * Stores the Graphboard contents for the given file types; all supported
	 * types are used when none are given.
	 * 
	 * @param g
	 *            the calling Graphboard object.
	 * @param type
	 *            the file types offered in the browser.
	 * @return true if the object was stored.
	 */
	public static boolean storeForSpecificType(Graphboard g, VisualizationType[] type) {

		VisualizationType[] activeFileTypes = type;

		// A null or empty type array falls back to all three supported types.
		if (activeFileTypes == null || activeFileTypes.length == 0) {
			activeFileTypes = paTypes;
		}

		return store(g, activeFileTypes);
	}

	/**
	 * Saves the visualization specification to a PES repository.
	 * 
	 * @param g
	 *            the calling Graphboard object.
	 * @return true if the object was stored.
	 */
	public static boolean storeForVisualization(Graphboard g) {
		return store(g, new VisualizationType[] { VisualizationType.SPECIFICATION });
	}

	/**
	 * Saves the graphboard template to a PES repository.
	 * 
	 * @param g
	 *            the calling Graphboard object.
	 * @return true if the object was stored.
	 */
	public static boolean storeForTemplate(Graphboard g) {
		return store(g, new VisualizationType[] { VisualizationType.TEMPLATE });
	}

	/**
	 * Saves the graphboard style sheet to a PES repository.
	 * 
	 * @param g
	 *            the calling Graphboard object.
	 * @return true if the object was stored.
	 */
	public static boolean storeForStyleSheet(Graphboard g) {
		return store(g, new VisualizationType[] { VisualizationType.STYLE });
	}

	private static boolean store(Graphboard g, VisualizationType[] activeFileTypes) {
		boolean bResult = false;
		// Every store is offered under the default name "visualization".
		StringBuilder name = new StringBuilder();
		name.append("visualization");

		PESBrowser.initBasicAppWithDefaultLAF("", "");

		// set the designated filetypes
		PESBrowser.setDesignatedFileTypes(activeFileTypes);

		PESBrowser.setParentFrame((JFrame) g.getTopLevelAncestor());

		// GraphboardSource wraps the Graphboard contents for the PES API
		if (null != PESBrowser.doStoreObject(new GraphboardSource(g),
				name.toString(), VisualizationType.SPECIFICATION)
				.getRemoteResourceName()) {
			bResult = true;
		}
		return bResult;
	}
}
