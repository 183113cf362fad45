/*
 * Lets the user pick an object in the repository browser, then either loads it into a graphboard's
 * model or returns details about it. Each call first sets up the browser with its look and feel,
 * designated file types, parent frame and help listener. It then runs a retrieval with the
 * graphboard's credentials and help handler.
 */
package com.qualara.vis.graphboard.repository;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.ResultObjectInfo;
import com.qualara.pes.VizRepositoryCredentials;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.VisualizationType;
import com.qualara.vis.graphboard.Graphboard;

import java.util.HashMap;

import javax.swing.JFrame;

public class RepositoryRetrieveAction
{
  public static boolean retrieveForVisualization(Graphboard graphboard)
  {
    // Both the specification and object types are designated in the browser, but retrieveViz only
    // loads results whose mime type matches the specification type.
    RepositoryFileType[] types = new RepositoryFileType[] { VisualizationType.SPECIFICATION, VisualizationType.OBJECT };
    return retrieveViz(graphboard, types);
  }

  private static boolean retrieveViz(Graphboard graphboard, RepositoryFileType[] types)
  {
    PESBrowser.initBasicAppWithDefaultLAF("",""); 
    PESBrowser.setDesignatedFileTypes( types );
    PESBrowser.setParentFrame((JFrame)graphboard.getTopLevelAncestor());
    PESBrowser.registerHelpActionListener(graphboard.getHelpListener());
    
    ResultObjectInfo result =
        PESBrowser.doRetrieveObjectAsInputStream( 
                VisualizationType.SPECIFICATION, // fileType
                true,   // sameFileTypePrompt
                true,  //  usePreviousBrowseDir
                false, // isSameFileTypePromptDataFile,
                false,  // allowAllFileTypes
                (VizRepositoryCredentials)graphboard.getCredentials(), // credentials
                graphboard.getHelpHander() ); // helper

    // A missing or empty resource name means nothing was chosen. A result whose mime type differs
    // from the specification type is also refused. In both cases false is returned and the model
    // is not touched.
    if (result.getRemoteResourceName()==null || result.getRemoteResourceName().equals("") || 
        !result.getRemoteMimeType().equals(VisualizationType.SPECIFICATION.getMimeType()))
      return false;

    try
    {   
        graphboard.getModel().read(result.getRetrievedObjectAsInputStream());
    }
    catch (Exception e)
    {
      // Read failures go to the error handler and are reported to the caller as false.
      graphboard.getErrorHandler().handleThrowable(e);

      return false;  
    }  
    
    return true;
  }
  
  /**
   * Returns a raw map with the keys "url", "dataset" and "reportPrompt", filled from the result,
   * or null when no resource was chosen. Unlike retrieveViz, it allows all file types and makes no
   * mime type check.
   */
  public static HashMap retrieveData(Graphboard graphboard, RepositoryFileType[] types) 
  {
    HashMap hashMap = new HashMap();
    
    PESBrowser.initBasicAppWithDefaultLAF("",""); 
    PESBrowser.setDesignatedFileTypes( types );
    PESBrowser.setParentFrame((JFrame)graphboard.getTopLevelAncestor());
    PESBrowser.registerHelpActionListener(graphboard.getHelpListener());
    
    ResultObjectInfo result =
        PESBrowser.doRetrieveObjectAsInputStream( 
                VisualizationType.RPTDESIGN, // fileType
                true,   // sameFileTypePrompt
                true,  //  usePreviousBrowseDir
                false, // isSameFileTypePromptDataFile,
                true,  // allowAllFileTypes
                (VizRepositoryCredentials)graphboard.getCredentials(), // credentials
          graphboard.getHelpHander() ); // helper

    if (result.getRemoteResourceName()==null || result.getRemoteResourceName().equals("") )  
        return null;

    hashMap.put("url", result.getUriString());
    hashMap.put("dataset", result.getDataSet());
    hashMap.put("reportPrompt", result.getReportPromptParameters()); 
        
	return hashMap;  
  };
}
