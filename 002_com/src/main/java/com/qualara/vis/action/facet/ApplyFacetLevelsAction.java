package com.qualara.vis.action.facet;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.style.BorderStyleType;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Removes the existing facet levels and rebuilds them so that each facet variable keeps the level it had before.
 */
public class ApplyFacetLevelsAction extends SpecificationAction {
	
	/**
	 * Pairs a facet level with whether its variable sat in a column position when the level was
	 * captured, so styles can be rotated if the variable later lands in a row.
	 */
	public static final class LevelInfo {
		private final FacetLevelSpecification level;
		private final boolean definedForHorizontal;
		
		public LevelInfo(FacetLevelSpecification level, boolean horizontal) {
			super();
			this.level = level;
			this.definedForHorizontal = horizontal;
		}
		
		public FacetLevelSpecification getLevel() {
			return level;
		}
		
		public boolean isDefinedForHorizontal() {
			return definedForHorizontal;
		}
	}
	
	public static Map<String, LevelInfo> makeFacetLevelMap(GraphSpecification graph) throws VisualizationException {	
		// The graph is canonicalized first so that reference order, and hence the level numbers
		// derived from it, is predictable.
		AbstractFacetVariableAction.canonicalizeGraph(graph, false);
		
		Map<String, LevelInfo> result = new HashMap<String, LevelInfo>();
		FacetingSpecification faceting = graph.getFacetingChild();
		if(faceting != null) {
			ReferenceSpecification[] references = faceting.findDescendantsOfType(ReferenceSpecification.class);
			FacetLayoutSpecification facetLayout = graph.getFacetLayoutChild();
			if(facetLayout != null) {
				for(int i = 0; i < references.length; i++) {
					ReferenceSpecification reference = references[i];

					// Only VariableSpecifications can be used for facets.
					VariableSpecification variable = (VariableSpecification) reference.getReference();
					String variableId = variable.getId();
					
					// Add the entry that couples the name of the variable with its facet level.
					result.put(variableId, getFacetLevel(facetLayout, i + 1, graph));
				}
			}
		}

		return result;
	}
	
	private static LevelInfo getFacetLevel(FacetLayoutSpecification facetLayout, int index, GraphSpecification graph) {
		for(FacetLevelSpecification level : facetLayout.getFacetLevels()) {
			if(level.getLevel().intValue() == index) {
				return new LevelInfo(level, isHorizontal(level, graph));
			}
		}
		return null;
	}
	
	private static boolean isHorizontal(Specification targetRef) {
		if(targetRef.getParent() instanceof NestSpecification) {
			targetRef = targetRef.getParent();
		}
		// After stepping out of a nest, the position among the enclosing operator's children
		// decides orientation: index 0 and 2 are columns, index 1 and 3 are rows.
		Specification[] children = ((AbstractSpecification) targetRef.getParent()).getChildren();
		for(int i = 0; i < children.length; i++) {
			Specification child = children[i];
			if(child == targetRef) {
				// Even positions are columns. Odd positions are rows.
				return i % 2 == 0;
			}
		}
		// Reached only if the reference is not found among its parent's children, which means the
		// tree is inconsistent.
		throw new IllegalStateException();
	}
	
	private static boolean isHorizontal(FacetLevelSpecification levelSpec, GraphSpecification graph) {
		if(graph.getFacetingChild() == null) {
			return true;
		}
		Specification[] refs = graph.getFacetingChild().findDescendantsOfType(ReferenceSpecification.class);
		// Level 1 maps to refs[0], so a level beyond the reference count has no reference to
		// inspect.
		if(levelSpec.getLevel().intValue() - 1 >= refs.length) {
			// No reference exists for this level, so default to horizontal.
			return true;
		}
		Specification targetRef = refs[levelSpec.getLevel().intValue() - 1];
		return isHorizontal(targetRef);
	}
	
	private final Map<String, LevelInfo> map;
	
	public ApplyFacetLevelsAction(GraphSpecification graph) throws VisualizationException {
		this(makeFacetLevelMap(graph));
	}

	/**
	 * Constructs a new instance, capturing the levels from the provided map.
	 * 
	 * @param map
	 * A map that maps a facet variable name to the LevelInfo state that is desired.
	 */
	public ApplyFacetLevelsAction(Map<String, LevelInfo> map) {
		super(ACTS_ON_SINGLE_GRAPH);
		this.map = map;		
	}

	/* The basic process is to (a) destroy the existing set of levels, (b) create a new set, (c) reuse anything we
	 * can from the previous generation to create the new set, but prefer to take from the preserved map if there 
	 * is one, and (d) create new FacetLevelSpecifications as a last resort. */
	@Override
	public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec)
			throws VisualizationException {
		// Retrieve the faceting dimension. If it is does not exist, then there are no facets with which to worry 
		// about.
		FacetingSpecification faceting = graph.getFacetingChild();
		if(faceting == null) {
			return null;
		}
		
		// Retrieve the references of facets by variable. If there are no references, then there is no work to do.
		ReferenceSpecification[] references = faceting.findDescendantsOfType(ReferenceSpecification.class);
		if(references.length == 0) {
			return null;
		}
		
		// Retrieve the facet layout dimension. If the layout does not exist, then there is no work to do.
		FacetLayoutSpecification facetLayout = graph.getFacetLayoutChild();
		if(facetLayout == null) {
			return null;
		}

		// Remove all current facet levels. They will be replaced with new ones, either new instances or 
		// previous levels.
		FacetLevelSpecification[] oldFacetLevels = facetLayout.getFacetLevels(); // Save for later.
		// The old levels are kept in a local array before removal so they can still be reused when
		// the map has no entry for a variable.
		removeAllFacetLevels(facetLayout);
		
		// Create a column/row map for determining the last ditch alternative in making new levels.
		FacetDimensionAssignment assignment = new FacetDimensionAssignment(faceting);
		// Old row and column levels are searched by these counters in order, the first row by
		// 1001, the next by 1002, and columns from 2001 in the same way.
		int rowCounter = 1001, columnCounter = 2001;
		
		// Iterate over each of the variable references of the faceting specification.
		for(int i = 0; i < references.length; i++) {
			ReferenceSpecification reference = references[i];

			// Only VariableSpecifications can be used for facets.
			VariableSpecification variable = (VariableSpecification) reference.getReference();
			String variableId = variable.getId();
			
			// Use the preserved level for this variable if the map has one.
			LevelInfo info = map.get(variableId);
			if(info != null) {
				// Make a copy of the preserved level so that even if there is another copy used in this or another
				// graph, the copies will be independent. Then add it to the facet layout dimension.
				FacetLevelSpecification facetLevel = (FacetLevelSpecification) info.getLevel().clone();
				facetLayout.addFacetLevel(facetLevel);
				
				// If the variable moved between row and column since capture, its tick styles are
				// rotated to suit the new orientation.
				if(isHorizontal(reference) != info.isDefinedForHorizontal()) {
					switchStyleOrientations(facetLevel);
				}

				// The level number is set after adding, and always to the reference's current
				// position, whatever number the preserved level carried.
				facetLevel.setLevel(i + 1);
			} else {
				// Try to reuse an old level that matches the row or column this variable is assigned to.
				FacetType type = assignment.facetIndexToFacetType(i);
				FacetLevelSpecification facetLevel = null;
				// A variable with no row or column assignment skips reuse and always gets a fresh
				// level.
				if(type != null && type.equals(FacetType.ROW)) {
					facetLevel = MoveFacetDimensionAction.findFacetLevel(oldFacetLevels, rowCounter++);
				} else if(type != null){
					facetLevel = MoveFacetDimensionAction.findFacetLevel(oldFacetLevels, columnCounter++);
				}
				
				// If the old facet level was not found, then make a new one.
				if(facetLevel == null) {
					facetLevel = new FacetLevelSpecification(i + 1);
					// A fresh level gets one axis so later code that targets the first axis's
					// major ticks has something to point at.
					facetLevel.addAxis(new AxisSpecification(true));
				} else {
					// If we obtain an old level, set its new level.
					facetLevel.setLevel(i + 1);
				}
				
				facetLayout.addFacetLevel(facetLevel);
			}
		}
		
		// This runs after all levels are rebuilt because it recomputes the level map from the new
		// layout and compares it with the captured one.
		switchCellProperties(facetLayout, graph);
		
		return facetLayout;
	}

	private void fixTargets(SetCellPropertiesSpecification cellProp, Map<String, LevelInfo> afterChangesMap,
			FacetLayoutSpecification facetLayout){
		// Iterate over all of the cell properties that target major ticks. If the level of their facet
		// variable has changed, change the targets so that we are keeping them with the facet to which
		// they originally pointed.
		CellPropertySpecification[] cellProperties = cellProp.getCellProperties();
		for(CellPropertySpecification property : cellProperties ) {
			if(property.getTarget() instanceof MajorTicksSpecification) {
				FacetLevelSpecification facetLevel = ((MajorTicksSpecification) property.getTarget()).findAncestorOfType(FacetLevelSpecification.class);
				if(facetLevel != null) {
					// Get the variable that was previously at this level and figure out which level it is at now.
					String variableID = searchMapForVariableAtLevel(map, facetLevel.getLevel());
					if(variableID != null) {
						LevelInfo info = afterChangesMap.get(variableID);
						if(info != null){
							Integer newLevel = info.getLevel().getLevel();
							if(newLevel != null){
								// Make sure the facetLayout has the correct number of facetLevels
								FacetLevelSpecification[] facetLevels = facetLayout.getFacetLevels();
								// Guards the array index: a new level of 4 needs at least four
								// levels, read from slot 3.
								if(facetLevels.length >= newLevel.intValue()){
									FacetLevelSpecification newFacetLevel = facetLevels[newLevel.intValue() - 1];
									AxisSpecification[] axis = newFacetLevel.getAxis();
									// Point the property at the major ticks of the first axis in this facetLevel.
									if(axis.length > 0 && axis[0].getMajorTickChild() != null){
										property.setTarget(axis[0].getMajorTickChild());
									}
								}
							}
						}
					}
				}
			}
		}				
	}
	
	private void removeAllFacetLevels(FacetLayoutSpecification facetLayout) {
		// Uses a deep search to remove all levels in the layout.
		Specification[] facetLevels = facetLayout.findDescendantsOfType(FacetLevelSpecification.class);
		for(Specification facetLevel : facetLevels) {
			// Every level found at any depth is removed from the layout itself.
			facetLayout.remove(facetLevel);
		}
	}
	
	// Find the variable whose level in the given map equals the given level.
	private String searchMapForVariableAtLevel(Map<String, LevelInfo> map, Integer level){
		if(level == null) return null;
		for(Map.Entry<String, LevelInfo> entry : map.entrySet()){
			if(entry.getValue() == null) {
				continue;
			}
			// The first entry at the level wins; if two variables share a level number, which one
			// is returned depends on HashMap order.
			if(level.equals(entry.getValue().getLevel().getLevel())){
				return entry.getKey();
			}
		}
		return null;
	}
	
	private void setFacetingInformation(SetCellPropertiesSpecification cellProp, Map results) {
		if(cellProp.getUnionChild() != null){
			IntersectSpecification[] intersectSpecs = cellProp.getUnionChild().getIntersectSpecifications();
			for(IntersectSpecification intersection : intersectSpecs) {
				WhereSpecification[] whereSpecs = intersection.getWhereSpecifications();
				for(WhereSpecification where : whereSpecs) {
				}
			}
		}
		
	}
	
	private void switchCellProperties(FacetLayoutSpecification facetLayout, GraphSpecification graph) throws VisualizationException {
		SetCellPropertiesSpecification[] cellProperties = facetLayout.getSetCellProperties();
		if(cellProperties == null || cellProperties.length == 0){
			return;
		}
		
		// Recomputing the map canonicalizes the graph again, so this must follow the rebuild
		// above.
		Map<String, LevelInfo> afterChangesMap = makeFacetLevelMap(graph);
		Map results = new HashMap(); // TODO add facet information
		Set<String> keys = map.keySet();
		for(String key : keys){
			LevelInfo afterInfo = afterChangesMap.get(key);
			LevelInfo beforeInfo = map.get(key);
			if(beforeInfo != null) {
				if(afterInfo == null){
					results.put(beforeInfo.getLevel().getLevel(), null);
				} else {
					results.put(beforeInfo.getLevel().getLevel(), afterInfo.getLevel().getLevel());
				}
			}
		}
		for(SetCellPropertiesSpecification cellProp : cellProperties) {
			setFacetingInformation(cellProp, results);
			fixTargets(cellProp, afterChangesMap, facetLayout);
		}
	}
	
	private void switchStyleOrientation(StyleSpecification style) {
		// Switch the padding fields.
		Length paddingBottom = style.getPaddingBottom();
		Length paddingLeft = style.getPaddingLeft();
		Length paddingRight = style.getPaddingRight();
		Length paddingTop = style.getPaddingTop();
		// Rotation pairs bottom with right and top with left, exchanging row and column edges;
		// applying it twice restores the original values.
		style.setPaddingBottom(paddingRight);
		style.setPaddingRight(paddingBottom);
		style.setPaddingTop(paddingLeft);
		style.setPaddingLeft(paddingTop);
		
		// Switch the margin fields.
		Length marginBottom = style.getMarginBottom();
		Length marginLeft = style.getMarginLeft();
		Length marginRight = style.getMarginRight();
		Length marginTop = style.getMarginTop();
		style.setMarginBottom(marginRight);
		style.setMarginRight(marginBottom);
		style.setMarginTop(marginLeft);
		style.setMarginLeft(marginTop);
		
		// Switch the border fields.
		BorderStyleType borderBottom = style.getBorderBottom();
		BorderStyleType borderLeft = style.getBorderLeft();
		BorderStyleType borderRight = style.getBorderRight();
		BorderStyleType borderTop = style.getBorderTop();
		style.setBorderBottom(borderRight);
		style.setBorderRight(borderBottom);
		style.setBorderTop(borderLeft);
		style.setBorderLeft(borderTop);
	}
	
	/**
	 * Switches row styles to column styles, and vice versa for all major tick specifications in the provided facet 
	 * level.
	 * 
	 * @param facetLevel
	 * A non-<code>null</code> facet level.
	 */
	private void switchStyleOrientations(FacetLevelSpecification facetLevel) {		
		for(AxisSpecification axis : facetLevel.getAxis()) {
			MajorTicksSpecification ticks = axis.getMajorTickChild();
			if(ticks != null) {
				StyleSpecification style = (StyleSpecification) ticks.getStyle();
				StyleSpecification frameStyle = (StyleSpecification) ticks.getTickFrameStyle();
				if(style != null) {
					switchStyleOrientation(style);
				}
				if(frameStyle != null) {
					switchStyleOrientation(frameStyle);
				}
			}
		}		
	}
}
