package com.qualara.vis.action;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.TitleFootnoteType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Action to add a title to a visualization.
 *
 * These annotations are also known as titles and footnotes. A new frame
 * specification is used for the annotation.
 *
 * Valid positions for a new title is between title 1 and the minimum
 * of the maximum number of titles and the first footnote. Once the 
 * first footnote is reached, very title is added from the top again
 * but stacked on the footnotes. If the new title position is further
 * down the page,  empty titles are added between the existing titles
 * and the footnotes. There are no gaps between titles and footnotes.
 *
 * Valid positions for a new footnote is between 0 and the last footnote.
 * Once the first footnote is reached, very footnote is added from the 
 * top again but stacked on the footnotes.
 */
public class SetTitleAction extends SpecificationAction {
	
	private final String text;
	private boolean isFootNote;
	private int position;
	private Integer graphIndex;

	/**
	 * Create an action to add a title
	 *
	 * @param text
	 * 	Text of the title
	 */
	public SetTitleAction(String text) {
		this.text = text;
		this.position = -1;
		this.graphIndex = null;

	}

	public SetTitleAction(String text, Integer graphIndex) {
		this.text = text;
		this.position = -1;
		this.graphIndex = graphIndex;
	}

	/**
	 * Create an action to add a title or footnote.
	 *
	 * @param text
	 * 	Text of the title
	 * @param isFootNote
	 * 	True if this is a footnote, false is this is a title
	 */
	public SetTitleAction(String text, boolean isFootNote) {
		this(text, (Integer)null);
		this.isFootNote = isFootNote;
		this.position = -1;
	}
	public SetTitleAction(String text, boolean isFootNote, Integer graphIndex) {
		this(text, graphIndex);
		this.isFootNote = isFootNote;
		this.position = -1;
	}
	/**
	 * Create an action to add a title or footnote.
	 *
	 * @param text
	 * 	Text of the title or footnote
	 * @param position
	 * 	Where to place the title or footnote
	 * @param graphIndex
	 * 	One-based index of the graph to add the title or footnote to
	 */
	public SetTitleAction(String text, TitleFootnoteType position, Integer graphIndex) {
		this(text, graphIndex);
		// Any TitleFootnoteType not matched below leaves isFootNote false and position -1, so the
		// action behaves like a plain append.
		if(position.equals(TitleFootnoteType.FOOTNOTE)
				|| position.equals(TitleFootnoteType.SUBFOOTNOTE)
				|| position.equals(TitleFootnoteType.SUBSUBFOOTNOTE)) {
			this.isFootNote = true;
		}
		if(position.equals(TitleFootnoteType.FOOTNOTE) || position.equals(TitleFootnoteType.TITLE)) {
			this.position = 0;
		}
		if(position.equals(TitleFootnoteType.SUBFOOTNOTE) || position.equals(TitleFootnoteType.SUBTITLE)) {
			this.position = 1;
		}
		if(position.equals(TitleFootnoteType.SUBSUBFOOTNOTE) || position.equals(TitleFootnoteType.SUBSUBTITLE)) {
			this.position = 2;
		}
		this.graphIndex = graphIndex;
	}

	/**
	 * Picks the target graph first: a null graphIndex means the first graph, and an index outside
	 * 1..number of graphs is rejected. A position of -1 appends at the top or bottom, while 0, 1
	 * or 2 places the label at that slot in the chain.
	 */
	public SpecificationActionResult modify(VisualizationSpecification visualizationSpec) throws BadParameterException {
		LabelFrameSpecification labelFrameSpec = null;
		GraphSpecification[] graphSpecs = visualizationSpec.findDescendantsOfType(GraphSpecification.class);
		GraphSpecification graphSpec = null;

		if(this.graphIndex != null) {
			// Get the GraphSpecification we need to set the label frame
			if(this.graphIndex < 1 || this.graphIndex > graphSpecs.length) {
				throw new BadParameterException("graphIndex", this.graphIndex.toString());
			}
			// graphIndex is one-based, so graph 1 is graphSpecs[0].
			graphSpec = graphSpecs[this.graphIndex-1];
		} else {
			// No graph index given, just use the first one.
			graphSpec = graphSpecs[0];
		}


		// -1 is set by every constructor except the TitleFootnoteType one, which sets 0, 1 or 2.
		if(position == -1) {
			// Default behavior - add title/footnote at top/bottom
			labelFrameSpec = addTitleFrame(visualizationSpec);
			attachFrameGraph(labelFrameSpec, graphSpec, visualizationSpec);
		} else {
			labelFrameSpec = setTitleFrame(graphSpec, visualizationSpec);
		}

		return new SpecificationActionResult(labelFrameSpec);
	}

	private void attachFrameGraph(LabelFrameSpecification labelFrameSpec, GraphSpecification graphSpec, VisualizationSpecification visualizationSpec) {
		if (!this.isFootNote) {
			// Add title
			setTitleFrameTopLocation(labelFrameSpec, graphSpec);
			attachGraphToTitleFrame(graphSpec, labelFrameSpec);
		} else {
			// Add footnote
			setTitleFrameBottomLocation(labelFrameSpec, graphSpec, visualizationSpec);
		}
	}

	// Determine if a graph has already has a title frame from template
	private LabelFrameSpecification setTitleFrame(GraphSpecification graphSpec, VisualizationSpecification visualizationSpec) {
		// Counts the labels already chained to the graph on the same side, then fills, appends or
		// replaces at the requested position.
		LabelFrameSpecification[] labels = findLabelSpecs(graphSpec, visualizationSpec);
		if(labels != null && labels.length != 0) {
			int numTitles = 0;
			int numFootNotes = 0;
			for(int i = 0; i < labels.length; i++) {
				LabelFrameSpecification labelFrameSpec = labels[i];
				LocationSpecification[] locations = labelFrameSpec.getLocations();
				for(int j = 0; j < locations.length; j++) {
					// A label with both a TOP and a BOTTOM location is counted once on each side;
					// the total for the other side is not used.
					if(locations[j].getPart().equals(LocationPartType.BOTTOM)) {
						numFootNotes++;
					} else if(locations[j].getPart().equals(LocationPartType.TOP)) {
						numTitles++;
					} 	
				}
			}
			// Titles are counted by their top locations, footnotes by their bottom locations
			if(!this.isFootNote) {
				return createTitlesAndFootnotes(numTitles, visualizationSpec, graphSpec);
			} else {
				return createTitlesAndFootnotes(numFootNotes, visualizationSpec, graphSpec);
			}
		}
		// No label frames are attached to the graph yet
		return createTitlesAndFootnotes(0, visualizationSpec, graphSpec);
	}

	/**
	 * Follows the ATTACH chain starting from the graph: for a title, each frame's TOP is attached
	 * to the next frame, and for a footnote, each BOTTOM is. Returns the frames nearest the graph
	 * first, or an empty array when the graph has no such attachment.
	 */
	private LabelFrameSpecification[] findLabelSpecs(GraphSpecification graphSpec, VisualizationSpecification visualizationSpec) {
		LocationSpecification[] locations = graphSpec.findDescendantsOfType(LocationSpecification.class);
		String topAttachedFrameID = "";
		for(int i = 0; i < locations.length; i++) {
			LocationSpecification location = locations[i];
			if(location.getMethod().equals(LocationMethodType.ATTACH)
					&& (this.isFootNote && location.getPart().equals(LocationPartType.BOTTOM)
						|| !this.isFootNote && location.getPart().equals(LocationPartType.TOP))) {
				// If several locations match, the last one wins.
				topAttachedFrameID = location.getAttachedTo().getId();
			}
		}
		if(topAttachedFrameID.equals("")) {
			return new LabelFrameSpecification[0];
		}
		LabelFrameSpecification[] labels = visualizationSpec.findDescendantsOfType(LabelFrameSpecification.class);
		LabelFrameSpecification topAttachedFrame = getSpecificLabelSpecification(labels, topAttachedFrameID);
		String nextAttachedFrameID = "";
		ArrayList labelList = new ArrayList();
		// The walk ends when getAttachedLabelSpecification finds no next id. A cycle in the
		// attachments would make this loop run forever.
		while(topAttachedFrame != null) {
			nextAttachedFrameID = topAttachedFrame.getId();
			labelList.add(topAttachedFrame);
			topAttachedFrame = getAttachedLabelSpecification(labels, nextAttachedFrameID);
		}
		LabelFrameSpecification[] labelsArray = new LabelFrameSpecification[labelList.size()];
		labelList.toArray(labelsArray)		;
		return labelsArray;
	}

	/**
	 * Returns the next frame along the chain, or null when the given frame has no matching ATTACH
	 * location, because no label has the empty id.
	 */
	private LabelFrameSpecification getAttachedLabelSpecification(LabelFrameSpecification[] labels, String topAttachedLabelID) {
		LabelFrameSpecification topAttachedFrame = getSpecificLabelSpecification(labels, topAttachedLabelID);
		LocationSpecification[] locations = topAttachedFrame.getLocations();
		String nextAttachedFrameID = "";
		for(int i = 0; i < locations.length; i++) {
			if((!isFootNote && locations[i].getMethod().equals(LocationMethodType.ATTACH)
					&& locations[i].getPart().equals(LocationPartType.TOP)) ||
					(isFootNote && locations[i].getMethod().equals(LocationMethodType.ATTACH)
							&& locations[i].getPart().equals(LocationPartType.BOTTOM))){
				nextAttachedFrameID = locations[i].getAttachedTo().getId();
			}
		}
		return getSpecificLabelSpecification(labels, nextAttachedFrameID);	
	}

	private LabelFrameSpecification getSpecificLabelSpecification(LabelFrameSpecification[] labels, String id) {
		for(int i = 0; i < labels.length; i++) {
			LabelFrameSpecification label = labels[i];
			if(label.getId().equals(id)) {
				return label;
			}
		}
		return null; 
	}

	/**
	 * Example: with 1 existing title and position 3, the loop adds empty frames for slots 1 and 2,
	 * and then the new title takes slot 3. A position below the count replaces the existing text
	 * instead of adding a frame.
	 */
	private LabelFrameSpecification createTitlesAndFootnotes(int numTitlesOrFootnotes, VisualizationSpecification visualizationSpec, GraphSpecification graphSpec) {
		LabelFrameSpecification labelFrameSpec = null;
		if(this.position > numTitlesOrFootnotes) {
			for(int i = numTitlesOrFootnotes; i <= this.position-1; i++) {
				// fill up positions between the last title/footnote and new one
				// with empty spaces
				LabelFrameSpecification emptyFrame = addEmptyTitleFrame(visualizationSpec, "");
				attachFrameGraph(emptyFrame, graphSpec, visualizationSpec);
			}
		}
		if(position < numTitlesOrFootnotes) {
			labelFrameSpec = replaceTitleFrame(graphSpec, visualizationSpec);
		} else {
			labelFrameSpec = addTitleFrame(visualizationSpec);
			attachFrameGraph(labelFrameSpec, graphSpec, visualizationSpec);
		}
		return labelFrameSpec;
	}

	/**
	 * Scans the label frames chained to the target graph in document order, not in chain order,
	 * and counts the locations on the requested side until it reaches the position-th one. Only
	 * the first text specification is overwritten.
	 */
	private LabelFrameSpecification replaceTitleFrame(GraphSpecification graphSpec, VisualizationSpecification visualizationSpec) {
		// Get a list of all frames
		LabelFrameSpecification[] framesToSearch = visualizationSpec.findDescendantsOfType(LabelFrameSpecification.class);
		List graphLabels = Arrays.asList(findLabelSpecs(graphSpec, visualizationSpec));
		int index = 0;
		for(int i = 0; i < framesToSearch.length; i++) {
			if(!graphLabels.contains(framesToSearch[i])) {
				continue;
			}
			LocationSpecification[] locations = framesToSearch[i].getLocations();
			for(int j = 0; j < locations.length; j++) {
				if((this.isFootNote && locations[j].getPart().equals(LocationPartType.BOTTOM)) || (!this.isFootNote && locations[j].getPart().equals(LocationPartType.TOP))) {
					if(index == this.position) {
						LabelFrameSpecification frame = framesToSearch[i];
						frame.getLabelChild().getTextSpecifications()[0].setText(this.text);
						return frame;
					}
					index++;
				}
				
			}
		}
		// Should not reach here
		return null;
	}

	/**
	 * Set the first location for the label frame
	 *
	 * This is the top location of the label
	 * Top of label can be attached to the bottom of another label or:
	 * 		if no other label, set top of label frame to be top of overlay graphic 
	 */
	private void setTitleFrameTopLocation(LabelFrameSpecification labelFrameSpec, FrameSpecification graphSpec) {
		LocationSpecification topOfFrame = getLocation(graphSpec, LocationPartType.TOP);
		if(topOfFrame == null) {
			topOfFrame = new LocationSpecification(LocationPartType.TOP);
			// With no existing TOP, the label is pinned to 0%, the very top.
			topOfFrame.setFixedValue(new Length("0%"));
		} else {
			graphSpec.remove(topOfFrame);
		}
		labelFrameSpec.addLocation(topOfFrame);
	}

	/**
	 * The first footnote becomes the target of the graph's new BOTTOM location. Later footnotes
	 * are linked by re-pointing the BOTTOM of the last footnote in this graph's chain.
	 * Every footnote gets its own BOTTOM fixed at 100%.
	 */
	private void setTitleFrameBottomLocation(LabelFrameSpecification labelFrameSpec, GraphSpecification graphSpec, VisualizationSpecification visualizationSpec) {
		if(getLocation(graphSpec, LocationPartType.BOTTOM) == null) {
			LocationSpecification bottomOfGraph = new LocationSpecification(LocationPartType.BOTTOM);
			bottomOfGraph.setAttachedTo(labelFrameSpec);
			graphSpec.addLocation(bottomOfGraph);
		} else {
			//find last label frame
			LabelFrameSpecification[] frames = findLabelSpecs(graphSpec, visualizationSpec);
			for(int i = frames.length-1; i >= 0; i--) {
				LocationSpecification foundBottomLocation = getLocation(frames[i], LocationPartType.BOTTOM);
				if(foundBottomLocation != null) {
					foundBottomLocation.setAttachedTo(labelFrameSpec);
					break;
				}
			}
		}

		LocationSpecification bottomOfLabel = new LocationSpecification(LocationPartType.BOTTOM);
		bottomOfLabel.setFixedValue(new Length("100%"));
		labelFrameSpec.addLocation(bottomOfLabel);
	}

	private void attachGraphToTitleFrame(FrameSpecification graphSpec, LabelFrameSpecification labelFrameSpec) {
		LocationSpecification foundTopLocation = new LocationSpecification(LocationPartType.TOP);
		foundTopLocation.setAttachedTo(labelFrameSpec);
		graphSpec.addLocation(foundTopLocation);
	}

	/**
	 * The label's height is sized to its content; its vertical position comes later from
	 * attachFrameGraph.
	 */
	private LabelFrameSpecification addTitleFrame(VisualizationSpecification visualizationSpec) {
		// Create a label with only a location for the frame size
		LabelFrameSpecification labelFrameSpec = new LabelFrameSpecification(this.text);
		LocationSpecification heightLocation = new LocationSpecification(LocationPartType.HEIGHT);
		heightLocation.setSizeToContent();
		labelFrameSpec.addLocation(heightLocation);
		// Add the frame spec to the visualization
		visualizationSpec.addFrame(labelFrameSpec);
		return labelFrameSpec;
	}

	private LabelFrameSpecification addEmptyTitleFrame(VisualizationSpecification visualizationSpec, String title) {
		// Create a label with only a location for the frame size
		LabelFrameSpecification labelFrameSpec = new LabelFrameSpecification(title);
		LocationSpecification heightLocation = new LocationSpecification(LocationPartType.HEIGHT);
		heightLocation.setSizeToContent();
		labelFrameSpec.addLocation(heightLocation);
		// Add the frame spec to the visualization
		visualizationSpec.addFrame(labelFrameSpec);
		return labelFrameSpec;
	}


	/**
	 * Get one of the locations for a frame specification
	 */
	private LocationSpecification getLocation(FrameSpecification frameSpec, LocationPartType location) {
		LocationSpecification[] locations = frameSpec.getLocations();
		for(int i = 0; i < locations.length; i++) {
			LocationSpecification part = locations[i];
			if(part.getPart() == location) {
				return part;
			}
		}
		return null;
	}
}
