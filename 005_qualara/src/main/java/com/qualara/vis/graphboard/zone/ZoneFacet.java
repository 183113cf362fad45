/*
 * Drop zone for the graph's panel (facet) variable. Dropping creates a panel-by-variable action
 * when no facet exists, or replaces the facet's variable otherwise; clearing removes the facet.
 * Drops need no summary statistics, a known graph, and a top-level graph with exactly one data
 * specification. The close box appears only when isOkToRemove allows it.
 */
package com.qualara.vis.graphboard.zone;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionOnVariable;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.variable.ReplaceVariableAction;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;

import java.awt.geom.Rectangle2D;

class ZoneFacet extends Zone {
    GraphSpecification graphSpec;

    ZoneFacet(Rectangle2D rect, VariableReferenceSpecification varSpec, GraphSpecification graphSpec) {
        // Titled "panel", always categorical (TRUE) and drawn at angle 0. varSpec is null when the
        // graph has no facet yet.
        super("panel", rect, 0, varSpec, Boolean.TRUE);
        this.graphSpec=graphSpec;
    }

    @Override
    public SpecificationAction doDrop(ZoneVariable[] vars) {
        SpecificationActionOnVariable action;
        // With no facet yet, a new panel action is built; otherwise the existing reference's
        // variable is replaced.
        if (getSpecification()==null)
            action = new PanelByVariableAction();
        else
            action = new ReplaceVariableAction((VariableReferenceSpecification) getSpecification(), null);
        return makeVariableWrapper(action, vars);
    }

    @Override
    protected SpecificationAction doClear() {
        // Removes the facet specification itself.
        return new RemoveTargetAction(getSpecification());
    }

    protected boolean canClear()  {
        return getSpecification()!=null;
    }

    @Override
    protected boolean canDrop(ZoneVariable[] vars, Zone target) {
        // A null graph, or a top graph with any number of data specifications other than one,
        // rejects the drop.
        return canDropNoSummaryStatistics(vars) && (graphSpec!=null) && (graphSpec.getTop().getDataSpecifications().length==1);
    }

    @Override
    Rectangle2D getCloseBox() {
        if (isOkToRemove()) {
            return super.getCloseBox();
        }
        return null;
    }
    
    private boolean isOkToRemove() {
        VariableReferenceSpecification facet = (VariableReferenceSpecification)this.getSpecification();
        // A facet with neither a reference nor element references can always be removed.
        // Otherwise, when the first element has two or more dimensions, removal is also allowed.
        if(facet.getReference() != null || facet.getElementReferences().length != 0)
        {
            // Assumes the graph holds at least one element, since elemtns[0] is read directly.
            ElementSpecification[] elemtns = graphSpec.getElementSpecifications();
            if(ActionHelper.countDimensions(elemtns[0]) < 2)
            {
                // removable only if some element has an aesthetic other than a label
                for (ElementSpecification elemtn : elemtns)
                {
                    AestheticSpecification[] aes = elemtn.getAestheticSpecifications();
                    for(AestheticSpecification ae:aes)
                    {
                        if(!(ae instanceof LabelingSpecification))
                        {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return true;
    }
}
