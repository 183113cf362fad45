/*
 * Inserts a new facet variable reference into a graph's faceting expression. It goes either beside
 * each reference to a named variable, or as a new nest at the start or end of the enclosing cross.
 * modifyExpression picks the path from targetVariable, and isAfter decides throughout whether the
 * new reference goes before or after its neighbour. The helpers rebuild the affected cross or nest
 * by removing its children and re-adding them in the new order through addChildrenToCross or
 * addReferencesToNest. The graph is changed in place and returned.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;

/**
 * Action to add a new nest variable around an existing occurrence of a facet variable.
 */
public class AddNestVariableAction extends AbstractFacetVariableAction {
	
    /**
     * Id compared against each reference's getReference().getId(); null selects the start-or-end
     * path instead.
     */
    private String targetVariable;
    /**
     * Read by every insertion helper, so one flag sets both the placement beside a target and
     * which end of the cross receives a new nest.
     */
    private boolean isAfter;
	
	/**
	 * Constructor.
	 *
	 * @param targetVariable
	 * The id of the variable to nest around, or <code>null</code> to add a new nest at the start or end.
	 * @param isAfter
	 * <code>true</code> to nest the variable after, or <code>false</code> to nest before.
	 */
	public AddNestVariableAction(String targetVariable, boolean isAfter) {
		super(ACTS_ON_SINGLE_GRAPH);
		this.targetVariable = targetVariable;
		this.isAfter = isAfter;
	}
	
	@Override
	public Specification modifyExpression(GraphSpecification graph) {
	    FacetingSpecification facet = graph.getFacetingChild();
	    // References are collected from the whole expression tree in the order
	    // findDescendantsOfType returns them; with a null target this array must be non-empty,
	    // because index 0 or length - 1 is read directly.
	    ReferenceSpecification[] refs = facet.getExpressionChild().findDescendantsOfType(ReferenceSpecification.class); 
	    VisualizationSpecification visSpec = graph.getTop();
	    if (targetVariable == null) {
	    	if (isAfter) {
	    		addNewNestVariable(refs, refs.length - 1, visSpec);
	    	} else {
	    		addNewNestVariable(refs, 0, visSpec);
	    	}
	    } else {
		    // Every matching reference gets its own new neighbour, so a variable referenced twice
		    // gains two insertions.
		    for (int j = 0; j < refs.length; j++) {
		        String name = refs[j].getReference().getId();
		        if (name.equals(targetVariable)) {
		        	addVariable(refs[j], visSpec);
		        }
		    }
	    }
	    return graph;
	}

	private void addNewNestVariable(ReferenceSpecification[] refs, int i, VisualizationSpecification visSpec) {
		// A reference already inside a nest is lifted to the nest's parent; the cast at the end of
		// this method assumes that level is a cross.
		Specification s = refs[i].getParent();
		if(!(s instanceof CrossSpecification)) {
			s = s.getParent();
		}
		NestSpecification nest = new NestSpecification();
		ReferenceSpecification[] children = new ReferenceSpecification[1];
		children[0] = createReferenceSpec(visSpec);
		addReferencesToNest(children, nest);
		addToCross(nest, (CrossSpecification)s);
	}

	private void addToCross(NestSpecification nest, CrossSpecification cross) {
		Specification[] children = cross.getChildren();
		// One extra slot holds the new nest. Example: children [A, B] with isAfter false gives
		// [nest, A, B].
		Specification[] replacements = new Specification[children.length + 1];
		int replacementIndex = 0;

		if (isAfter) {
			copyChildren(children, replacements, replacementIndex, cross);
			replacements[children.length] = nest;
		} else {
			replacements[0] = nest;
			// copyChildren receives the index by value, so this increment only sets where copying
			// starts.
			replacementIndex++;
			copyChildren(children, replacements, replacementIndex, cross);
		}
		
	    addChildrenToCross(replacements, cross);
	}

	private void copyChildren(Specification[] children,	Specification[] replacements, int replacementIndex, CrossSpecification cross) {
		for (int i = 0; i < children.length; i++) {
			replacements[replacementIndex++] = children[i];
		    // Each child is detached while copied, leaving the cross empty before
		    // addChildrenToCross refills it in the new order.
		    cross.remove(children[i]);
		}
	}
	
	private void addVariable(ReferenceSpecification ref, VisualizationSpecification visSpec) {
		Specification s = ref.getParent();
		if (s instanceof NestSpecification) {
			NestSpecification nest = (NestSpecification)s;
			Specification[] children = nest.getChildren();
			// Sized for the case where every child matches; unused tail slots stay null. Example:
			// nest [A, B] with target B and isAfter true gives [A, B, new, null].
			Specification[] replacements = new Specification[children.length * 2];

			int replacementIndex = 0;
			
			for (Specification child : children) {
				// Children that are not references are neither copied nor removed, so they stay in
				// the nest.
				if (child instanceof ReferenceSpecification) {	
					String name = ((ReferenceSpecification) child).getReference().getId();
					if (name.equals(ref.getReference().getId())) {
						if (isAfter) {
							replacements[replacementIndex++] = child;
							replacements[replacementIndex++] = createReferenceSpec(visSpec);
						} else {
							replacements[replacementIndex++] = createReferenceSpec(visSpec);
							replacements[replacementIndex++] = child;
						}
					} else {
						replacements[replacementIndex++] = child;
					}
					nest.remove(child);
				}
			}
			
			addReferencesToNest(replacements, nest);
		} else if (s instanceof CrossSpecification) {
			// A bare reference directly in a cross becomes a two-member nest that takes its place.
			ReferenceSpecification[] children = new ReferenceSpecification[2];
			if (isAfter) {
				children[0] = ref;
				children[1] = createReferenceSpec(visSpec);
			} else {
				children[0] = createReferenceSpec(visSpec);
				children[1] = ref;
			}
			NestSpecification nest = new NestSpecification();
			addReferencesToNest(children, nest);
			replaceInCross(ref, nest, (CrossSpecification)s);
		}
	}
	
    private void replaceInCross(ReferenceSpecification ref, NestSpecification nest, CrossSpecification cross) {
		Specification[] children = cross.getChildren();
		Specification[] replacements = new Specification[children.length];
		
		for (int i = 0; i < children.length; i++) {
		    // Matching is by id, so every cross member referring to the same variable is replaced
		    // by this one nest object.
		    if (children[i] instanceof ReferenceSpecification && (( ReferenceSpecification)children[i]).getReference().getId().equals(ref.getReference().getId())) {
		    	replacements[i] = nest;
		    } else {
		    	replacements[i] = children[i];
		    }
		    cross.remove(children[i]);
		}
		
	    addChildrenToCross(replacements, cross);
	}

	private void addChildrenToCross(Specification[] replacements, CrossSpecification cross) {
		ReferenceSpecification ref;
		for (int i = 0; i < replacements.length; i++) {
			ref = null;
            if (replacements[i] instanceof ReferenceSpecification) {
                ref = (ReferenceSpecification) replacements[i];
            }
			// References are unwrapped to the variable or expression they point to, checked before
			// bare variables and expressions; a null entry or one of any other type is not added.
			if (ref != null && ref.getReference() instanceof VariableSpecification) {
				cross.addOperand((VariableSpecification) ref.getReference());
			} else if (replacements[i] instanceof VariableSpecification) {
				cross.addOperand((VariableSpecification) replacements[i]);
			} else if (ref != null && ref.getReference() instanceof ExpressionSpecification) {
				cross.addOperand((ExpressionSpecification) ref.getReference());
			} else if (replacements[i] instanceof ExpressionSpecification) {
				cross.addOperand((ExpressionSpecification) replacements[i]);
			}
		}
	}

	/**
	 * Same conversion as for crosses; null slots left over in a replacement array that was sized
	 * larger than needed for a nest are skipped here.
	 */
	private void addReferencesToNest(Specification[] replacements, NestSpecification nest) {
		ReferenceSpecification ref;
		for (Specification replacement : replacements) {
			ref = null;
            if (replacement instanceof ReferenceSpecification) {
                ref = (ReferenceSpecification) replacement;
            }
			if (ref != null && ref.getReference() instanceof VariableSpecification) {
				nest.addOperand((VariableSpecification) ref.getReference());
			} else if (replacement instanceof VariableSpecification) {
				nest.addOperand((VariableSpecification) replacement);
			} else if (ref != null && ref.getReference() instanceof ExpressionSpecification) {
				nest.addOperand((ExpressionSpecification) ref.getReference());
			} else if (replacement instanceof ExpressionSpecification) {
				nest.addOperand((ExpressionSpecification) replacement);
			}
		}
	}
}
