/*
 * Makes sure that aesthetics of a given id type, or all aesthetics when no type is given, appear
 * in a legend. modify gathers every aesthetic in the specification, drops split and labeling ones,
 * and keeps those no legend targets yet; if none remain, it returns null. Otherwise it adds them
 * to the first existing legend. When there is no legend, it builds one: the first graph is wrapped
 * in a new container frame beside a new legend, and location constraints make the graph yield
 * space to the legend on the requested side.
 */
package com.qualara.vis.action.aesthetics;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.SplitAestheticSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class SetLegendForAesthetic extends SpecificationAction {

	/**
	 * Compared with each aesthetic's id type; null matches every aesthetic.
	 */
	private final String aesthetic;
	private final LocationPartType location;
	private final String title;

	public SetLegendForAesthetic( String aesthetic, LocationPartType location, String title) {
		this.aesthetic = aesthetic;
		this.location = location;
		this.title = title;
		// Null, WIDTH and HEIGHT are rejected because layout uses WIDTH and HEIGHT only for
		// sizing, not as the side to place the legend on.
		if ( location == null || location == LocationPartType.WIDTH || location == LocationPartType.HEIGHT) {
			throw new IllegalArgumentException( "Must use LEFT,RIGHT,TOP or BOTTOM for location");
		}
	}

	public SetLegendForAesthetic( String aesthetic, LocationPartType location) {
		this( aesthetic, location, null);
	}

	public SetLegendForAesthetic( String aesthetic) {
		this( aesthetic, LocationPartType.RIGHT, null);
	}

	public SpecificationActionResult modify(VisualizationSpecification spec) throws VisualizationException {
		AestheticSpecification[] originalAesthetics = spec.findDescendantsOfType(AestheticSpecification.class);
		AestheticSpecification[] allAesthetics = dropUnLegendable( originalAesthetics);
		LegendSpecification[] legends = spec
				.findDescendantsOfType(LegendSpecification.class);
		Collection unlegended = findAestheticsUnlegended( allAesthetics, legends);
		if ( unlegended.size() == 0) {
			return null;
		}
		LegendSpecification legend;
		// The layout is restructured only when no legend exists; otherwise all new targets go into
		// the first legend found, wherever it sits.
		if ( legends.length == 0 ) {
			legend = makeLegend(spec);
		} else {
			legend = legends[0];
		}
		for ( Iterator it = unlegended.iterator(); it.hasNext();) {
			AestheticSpecification aes = (AestheticSpecification) it.next();
			legend.addLegendTarget( aes);
		}
		return new SpecificationActionResult( legend);
	}

	private AestheticSpecification[] dropUnLegendable(
			AestheticSpecification[] originalAesthetics) {
		LinkedList list = new LinkedList();
		for (int i = 0; i < originalAesthetics.length; i++) {
			AestheticSpecification aes= originalAesthetics[i];
			// Split and labeling aesthetics are never given legend entries.
			if (!(aes instanceof SplitAestheticSpecification || aes instanceof LabelingSpecification)) {
				list.add( aes);
			}
		}
		return (AestheticSpecification[]) list.toArray( new AestheticSpecification[ list.size()]);
	}

	private LegendSpecification makeLegend(VisualizationSpecification spec) {
		/*
		 * Steps to change for legend
		 * put graph into container
		 * place locations that were on graph onto container
		 *  change any other references to locations on the graph to the container
		 *   (those with location.attachedTo == graph)
		 */
		 GraphSpecification graph = spec.findDescendantsOfType(GraphSpecification.class)[0];
		 LocationSpecification[] locations = graph.getLocations();
		 ContainerFrameSpecification container = new ContainerFrameSpecification();
		 // The graph's own locations move to the new container, so the container takes the graph's
		 // old place in the layout and the graph is free to share that space with the legend.
		 for (int i = 0; i < locations.length; i++) {
			 graph.remove( locations[i]);
			 container.addLocation( locations[i]);
		 }
		 ContainerFrameSpecification oldContainer = (ContainerFrameSpecification) graph.getParent();
		 // The graph leaves the old container before it joins the new one, and only then is the
		 // new container added to the old one.
		 oldContainer.remove( graph);
		 container.addFrame( graph);
		 oldContainer.addFrame( container);
		 // Locations elsewhere that were attached to the graph now follow the container, which
		 // occupies the graph's former position.
		 changeAllReferences( graph, container, spec);

		LegendSpecification legend = new LegendSpecification();
		if ( title != null ) {
			legend.setTitleChild( new LabelSpecification( title));
		}
		container.addFrame( legend);
		layout( graph, legend);
		return legend;
	}

	private void layout(GraphSpecification graph, LegendSpecification legend) {
		// This flag is true for LEFT or RIGHT: legends on either side stack their entries
		// vertically and have their width limited.
		boolean left = location == LocationPartType.LEFT || location == LocationPartType.RIGHT;
		if ( left) {
			legend.setVerticalFlow( Boolean.TRUE);
			LocationSpecification widthLoc = new LocationSpecification(LocationPartType.WIDTH);
			widthLoc.setSizeToContent();
			// The legend grows to fit its content but takes at most a third of the container
			// width.
			widthLoc.setMax( new Length( "33%"));
			legend.addLocation( widthLoc);
			
			// For RIGHT, the legend's right edge is pinned at 100% of the container and the
			// graph's right edge is attached to the legend, so the graph ends where the legend
			// begins. LEFT mirrors this, pinning the legend at 0%.
			if ( location == LocationPartType.RIGHT) {
				LocationSpecification towardsStart = new LocationSpecification(LocationPartType.RIGHT, new Length("100%"));
				legend.addLocation( towardsStart);
				LocationSpecification attached = new LocationSpecification( LocationPartType.RIGHT);
				attached.setAttachedTo( legend);
				graph.addLocation( attached);
			} else {
				LocationSpecification towardsStart = new LocationSpecification(LocationPartType.LEFT, new Length("0%"));
				legend.addLocation( towardsStart);
				LocationSpecification attached = new LocationSpecification( LocationPartType.LEFT);
				attached.setAttachedTo( legend);
				graph.addLocation( attached);
			}
		} else {
			// TOP and BOTTOM legends flow horizontally, with their height capped at 33%, and use
			// the same pin-and-attach pattern along the vertical axis.
			legend.setVerticalFlow( Boolean.FALSE);
			LocationSpecification heightLoc = new LocationSpecification(LocationPartType.HEIGHT);
			heightLoc.setSizeToContent();
			heightLoc.setMax( new Length( "33%"));
			legend.addLocation( heightLoc);
			if ( location == LocationPartType.BOTTOM) {
				LocationSpecification towardsStart = new LocationSpecification(LocationPartType.BOTTOM, new Length("100%"));
				legend.addLocation( towardsStart);
				LocationSpecification attached = new LocationSpecification( LocationPartType.BOTTOM);
				attached.setAttachedTo( legend);
				graph.addLocation( attached);
			} else {
				LocationSpecification towardsStart = new LocationSpecification(LocationPartType.TOP, new Length("0%"));
				legend.addLocation( towardsStart);
				LocationSpecification attached = new LocationSpecification( LocationPartType.TOP);
				attached.setAttachedTo( legend);
				graph.addLocation( attached);
			}
		}
	}

	private void changeAllReferences(GraphSpecification graph, ContainerFrameSpecification container, VisualizationSpecification spec) {
		 // Scans every location in the whole specification and matches by identity.
		 LocationSpecification[] locations = spec.findDescendantsOfType(LocationSpecification.class);
		 for (int i = 0; i < locations.length; i++) {
			LocationSpecification p = locations[i];
			if ( p.getAttachedTo() == graph) {
				p.setAttachedTo( container);
			}
		}
	}

	private Collection findAestheticsUnlegended(AestheticSpecification[] allAesthetics, LegendSpecification[] legends) {
		LinkedList list = new LinkedList();
		for (int i = 0; i < allAesthetics.length; i++) {
			AestheticSpecification aes = allAesthetics[i]; 
			// Collects only aesthetics of the requested id type that no legend targets yet.
			if (  (aesthetic == null || aesthetic.equals( aes.getIdType())) && !legended(aes, legends)) {
				list.add( aes);
			}
		}
		return list;
	}

	private boolean legended(AestheticSpecification aes,
			LegendSpecification[] legends) {
		for (int i = 0; i < legends.length; i++) {
			LegendSpecification legend = legends[i];
			LegendTargetSpecification[] legendTargets = legend.getLegendTargetSpecifications();
			for (int j = 0; j < legendTargets.length; j++) {
				LegendTargetSpecification target = legendTargets[j];
				// Identity comparison: a legend counts only if it targets this exact aesthetic
				// object.
				if ( target.getAesthetic() == aes) return true;
			}
		}
		return false;
	}

	private void addToExisting(VisualizationSpecification spec,
			LegendSpecification legend) {
		AestheticSpecification[] allAesthetics = spec
		.findDescendantsOfType(AestheticSpecification.class);
		for (int i = 0; i < allAesthetics.length; i++) {
			AestheticSpecification aes = allAesthetics[i];
		}
		
	}

}
