/*
 * Helpers shared by legend actions: find or create a container frame beside a graph, put a legend
 * frame in it, and lay out the graph and the container for the chosen side, which defaults to
 * RIGHT. getContainerAttachedToGraph tries a container the graph is attached to, then a sibling
 * container attached to the graph, and builds a new one only if both searches fail.
 * addLegendToContainer then creates the legend, and placeLegendInContainer stacks it below any
 * frames already in that container. The static helpers filter aesthetics and test whether an
 * aesthetic is already covered by a legend.
 */
package com.qualara.vis.action.legend;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.SplitAestheticSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.util.LinkedList;

public class AbstractLegendAction extends SpecificationAction {
	private static final Length RESTRICTED_MAX_SIZE = new Length("30%");
	private static final Length UNRESTRICTED_MAX_SIZE = new Length("100%");
	protected final LocationPartType location;
	protected String title;
	
	/**
	 * Returns the given aesthetics in their original order, leaving out split and labeling
	 * aesthetics. An empty input gives an empty array.
	 */
	public static AestheticSpecification[] getUnLegendableAesthetics(AestheticSpecification[] aesthetics) {
		LinkedList list = new LinkedList();
		for (int i = 0; i < aesthetics.length; i++) {
			AestheticSpecification aes = aesthetics[i];
			
			if (aes instanceof SplitAestheticSpecification || aes instanceof LabelingSpecification) {
				continue;
			}
			list.add(aes);
		}
		return (AestheticSpecification[]) list.toArray(new AestheticSpecification[list.size()]);
	}
	
	/**
	 * True when any target of any legend refers to this exact aesthetic object; equality is by
	 * identity.
	 */
	protected static boolean isLegended(AestheticSpecification aesthetic, LegendSpecification[] legends) {
		for (int i = 0; i < legends.length; i++) {
			LegendSpecification legend = legends[i];
			LegendTargetSpecification[] legendTargetSpecifications = legend.getLegendTargetSpecifications();
			for (int j = 0; j < legendTargetSpecifications.length; j++) {
				LegendTargetSpecification legendTargetSpecification = legendTargetSpecifications[j];
				if (legendTargetSpecification.getAesthetic() == aesthetic) {
					return true;
				}
			}
		}
		return false;
	}
	
	protected AbstractLegendAction(ActionTargetType targetType, String title, LocationPartType location) {
		super(targetType);
		this.title = title;
		// A null location falls back to RIGHT, so every later comparison against location sees a
		// concrete side.
		this.location = location == null? LocationPartType.RIGHT : location;
	}
	
	/**
	 * Stacks frames from the top down. The first frame in a container gets top 0; each later one
	 * has its top attached to the container's current last frame. placeLegendInContainer calls
	 * this before container.addFrame, so the new legend is not yet among those frames.
	 */
	protected void addFrame(ContainerFrameSpecification container, FrameSpecification frame) {
		FrameSpecification[] frameSpecifications = container.getFrameSpecifications();
		if (frameSpecifications.length == 0) {
			frame.addLocation(new LocationSpecification(LocationPartType.TOP, Length.ZERO));
		} else {
			LocationSpecification topAttach = new LocationSpecification(LocationPartType.TOP);
			topAttach.setAttachedTo(frameSpecifications[frameSpecifications.length - 1]);
			frame.addLocation(topAttach);
		}
	}

	protected LegendSpecification addLegendToContainer(ContainerFrameSpecification container) {
		LegendSpecification legend = new LegendSpecification();
		if (title != null) {
			legend.setTitleChild(new LabelSpecification(title));
		}
		placeLegendInContainer(legend, container);
		return legend;
	}
	
	protected void addSizeToContent(FrameSpecification legend) {
		LocationSpecification width = new LocationSpecification(LocationPartType.WIDTH);
		LocationSpecification height = new LocationSpecification(LocationPartType.HEIGHT);
		width.setSizeToContent();
		height.setSizeToContent();
		legend.addLocation(width);
		legend.addLocation(height);
	}

	/**
	 * Finds a container that the graph's own ATTACH location on the given side points to, or
	 * returns null.
	 */
	protected ContainerFrameSpecification findAttachedContainer(GraphSpecification graph, LocationPartType targetLocation) {
		LocationSpecification[] locations = graph.getLocations();
		for (int i = 0; i < locations.length; i++) {
			LocationSpecification locationSpecification = locations[i];
			if (locationSpecification.getMethod() == LocationMethodType.ATTACH &&
				locationSpecification.getPart() == targetLocation &&
				locationSpecification.getAttachedTo() instanceof ContainerFrameSpecification
			) {
				return (ContainerFrameSpecification) locationSpecification.getAttachedTo();
			}
		}
		return null;
	}
	
	protected LegendSpecification findLegendForNonAestheticItems(FrameSpecification frameToSearchFrom) {
		//Recursively searches the given frame, its child frames and the frames its locations are
		//attached to for a legend none of whose LegendTargetSpecifications holds an aesthetic.
		if (frameToSearchFrom instanceof LegendSpecification) {
			LegendSpecification legendSpecification = (LegendSpecification) frameToSearchFrom;
			LegendTargetSpecification[] legendTargets = legendSpecification.getLegendTargetSpecifications();
			boolean isAesthetic = false;
			for(int i = 0; i<legendTargets.length; i++) {
				if (legendTargets[i].getAesthetic() != null) isAesthetic = true;
			}
			// A legend with no targets at all also counts as non-aesthetic and is returned.
			if (! isAesthetic) return legendSpecification;
		}
		if (frameToSearchFrom instanceof ContainerFrameSpecification) {
			ContainerFrameSpecification containerFrameSpecification = (ContainerFrameSpecification) frameToSearchFrom;
			FrameSpecification[] children = containerFrameSpecification.getFrameSpecifications();
			for (int i=0; i<children.length; i++) {
				FrameSpecification child = children[i];
				LegendSpecification result = findLegendForNonAestheticItems(child);
				if (result!= null) return result;
			}
		}
		// After the frame and its children, the search also follows each frame that this frame's
		// locations are attached to.
		LocationSpecification[] locationSpecs = frameToSearchFrom.getLocations();
		for (int i = 0; i < locationSpecs.length; i++) {
			LocationSpecification locationSpec = locationSpecs[i];
			FrameSpecification attachedSpec = locationSpec.getAttachedTo();
			if (attachedSpec != null) {
				LegendSpecification result = findLegendForNonAestheticItems(attachedSpec);
				if (result != null) return result;
			}
		}
		return null;
	}

	protected ContainerFrameSpecification getContainerAttachedToGraph(GraphSpecification graph, VisualizationSpecification spec) {
		ContainerFrameSpecification container;
		// Three attempts in order: a container the graph is attached to on the legend side, then a
		// sibling container attached to the graph, and finally a new container laid out next to
		// the graph.
		container = findAttachedContainer(graph, location);
		if (container == null) {
			container = findContainerAttachedToGraph(graph);
		}
		if (container == null) {
			container = new ContainerFrameSpecification();
			// The new container has clipping turned off.
			container.setClipping(Boolean.FALSE);
			layoutGraphAndLegendContainerInNewContainer(graph, container);
		}
		return container;
	}

	/**
	 * Looks among the graph's siblings for a container with an ATTACH location to the graph on
	 * LocationPartType.opposite of the legend side. That is the part attachLegendToGraph sets.
	 * Returns null when the graph's parent is not a container.
	 */
	private ContainerFrameSpecification findContainerAttachedToGraph(GraphSpecification graph) {
		if (!(graph.getParent() instanceof ContainerFrameSpecification)) {
			return null;
		}
		FrameSpecification[] siblings = ((ContainerFrameSpecification) graph.getParent()).getFrameSpecifications();
		for (int i = 0; i < siblings.length; i++) {
			if (!(siblings[i] instanceof ContainerFrameSpecification)) {
				continue;
			}
			LocationSpecification[] locations = siblings[i].getLocations();
			for (int j = 0; j < locations.length; j++) {
				if (locations[j].getMethod() == LocationMethodType.ATTACH &&
					locations[j].getAttachedTo() == graph &&
					locations[j].getPart() == LocationPartType.opposite(location)
				) {
					return (ContainerFrameSpecification) siblings[i];
				}
			}
		}
		return null;
	}

	/**
	 * Removes all of the legend's existing locations so only the ones added here apply. The legend
	 * is sized to content, then one edge is pinned toward the graph: for LEFT its right edge goes
	 * to 100%, for RIGHT its left edge to 0, for TOP its bottom to 100%, for BOTTOM its top to 0.
	 * Finally it is stacked into the container.
	 */
	protected void placeLegendInContainer(FrameSpecification legend, ContainerFrameSpecification container) {
		LocationSpecification[] locations = legend.getLocations();
		for (int i = 0; i < locations.length; i++) {
			LocationSpecification locationSpecification = locations[i];
			legend.remove(locationSpecification);
		}
		addSizeToContent(legend);
		if (location == LocationPartType.LEFT) {
			legend.addLocation(new LocationSpecification(LocationPartType.RIGHT, Length.PERCENT_100));
		} else if (location == LocationPartType.RIGHT) {
			legend.addLocation(new LocationSpecification(LocationPartType.LEFT, Length.ZERO));
		} else 	if (location == LocationPartType.TOP) {
			legend.addLocation(new LocationSpecification(LocationPartType.BOTTOM, Length.PERCENT_100));
		} else if (location == LocationPartType.BOTTOM) {
			legend.addLocation(new LocationSpecification(LocationPartType.TOP, Length.ZERO));
		}
		
		addFrame(container, legend);
		container.addFrame(legend);
	}
	
	/**
	 * Used when the graph can shrink. The container's outer edge on the legend side is pinned to
	 * the page (for example right at 100% for RIGHT), and the graph's edge on that same side is
	 * attached to the container, so the graph yields the room.
	 */
	private void attachGraphToLegend(GraphSpecification graph, FrameSpecification legendContainer) {
		if (location == LocationPartType.RIGHT) {
			legendContainer.addLocation(new LocationSpecification(LocationPartType.RIGHT, new Length("100%")));
			LocationSpecification graphAttach = new LocationSpecification(LocationPartType.RIGHT);
			graphAttach.setAttachedTo(legendContainer);
			graph.addLocation(graphAttach);
		} else if (location == LocationPartType.LEFT) {
			legendContainer.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length("0%")));
			LocationSpecification graphAttach = new LocationSpecification(LocationPartType.LEFT);
			graphAttach.setAttachedTo(legendContainer);
			graph.addLocation(graphAttach);
		} else if (location == LocationPartType.BOTTOM) {
			legendContainer.addLocation(new LocationSpecification(LocationPartType.BOTTOM, new Length("100%")));
			LocationSpecification graphAttach = new LocationSpecification(LocationPartType.BOTTOM);
			graphAttach.setAttachedTo(legendContainer);
			graph.addLocation(graphAttach);
		} else if (location == LocationPartType.TOP) {
			legendContainer.addLocation(new LocationSpecification(LocationPartType.TOP, new Length("0%")));
			LocationSpecification graphAttach = new LocationSpecification(LocationPartType.TOP);
			graphAttach.setAttachedTo(legendContainer);
			graph.addLocation(graphAttach);
		}
	}
	
	/**
	 * Used when the graph cannot be resized. Only the container moves: it attaches to the graph on
	 * the side opposite the legend's location, and the graph's own locations are left as they are.
	 */
	private void attachLegendToGraph(GraphSpecification graph, FrameSpecification legendContainer) {
		LocationSpecification attach = new LocationSpecification();
		attach.setAttachedTo(graph);
		attach.setPart(LocationPartType.opposite(location));
		legendContainer.addLocation(attach);
	}
	
	/**
	 * Side legends share the graph's top and bottom and size their width to content. Top and
	 * bottom legends share its left and right and size their height to content. Either size is
	 * capped by getMaxSize.
	 */
	private void layout(GraphSpecification graph, FrameSpecification legendContainer, boolean canResizeGraph) {
		boolean horizontal = (location == LocationPartType.LEFT) || (location == LocationPartType.RIGHT);
		
		if (horizontal) {
			LocationSpecification top = new LocationSpecification(LocationPartType.TOP);
			LocationSpecification bottom = new LocationSpecification(LocationPartType.BOTTOM);
			top.setSameAs(graph);
			bottom.setSameAs(graph);
			legendContainer.addLocation(top);
			legendContainer.addLocation(bottom);
			LocationSpecification legendWidth = new LocationSpecification(LocationPartType.WIDTH);
			legendWidth.setSizeToContent();
			legendWidth.setMax(getMaxSize(graph));
			legendContainer.addLocation(legendWidth);
		} else {
			LocationSpecification left = new LocationSpecification(LocationPartType.LEFT);
			LocationSpecification right = new LocationSpecification(LocationPartType.RIGHT);
			legendContainer.addLocation(right);
			left.setSameAs(graph);
			right.setSameAs(graph);
			legendContainer.addLocation(left);
			LocationSpecification legendHeight = new LocationSpecification(LocationPartType.HEIGHT);
			legendHeight.setSizeToContent();
			legendHeight.setMax(getMaxSize(graph));
			legendContainer.addLocation(legendHeight);
		}
		
		if (canResizeGraph) {
			attachGraphToLegend(graph, legendContainer);
		} else {
			attachLegendToGraph(graph, legendContainer);
		}
	}
	
	private Length getMaxSize(GraphSpecification graph) {
		// The cap is 100% only when axes-outside is explicitly TRUE; null or FALSE gives 30%.
		return Boolean.TRUE.equals(graph.getAxesOutside()) ? UNRESTRICTED_MAX_SIZE : RESTRICTED_MAX_SIZE;
	}

	private void layoutGraphAndLegendContainerInNewContainer(GraphSpecification graph, FrameSpecification legendContainer) {
		// Requires the graph's parent to be a ContainerFrameSpecification, since the cast is not
		// checked.
		ContainerFrameSpecification parent = (ContainerFrameSpecification) graph.getParent();
		// The graph can be resized unless axes-outside is explicitly TRUE.
		boolean canResizeGraphs = graph.getAxesOutside() == null || (! graph.getAxesOutside().booleanValue());  
		
		if (canResizeGraphs) {
			// The graph's locations move onto a new wrapper container, which takes the graph's
			// place in the parent and holds both the graph and the legend container. The graph is
			// then positioned relative to the legend inside the wrapper.
			LocationSpecification[] locations = graph.getLocations();
			ContainerFrameSpecification superContainer = new ContainerFrameSpecification();
			for (int i = 0; i < locations.length; i++) {
				graph.remove(locations[i]);
				superContainer.addLocation(locations[i]);
			}
			// The wrapper's clipping is turned off only when it took over at least one location.
			if (locations.length > 0) {
				superContainer.setClipping(Boolean.FALSE);
			}
			parent.remove(graph);
			superContainer.addFrame(graph);
			superContainer.addFrame(legendContainer);
			parent.addFrame(superContainer);
		} else {
			// When the graph cannot be resized, the legend container goes straight into the parent
			// beside the graph, and the graph's locations stay on the graph.
			parent.addFrame(legendContainer); 
		}
		
		layout(graph, legendContainer, canResizeGraphs);
	}

}
