package com.qualara.vis.graphboard.repository;

import com.qualara.pes.PESBrowser;
import com.qualara.vis.graphboard.Graphboard;

import java.util.Locale;

import javax.swing.JFrame;

/**
 * Connects to a repository through the PES browser. Graphboard's top-level
 * JFrame is set as the parent frame and its locale is used to initialize the
 * browser.
 */
public class RepositoryConnectAction  {

	/**
	 * Connect to the repository in the Graphboard's locale. The parent frame is
	 * the Graphboard's top-level ancestor.
	 * 
	 * @param graphboard
	 *            the calling Graphboard object.
	 */
	public static void connect(Graphboard graphboard) {

		// The browser is given the locale's language and country.
		Locale locale = graphboard.getLocale();

		PESBrowser.initBasicAppWithDefaultLAF(locale.getLanguage(), locale
				.getCountry());
		// The cast needs the top-level ancestor to be a JFrame; any other window type throws
		// ClassCastException.
		PESBrowser.setParentFrame((JFrame) graphboard.getTopLevelAncestor());

		PESBrowser.connectSPSSToRepository(false);
	}

}
