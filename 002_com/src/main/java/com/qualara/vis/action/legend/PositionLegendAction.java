/*
 * Moves legends into the container attached to a graph at the configured location, and sets their
 * flow to vertical for left or right placement and horizontal otherwise. modifyGraph takes the
 * legends from the action's target spec when one is set. Otherwise it takes every legend whose
 * targets refer to one of the graph's elements, guides or aesthetics. Each chosen legend is
 * removed from its current place with RemoveTargetAction and then placed through the superclass
 * helpers.
 */
package com.qualara.vis.action.legend;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.util.HashSet;
import java.util.Set;

/**
 * Moves legends to a container attached to the graph.
 * The target spec of this action indicates which legends should be moved to the new location.
 * If the target spec is not specified, all legends for the graph are moved to that location.
 * 
 */
public class PositionLegendAction extends AbstractLegendAction {

	public PositionLegendAction(LocationPartType location) {
		super(SpecificationAction.ACTS_ON_MULTIPLE_GRAPHS, null, location);
	}

	/**
	 * When a target spec is set, the same legends are taken from it for every graph passed in,
	 * whichever graph that is.
	 */
	public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification visSpec) throws VisualizationException {
		LegendSpecification[] legends;
		if (this.getTargetSpec() != null) {
			legends = this.getLegendsFromTarget();
		} else {
			legends = this.getLegendsFromGraph(graph);
		}
		
		// Only the first legend moved is kept and returned; with no legends to move the result is
		// null.
		Specification lastMoved = null;
		for (int i=0; i<legends.length; i++) {
			Specification moved = this.moveLegendTarget(legends[i], graph);
			if (lastMoved == null) {
				lastMoved = moved;
			} 
		}
		return lastMoved;
	}
	
	/**
	 * Legend targets are gathered from the whole visualization, because legends can sit outside
	 * the graph, as in an attached container, while the referred specs are searched only under the
	 * graph. The Set keeps each legend once even when several of its targets match. HashSet has no
	 * fixed order, so the order of the returned array, and thus which legend modifyGraph returns,
	 * can vary.
	 */
	private LegendSpecification[] getLegendsFromGraph(GraphSpecification graph) {
		LegendTargetSpecification[] targets = graph.getTop().findDescendantsOfType(LegendTargetSpecification.class);
		Set legends = new HashSet();
		
		ElementSpecification[] elements = graph.findDescendantsOfType(ElementSpecification.class);
		for (int i=0; i<elements.length; i++) {
			this.addIfReferredTo(targets, elements[i], legends);
		}
		GuideSpecification[] guides = graph.findDescendantsOfType(GuideSpecification.class);
		for (int i=0; i<guides.length; i++) {
			this.addIfReferredTo(targets, guides[i], legends);
		}
		AestheticSpecification[] aestetics = graph.findDescendantsOfType(AestheticSpecification.class);
		for (int i=0; i<aestetics.length; i++) {
			this.addIfReferredTo(targets, aestetics[i], legends);
		}
		return (LegendSpecification[])legends.toArray(new LegendSpecification[legends.size()]);
	}
	
	private void addIfReferredTo(LegendTargetSpecification[] targets, AestheticSpecification spec, Set legends ) {
		for (int i=0; i<targets.length; i++) {
			LegendTargetSpecification target = targets[i];
			// Matches by identity, so only that exact spec object in this tree counts, not an
			// equal copy.
			if (target.getAesthetic() == spec) {
				// The target's parent is stored as the legend. Copying the set into the
				// LegendSpecification array would throw ArrayStoreException if a parent were any
				// other type.
				legends.add(target.getParent());
			}
		}
	}
	
	private void addIfReferredTo(LegendTargetSpecification[] targets, GuideSpecification spec, Set legends ) {
		for (int i=0; i<targets.length; i++) {
			LegendTargetSpecification target = targets[i];
			if (target.getGuide() == spec) {
				legends.add(target.getParent());
			}
		}
	}
	
	private void addIfReferredTo(LegendTargetSpecification[] targets, ElementSpecification spec, Set legends ) {
		for (int i=0; i<targets.length; i++) {
			LegendTargetSpecification target = targets[i];
			if (target.getElement() == spec) {
				legends.add(target.getParent());
			}
		}
	}
	
	/**
	 * Legends below the target come first, for example when the target is a container. Otherwise
	 * the legend enclosing the target is used, for example when the target is a legend target. If
	 * neither exists, an empty array is returned, which makes modifyGraph return null.
	 */
	private LegendSpecification[] getLegendsFromTarget() {
		Specification spec = this.getTargetSpec();
		LegendSpecification[] legends = spec.findDescendantsOfType(LegendSpecification.class);
		if (legends.length != 0) {
			return legends;
		}
		spec = spec.findAncestorOfType(LegendSpecification.class);
		if (spec == null) {
			return new LegendSpecification[0];
		} 
		return new LegendSpecification[] { (LegendSpecification)spec };
	}
	
	private Specification moveLegendTarget(LegendSpecification legend, GraphSpecification graph) throws VisualizationException {
		VisualizationSpecification visSpec = graph.getTop();
		// The legend is removed from the tree first. The attached container is looked up only
		// after that removal, so the lookup sees the already edited tree.
		RemoveTargetAction action = new RemoveTargetAction(legend);
		action.modify(visSpec);
		ContainerFrameSpecification startFrame = this.getContainerAttachedToGraph(graph, visSpec);
		this.placeLegendInContainer(legend, startFrame);
		
		// Vertical flow is TRUE only for LEFT or RIGHT; any other location, including top or
		// bottom, sets it to FALSE.
		legend.setVerticalFlow(this.location == LocationPartType.LEFT || this.location == LocationPartType.RIGHT ? Boolean.TRUE : Boolean.FALSE);
		
		return legend;
	}
}
