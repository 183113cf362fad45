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
import java.util.Map;

/**
 * AbstractRemoveAction contains the logic for deleting a node from 
 * the specification and deleting any accompanying data and 
 * references.
 */
public abstract class AbstractRemoveAction extends SpecificationAction 
{

	protected AbstractRemoveAction(ActionTargetType targetType)
	{
		super(targetType);
	}

	protected void delete(Specification remove, VisualizationSpecification spec) 
	{
		// The root is never removed, and a node with no parent is treated as already detached.
		if (remove == spec)
			return;
		
		AbstractSpecification parent = (AbstractSpecification)remove.getParent();
		if (parent == null)
			return;
		
		HashMap<Specification, Specification> toRemove = new HashMap<Specification, Specification>();
		// References to the node and to all its descendants are collected before any change,
		// because removing them below can alter the tree.
		accumulateReferences(spec, remove, toRemove);
		for (Map.Entry<Specification, Specification> entry : toRemove.entrySet()) 
			removeReference(entry.getValue(), entry.getKey(), spec);
		
		// Containers left empty are cleaned up only after the node is detached, so their child
		// counts no longer include it.
		parent.remove(remove);
		if (remove instanceof AnimationSpecification) {
			// Removing an animation also removes its target frame.
			FrameSpecification targetRemove = ((AnimationSpecification)remove).getTargetFrame();
			if (targetRemove != null) {
				this.delete(targetRemove, spec);
			}
		}
		if (remove instanceof LegendTargetSpecification) {
			// A legend with no targets left is removed too, which can cascade further up.
			LegendSpecification legend = (LegendSpecification)parent;
			if (legend.getLegendTargetSpecifications().length == 0) {
				delete (legend, spec);
			}
		}
		if (remove instanceof FrameSpecification) {
			// A frame is assumed to sit in a container frame; the container goes once it holds no
			// frames.
			ContainerFrameSpecification cont = (ContainerFrameSpecification)parent;
			if (cont.getFrameSpecifications().length == 0) {
				delete (cont, spec);
			}
		}
		// A label frame is always removed with any child, not only when empty.
		if (parent instanceof LabelFrameSpecification) {
			delete (parent, spec);
		}
		if (parent instanceof AxisSpecification) {
			AxisSpecification axis = (AxisSpecification)parent;
			// An axis is removed once it has no major ticks, minor ticks or label.
			if (axis.getMajorTickChild() == null && axis.getLabel() == null && axis.getMinorTickChild() == null) {
				delete (parent, spec);
			}
		}
		if (parent instanceof ExpressionSpecification && parent.getChildren().length == 0) {
			delete (parent, spec);
		}
		if (parent instanceof FacetingSpecification && parent.getChildren().length == 0) {
			delete (parent, spec);
		}
	}

	private void accumulateReferences(
		VisualizationSpecification spec, 
		Specification toDelete, 
		Map<Specification, Specification> refs
	)
	{
		// Each reference is recorded with the node it refers to. Nodes without an id cannot be
		// referenced, so only their children are searched.
		if (toDelete.getId() != null)
			for (Specification ref : spec.getReferencesTo(toDelete.getId()))
				refs.put(ref, toDelete);

		for (final Specification child : ((AbstractSpecification)toDelete).getChildren())
			accumulateReferences(spec, child, refs);
	}

	private void removeReference(
		Specification deleted, 
		Specification ref, 
		VisualizationSpecification spec)
	{
		if (ref instanceof AttachSpecification) {
			// An attach reference removes its whole parent, not just the attach node.
			delete(ref.getParent(), spec);
		} else if (ref instanceof LegendTargetSpecification){
			delete(ref, spec);
		} else if (ref instanceof LocationSpecification) {
			// Location references are only expected on frames, so deleted is cast to a frame here.
			fixReference((FrameSpecification)deleted, (LocationSpecification)ref);
		} else if (ref instanceof InteractionSpecification) {
			delete(ref, spec);
		} else if (ref instanceof DimensionSpecification) {
			// fix up connection between DimensionSpecification and DomainSpecification
			DimensionSpecification dim = (DimensionSpecification)ref;
			dim.setDomain((DomainSpecification)null);
		} else if (ref instanceof AestheticSpecification) {
			// fix up connection between AestheticSpecification and its domain or variable
			AestheticSpecification aes = (AestheticSpecification)ref;
			if (deleted instanceof DomainSpecification) {
				aes.setDomain(null);
			} else {
				aes.setVariable(null);
			}
		}
	}

	private void fixReference(FrameSpecification frame, LocationSpecification loc) 
	{
		// need to remove loc or find a new reference for this one
		assert loc.getAttachedTo() == frame;
		FrameSpecification fr = (FrameSpecification)loc.getParent();

		// try and find a location of the removed frame for the same part
		LocationSpecification newloc = getLocation(frame, loc.getPart());
		if (newloc == null) {
			// just remove it
			fr.remove(loc);
		} else {
			// use the found location in place of the removed one
			FrameSpecification newfr = newloc.getAttachedTo();
			if (newfr != null) {
				// SAME keeps its method and only takes the new frame as its peer; other methods
				// reattach.
				if (loc.getMethod() == LocationMethodType.SAME) {
					loc.setSameAs(newfr);
				} else {
					loc.setAttachedTo(newfr);
				}
			} else if (newloc.getMethod() == LocationMethodType.FIXED) {
				loc.setFixedValue(newloc.getFixedValue());
			} else {
				// no usable info in newloc; just remove the old one
				fr.remove(loc);
			}
		}
		// near side could still have over-riding information; 
		// remove anything but that
		ActionHelper.removeExcessLocationInformation(fr.getLocations(), loc.getPart());
	}

	private LocationSpecification getLocation(FrameSpecification frame, LocationPartType part) 
	{
		for (LocationSpecification l : frame.getLocations()) {
			// The first location for the part wins.
			if (l.getPart() == part) {
				return l;
			}
		}
		return null;
	}
}
