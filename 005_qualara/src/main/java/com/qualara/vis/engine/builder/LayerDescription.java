package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.Describable;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.Format;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Description provider for groups of layers.
 */
class LayerDescription implements Describable {

	/**
	 * Each inner list is one group: a layer followed by the consecutive layers whose variable
	 * depends on the group's first variable. describe() indexes these groups.
	 */
	private final LinkedList<LinkedList<LayerSpecification>> layerGroups;
	/**
	 * set of VariableSpecifications that are hidden and shouldn't be in the visible label.
	 */
	private final Set<VariableSpecification> hidden = new HashSet<VariableSpecification>();
	private final Pool pool;

	LayerDescription(LayerSpecification[] layers, Pool pool) {
		this.pool = pool;
		layerGroups = new LinkedList<LinkedList<LayerSpecification>>();
		VariableSpecification last = null;
		for (LayerSpecification layerSpec : layers) {
			VariableSpecification varSpec = layerSpec.getVariable();
			boolean isVisible;
			if (layerSpec.getVisible() != null) {
				isVisible = layerSpec.getVisible();
			} else {
				// With no explicit visibility, a layer is hidden only when its variable is derived
				// from an expression containing "constant(".
				isVisible = !isConstant(varSpec);
			}
			if (!isVisible) {
				hidden.add(varSpec);
			}
			// Grouping compares references, not equals(), and only against the group's first
			// variable, so a chain A, B dependsOn A, C dependsOn B gives groups [A, B] and [C].
			if (last != null && last == layerSpec.getVariable().getDependsOn()) {
				layerGroups.getLast().addLast(layerSpec);
			} else {
				LinkedList<LayerSpecification> list = new LinkedList<LayerSpecification>();
				list.addLast(layerSpec);
				layerGroups.add(list);
				last = layerSpec.getVariable();
			}
		}
	}

	private boolean isConstant(VariableSpecification varSpec) {
		boolean isConstant = false;
		if (varSpec instanceof DerivedVariableSpecification) {
			DerivedVariableSpecification derSpec = (DerivedVariableSpecification) varSpec;
			if (derSpec.getValue().contains("constant(")) {
				isConstant = true;
			}
		}
		return isConstant;
	}

	public AString describe(String propertyName, int index, Format fmt) {
		LinkedList<LayerSpecification> items = layerGroups.get(index);
		if (propertyName.equals("variable")) {
			return getVariableLabel(items);
		} else if (propertyName.equals("value")) {
			return getVariableValue(items, fmt);
		}
		// Property names other than "variable" and "value" give null; an out-of-range index throws
		// from LinkedList.get.
		return null;
	}

	/**
	 * Get final value to display
	 *
	 * @param items - list of layer specifications for variables in the contents
	 * @param fmt   input formatter
	 *
	 * @return the value to display
	 */
	private AString getVariableValue(LinkedList<LayerSpecification> items, Format fmt) {
		LinkedList<LayerSpecification> rev = new LinkedList<LayerSpecification>(items);
		// Values are joined innermost-first: for group [A, B] the text is "valueB valueA".
		Collections.reverse(rev);
		List<AString> parts = new LinkedList<AString>();
		for (LayerSpecification spec : rev) {
			// Hidden variables add nothing, and no separator is added for them, so skipping never
			// leaves a doubled space.
			if (hidden.contains(spec.getVariable())) continue;
			if (!parts.isEmpty()) {
				parts.add(AString.getInstance(" "));
			}
			// Assumes the variable was put in the GENERAL pool under the spec id; a missing entry
			// makes the next line throw.
			Variable variable = (Variable) pool.get(Pool.GENERAL, spec.getVariable().getId());
			Format variableFormat = variable.getFormat();
			if (variableFormat != null) {
				AString formattedValue = variableFormat.format(spec.getValue());
				if (fmt != null) {
					// The outer format is applied after the variable's own format, never in its
					// place.
					formattedValue = fmt.format(formattedValue);
				}
				parts.add(formattedValue);

			} else if (fmt != null) {
				parts.add(fmt.format(spec.getValue()));
			} else {
				parts.add(AString.getInstance(spec.getValue()));
			}
		}
		return AString.concat(parts, null);
	}

	/**
	 * Get the labels for the layer based on the layer specifications
	 *
	 * @param items list of LayerSpecifications for the variables in the contents
	 *
	 * @return label to display
	 */
	private AString getVariableLabel(LinkedList<LayerSpecification> items) {
		// first try to find an exact label
		for (LayerSpecification spec : items) {
			// The first explicit label in the group wins, even over an earlier source variable.
			if (spec.getVariable().getLabel() != null) {
				return AString.getInstance(spec.getVariable().getLabel());
			}
		}
		// then try to find a SourceVariable with a valid source name
		for (LayerSpecification spec : items) {
			if (spec.getVariable() instanceof SourceVariableSpecification) {
				SourceVariableSpecification sourceVar = (SourceVariableSpecification) spec.getVariable();
				// The source name is used as is, even when null.
				return AString.getInstance(sourceVar.getSourceName());
			}
		}
		// otherwise fall back to id of first item
		return AString.getInstance(items.getFirst().getVariable().getId());
	}

	public int getItemCount() throws VisualizationException {
		return layerGroups.size();
	}
}
