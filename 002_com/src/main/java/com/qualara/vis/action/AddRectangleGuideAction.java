/*
 * Builds one rectangle guide template from four corner data values and adds clones of it to graph
 * specifications. The constructor fills in the template's corners. setName, setStyle and setZOrder
 * change that same template, so they shape only guides added by later modify calls. The
 * three-argument modify adds one clone to the given graph. The one-argument modify adds a clone to
 * every graph of the visualization and reports the first.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.style.FrameStyle;

/**
 * The template field is shared by every modify call; it is never added to a graph itself, only
 * cloned, so setter changes carry into every guide added afterwards.
 */
public class AddRectangleGuideAction 
  extends SpecificationAction 
{
  //=======================================================================
  
  
  
  private RectangleGuideSpecification rectGuideSpec = new RectangleGuideSpecification();

  
  //=======================================================================

  
  
  private AddRectangleGuideAction() 
  {
  }
  
  
  //=========================================================================
  
  
  
  public AddRectangleGuideAction(DataValue x1, DataValue y1, DataValue x2,
		                             DataValue y2) 
	{ 
    this();

    rectGuideSpec.setX1(x1);
    rectGuideSpec.setY1(y1);
    rectGuideSpec.setX2(x2);
    rectGuideSpec.setY2(y2);
	}
	
	
	//=========================================================================

  
  
  public void setName(String name) {
    rectGuideSpec.addLabel(name);
  }
  
  
  //=========================================================================

  
  
  public void setStyle(FrameStyle frameStyle) {
    rectGuideSpec.setStyle(frameStyle);
  }
  
  
  //=========================================================================

  
  
  public void setZOrder(Double zOrder) {
    rectGuideSpec.setZOrder(zOrder);
  }
	
	
	//=========================================================================

  
  
	public SpecificationActionResult modify(VisualizationSpecification visSpec, 
			                                    GraphSpecification graphSpec,
			                                    ElementSpecification elementSpec) 
		throws VisualizationException
  {		
    // Cloning gives this graph its own guide object instead of the shared template; visSpec and
    // elementSpec are not used here.
    RectangleGuideSpecification guideSpec 
      = (RectangleGuideSpecification) rectGuideSpec.clone();
    
    graphSpec.addGuide(guideSpec);
    
    return new SpecificationActionResult(guideSpec);
	}
	
	
	//=========================================================================

  
  
	public SpecificationActionResult modify(VisualizationSpecification visSpec)
    throws VisualizationException
  {
    // Stays null when the visualization has no graphs, so the caller then gets null rather than a
    // result object.
    SpecificationActionResult specActionResult = null;

    GraphSpecification[] graphSpecs = visSpec.getGraphSpecifications();
    
    for (int index = 0, size = graphSpecs.length; index < size; index++) {

      RectangleGuideSpecification guideSpec 
        = (RectangleGuideSpecification) rectGuideSpec.clone();
      
      graphSpecs[index].addGuide(guideSpec);

      // With three graphs, three clones are added but the result wraps only the one added to graph
      // 0.
      if (index == 0) {  // return the first guide spec
        specActionResult = new SpecificationActionResult(guideSpec);
      }
    }

    return specActionResult;
  }
}
