/*
 * Builds legend frames and lays them out beside a graph in a specification tree, on the side held
 * in location (RIGHT when none is given). A subclass first calls getContainerAttachedToGraph,
 * which either reuses a container already attached to the graph on that side or creates one and
 * moves the graph and container into place. It then calls addLegendToContainer, which builds a
 * titled legend and stacks it inside that container. Static helpers filter aesthetics by kind and
 * check whether an aesthetic is already the target of a legend. findLegendForNonAestheticItems
 * walks frames to find a legend that has no aesthetic targets.
 */
package com.qualara.vis.action.legend;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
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

	/**
	 * Caps the legend's size when the graph's axes are not outside; getMaxSize picks
	 * UNRESTRICTED_MAX_SIZE only when getAxesOutside is TRUE.
	 */
	private static final Length RESTRICTED_MAX_SIZE = new Length("75%");
	private static final Length UNRESTRICTED_MAX_SIZE = new Length("100%");

	 /**
	  * The side of the graph the legend sits on; the constructor turns null into RIGHT, so the
	  * layout methods compare it without null checks.
	  */
	 protected final LocationPartType location;
	 protected final String title;

	/**
	 * Gets the Aesthetics that can support a legend.
	 */
	public static AestheticSpecification[] getUnLegendableAesthetics(AestheticSpecification[] aesthetics) {
		// Keeps each aesthetic that is neither a split nor a labeling aesthetic, in input order;
		// for example [color, split, label] gives [color], and an empty input gives an empty
		// array.
		LinkedList<AestheticSpecification> legendableAesthetics = new LinkedList<AestheticSpecification>();
		for (AestheticSpecification aesthetic : aesthetics) {
			if (aesthetic instanceof SplitAestheticSpecification == false && aesthetic instanceof LabelingSpecification == false) {
				legendableAesthetics.add(aesthetic);
			}
		}
		return legendableAesthetics.toArray(new AestheticSpecification[legendableAesthetics.size()]);
	}
	
	/**
	 * Returns true if the given aesthetic is located in the list of given legends.
	 */
	protected static boolean isLegended(AestheticSpecification aesthetic, LegendSpecification[] legends) {
		// Matches by identity (==), not equals, so a distinct but equivalent aesthetic counts as
		// not legended; an empty legends array gives false.
		for (LegendSpecification legend : legends) {
			LegendTargetSpecification[] legendTargets = legend.getLegendTargetSpecifications();
			for (LegendTargetSpecification legendTarget : legendTargets) {
				if (legendTarget.getAesthetic() == aesthetic) {
					return true;
				}
			}
		}
		return false;
	}


	protected AbstractLegendAction(ActionTargetType targetType, String title, LocationPartType loc) {
		super(targetType);
		this.title = title;
		this.location = loc == null ? LocationPartType.RIGHT : loc;
	}
	
	protected void addFrame(ContainerFrameSpecification container, FrameSpecification toAdd) {
		FrameSpecification[] frames = container.getFrameSpecifications();
		// The first frame is pinned at top offset zero; each later one has its top attached to the
		// current last frame, so frames stack downward in insertion order. Callers must run this
		// before container.addFrame(toAdd), or the last frame would be toAdd itself.
		if (frames.length == 0) {
			toAdd.addLocation(new LocationSpecification(LocationPartType.TOP, Length.ZERO));
		} else {
			LocationSpecification topLoc = new LocationSpecification(LocationPartType.TOP);
			topLoc.setAttachedTo(frames[frames.length - 1]);  // put the next one below the last one if there are multiple.
			toAdd.addLocation(topLoc);
		}
	}

	protected LegendSpecification addLegendToContainer(ContainerFrameSpecification container) {
		LegendSpecification legend = new LegendSpecification();
		// The title label is added only when a title was given; placeLegendInContainer already
		// adds the legend to the container, so the returned legend is a child of it.
		if (title != null) {
			legend.setTitleChild(new LabelSpecification(title));
		}
		placeLegendInContainer(legend, container);
		return legend;
	}

	
	protected void addSizeToContent(FrameSpecification frameSpecification) {
		LocationSpecification width = new LocationSpecification(LocationPartType.WIDTH);
		LocationSpecification height = new LocationSpecification(LocationPartType.HEIGHT);
		// Both width and height follow the content; placeLegendInContainer calls this right after
		// clearing every location, so these are the frame's only size rules.
		width.setSizeToContent();
		height.setSizeToContent();
		frameSpecification.addLocation(width);
		frameSpecification.addLocation(height);
	}


	protected ContainerFrameSpecification findAttachedContainer(GraphSpecification graph, LocationPartType type) {
		for (LocationSpecification loc: graph.getLocations()) {
			// Takes the first ATTACH location on the given side that points at a container; null
			// means none, which getContainerAttachedToGraph treats as a signal to create one.
			if (loc.getMethod() == LocationMethodType.ATTACH && loc.getPart() == type && loc.getAttachedTo() instanceof ContainerFrameSpecification) {
				return (ContainerFrameSpecification) loc.getAttachedTo();
			}
		}
		return null;
	}
	
	/**
	 * Depth-first search in this order: the frame itself, its container children, then frames
	 * reached through its location attachments. Graphs are skipped so the walk never turns back
	 * into the graph. A legend qualifies when none of its targets has an aesthetic, which includes
	 * a legend with no targets at all, and the first match found is returned.
	 */
	protected LegendSpecification findLegendForNonAestheticItems(FrameSpecification frame) {
		if (frame instanceof LegendSpecification) {
			LegendSpecification legend = (LegendSpecification) frame;
			// Looking for a legend that has no aesthetic targets, because that is a non-aesthetic legend.
			boolean found = false;
			for (LegendTargetSpecification legendTarget: legend.getLegendTargetSpecifications()) {
				if (legendTarget.getAesthetic() != null) {
					found = true;
				}
			}
			if (!found) {
				return legend;
			}
		}
		
		if (frame instanceof ContainerFrameSpecification) {
			for (FrameSpecification child: ((ContainerFrameSpecification)frame).getFrameSpecifications()) {
				LegendSpecification legend = findLegendForNonAestheticItems(child);
				if (legend != null) {
					return legend;
				}
			}
		}
		
		for (LocationSpecification loc: frame.getLocations()) {
			FrameSpecification toCheck = loc.getAttachedTo();
			if (toCheck != null && !(toCheck instanceof GraphSpecification)) {
				LegendSpecification legend = findLegendForNonAestheticItems(toCheck);
				if (legend != null) {
					return legend;
				}
			}
		}
		
		return null;
	}
	
	protected ContainerFrameSpecification getContainerAttachedToGraph(GraphSpecification graph) {
		// Reusing an existing container lets several legends share one side; otherwise a
		// non-clipping container is created and laid out against the graph.
		ContainerFrameSpecification container = findAttachedContainer(graph, location);
		if (container == null) {
			container = new ContainerFrameSpecification();
			container.setClipping(false);
			layoutGraphAndLegendContainerInNewContainer(graph, container);
		}
		return container;
	}

	protected void placeLegendInContainer(FrameSpecification frame, ContainerFrameSpecification container) {

		// Clean up existing location specifications
		for (LocationSpecification doomed: frame.getLocations()) {
			frame.remove(doomed);
		}
		addSizeToContent(frame);

		// LEFT pins the legend's right edge at 100% and RIGHT pins its left edge at zero, so the
		// legend hugs the graph-side edge of the container. TOP and BOTTOM attach its top to the
		// container's last legend, or put it at zero when there is none.
		if (location == LocationPartType.LEFT) {
			frame.addLocation(new LocationSpecification(LocationPartType.RIGHT, Length.PERCENT_100));
		} else if (location == LocationPartType.RIGHT) {
			frame.addLocation(new LocationSpecification(LocationPartType.LEFT, Length.ZERO));
		} else if (location == LocationPartType.TOP || location == LocationPartType.BOTTOM) {
			LegendSpecification topMostLegend = getLastLegend(container);
			if (topMostLegend == null) {
				frame.addLocation(new LocationSpecification(LocationPartType.TOP, Length.ZERO));
			} else {
				LocationSpecification topLoc = new LocationSpecification(LocationPartType.TOP);
				topLoc.setAttachedTo(topMostLegend);
				frame.addLocation(topLoc);
			}
		}
		
		// addFrame adds the vertical stacking location while the frame is not yet a child, so it
		// never attaches the frame to itself.
		addFrame(container, frame);
		container.addFrame(frame);
	}

	private LegendSpecification getLastLegend(ContainerFrameSpecification container) {
		// Returns the last legend in the order findDescendantsOfType gives, or null when the
		// container holds none.
		LegendSpecification[] legends = (LegendSpecification[]) container.findDescendantsOfType(LegendSpecification.class);
		if (legends.length == 0) {
			return null;
		}
		return legends[legends.length - 1];
	}

	private void attachGraphToLegend(GraphSpecification graph, FrameSpecification legend) {
		// Pins the legend to the outer edge on the chosen side (100% for right and bottom, 0% for
		// left and top) and attaches the graph's same side to the legend, so the graph gives up
		// that room. TOP goes through replaceLocation, which drops any earlier TOP on the legend.
		if (location == LocationPartType.RIGHT) {
			// The legend is to the right of the graph
			legend.addLocation(new LocationSpecification(LocationPartType.RIGHT, new Length("100%")));
			LocationSpecification graphAttach = new LocationSpecification(LocationPartType.RIGHT);
			graphAttach.setAttachedTo(legend);
			graph.addLocation(graphAttach);
		} else if (location == LocationPartType.LEFT) {
			// The legend is to the left of the graph.
			legend.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length("0%")));
			LocationSpecification graphAttach = new LocationSpecification(LocationPartType.LEFT);
			graphAttach.setAttachedTo(legend);
			graph.addLocation(graphAttach);
		} else if (location == LocationPartType.BOTTOM) {
			// The legend is to the bottom of the graph.
			legend.addLocation(new LocationSpecification(LocationPartType.BOTTOM, new Length("100%")));
			LocationSpecification graphAttach = new LocationSpecification(LocationPartType.BOTTOM);
			graphAttach.setAttachedTo(legend);
			graph.addLocation(graphAttach);
		} else if (location == LocationPartType.TOP) {
			// The legend is to the top of the graph.
			replaceLocation(legend, LocationPartType.TOP).setFixedValue(new Length("0%"));
			LocationSpecification graphAttach = new LocationSpecification(LocationPartType.TOP);
			graphAttach.setAttachedTo(legend);
			graph.addLocation(graphAttach);
		}
	}

	private void attachLegendToGraph(GraphSpecification graph, FrameSpecification legend) {
		// Attaches the legend's opposite side to the graph; for example, location RIGHT attaches
		// the legend's LEFT to the graph, so it sits just outside the graph.
		LocationSpecification legendLoc = new LocationSpecification(); // The side of the legend opposite to the legend location is attached to the graph.
		legendLoc.setAttachedTo(graph);
		legendLoc.setPart(LocationPartType.opposite(location));
		legend.addLocation(legendLoc);
	}

	private void layout(GraphSpecification graph, FrameSpecification frame, boolean attachGraph) {
		
		// LEFT and RIGHT legends share the graph's top and bottom and size their width to content
		// up to the max. TOP and BOTTOM legends share its left and right and size their height
		// instead. replaceLocation keeps a single location for each part it sets.
		boolean graphHasLeftOrRight = location == LocationPartType.LEFT || location == LocationPartType.RIGHT;

		
		if (graphHasLeftOrRight) {
			LocationSpecification top = replaceLocation(frame, LocationPartType.TOP);
			LocationSpecification bottom = replaceLocation(frame, LocationPartType.BOTTOM);
			top.setSameAs(graph);
			bottom.setSameAs(graph);
			LocationSpecification width = replaceLocation(frame, LocationPartType.WIDTH);
			width.setSizeToContent();
			width.setMax(getMaxSize(graph));
		} else {
			LocationSpecification left = replaceLocation(frame, LocationPartType.LEFT);
			LocationSpecification right = replaceLocation(frame, LocationPartType.RIGHT);

			left.setSameAs(graph);
			right.setSameAs(graph);
			LocationSpecification height = replaceLocation(frame, LocationPartType.HEIGHT);
			height.setSizeToContent();
			height.setMax(getMaxSize(graph));
		}
		
		// attachGraph is true when the axes are not outside (null counts as not outside); then the
		// graph shrinks toward the legend, otherwise the legend hangs off the graph.
		if (attachGraph) {
			attachGraphToLegend(graph, frame);
		} else {
			attachLegendToGraph(graph, frame);
		}
	}

	private LocationSpecification replaceLocation(FrameSpecification frame, LocationPartType part) {
		// Removes only the location that getLocation returns for this part, then adds a fresh,
		// unconfigured one and returns it for the caller to set.
		LocationSpecification loc = frame.getLocation(part);
		if (loc != null) {
			frame.remove(loc);
		}
		LocationSpecification newLoc = new LocationSpecification(part);
		frame.addLocation(newLoc);
		return newLoc;
	}
	
	private Length getMaxSize(GraphSpecification graph) {
		// A null getAxesOutside counts as false, which gives the 75% cap.
		return Boolean.TRUE.equals(graph.getAxesOutside()) ? UNRESTRICTED_MAX_SIZE : RESTRICTED_MAX_SIZE;
	}

	private void layoutGraphAndLegendContainerInNewContainer(GraphSpecification graph, FrameSpecification frame) {
		// If the graph is not in a frame, then we must create the frame and move the graph specification and set it up to fit.
		Specification parent = graph.getParent();

		// When the axes are not outside, the graph's parent container is used if there is one;
		// otherwise a new container takes over all of the graph's locations, so it occupies the
		// graph's old place. When the axes are outside, the graph and then the legend container
		// are added to the existing parent.
		if (graph.getAxesOutside() == null || !graph.getAxesOutside()) {
			// Use the parent container, or a new one that takes over the graph's locations
			LocationSpecification[] locationSpecifications = graph.getLocations();
			ContainerFrameSpecification newContainer;
			if (parent instanceof ContainerFrameSpecification) {
				newContainer = (ContainerFrameSpecification) parent;
			} else {
				newContainer = new ContainerFrameSpecification();
				for (LocationSpecification locationSpecification2 : locationSpecifications) {
					graph.remove(locationSpecification2);
					newContainer.addLocation(locationSpecification2);
				}
			}
			
			// Clipping is turned off only when the graph had locations of its own.
			if (locationSpecifications.length > 0) {
				newContainer.setClipping(false);
			}
			
			// Move the current graph into the new frame
			if (!(parent instanceof ContainerFrameSpecification)) {
				parent.remove(graph);
				newContainer.addFrame(graph);

				
				// Move the new frame into the graph's parent
				ContainerFrameSpecification parentFrame = (ContainerFrameSpecification) parent;
				parentFrame.addFrame(newContainer);
			}
			
			// Move the legend into the new frame.
			newContainer.addFrame(frame);
		} else {
			// The axes are outside: the graph and then the legend are added to the existing parent.
			ContainerFrameSpecification containerFrame = (ContainerFrameSpecification) parent;
			containerFrame.addFrame(graph);
			containerFrame.addFrame(frame);
		}

		// Graph and legend are appropriately added to a container.  Now we must move the legend appropriately.
		layout(graph, frame, graph.getAxesOutside() == null || !graph.getAxesOutside());
		
	}

}
