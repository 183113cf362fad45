/*
 * Adds a text frame to the visualization as a title or, with isFootNote set, a footnote, and ties
 * its position to the first graph. addTitleFrame always creates the frame with a content-sized
 * height and adds it to the visualization first. A title then takes over the graph's top location,
 * and the graph's top is reattached to the title. A footnote gets a bottom fixed at 100% and is
 * chained into the bottom locations of the graph or of earlier label frames. Without any graph the
 * frame is still added, but the result wraps null.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

public class AddTitleAction extends SpecificationAction {

  //=========================================================================
  
  
  
  private final String text;
  /**
   * False unless the two-argument constructor sets it, so the one-argument form always makes a top
   * title.
   */
  private boolean isFootNote;
  
  
  //=========================================================================

  
  
  public AddTitleAction(String text) {
    this.text = text;
  }
  
  
  //=========================================================================

  
  
  public AddTitleAction(String text, boolean isFootNote) {
    this(text);
    this.isFootNote = isFootNote;
  }
  
  
  //=========================================================================

  
  
  public SpecificationActionResult modify(VisualizationSpecification visSpec) 
  {
    LabelFrameSpecification titleFrameSpec = addTitleFrame(visSpec);

    Specification[] graphSpecs = visSpec.findDescendantsOfType(GraphSpecification.class);

    if (graphSpecs.length > 0) {
      
      GraphSpecification graphSpec = (GraphSpecification) graphSpecs[0];
      
      if (!isFootNote) {
        // Must run before attachGraphToTitleFrame, otherwise getLocation would find the newly
        // attached top location and move it onto the title itself. With a second title, the
        // graph's top (attached to the first title) moves to the new title, so titles stack and
        // the newest sits next to the graph.
        setTitleFrameTopLocation(titleFrameSpec, graphSpec);
        attachGraphToTitleFrame(graphSpec, titleFrameSpec); 
      }
      else {
        setTitleFrameBottomLocation(titleFrameSpec, graphSpec, visSpec);
      }
      
      return new SpecificationActionResult(titleFrameSpec);
    }
    
    return new SpecificationActionResult(null);
  }
  
  
  //=========================================================================

  
  
  private void setTitleFrameTopLocation(LabelFrameSpecification titleFrameSpec,
                                        FrameSpecification frameSpec) 
  {
    // if the graphs top location already exists then reuse 
    // it for the title and remove it from the graph specification
    LocationSpecification graphLocationSpec 
      = getLocation(frameSpec, LocationPartType.TOP);
    
    // A graph with no top location of its own gives the title a top fixed at 0%.
    if (graphLocationSpec == null) {
      graphLocationSpec = new LocationSpecification(LocationPartType.TOP);
      graphLocationSpec.setFixedValue(new Length("0%"));
    }
    else {
      // remove location spec from graph specification;
      // it then gets moved to the title
      frameSpec.remove(graphLocationSpec); 
    }

    titleFrameSpec.addLocation(graphLocationSpec);
  }
  
  
  //=========================================================================

  
  
  private void setTitleFrameBottomLocation(LabelFrameSpecification titleFrameSpec,
                                           FrameSpecification frameSpec,
                                           VisualizationSpecification visSpec) 
  {
    // is there a title already at the bottom and if so than place above it
    LocationSpecification titleLocSpec =
      getLocation(frameSpec, LocationPartType.BOTTOM);
    
    // the title is the only bottom location so create a new location
    // and attach the title to it
    if (titleLocSpec ==  null) {
      // If the graph has no bottom location yet, the graph's bottom is attached to this footnote.
      titleLocSpec = new LocationSpecification(LocationPartType.BOTTOM);
      titleLocSpec.setAttachedTo(titleFrameSpec);

      frameSpec.addLocation(titleLocSpec); 
    }
    // move the top location of the new title frame to the bottom of the
    // last title on the vis.
    else {
      // Searches frames from last to first for a label frame with a bottom location and attaches
      // that location to the new frame. The new frame itself is passed over because so far it
      // holds only its height location. If no label frame has a bottom location, nothing is
      // attached.
      FrameSpecification[] frameSpecs = visSpec.getFrameSpecifications();
      for (int index = frameSpecs.length - 1; index >= 0; index--) {
        if (frameSpecs[index] instanceof LabelFrameSpecification) {
          titleLocSpec = getLocation(frameSpecs[index], LocationPartType.BOTTOM);
          if (titleLocSpec != null) {
            titleLocSpec.setAttachedTo(titleFrameSpec);
            break;
          }
        }
      }
    }
    
    // set the bottom location to 100% of the frame
    LocationSpecification topLocSpec = new LocationSpecification(LocationPartType.BOTTOM);
    // In both branches the new frame's own bottom is fixed at 100%.
    topLocSpec.setFixedValue(new Length("100%"));    
    titleFrameSpec.addLocation(topLocSpec);
  }
  
  
  //=========================================================================

  
  
  private void attachGraphToTitleFrame(FrameSpecification graphFrameSpec,
                                       LabelFrameSpecification titleFrameSpec) 
  {
    LocationSpecification graphLocationSpec 
      = new LocationSpecification(LocationPartType.TOP);
    
    graphLocationSpec.setAttachedTo(titleFrameSpec);
    graphFrameSpec.addLocation(graphLocationSpec);  
  }
  
  
  //=========================================================================

  
  
  private LabelFrameSpecification addTitleFrame(VisualizationSpecification visSpec) {
    LabelFrameSpecification titleFrameSpec 
      = new LabelFrameSpecification(text);
    
    // Height is sized to content and is added before any other location on the frame.
    LocationSpecification heightLocatioSpec 
      = new LocationSpecification(LocationPartType.HEIGHT);

    heightLocatioSpec.setSizeToContent();  
    titleFrameSpec.addLocation(heightLocatioSpec);
    
    // Adding the frame before positioning makes it appear in getFrameSpecifications during the
    // footnote search.
    visSpec.addFrame(titleFrameSpec);
    
    return titleFrameSpec;
  }
  
  
  //=========================================================================

  
  
	private LocationSpecification getLocation(FrameSpecification frameSpec, 
			                                      LocationPartType location)
	{
		// Returns the first location whose part matches, compared by reference, or null when none
		// does.
		LocationSpecification[] locationSpecs = frameSpec.getLocations();

		for (int index = 0; index < locationSpecs.length; index++) {
    	LocationSpecification locSpec = locationSpecs[index];

      if (locSpec.getPart() == location) {
      	return locSpec;
      }
		}

		return null;
	}
}
