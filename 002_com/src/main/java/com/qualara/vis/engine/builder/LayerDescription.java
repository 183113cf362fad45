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
 * Wraps a set of layer specifications so as to allow the installed layers to be
 * referenced by composite labels.
 */
class LayerDescription implements Describable {
	
	/** The set of layer specifications */
	private final LinkedList<LinkedList<LayerSpecification>> layerGroups;

	/** Set of variables hidden from general view e.g. constant dimensions */
	private final Set<VariableSpecification> hidden = new HashSet<VariableSpecification>();
	private final Pool pool;
	
	/**
	 * Creates a description of the given layers.
	 * 
	 * @param layers The set of layers defined in this configuration.
	 * @param pool The VIS variable pool to retrieve objects etc
	 */
	LayerDescription(final LayerSpecification[] layers, final Pool pool) {	
		this.pool = pool;
		layerGroups = new LinkedList<LinkedList<LayerSpecification>>();
		// A layer joins the current group only when its variable depends on the variable that
		// opened the group, compared by identity. For layers on A, B (depends on A), C (depends on
		// A) and D, the groups are [A, B, C] and [D]. Every group therefore holds at least one
		// layer.
		VariableSpecification currentGroup = null;
		for (LayerSpecification layer : layers) {
			
			// Check for optional constants
			checkForConstant(layer.getVariable());
			
			// Group sequentially located layer specifications together 
			if (currentGroup != null && 
					currentGroup == layer.getVariable().getDependsOn()) {
				layerGroups.getLast().addLast(layer);
			} else {
				final LinkedList<LayerSpecification> group = new LinkedList<LayerSpecification>();
				group.addLast(layer); 
				layerGroups.add(group);
				// Only the first variable of a group is remembered, so a layer depending on B
				// rather than A starts a new group.
				currentGroup = layer.getVariable();
			}
		}
	}

	/**
	 * Marks derived variables whose value is a constant expression as hidden.
	 */
	private void checkForConstant(final VariableSpecification variable) {
		// Derived variables whose value text contains "constant(" are marked hidden, so they are
		// left out of value descriptions.
		if (variable instanceof DerivedVariableSpecification &&
				((DerivedVariableSpecification) variable).getValue().
				contains("constant(")) {
				hidden.add(variable);
		}		
	}
	
	/**
	 * Formats the values associated with this item to a descriptive string.
	 * 
	 * @param descriptor Must be "value" or "variable".
	 * @param item Index of item to retrieve, 0-based.
	 * @param formatSpec Optional format applied to the values.
	 */
	public AString describe(String descriptor, int item, Format formatSpec) {
		
		// Item indexes groups, not single layers, and must lie in [0, getItemCount()).
		final LinkedList<LayerSpecification> group = layerGroups.get(item);
		if (descriptor.equals("variable")) {
			return getVariableLabel(group);
		} else if (descriptor.equals("value")) {
			return getVariableValue(group, formatSpec);
		}
		// Any descriptor other than "variable" or "value" yields null.
		return null;
	}
	
	/**
	 * Builds the space-separated values of the group's visible layers, in reverse order.
	 */
	private AString getVariableValue(final LinkedList<LayerSpecification> group, 
			final Format formatSpec) {
		
		final LinkedList<LayerSpecification> item = 
			new LinkedList<LayerSpecification>(group);
		// Values are listed in reverse layer order. A group [A = "1", B = "x"] describes as "x 1".
		// The copy keeps the stored group order unchanged.
		Collections.reverse(item);
		final List<AString> list = new LinkedList<AString>();
		
		for (LayerSpecification layer : item) {
			if (hidden.contains(layer.getVariable())) {
				continue;	// Skip known constant values
			}
			// The space goes before every value except the first one added, so skipped constants
			// leave no extra spaces.
			if (!list.isEmpty()) {
				list.add(new AString(" "));
			}
			
			final Variable v = 
				(Variable) pool.get(Pool.GENERAL, layer.getVariable().getId());
			final Format format = v.getFormat();
			
			if (format != null) {
				// The variable's own format is applied first, and the optional format is then
				// applied to its output.
				AString result = format.format(layer.getValue());
				if (formatSpec != null) {
					result = formatSpec.format(result);
				}
				list.add(result);
			} else {
				if (formatSpec != null) {
					list.add(formatSpec.format(layer.getValue()));
				} else {
					list.add(new AString(layer.getValue()));
				}
			}
		}
		
		return AString.concat(list, null);
	}

	/**
	 * Chooses a label for the group's variable.
	 */
	private AString getVariableLabel(final LinkedList<LayerSpecification> group) {
		
		// 1st choice - label
		for (LayerSpecification layer : group) {
			if (layer.getVariable().getLabel() != null) {
				return new AString(layer.getVariable().getLabel());
			}
		}
		
		// 2nd choice - variable name
		for (LayerSpecification layer : group) {
			if (layer.getVariable() instanceof SourceVariableSpecification) {
				return new AString(((SourceVariableSpecification) 
						layer.getVariable()).getSourceName());
			}
		}
		
		// 3rd choice - internal id
		return new AString(group.getFirst().getVariable().getId());
	}

	/**
	 * {@inheritDoc}
	 */
	public int getItemCount() throws VisualizationException {
		return layerGroups.size();
	}
}
