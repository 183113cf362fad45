/*
 * Removes from each element every directly held aesthetic of one given type. Types are compared
 * through the id type of a freshly made aesthetic. Each match is removed by running
 * RemoveTargetAction on the whole visualization. The first removed aesthetic is returned, or null
 * when the element has none of that type.
 */
package com.qualara.vis.action.aesthetic;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.element.ElementSpecification;

public class RemoveAestheticAction extends SpecificationAction {

  private final AestheticType type;

  public RemoveAestheticAction( AestheticType type ) {
    super( ACTS_ON_MULTIPLE_ELEMENTS );
    this.type = type;
  }

  public Specification modifyElement( ElementSpecification element,
                                      GraphSpecification graph,
                                      VisualizationSpecification spec)
                                     throws VisualizationException {
    Specification result = null;
    // The instance exists only to supply an id type for comparison; it is never attached to the
    // specification.
    AestheticSpecification aesthetic = SetAestheticAction.makeAesthetic(type);
    AestheticSpecification[] aestheticSpecifications = element.getAestheticSpecifications();
    for (int i = 0; i < aestheticSpecifications.length; i++) {
      AestheticSpecification specification = aestheticSpecifications[i];
      // Id types are compared with ==, so every aesthetic whose id type is the same value as the
      // probe's is removed, not just one.
      if (specification.getIdType() == aesthetic.getIdType()) {
        // Removal goes through the whole visualization so RemoveTargetAction can act on the spec
        // beyond this element.
        new RemoveTargetAction(specification).modify(spec);
        // Only the first match is reported; later matches are removed but not returned.
        if (result == null)
          result = specification;
      }
    }
    return result;
  }

}
