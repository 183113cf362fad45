package com.qualara.vis.action.filter;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.FilterSpecification;

/**
 * This action removes all filter specifications and restores
 * all visualElements that are hidden
 *
 */
public class RestoreAllDataAction extends SpecificationAction {

  public RestoreAllDataAction( )
  {
    // Acting on the whole spec lets one call reach filters under every data source, not one chosen
    // target.
    super(SpecificationAction.ACTS_ON_WHOLE);
  }

  public Specification modifyWhole(VisualizationSpecification target)
      throws VisualizationException {
        
      // Hidden sub-elements are shown first, so visibility aesthetics are cleared even when the
      // spec holds no filters.
      new ShowHiddenSubElementAction().modify(target);
    
      // Stays null when no filter is found, so callers must accept a null result.
      Specification result = null;
      FilterSpecification[] filters = (FilterSpecification[]) target.findDescendantsOfType(FilterSpecification.class);
      for (int j = 0; j < filters.length; j++) {
        // All filters were collected before the loop, so removing them one by one does not disturb
        // the array being walked.
        // Only the parent of the first removed filter is returned, even when filters sit under
        // several data sources.
        if( result == null ) result = filters[j].getParent();
        filters[j].getParent().remove(filters[j]);
      }
      return result;
    }

}
