package com.qualara.vis.modelviewer.view;

import com.qualara.vis.modelviewer.interactivity.ViewFocusTraversalHandler;

import java.util.Locale;

/**
 *	An interface that exposes what the ViewController needs to know about a
 *	a View.  This is done so we can provide different views of a View, without
 *	making the data model available.
 */
public interface ViewInfo {
	   /**
	    * The view details exposed to the controller, kept apart from the data model.
	    */
	   public String getLocalizedName(Locale uiLoc);
	    public String getName();
	    public Class getLinkedView();
	    public boolean isMainView();
	    public boolean isShowing();
	    public boolean isChart();
	    public ViewFocusTraversalHandler getFocusTraveralHandler();
	  }
