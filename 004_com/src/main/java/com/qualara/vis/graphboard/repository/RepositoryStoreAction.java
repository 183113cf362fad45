/*
 * Stores the current graphboard in the repository through the repository browser, with a choice of
 * designated file types. Each public method picks a type list and calls store. store sets up the
 * browser and hands over a GraphboardSource, whose createFile writes the graphboard out as a file.
 */
package com.qualara.vis.graphboard.repository;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.ResultObjectInfo;
import com.qualara.pes.util.VisualizationType;
import com.qualara.vis.graphboard.Graphboard;

import javax.swing.JFrame;

public class RepositoryStoreAction
{
  private static VisualizationType[] paTypes = new VisualizationType[] { VisualizationType.SPECIFICATION, 
      VisualizationType.STYLE, VisualizationType.TEMPLATE, };
  
  public static boolean storeForSpecificType(Graphboard graphboard, VisualizationType[] fileTypes)
  {
    // A null or empty type list falls back to the specification, style and template types.
    if ( fileTypes==null || fileTypes.length==0 )
      fileTypes = paTypes;
    
    return RepositoryStoreAction.store(graphboard, fileTypes);
  }

  public static boolean storeForVisualization(Graphboard graphboard)
  {
    return store(graphboard, new VisualizationType[]{ VisualizationType.SPECIFICATION });
  }

  public static boolean storeForTemplate( Graphboard graphboard )
  {
    return store(graphboard, new VisualizationType[]{ VisualizationType.TEMPLATE });
  }

  public static boolean storeForStyleSheet( Graphboard graphboard )
  {
    return store(graphboard, new VisualizationType[]{VisualizationType.STYLE});
  }

  private static boolean store(Graphboard graphboard, VisualizationType[] fileTypes)
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append("visualization");
    
    PESBrowser.initBasicAppWithDefaultLAF("","");
    PESBrowser.setDesignatedFileTypes( fileTypes );
    PESBrowser.setParentFrame((JFrame)graphboard.getTopLevelAncestor());
    PESBrowser.registerHelpActionListener( graphboard.getHelpListener() );

    // The suggested file name is "visualization". The object is always stored as the specification
    // type, whatever types were designated.
    ResultObjectInfo result =
      PESBrowser.doStoreObject(new GraphboardSource(graphboard), 
              buffer.toString(), // default file name
              VisualizationType.SPECIFICATION);
    
    // Success means the browser reported a remote resource name.
    return (null != result.getRemoteResourceName());
  }

}
