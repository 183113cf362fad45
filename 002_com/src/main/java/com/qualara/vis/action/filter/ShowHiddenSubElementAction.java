/*
 * Removes every VisibilityAestheticSpecification below an element it is given. It returns the
 * parent of the first one removed, or null when the element has none.
 */
package com.qualara.vis.action.filter;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

public class ShowHiddenSubElementAction extends SpecificationAction {

  public ShowHiddenSubElementAction() {
    super( ACTS_ON_MULTIPLE_ELEMENTS);
  }

  public Specification modifyElement(ElementSpecification element,
      GraphSpecification graph, VisualizationSpecification spec)
      throws VisualizationException {
        
        Specification result = null;
        // All matches are collected into this array before any removal, so detaching them inside
        // the loop does not disturb the walk.
        VisibilityAestheticSpecification[] vis = element.findDescendantsOfType(VisibilityAestheticSpecification.class);
        for( int j=0; j<vis.length;j++){
          Specification parent = vis[j].getParent();
          parent.remove(vis[j]);
          // Only the first parent is kept as the result, even when the aesthetics sit under
          // several different parents.
          if( result == null ) result = parent;
        }
        return result;
      }
}
