/*
 * Removes a specification from a visualization together with whatever points at it, then prunes
 * containers that the removal leaves empty or meaningless. delete first gathers every
 * specification that refers to any node in the target's subtree. removeReference then repairs or
 * deletes each referrer according to its type, the target is detached, and delete recurses into
 * parents or linked frames. Because removeReference and the pruning steps call delete again, one
 * removal can cascade up the tree and across references.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract class to assist with the details of removing a
 * specification, and whatever depends on it, from a visualization.
 */
public abstract class AbstractRemoveAction extends SpecificationAction {

    protected AbstractRemoveAction(ActionTargetType targetType) {
        super(targetType);
    }

    /**
     * The visualization root is never removed, and a target whose parent is null is left as it is.
     */
    protected void delete(Specification target, VisualizationSpecification spec) {
        if (target == spec) {
            return;
        }
        AbstractSpecification targetParent = (AbstractSpecification) target.getParent();
        if (targetParent == null) {
            return;
        }
        // Remove all references to this specification.
        HashMap refs = new HashMap();
        // References are collected for the target and all of its descendants before anything is
        // removed, because removing items while collecting could leave the map incomplete.
        accumulateReferences(spec, target, refs);
        // Keys are referrers, so a specification that refers to several nodes of the subtree is
        // handled once, paired with the node visited last. Children are visited after their
        // parent, so a referrer of both the target and its child is paired with the child.
        Iterator iterator = refs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            removeReference((Specification)entry.getValue(), (Specification)entry.getKey(), spec);
        }
        // The target is detached only after its referrers are dealt with; the checks below then
        // inspect what the removal left in the parent.
        targetParent.remove(target);
        // An animation is tied to its target frame, so deleting the animation deletes that frame
        // too.
        if (target instanceof AnimationSpecification) {
            FrameSpecification targetFrame = ((AnimationSpecification)target).getTargetFrame();
            if (targetFrame != null) {
                delete(targetFrame, spec);
            }
        }
        // Assumes a legend target's parent is a LegendSpecification; removing its last target
        // removes the legend.
        if (target instanceof LegendTargetSpecification) {
            if (((LegendSpecification)targetParent).getLegendTargetSpecifications().length == 0) {
                delete(targetParent, spec);
            }
        }
        // Assumes a frame's parent is a container frame; a container left with no frames is
        // removed in turn, which can climb several levels.
        if (target instanceof FrameSpecification) {
            if (((ContainerFrameSpecification)targetParent).getFrameSpecifications().length == 0) {
                delete(targetParent, spec);
            }
        }
        // A label frame is deleted whenever any of its children is removed, whatever else it
        // holds.
        if (targetParent instanceof LabelFrameSpecification) {
            delete(targetParent, spec);
        }
        // An axis left with neither ticks nor a label is removed.
        if (targetParent instanceof AxisSpecification) {
            AxisSpecification parent = (AxisSpecification)targetParent;
            if (parent.getMajorTickChild() == null
                        && parent.getLabel() == null
                        && parent.getMinorTickChild() == null) {
                delete(parent, spec);
            }
        }
        // Expression and faceting nodes left without children are removed as well.
        if (targetParent instanceof ExpressionSpecification
                    && targetParent.getChildren().length == 0) {
            delete(targetParent, spec);
        }
        if (targetParent instanceof FacetingSpecification
                    && targetParent.getChildren().length == 0) {
            delete(targetParent, spec);
        }
    }

    // Recursively descend through the target and its children to find all
    // specifications that reference any of them, each with the node it refers to.
    private void accumulateReferences(VisualizationSpecification spec, Specification target, Map all) {
        Specification[] references = spec.getReferencesTo(target.getId());
        for (int i = 0; i < references.length; i++) {
            all.put(references[i], target);
        }
        Specification[] children = ((AbstractSpecification)target).getChildren();
        for (int i = 0; i < children.length; i++) {
            Specification child = children[i];
            accumulateReferences(spec, child, all);
        }
    }

    /**
     * Chooses an action by the referrer's type. For an attachment, the attachment's parent is
     * deleted rather than the attachment alone, and referrers of any other type are left
     * unchanged.
     */
    private void removeReference(Specification target, Specification referer, VisualizationSpecification top) {
        if (referer instanceof AttachSpecification) {
            delete(referer.getParent(), top);
        } else if (referer instanceof LegendTargetSpecification) {
            delete(referer, top);
        } else if (referer instanceof LocationSpecification) {
            LocationSpecification location = (LocationSpecification)referer;
            fixReference((FrameSpecification)target, location);
        } else if (referer instanceof InteractionSpecification) {
            // Delete interactions that refer to the target.
            delete(referer, top);
        } else if (referer instanceof DimensionSpecification) {
            // Remove references to domains.
            ((DimensionSpecification)referer).setDomain((DomainSpecification)null);
        } else if (referer instanceof AestheticSpecification) {
            // Remove references to either domains or variables.
            AestheticSpecification aestheticSpecification = (AestheticSpecification)referer;
            if (target instanceof DomainSpecification) {
                aestheticSpecification.setDomain(null);
            } else {
                aestheticSpecification.setVariable(null);
            }
        }
    }

    // A location attached to a frame being deleted takes over that frame's
    // own location for the same part: it is reattached to the frame's
    // attachment, or given its fixed value; otherwise it is removed.
    private void fixReference(FrameSpecification target, LocationSpecification location) {
        // Checked only when the JVM runs with assertions enabled.
        assert location.getAttachedTo() == target;
        FrameSpecification locationParent = (FrameSpecification)location.getParent();
        LocationSpecification targetLocation = getLocation(target, location.getPart());
        if (targetLocation == null) {
            locationParent.remove(location);
        } else {
            FrameSpecification attachedTo = targetLocation.getAttachedTo();
            if (attachedTo != null) {
                location.setAttachedTo(attachedTo);
            } else if (targetLocation.getMethod() == LocationMethodType.FIXED) {
                location.setFixedValue(targetLocation.getFixedValue());
            } else {
                locationParent.remove(location);
            }
        }
        // Runs whether the location was kept or removed, letting ActionHelper trim the parent's
        // remaining locations for the same part.
        ActionHelper.removeExcessLocationInformation(
                locationParent.getLocations(), location.getPart());
    }

    /**
     * Returns the frame's first location for the given part, or null when the frame has none,
     * which fixReference treats as nothing to inherit.
     */
    private LocationSpecification getLocation(FrameSpecification target, LocationPartType part) {
        LocationSpecification[] locations = target.getLocations();
        for (int i = 0; i < locations.length; i++) {
            if (locations[i].getPart() == part) {
                return locations[i];
            }
        }
        return null;
    }
}
