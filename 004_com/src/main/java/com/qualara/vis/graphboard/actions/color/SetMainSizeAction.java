/*
 * Style action for the "size" key with the label "Interior" that registers itself as a listener on
 * the graphboard's model when it is built. isApplicable offers sizing in three cases. The first is
 * non-text sizeable elements, except z-bearing lines in three-dimensional coordinates. The second
 * is non-text guides, and the third is graph cells when the graph contains faceting.
 */
package com.qualara.vis.graphboard.actions.color;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;

/**
 * Sets the size of an element.
 *
 */
public class SetMainSizeAction extends SetStyleAction {

    public SetMainSizeAction(Graphboard graphboard) {
        super(graphboard, "size", "Interior");
        // After this call the model keeps a reference to the action, so it hears model changes for
        // as long as the model lives.
        graphboard.getModel().addListener(this);
    }

    protected boolean isApplicable(HitClass hitClass, HitInfo hitInfo) {
        if (hitInfo.isElement() && !hitClass.isText() && hitInfo.isSizeableElement()) {
            ElementSpecification element = (ElementSpecification) hitInfo.getSpecification();
            // lines with a z variable are only sizeable outside three-dimensional coordinates
            if (element instanceof LineSpecification && element.getZ() != null) {
                // Only the first coordinates specification is checked. Example: a line with z in
                // coordinates with 3 dimension specifications gives false, and with 2 gives true.
                return hitInfo.getContainingGraph().getCoordinatesSpecifications()[0]
                        .getDimensionSpecifications().length != 3;
            } else {
                 return true;
            }
        } else {
            if ((hitInfo.getSpecification() instanceof GuideSpecification) && !hitClass.isText()) {
                return true;
            } else if (hitInfo.getSpecification() instanceof GraphSpecification &&
                    "cell".equals(hitInfo.getSubType())) {
                // Faceting anywhere below the graph counts, not only directly under it.
                FacetingSpecification[] facets = hitInfo.getSpecification().findDescendantsOfType(FacetingSpecification.class);
                if (facets.length > 0) return true;
            }
        }
        return false;
    }
}
