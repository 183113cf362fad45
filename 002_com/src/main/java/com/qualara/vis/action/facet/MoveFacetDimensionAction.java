/*
 * Moves one facet dimension, meaning the variables at a given row, column or layer position of a
 * single graph's faceting, to another location and position, then rebuilds the facet layout so
 * that axis levels follow the variables. modifyExpression runs the sequence. It reads the current
 * assignment and records each variable's level visibility and title. It then detaches the
 * variables from the cross/nest expression or the layer list and inserts them before the dimension
 * at the target position, or at the end. Finally it reassigns level indices from a fresh
 * assignment. Moves into a layer need a value per variable, taken from preferredLayerTargets,
 * which callers fill directly or through augmentPreferredLayerTargets before the action runs.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.Visualization;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.specification.interaction.LayerControllerSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MoveFacetDimensionAction extends AbstractFacetVariableAction {
	
	
	/**
	 * The from and to locations and positions use the dimension order of FacetDimensionAssignment;
	 * toPosition is the position the dimension should hold after the move.
	 */
	private final FacetType fromLocation;
	private final int fromPosition;
	private final FacetType toLocation;
	private final int toPosition;
	/**
	 * Value each variable gets when a LayerSpecification is built for it. makeLayer fails for a
	 * variable with no key here, so this must be filled before any move into LAYER. The augment
	 * methods only add keys and never overwrite one.
	 */
	private final Map<VariableSpecification, String> preferredLayerTargets = new HashMap<VariableSpecification, String>();
	private boolean ensureLayerControlIsAdded = false;
	/**
	 * Levels left unused after a move are renumbered from 10001 (rows) and 20001 (columns), so
	 * they stay in the layout as spares. When the old assignment has no facet at such an index,
	 * these ranges are how reorganizeFacetLevels tells their type again.
	 */
	private int ROW_COUNT_START = 10001;
	private int COLUMN_COUNT_START = 20001;
	/**
	 * Orders facet levels by ascending level index, so the row and column pools below hand out the
	 * lowest old index first.
	 */
	private final Comparator<FacetLevelSpecification> facetComparator = new Comparator<FacetLevelSpecification>() {
		public int compare(FacetLevelSpecification o1, FacetLevelSpecification o2) {
			return o1.getLevel().intValue() - o2.getLevel().intValue();
		}   
	};
	
	public MoveFacetDimensionAction(FacetType fromTarget, int fromPosition, FacetType toTarget) {
		this(fromTarget, fromPosition, toTarget, -1);
	}

	/**
	 * With ensureLayerControlIsAdded true, a layer controller is added after the move when layers
	 * exist and the visualization has none.
	 */
	public MoveFacetDimensionAction(FacetType fromTarget, int fromPosition, FacetType toTarget, int toPosition,
			boolean ensureLayerControlIsAdded) {
		this(fromTarget, fromPosition, toTarget, toPosition);
		this.ensureLayerControlIsAdded = ensureLayerControlIsAdded;
	}

	public MoveFacetDimensionAction(FacetType fromTarget,
			int fromPosition, FacetType toTarget, int toPosition) {
		super(ACTS_ON_SINGLE_GRAPH);
		this.fromLocation = fromTarget;
		this.fromPosition = fromPosition;
		this.toLocation = toTarget;
		this.toPosition = toPosition;
	}

	/**
	 * Moving a facet moves the styles of its levels too.
	 */
	@Override
	public boolean modifiesStyles() {
		return true;
	}

	public FacetType getFromLocation() {
		return fromLocation;
	}

	public int getFromPosition() {
		return fromPosition;
	}

	public FacetType getToLocation() {
		return toLocation;
	}

	public int getToPosition() {
		return toPosition;
	}
	
	public Map<VariableSpecification, String> getPreferredLayerTargets() {
		return preferredLayerTargets;
	}
	
	/**
	 * This method inspects the data used to render the graph in order to
	 * populate the preferredLayerTargets, automating the process, at the
	 * cost of some performance. It is not necessary to call this method as
	 * the preferredLayerTargets map can be directly populated by the caller.
	 */
	public void augmentPreferredLayerTargets(Visualization vis) throws VisualizationException {
		// Existing layers are read first, so a variable that is already layered keeps its current
		// value; data only fills the variables still missing.
		LayerSpecification[] layers = vis.getSpecification().findDescendantsOfType(LayerSpecification.class);
		for (LayerSpecification layer : layers) {
			VariableSpecification variable = layer.getVariable();
			if (!preferredLayerTargets.containsKey(variable)) {
				preferredLayerTargets.put(variable, layer.getValue());
			}
		}
		
		this.augmentPreferredFromData(vis);
	}
	
	/**
	 * For each variable without a target, stores the first non-null value of its data column. A
	 * variable whose column is null or all nulls stays absent, and moving it into a layer then
	 * fails in makeLayer.
	 */
	private void augmentPreferredFromData(Visualization vis) throws VisualizationException {
		VariableSpecification[] vars = vis.getSpecification().getVariableSpecifications();
		for (VariableSpecification variable : vars) {
			//if the field isn't already in the list, then we put the first non null
			//value found in the vis in the preferred layer targets
			if (!preferredLayerTargets.containsKey(variable)) {
				String[] column = vis.getColumnAsString(variable.getId());
				if (column != null) {
					for (String s : column) {
						if (s != null) {
							preferredLayerTargets.put(variable, s);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public Specification modifyExpression(GraphSpecification graph) throws VisualizationException {
		// A null result, here or when the from location holds no variables, means the graph was
		// left unchanged.
		FacetingSpecification faceting = graph.getFacetingChild();
		if (faceting == null) {
			return null;
		}
		
		FacetDimensionAssignment assignment = new FacetDimensionAssignment(faceting);
		
		VariableSpecification[] variables = assignment.getVariables(fromLocation, fromPosition);
		if (variables == null) {
			return null; //the variable was not in the from location
		}
		
		// Appearances must be read before removal, because they are matched to facet levels by the
		// current order of references in the faceting.
		Map<VariableSpecification, Appearance> hiddenVariables = getAppearances(faceting, graph.getFacetLayoutChild());
		
		if (fromLocation == FacetType.LAYER) {
			removeLayerVariables(variables, faceting);
		}
		else {
			removeFacetVariables(variables, assignment);
		}
		
		int targetPosition = toPosition;
		// toMoveBefore is read from the assignment built before removal, so positions are old
		// positions. Moving A from 0 to 1 on [A,B,C] must insert before C, which is old position
		// 2, hence the increment; the result is [B,A,C].
		if (fromLocation == toLocation && fromPosition < toPosition) {
			//when we are moving a dimension later on the same axis, we need to
			//be aware of what happens as we remove the dimension from its original location
			targetPosition++;
		}
		
		// Null means no dimension sits at the target position, and the variables are appended to
		// the end instead.
		VariableSpecification[] toMoveBefore = assignment.getVariables(toLocation, targetPosition);
		
		if (toLocation == FacetType.LAYER) {
			addToLayer(variables, faceting, toMoveBefore);
		}
		else {
			if (toMoveBefore == null) {
				addToEndofFacting(faceting, variables);
			}
			else {
				// The first variable of the target dimension is the anchor; its reference is still
				// in the tree, since only the moved variables were detached.
				ReferenceSpecification targetAsReference = assignment.getReferenceToVariable(toMoveBefore[0]);
				addBeforeWithinFaceting(variables, targetAsReference);
			}
		}
		
		// The fresh assignment reflects the edited expression, while the old one is still needed
		// to know which type each existing level served.
		FacetDimensionAssignment newAssignment = new FacetDimensionAssignment(faceting);
		reorganizeFacetLevels(graph.getFacetLayoutChild(), assignment, newAssignment, hiddenVariables);
		addLayerControllerIfNeeded(graph.getTop());
		return faceting;
	}

	/**
	 * Acts only when the flag is set, at least one layer exists and no controller exists yet. The
	 * popup target is the label enclosing a description group aimed at a faceting: if several
	 * match, the last wins, and if none match, the target stays null. The controller's source is
	 * the first data specification.
	 */
	private void addLayerControllerIfNeeded(VisualizationSpecification specification) {
		if (ensureLayerControlIsAdded && specification.findDescendantsOfType(LayerSpecification.class).length > 0
				&& specification.findDescendantsOfType(LayerControllerSpecification.class).length == 0) {
			LabelSpecification labelToUseAsPopupTarget = null;
			DescriptionGroupSpecification[] descriptionGroups = specification.findDescendantsOfType(DescriptionGroupSpecification.class);
			for (DescriptionGroupSpecification descriptionGroup : descriptionGroups) {
				if (descriptionGroup.getTarget() instanceof FacetingSpecification) {
					labelToUseAsPopupTarget = descriptionGroup.findAncestorOfType(LabelSpecification.class);
					labelToUseAsPopupTarget.setLabelPurpose(LabelPurposeType.LAYER);
				}
			}
			LayerControllerSpecification layerController = new LayerControllerSpecification();
			layerController.setSource(specification.getDataSpecifications()[0]);
			layerController.setTarget(labelToUseAsPopupTarget);
			specification.addInteraction(layerController);
		}
	}

	/**
	 * Visibility and axis title of a variable's facet level, recorded before the move so they can
	 * be applied again at the variable's new index.
	 */
	private static final class Appearance {
		private final boolean visible;
		private final LabelSpecification title;

		private Appearance(boolean visible, LabelSpecification title) {
			this.visible = visible;
			this.title = title;
		}
	}
	
	/**
	 * Pairs the i-th reference in the faceting, in descendant order, with facet level i+1. A
	 * variable with no matching level is recorded as not visible with a null title, because
	 * isVisible(null) is false; it later gets a hidden level.
	 */
	private Map<VariableSpecification, Appearance> getAppearances(FacetingSpecification faceting, FacetLayoutSpecification facetLayout) {
		ReferenceSpecification[] refs = faceting.findDescendantsOfType(ReferenceSpecification.class);
		Map<VariableSpecification, Appearance> result = new HashMap<VariableSpecification, Appearance>();
		for (int i = 0; i < refs.length; i++) {
			ReferenceSpecification ref = refs[i];
			VariableSpecification variable = (VariableSpecification) ref.getReference();
			FacetLevelSpecification facetSpec = getFacet(i+1, facetLayout);
			result.put(variable, new Appearance(isVisible(facetSpec), getTitle(facetSpec)));
		}
		return result;
	}
	
	/**
	 * The title is the label of the level's first axis; the result is null when there is no level
	 * or no axis.
	 */
	private LabelSpecification getTitle(FacetLevelSpecification spec) {
		if (spec == null || spec.getAxis().length == 0) {
			return null;
		}
		return spec.getAxis()[0].getLabel();
	}
	
	/**
	 * Linear search by index; returns null when there is no layout or no level with that index.
	 */
	private FacetLevelSpecification getFacet(int level, FacetLayoutSpecification facetLayout) {
		if (facetLayout == null) {
			return null;
		}
		
		FacetLevelSpecification[] levels = facetLayout.getFacetLevels();
		for (FacetLevelSpecification levelSpecification : levels) {
			if (levelSpecification.getLevel().intValue() == level) {
				return levelSpecification;
			}
			
		}
		return null;
	}
	
	/**
	 * Works in passes. It sorts the levels and pools the visible ones by their old type, noting
	 * any gridlines. It clears every index, then gives each new facet index a hidden level, a
	 * pooled level or a new level. Pooled levels left over become spares, and everything else is
	 * removed. Example: visible column levels 1 and 2 with new column facets 1, 2 and 3 reuse
	 * levels 1 and 2 and build a new level for 3.
	 */
	private void reorganizeFacetLevels(FacetLayoutSpecification facetLayout,
			FacetDimensionAssignment oldAssignment,
			FacetDimensionAssignment newAssignment, 
			Map<VariableSpecification, Appearance> appearances) {
		if (facetLayout == null) {
			//if we have no facetLayoutChild then we don't care to do anything more
			return;
		}
		
		FacetLevelSpecification[] facetLevels = facetLayout.getFacetLevels();
		// The clones keep the levels as they were before the move, since the originals are
		// renumbered below.
		FacetLevelSpecification[] oldFacetLevels = new FacetLevelSpecification[facetLevels.length];
		for (int i = 0; i < facetLevels.length; i++) {
			oldFacetLevels[i] = (FacetLevelSpecification) facetLevels[i].clone();
		}
		Arrays.sort(facetLevels, facetComparator);
		Arrays.sort(oldFacetLevels, facetComparator);
		
		LinkedList<FacetLevelSpecification> columns = new LinkedList<FacetLevelSpecification>();
		LinkedList<FacetLevelSpecification> rows = new LinkedList<FacetLevelSpecification>();
		
		int colsWithGrid = 0;
		int rowsWithGrid = 0;
		
		for (FacetLevelSpecification spec : facetLevels) {
			// Indices the old assignment does not map, such as spares from an earlier move, are
			// typed by their reserved range. Below 10001 they stay untyped and never enter a pool.
			FacetType type = oldAssignment.facetIndexToFacetType(spec.getLevel());
			if (type == null) {
				if (spec.getLevel().intValue() >= COLUMN_COUNT_START) {
					type = FacetType.COLUMN;
				}
				else if (spec.getLevel().intValue() >= ROW_COUNT_START) {
					type = FacetType.ROW;
				}
			}
			
			// Hidden levels join no pool, so they are removed at the end; hidden variables get
			// freshly built hidden levels instead.
			if (isVisible(spec)) {
				if (type == FacetType.COLUMN) {
					columns.add(spec);
					if (spec.getAxis().length > 0 && 
							spec.getAxis()[0].getMajorTickChild() != null &&
							spec.getAxis()[0].getMajorTickChild().getGridLinesChild() != null) {
						colsWithGrid++;
					}
				}
				else if (type == FacetType.ROW) {
					rows.add(spec);
					if (spec.getAxis().length > 0 && 
							spec.getAxis()[0].getMajorTickChild() != null &&
							spec.getAxis()[0].getMajorTickChild().getGridLinesChild() != null) {
						rowsWithGrid++;
					}
				}
			}
		}
		
		// One visible level with gridlines is enough for new levels of that type to get gridlines
		// too.
		boolean rowsUsuallyHaveGridlines = rowsWithGrid > 0;
		boolean colsUsuallyHaveGridlines = colsWithGrid > 0;
		
		// After this, a null index marks a level that the loop below did not reuse.
		for (FacetLevelSpecification facetLevelSpecification : facetLevels) {
			facetLevelSpecification.setLevel(null);
		}
		
		// Walks every facet index of the new expression in order; indices whose type is neither
		// row nor column get no level.
		for (int i = 1; i <= newAssignment.getFacetCount(); i++) {
			FacetType type = newAssignment.facetIndexToFacetType(i);
			VariableSpecification v = newAssignment.facetIndexToVariable(i);
			Appearance appearance = appearances.get(v);
			LabelSpecification title = null;
			if (appearance != null) {
				title = appearance.title;
			}
			
			// A variable whose old level was hidden gets a hidden level at its new index,
			// whichever axis it moved to; other variables draw from the pool of their new type.
			if (appearance != null && appearance.visible == false) {
				addHiddenFacetLavel(i, facetLayout, title);
			}
			else {
				if (type == FacetType.COLUMN) {
					useFacetLevel(columns, i, facetLayout, colsUsuallyHaveGridlines, title, oldFacetLevels, type);
				}
				if (type == FacetType.ROW) {
					useFacetLevel(rows, i, facetLayout, rowsUsuallyHaveGridlines, title, oldFacetLevels,type);
				}
			}
		}
		
		// The counters restart on every call, so spare levels are renumbered without gaps each
		// time.
		int rowCounter = ROW_COUNT_START;
		int columnCounter = COLUMN_COUNT_START;
		
		//levels left without an index are renumbered into the row/column ranges, or removed
		for (FacetLevelSpecification facetLevelSpecification : facetLevels) {
			// Levels taken from a pool already have an index again. Those still in a pool become
			// spares, and hidden or untyped levels are dropped.
			if (facetLevelSpecification.getLevel() == null) {
				if (facetLevelInList(rows, facetLevelSpecification)) {
					facetLevelSpecification.setLevel(rowCounter++);
				}
				else if (facetLevelInList(columns, facetLevelSpecification)) {
					facetLevelSpecification.setLevel(columnCounter++);
				}
				else {
					facetLayout.remove(facetLevelSpecification);
				}
			}
		}
	}

	/**
	 * Membership is tested with equals rather than identity.
	 */
	private boolean facetLevelInList(LinkedList<FacetLevelSpecification> list, FacetLevelSpecification facetLevelSpecification) {
		for (FacetLevelSpecification level : list) {
			if (level.equals(facetLevelSpecification)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a zero-gap level whose axis style is invisible, which isVisible then reports as
	 * hidden. The title is cloned so the label is not shared with the old level.
	 */
	private void addHiddenFacetLavel(int i, FacetLayoutSpecification facetLayout, LabelSpecification title) {
		FacetLevelSpecification facetLevel = new FacetLevelSpecification(i);
		facetLevel.setGap(Length.ZERO);
		AxisSpecification axisSpec = new AxisSpecification(true);
		facetLevel.addAxis(axisSpec);
		StyleSpecification style = new StyleSpecification();
		style.setVisible(false);
		axisSpec.setStyle(style);
		if (title != null) {
			axisSpec.setLabel((LabelSpecification) title.clone());
		}
		facetLayout.addFacetLevel(facetLevel);
	}

	/**
	 * A level counts as visible only if its first axis has major ticks and neither the axis style
	 * nor the tick style sets visible to FALSE; a null visible flag counts as visible.
	 */
	private boolean isVisible(FacetLevelSpecification spec) {
		if (spec == null) {
			return false;
		}
		
		if (spec.getAxis().length == 0) {
			//a level without an axis specification is treated as hidden
			return false; 
		}
		
		AxisSpecification axis = spec.getAxis()[0];
		MajorTicksSpecification ticks = axis.getMajorTickChild();
		if (ticks == null) {
			return false;
		}
		
				
		if (axis.getStyle() != null && Boolean.FALSE.equals(axis.getStyle().getVisible())) {
			return false;
		}
		if (ticks.getStyle() != null && Boolean.FALSE.equals(ticks.getStyle().getVisible())) {
			return false;
		}
		
		return true;
	}

	/**
	 * With an empty pool, builds a zero-gap level and adds gridlines only when addGridlines is
	 * set. Otherwise it reuses the lowest-indexed remaining level and keeps that level's own
	 * gridlines.
	 */
	private void useFacetLevel(LinkedList<FacetLevelSpecification> available, int i, FacetLayoutSpecification facetLayout, boolean addGridlines, LabelSpecification title, FacetLevelSpecification[] oldFacetLevels, FacetType type) {
		if (available.isEmpty()) {
			FacetLevelSpecification facetLevel = new FacetLevelSpecification(i);
			facetLevel.setGap(Length.ZERO);
			AxisSpecification axisSpec = new AxisSpecification(true);
			facetLevel.addAxis(axisSpec);
			if (addGridlines) {
				axisSpec.getMajorTickChild().setGridLinesChild(new GridlineSpecification());
			}
			if (title != null) {
				axisSpec.setLabel((LabelSpecification) title.clone());
			}
			facetLayout.addFacetLevel(facetLevel);
		}
		else {
			FacetLevelSpecification facetLevel = available.removeFirst();
			facetLevel.setLevel(i);
			if (facetLevel.getAxis().length > 0) {
				// Identity comparison skips the case where the label is already the same object.
				// Otherwise a clone of the title replaces it, or a null title clears it, so a
				// reused level shows the moved variable's title.
				if (facetLevel.getAxis()[0].getLabel() != title) {
					if (title == null) {
						facetLevel.getAxis()[0].setLabel((LabelSpecification)null);
					}
					else {
						facetLevel.getAxis()[0].setLabel((LabelSpecification) title.clone());
					}
				}
			}
		}
	}
	
	/**
	 * Linear search by index that returns null when nothing matches; every level must have a
	 * non-null index, since intValue is called on it.
	 */
	protected static FacetLevelSpecification findFacetLevel(FacetLevelSpecification[] facetLevels, int levelIndex) {
		for (FacetLevelSpecification facetLevelSpecification : facetLevels) {
			if (facetLevelSpecification.getLevel().intValue() == levelIndex) {
				return facetLevelSpecification;
			}
		}
		return null;
	}

	/**
	 * Once a layer for a variable in toMoveBefore is found, found stays true, so that layer and
	 * every later one are detached. The new layers are appended and the detached ones re-added.
	 * Example: layers [L1,L2,L3] with target L2 become [L1,new,L2,L3].
	 */
	private void addToLayer(VariableSpecification[] variables,
			FacetingSpecification faceting, VariableSpecification[] toMoveBefore) throws VisualizationException {
		
		boolean found = false;
		List<LayerSpecification> toBeAddedAtEnd = new LinkedList<LayerSpecification>();
		if (toMoveBefore != null) {
			for (LayerSpecification layer : faceting.getLayers()) {
				for (VariableSpecification variableSpecification : toMoveBefore) {
					if (variableSpecification == layer.getVariable()) {
						found = true;
					}
				}
				if (found) {
					toBeAddedAtEnd.add(layer);
					faceting.remove(layer);
				}
			}
		}
		
		for (VariableSpecification v : variables) {
			faceting.addLayer(makeLayer(v));
		}
		
		for (LayerSpecification layer : toBeAddedAtEnd) {
			faceting.addLayer(layer);
			
		}
		
		// When no description group targets this faceting, a sub-sub-title label is created with
		// empty text and then turned into a description of the layers.
		if (!existLayerDescriptionGroup(faceting)) {
			SetGraphTitleAction action = new SetGraphTitleAction("", LabelPurposeType.SUB_SUB_TITLE);
			action.modify(faceting.getTop());
			this.addDescriptionGroup(faceting);
		}

    }
	
	/**
	 * A key mapped to null still counts as present and yields a layer with a null value.
	 */
	private LayerSpecification makeLayer(VariableSpecification base) {
		if (preferredLayerTargets.containsKey(base)) {
			return new LayerSpecification(base, preferredLayerTargets.get(base));
		}
		else {
			throw new IllegalStateException("A valid target for a layer must be provided. Use either augmentPreferredLayerTargets() or modify the map returned by getPreferredLayerTargets()");
		}
	}

	/**
	 * Searches the whole visualization; a group matches only if its target is this same faceting
	 * object.
	 */
	private boolean existLayerDescriptionGroup(FacetingSpecification dataSpecification) {
		VisualizationSpecification top = dataSpecification.getTop();
		DescriptionSpecification[] descriptions = top.findDescendantsOfType(DescriptionSpecification.class);
		for (DescriptionSpecification description : descriptions) {
			DescriptionGroupSpecification descriptionGroup = description.findAncestorOfType(DescriptionGroupSpecification.class);
			if (descriptionGroup != null && descriptionGroup.getTarget() == dataSpecification) {
				return true;
			}
		}
		return false;
	}
	
	 /**
	  * Changes only the first label whose purpose is SUB_SUB_TITLE. That label gets a frame with
	  * black secondary colour, loses its first text and gains a group reading variable=value, with
	  * "," between entries. It must hold at least one TextSpecification.
	  */
	 private void addDescriptionGroup(FacetingSpecification target)
	  {
	    VisualizationSpecification top = target.getTop();
	    LabelSpecification[] labels = top.findDescendantsOfType(LabelSpecification.class);
	    for (LabelSpecification label : labels)
	    {
	      if (label.getLabelPurpose() != LabelPurposeType.SUB_SUB_TITLE) {
	        continue;
	      }
	      
	      FrameStyle frameStyleforlayer = new StyleSpecification();
	      frameStyleforlayer.setSecondaryColor(Color.black);
	      label.setTextFrameStyle(frameStyleforlayer);
	      TextSpecification[] texts = label.findDescendantsOfType(TextSpecification.class);
	      label.remove(texts[0]);
	      
	      DescriptionGroupSpecification descriptionGroup = new DescriptionGroupSpecification();
	      descriptionGroup.setTarget(target);
	      descriptionGroup.setSeparator(",");
	      descriptionGroup.addDescription(new DescriptionSpecification("variable"));
	      descriptionGroup.addText(new TextSpecification("="));
	      descriptionGroup.addDescription(new DescriptionSpecification("value"));
	      label.addDescriptionGroup(descriptionGroup);
	      
	      break; 
	    }
	  }
	
	/**
	 * A variable directly under the cross is replaced by unity, so the cross keeps both its column
	 * and row operands; inside a nest it is removed instead. Variables with no reference are
	 * skipped.
	 */
	private void removeFacetVariables(VariableSpecification[] variables, FacetDimensionAssignment assignment) {
			for (VariableSpecification var : variables) {
				ReferenceSpecification reference = assignment.getReferenceToVariable(var);
				if (reference != null) {
					ExpressionSpecification parent = (ExpressionSpecification) reference.getParent();
					if (parent instanceof CrossSpecification) {
						replaceWithUnity(var, parent);
					}
					else {
						parent.remove(var);
					}
				}
			}
	}

	/**
	 * Layers are matched to variables by identity. When no layers remain, the labels describing
	 * them are removed as well.
	 */
	private void removeLayerVariables(VariableSpecification[] variables, FacetingSpecification faceting) throws VisualizationException {
		LayerSpecification[] layers = faceting.getLayers();
		for (LayerSpecification layer : layers) {
			for (VariableSpecification v : variables) {
				if (layer.getVariable() == v) {
					faceting.remove(layer);
					break;
				}
			}
		}
		if (faceting.getLayers().length == 0) {
			removeFilterDescriptions(faceting);
		}
	}
	
	/**
	 * Each description group that references the faceting's id has its enclosing label frame
	 * removed through RemoveTargetAction.
	 */
	private void removeFilterDescriptions(FacetingSpecification faceting) throws VisualizationException {
		VisualizationSpecification top = faceting.getTop();
		Specification[] refs = top.getReferencesTo(faceting.getId());
		for (Specification specification : refs) {
			if (specification instanceof DescriptionGroupSpecification) {
				Specification frame = specification.findAncestorOfType(LabelFrameSpecification.class);
				RemoveTargetAction removeTarget = new RemoveTargetAction(frame);
				removeTarget.modify(top);
			}
		}
	}

	/**
	 * Expects the expression child to be a cross or absent, and pads it to two operands with
	 * unity. Operand 0 holds columns and operand 1 rows; layer moves never reach here, so every
	 * non-column target goes to operand 1.
	 */
	private void addToEndofFacting(FacetingSpecification faceting,
			VariableSpecification[] variables) {
		
		CrossSpecification cross = (CrossSpecification) faceting.getExpressionChild();
		if (cross == null) {
			cross = new CrossSpecification(new UnitySpecification(), new UnitySpecification());
			faceting.setExpressionChild(cross);
		}
		else if (cross.getChildren().length == 0) {
			cross.addOperand(new UnitySpecification());
			cross.addOperand(new UnitySpecification());
		}
		else if (cross.getChildren().length == 1) {
			cross.addOperand(new UnitySpecification());
		}
		
		ExpressionSpecification newExpression;
		// The operand is rebuilt by appendVariables and set back, because a unity or
		// single-variable operand is replaced by a new nest.
		if (toLocation == FacetType.COLUMN) {
			newExpression = appendVariables(cross.getOperands()[0], variables);
			cross.setA(newExpression);
		}
		else {
			newExpression = appendVariables(cross.getOperands()[1], variables);
			cross.setB(newExpression);
		}
	}

	/**
	 * Example: operand A plus moved B gives Nest(A,B), unity plus B gives Nest(B), and an existing
	 * nest gets B appended in place. Any other operand form throws.
	 */
	private ExpressionSpecification appendVariables(Specification base, VariableSpecification[] variables) {
		if (base instanceof UnitySpecification) {
			NestSpecification nest = new NestSpecification();
			for (VariableSpecification var : variables) {
				nest.addOperand(var);
			}
			return nest;
		}
		else if (base instanceof NestSpecification) {
			NestSpecification nest = (NestSpecification) base;
			for (VariableSpecification var : variables) {
				nest.addOperand(var);
			}
			return nest;
		}
		else if (base instanceof VariableSpecification) {
			NestSpecification nest = new NestSpecification();
			nest.addOperand((VariableSpecification) base);
			for (VariableSpecification var : variables) {
				nest.addOperand(var);
			}
			return nest;
		}
		else {
			throw new IllegalStateException("non-canonical form");
		}
	}

	/**
	 * A target directly under the cross is the only variable on its axis, so it is replaced by
	 * Nest(moved..., target).
	 */
	private void addBeforeWithinFaceting(VariableSpecification[] variables, ReferenceSpecification targetAsReference) {
		
		ExpressionSpecification parent = (ExpressionSpecification) targetAsReference.getParent();
		if (parent instanceof CrossSpecification) {
			//we assume this is a singleton faceting
			NestSpecification nest = new NestSpecification();
			for (VariableSpecification var : variables) {
				nest.addOperand(var);
			}
			VariableSpecification target = (VariableSpecification) targetAsReference.getReference();
			nest.addOperand(target);
			replace(parent, target, nest);
		}
		else {
			// In a nest the target and everything after it are detached, the moved variables
			// appended, then the detached ones re-added. Example: [A,B,C] with X before B gives
			// [A,X,B,C].
			Specification[] children = parent.getChildren();
			boolean found = false;
			List<Specification> toBeAddedAtEnd = new LinkedList<Specification>();
			for (Specification spec : children) {
				if (spec == targetAsReference) {
					found = true;
				}
				if (found) {
					toBeAddedAtEnd.add(spec);
					parent.remove(spec);
				}
			}
			
			for (VariableSpecification v : variables) {
				addToExpression(parent, v);
			}
			
			for (Specification v : toBeAddedAtEnd) {
				addToExpression(parent, v);
			}
		}
	}

}
