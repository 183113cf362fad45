/*
 * Loads the start screen's localized strings once, when the class is initialized, and exposes
 * their keys as constants for lookup through getString.
 */
package com.qualara.vis.graphboard.start;

import com.qualara.vis.util.Log;

import java.util.ResourceBundle;

public class StartUiBundle {
	
	  public static final String DATAFILE 			= "DataFile";
	  public static final String DATABASE    		= "DataBase";
	  public static final String SAMPLEDATA  		= "SampleData";
	  public static final String CREATEVIZ    		= "Create.Viz";
	  public static final String OPENVIZ        	= "Open.Viz";
	  public static final String LISTCOMPUTER		= "List.Computer";
	  public static final String LISTPES    		= "List.PES";
	  
	  /**
	   * Null if loading failed. The failure is logged rather than stopping class initialization.
	   */
	  public static final ResourceBundle UiBundle;
	  private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.graphboard.start.resource.StartUiBundle";
	  
	  static {
		  ResourceBundle b;
	      try {
	          b = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
	      } catch (Throwable t) {
	          Log.warning("The resrouce bundle " + LOCAL_UI_BUNDLE + " was not available.");
	          b = null;
	      }
	      UiBundle = b;
	  }
	  
	  /**
	   * Delegates to ResourceBundle.getString, which throws MissingResourceException for an
	   * unknown key.
	   */
	  public static String getString(final String key){
		  return UiBundle.getString(key);
	  }
}
