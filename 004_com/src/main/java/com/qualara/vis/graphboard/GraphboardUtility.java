/*
 * Copies bundled map files from the Graphboard template resources into the user's maps folder once
 * per install level. A stored preference counts what has been installed: 0 gets every file, 1 and
 * 2 get only the files added since, and 3 or more gets nothing. After any attempt the preference
 * is set to 3, whether or not each copy worked.
 */
package com.qualara.vis.graphboard;

import com.qualara.vis.graphboard.util.BuildGraphboardDirectories;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class GraphboardUtility {
	public static final String ADDED_DEFAULT_MAP_RESOURCES = "added-default-map-resources";
  /**
   * Adds certain default map resources to user's directory in the repository
   */
  public static void installDefaultMapResources() {
    File userDir = BuildGraphboardDirectories.getUserDir();
    File maps = new File(userDir, "maps");
    
    // Example: a stored value of 1 copies UnitedStatesUnmoved.smz and CanadaProvinces2011.smz and
    // then stores 3, so a second call copies nothing.
    if(GraphboardPreferences.getInt(ADDED_DEFAULT_MAP_RESOURCES, 0) < 3) {
      addDefaultMapResources(maps);
      // Written even when copies failed and were only logged, so failed files are not retried.
      GraphboardPreferences.setInt(ADDED_DEFAULT_MAP_RESOURCES, 3);
    }
  }
  
  /**
   * Copies default map files to a user's directory in the repository
   *
   * @param mapsFolder Map folder in the user's directory
   */
  private static void addDefaultMapResources(File mapsFolder) {
    try {
      String[] files = getResourceFiles();
      
      if(files == null) {
        return; // defaults are already added, don't do anything
      }
      
      for(String fileName:files) {
        StringBuffer name = new StringBuffer(mapsFolder.getCanonicalPath());
        name.append("/");
        name.append(fileName); 
        File destFile = new File(name.toString());
        
        // The resource is read from the template folder beside Graphboard, under the same name as
        // the destination file.
        InputStream in = new BufferedInputStream(Graphboard.class.getResourceAsStream("template/" + fileName));

        try {
          OutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));
          try {
            byte[] bytes = new byte[1024];
            
            int len = 0;
            // read returns -1 at the end of the resource, which ends the loop; each pass writes
            // only the len bytes just read.
            while ((len = in.read(bytes)) > 0) {
              out.write(bytes, 0, len);
            }
          } finally {
            out.close();
          }
        } catch(IOException e) {
          // delete the partially written file
          destFile.delete();
          // After a failed copy the loop goes on with the next file.
          Log.warning("Error copying map file: " + fileName);
        } finally {
          in.close();
        }
      }
    } catch (Exception e) {
      // A failure outside the copy, such as resolving the folder path, ends the loop, so the
      // remaining files are skipped.
      Log.warning("Error copying map files.");
    }
    
  }
  
  private static String[] getResourceFiles() {
    String[] files;
    
    // Each level lists only the files that a lower stored value has not yet received.
    if(GraphboardPreferences.getInt(ADDED_DEFAULT_MAP_RESOURCES, 0) == 0) {
      files = new String[] {
          "Continents.smz",
          "FairfaxVA-Parks.smz",
          "FairfaxVA-PlanningDistricts.smz",
          "FairfaxVA-PoliticalJurisdictions.smz",
          "FairfaxVA-Roads.smz",
          "FairfaxVA-Schools.smz",
          "IllinoisCounties.smz",
          "UnitedStates.smz",
          "WorldRegions.smz",
          "bogus.smz",
          "UnitedStatesUnmoved.smz",
          "CanadaProvinces2011.smz"
      };
    } else if(GraphboardPreferences.getInt(ADDED_DEFAULT_MAP_RESOURCES, 0) == 1) {
      files = new String[] {
          "UnitedStatesUnmoved.smz",
          "CanadaProvinces2011.smz"
      };
    } else if(GraphboardPreferences.getInt(ADDED_DEFAULT_MAP_RESOURCES, 0) == 2) {
      files = new String[] {
          "CanadaProvinces2011.smz"
      };
    } else {
      return null; // defaults are already added, don't do anything
    }
    
    return files;
  }
}
