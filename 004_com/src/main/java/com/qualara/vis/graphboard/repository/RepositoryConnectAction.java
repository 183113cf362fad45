/*
 * Sets up the repository browser with the graphboard's locale, parent frame and help listener,
 * then starts the connection to the repository.
 */
package com.qualara.vis.graphboard.repository;

import com.qualara.pes.PESBrowser;
import com.qualara.vis.graphboard.Graphboard;

import java.util.Locale;

import javax.swing.JFrame;

public class RepositoryConnectAction
{
  public static void connect(Graphboard graphboard) 
  {
    Locale loc = graphboard.getLocale();
    // The country and language come from the graphboard's locale, while the retrieve and store
    // actions pass empty strings.
    PESBrowser.initBasicAppWithDefaultLAF(loc.getCountry(), loc.getLanguage());
        PESBrowser.setParentFrame((JFrame)graphboard.getTopLevelAncestor());
    PESBrowser.registerHelpActionListener(graphboard.getHelpListener());
    
    PESBrowser.connectSPSSToRepository(false);
  }
}
