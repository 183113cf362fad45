package com.qualara.vis.action.facet;

import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Assigns the variables of a faceting specification to the column, row and
 * layer dimensions. Each dimension holds groups of variables; a variable that
 * depends on a variable of the most recently added group joins that group,
 * otherwise it starts a new group. Operands of a cross alternate between the
 * column and the row dimension.
 * 
 * assignment: Map<FacetType, VariableSpecification[][]>
 */
public class FacetDimensionAssignment {

	/**
	 * Every FacetType key is present from the constructor onward, so get never returns null for
	 * COLUMN, ROW or LAYER. Each value is an array of groups, and each group is an array of
	 * variables.
	 */
	private final Map<FacetType, VariableSpecification[][]> assignment = new HashMap<FacetType, VariableSpecification[][]>(3);
	private final LayerSpecification[] layers;
	private final ReferenceSpecification[] refs;
	
	/**
	 * Create an assignment of each variable in the faceting spec to a particular
	 * geometric dimension. If a variable is used more than once, then that
	 * variable is in two places.
	 * @param faceting faceting specification
	 */
	public FacetDimensionAssignment(FacetingSpecification faceting) {
		assignment.put(FacetType.COLUMN, new VariableSpecification[0][0]);
		assignment.put(FacetType.ROW, new VariableSpecification[0][0]);
		assignment.put(FacetType.LAYER, new VariableSpecification[0][0]);
		
		// References are collected before assignment starts. Their order fixes the 1-based facet
		// index used by the facetIndexTo methods.
		refs = faceting.findDescendantsOfType(ReferenceSpecification.class);
		assignFaceting(faceting);
		layers = faceting.getLayers();
		// Layers are assigned after the expression. Because they use their own LAYER key, the
		// column and row groups are unaffected.
		assignLayers();
	}

	/**
	 * Figure out how the LayerSpecifications map into the layer dimension
	 * assignments.
	 */
	private void assignLayers() {
		for (LayerSpecification layer : layers) {
			addVariable(FacetType.LAYER, layer.getVariable());
		}
	}

	/**
	 * Assign a faceting spec to locations on the dimension.
	 * 
	 * @param faceting
	 */
	private void assignFaceting(FacetingSpecification faceting) {
		Specification expression = faceting.getExpressionChild();
		if (expression == null) {
			return;
		}
		// The root of the faceting expression must be a cross, a nest,
		// or a single variable. A single variable or a nest is placed in
		// column position.
		if (expression instanceof VariableSpecification) {
			// Replaces the column entry with a single group holding the one variable.
			assignment.put(FacetType.COLUMN, new VariableSpecification[][] { { (VariableSpecification) expression } });
		}
		else if (expression instanceof NestSpecification) {
			// If the root of the faceting tree is a Nest spec, then all of its
			// variables go in the column
			addAllNested(FacetType.COLUMN, (NestSpecification) expression);
		}
		else if (expression instanceof CrossSpecification) {
			Specification[] children = ((CrossSpecification) expression).getOperands();
			// For example, cross(x, y, z) puts x in COLUMN, y in ROW and z in COLUMN.
			FacetType current = FacetType.COLUMN;
			for (Specification specification : children) {
				addAllNestsAndVariables(current, specification);
				// The first operand winds up in the column, and the following
				// operands alternate between row and column.
				if (current == FacetType.COLUMN) {
					current = FacetType.ROW;
				}
				else {
					current = FacetType.COLUMN;
				}
			}
		}
	}


	/**
	 * Reference order is from left-most column to right-most column, then
	 * next-left-most column one row lower to right-most column lower row, etc.
	 * @param level 1-based
	 */
	public Integer facetIndexToDimensionIndex(int level) {
		// Out-of-range levels, including 0 and anything above the reference count, give null
		// rather than an exception.
		if (level<1 || level> refs.length) {
			return null;
		}
		// The cast assumes every reference in the faceting points at a variable.
		VariableSpecification var = (VariableSpecification) refs[level-1].getReference();
		return variableToDimensionIndex(var);
	}
	
	/**
	 * Reference order is from left-most column to right-most column, then
	 * next-left-most column one row lower to right-most column lower row, etc.
	 * @param level 1-based
	 */
	public VariableSpecification facetIndexToVariable(int level) {
		if (level<1 || level> refs.length) {
			return null;
		}
		return (VariableSpecification) refs[level - 1].getReference();
	}

	/**
	 * Faceting spec order is from left-most column to right-most column, then
	 * next-left-most column one row lower to right-most column lower row, etc
	 * 
	 * @param level 1-based
	 */
	public FacetType facetIndexToFacetType(int level) {
		if (level<1 || level> refs.length) {
			return null;
		}
		VariableSpecification var = (VariableSpecification) refs[level - 1].getReference();
		return variableToFacetType(var);
	}
	/**
	 * Facet layout spec order is from least significant layer to most significant
	 * layer.
	 * @param level 1-based
	 */
	public Integer layerIndexToDimensionIndex(int level) {
		if (level < 1) {
			return null;
		}
		// The level is reduced by the size of each layer group in turn. For example, with groups
		// of sizes 2 and 1, levels 1–2 map to group 0 and level 3 maps to group 1; level 4 gives
		// null.
		int n = 0;
		for (VariableSpecification[] variableSpecifications : assignment.get(FacetType.LAYER)) {
			level -= variableSpecifications.length;
			if (level <= 0) {
				return n;
			}
			++n;
		}
		return null;
	}
	
	public int getDimensionCount(FacetType location) {
		return assignment.get(location).length;
	}
	
	public String getLabel(FacetType type, int dimension) {
		// An out-of-range dimension throws ArrayIndexOutOfBoundsException here. Unlike
		// getVariables, no range check is made.
		VariableSpecification[] vs = assignment.get(type)[dimension];
		// The last variable in the group that has a label wins. Failing that, the last source
		// variable's name is used, and then a generated name such as "column#1".
		for (int i = vs.length -1; i >= 0; --i) {
			if (vs[i].getLabel() != null) {
				return vs[i].getLabel();
			}
		}
		for (int i = vs.length -1; i >= 0; --i) {
			if (vs[i] instanceof SourceVariableSpecification) {
				return ((SourceVariableSpecification) vs[i]).getSourceName();
			}
		}
		// TODO: I18N
		return type.toString().toLowerCase() + "#" + (dimension+1);
	}

	/**
	 * Get all of the variables in a particular group of a dimension.
	 * 
	 * @param location
	 *            e.g., facet type
	 * @param position
	 *            e.g., which column, which row
	 * @return array of variables in the order they were added, or null if
	 *         the position is out of range
	 */
	public VariableSpecification[] getVariables(FacetType location, int position) {
		VariableSpecification[][] variableSpecifications = assignment.get(location);
		if (variableSpecifications.length > position && position >= 0) {
			return variableSpecifications[position];
		}
		return null;
	}
	
	/**
	 * Get the index of the group that holds a variable.
	 * @param var
	 * @return the group index, or null if the variable is not assigned
	 */
	public Integer variableToDimensionIndex(VariableSpecification var) {
		// The first match across all dimensions is returned. A variable used in several places
		// gets whichever index HashMap iteration reaches first.
		for (Map.Entry<FacetType, VariableSpecification[][]> entry : assignment.entrySet()) {
			Integer groupIndex = getIndex(var, entry.getValue());
			if (groupIndex != null) {
				return groupIndex;
			}
		}
		return null;
	}
	
	public FacetType variableToFacetType(VariableSpecification var) {
		for (Map.Entry<FacetType, VariableSpecification[][]> entry : assignment.entrySet()) {
			Integer groupIndex = getIndex(var, entry.getValue());
			if (groupIndex != null) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Add each variable of a nest to the location. Every operand of the nest
	 * must be a variable.
	 * 
	 * @param location
	 * @param nest
	 */
	private void addAllNested(FacetType location, NestSpecification nest) {
		Specification[] children = nest.getOperands();
		for (Specification specification : children) {
			if (!(specification instanceof VariableSpecification)) {
				// Anything other than a variable inside a nest aborts the whole assignment.
				throw new IllegalStateException("The faceting expression was not in canonical form");
			}
			addVariable(location, (VariableSpecification) specification);
		}
	}

	/**
	 * Child of a cross. Place it's nest's variables in a different group if a variable doesn't
	 * nest from the same group. 
	 * @param location
	 * @param specification
	 */
	private void addAllNestsAndVariables(FacetType location, Specification specification) {
		if (specification instanceof NestSpecification) {
			addAllNested(location, (NestSpecification) specification);
		}
		else if (specification instanceof VariableSpecification) {
			addVariable(location, (VariableSpecification) specification);
		}
		else if (specification instanceof UnitySpecification) {
			// A unity operand adds no group, but the cross still moves on to the next dimension
			// after it.
			return;
		}
		else {
			throw new IllegalStateException("The faceting expression was not in canonical form");
		}
	}


	/**
	 * Append a new group holding only this variable to the location.
	 * 
	 * @param location
	 * @param variable
	 */
	private void addNewGroup(FacetType location, VariableSpecification variable) {
		VariableSpecification[][] current = assignment.get(location);
		// The group array is copied one element larger each time, so building n groups costs O(n²)
		// copying; these arrays stay small in practice.
		VariableSpecification[][] updated = new VariableSpecification[current.length + 1][];
		for (int i = 0; i < current.length; ++i) {
			updated[i] = current[i];
		}
		updated[current.length] = new VariableSpecification[] { variable };
		assignment.put(location, updated);
	}

	/**
	 * Add a variable to the most recently added group, but keep the groups in
	 * the order in which they were added. The last group is replaced by an
	 * enlarged copy.
	 * 
	 * @param group
	 * @param variable
	 */
	private void addToLastGroup(VariableSpecification[][] group, VariableSpecification variable) {
		VariableSpecification[] current = group[group.length - 1];
		VariableSpecification[] updated = new VariableSpecification[current.length + 1];
		for (int i = 0; i < current.length; ++i) {
			updated[i] = current[i];
		}
		updated[current.length] = variable;
		// Changes the array in place. The caller's array is the one stored in the map, so no put
		// is needed.
		group[group.length - 1] = updated;
	}

	/**
	 * Place this variable in the most recently added group if it directly
	 * depends on one of that group's variables; otherwise start a new group.
	 * 
	 * @param location
	 * @param variable
	 */
	private void addVariable(FacetType location, VariableSpecification variable) {
		VariableSpecification[][] varsAtLocation = assignment.get(location);
		if (varsAtLocation.length > 0) {
			// Only the most recent group is examined, so a dependent variable added after an
			// unrelated one starts a new group.
			VariableSpecification[] possibleGroup = varsAtLocation[varsAtLocation.length - 1];
			if (isInGroup(variable, possibleGroup)) {
				addToLastGroup(varsAtLocation, variable);
				return;
			}
		}
		addNewGroup(location, variable);
	}

	/**
	 * Retrieve the group in which a particular variable is located.
	 * 
	 * @param var
	 * @param vars	
	 * @return the group index, or null if the variable is not found
	 */
	private Integer getIndex(VariableSpecification var, VariableSpecification[][] vars) {
		for (int i = 0; i < vars.length; i++) {
			VariableSpecification[] variableSpecifications = vars[i];
			for (VariableSpecification v : variableSpecifications) {
				// Identity comparison is used, so an equal but distinct variable object is not
				// found.
				if (v == var) {
					return i;
				}
			}
		}
		return null;
	}

	private boolean isInGroup(VariableSpecification variable, VariableSpecification[] possibleGroup) {
		for (VariableSpecification v : possibleGroup) {
			// Reference equality, not object equality.
			if (variable.getDependsOn() == v) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The 1-based facet index of the variable, in the order of facetIndexToVariable, or null if
	 * the faceting does not use it.
	 */
	public Integer variableToFacetIndex(VariableSpecification var) {
		for (int i = 0; i < refs.length; i++) {
			if (refs[i].getReference() == var) {
				return Integer.valueOf(i + 1);
			}
		}
		return null;
	}

	public ReferenceSpecification getReferenceToVariable(VariableSpecification var) {
		for (ReferenceSpecification referenceSpecification : refs) {
			if (referenceSpecification.getReference() == var) {
				return referenceSpecification;
			}
		}
		return null;
	}

	public int getFacetCount() {
		return refs.length;
	}

	/**
	 * The labels of the groups of one dimension, in group order, as getLabel gives them.
	 */
	public String[] getLabelsForFacetType(FacetType type) {
		String[] labels = new String[getDimensionCount(type)];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = getLabel(type, i);
		}
		return labels;
	}

	/**
	 * The label of the group that holds the facet at a 1-based facet level, or null if the level
	 * is out of range.
	 */
	public String getFacetLabel(Integer level) {
		FacetType type = facetIndexToFacetType(level.intValue());
		Integer dimension = facetIndexToDimensionIndex(level.intValue());
		if (type == null || dimension == null) {
			return null;
		}
		return getLabel(type, dimension.intValue());
	}

	/**
	 * The moves offered for the group that holds the facet at a 1-based facet level; empty if the
	 * level is out of range.
	 */
	public FacetActionParameters[] getFacetActionParametersForFacetLevel(Integer level) {
		FacetType type = facetIndexToFacetType(level.intValue());
		Integer dimension = facetIndexToDimensionIndex(level.intValue());
		if (type == null || dimension == null) {
			return new FacetActionParameters[0];
		}
		return getFacetActionParameters(type, dimension.intValue());
	}

	/**
	 * The moves offered for each layer group, indexed by layer group.
	 */
	public FacetActionParameters[][] getFacetActionParametersForLayers() {
		FacetActionParameters[][] result = new FacetActionParameters[getDimensionCount(FacetType.LAYER)][];
		for (int i = 0; i < result.length; i++) {
			result[i] = getFacetActionParameters(FacetType.LAYER, i);
		}
		return result;
	}

	/**
	 * Group indexes run from the innermost group (0) outward, and a move's target index is the
	 * group it is placed before. Within its own dimension a group moves one step in or out; to
	 * another row or column dimension it goes innermost or just outside each of that dimension's
	 * groups; to the layers it goes innermost.
	 */
	private FacetActionParameters[] getFacetActionParameters(FacetType from, int index) {
		List<FacetActionParameters> result = new ArrayList<FacetActionParameters>();
		if (index > 0) {
			result.add(new FacetActionParameters(FacetMoveType.INNER, from, index, from, index - 1));
		}
		if (index < getDimensionCount(from) - 1) {
			result.add(new FacetActionParameters(FacetMoveType.OUTER, from, index, from, index + 1));
		}
		if (from != FacetType.COLUMN) {
			addMovesTo(result, from, index, FacetType.COLUMN, FacetMoveType.INNERMOST_COLUMN, FacetMoveType.OUTER_COLUMN);
		}
		if (from != FacetType.ROW) {
			addMovesTo(result, from, index, FacetType.ROW, FacetMoveType.INNERMOST_ROW, FacetMoveType.OUTER_ROW);
		}
		if (from != FacetType.LAYER) {
			result.add(new FacetActionParameters(FacetMoveType.INNERMOST_LAYER, from, index, FacetType.LAYER, 0));
		}
		return result.toArray(new FacetActionParameters[result.size()]);
	}

	private void addMovesTo(List<FacetActionParameters> result, FacetType from, int index, FacetType to,
			FacetMoveType innermost, FacetMoveType outer) {
		result.add(new FacetActionParameters(innermost, from, index, to, 0));
		for (int i = 1; i <= getDimensionCount(to); i++) {
			result.add(new FacetActionParameters(outer, from, index, to, i));
		}
	}

	/**
	 * One possible move of a facet group, in the arguments MoveFacetDimensionAction takes.
	 */
	public static final class FacetActionParameters {
		private final FacetMoveType moveType;
		private final FacetType fromType;
		private final int fromIndex;
		private final FacetType toType;
		private final int toIndex;

		FacetActionParameters(FacetMoveType moveType, FacetType fromType, int fromIndex, FacetType toType, int toIndex) {
			this.moveType = moveType;
			this.fromType = fromType;
			this.fromIndex = fromIndex;
			this.toType = toType;
			this.toIndex = toIndex;
		}

		public FacetMoveType getMoveType() {
			return moveType;
		}

		public FacetType getFromType() {
			return fromType;
		}

		public int getFromIndex() {
			return fromIndex;
		}

		public FacetType getToType() {
			return toType;
		}

		public int getToIndex() {
			return toIndex;
		}
	}
}
