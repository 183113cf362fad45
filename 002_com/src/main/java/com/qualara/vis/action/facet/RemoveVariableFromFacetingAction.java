/*
 * Removes one variable from a graph's faceting expression by finding a ReferenceSpecification
 * whose target id equals the given name and editing the tree around it. modifyExpression finds the
 * first match and passes it to removeVariable. A reference inside a nest is dropped from the nest,
 * and a nest left with a single reference is folded into its parent cross through
 * removeNestWithOneVariableOnly and removeNestFromCross. A reference sitting directly in a cross
 * is replaced by a UnitySpecification placeholder. When the top-level cross ends up holding only
 * placeholders, the whole faceting child is removed from the graph.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;

public class RemoveVariableFromFacetingAction extends AbstractFacetVariableAction
{
    
    /**
     * Id of the variable to remove, compared with the target id of each reference; it is never
     * null after construction.
     */
    private String variable;
    
    public RemoveVariableFromFacetingAction(String variable)
    {
        super(ACTS_ON_SINGLE_GRAPH);
        // Rejects null at construction; a null name could never match any reference, and the tests
        // expect construction itself to fail.
        if(variable == null) throw new NullPointerException("variable"); //$NON-NLS-1$
        this.variable = variable;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Specification modifyExpression(GraphSpecification graphSpec)
    {
        // Precondition: the graph has a faceting child whose expression child is set, since both
        // are used directly.
        FacetingSpecification facet = graphSpec.getFacetingChild();
        // The references are collected once, before any edit. Only the first one whose target id
        // matches is acted on, and the loop then breaks so the array, now stale, is not walked
        // further.
        ReferenceSpecification[] refs = 
            facet.getExpressionChild().findDescendantsOfType(ReferenceSpecification.class);
        boolean varFound = false;
        for(int j = 0; j < refs.length; j++)
        {
            String name = refs[j].getReference().getId();
            if(name.equals(variable))
            {
                removeVariable(refs,j,facet);
                varFound = true;
                break;
            }
        }
        // Returns graphSpec only when something was removed; null means no change, which the tests
        // expect for a name that no reference points to.
        if(varFound)
        {
            // Read again after the edit, because removeNestWithOneVariableOnly may set the
            // expression child anew.
            Specification expression = facet.getExpressionChild();
            if(expression instanceof CrossSpecification)
            {
                Specification[] children = ((CrossSpecification)expression).getChildren();
                // allUnity starts true, so a cross with no children also counts as emptied.
                // Example: [Unity, Unity] passes and the faceting is dropped, while [reference,
                // Unity] keeps it.
                boolean allUnity = true;
                for(int i = 0; i < children.length; i++)
                {
                    if(!(children[i] instanceof UnitySpecification))
                    {
                        allUnity = false;
                        break;
                    }
                }
                if(allUnity)
                {
                    graphSpec.remove(facet);
                }
            }
            return graphSpec;
        }
        return null;
    }

    /**
     * Edits the parent of refs[j]. Only nest and cross parents are handled; any other parent
     * leaves the tree unchanged.
     */
    private void removeVariable(ReferenceSpecification[] refs, int j, FacetingSpecification facet)
    {
        Specification s = refs[j].getParent();
        // if it's in a nest, remove it from the nest
        if(s instanceof NestSpecification)
        {
            s.remove(refs[j]);
            // A nest reduced to one child is collapsed. For example, a two-reference nest that
            // loses one leaves a single reference, which then replaces the nest in its cross.
            if(((NestSpecification) s).getChildren().length == 1)
            {
                removeNestWithOneVariableOnly(s, facet);
            }
        }
        else if(s instanceof CrossSpecification)
        {
            CrossSpecification cross = ((CrossSpecification) s);
            Specification[] children = cross.getChildren();
            // Every child is detached and then added back from replacements in index order. Each
            // matching reference's Unity placeholder therefore keeps its position, and the cross
            // keeps its operand count: [ref a, ref b] with b removed becomes [ref a, Unity].
            Specification[] replacements = new Specification[children.length];
            // for each index that we're removing, replace with a UnitySpecification child
            for(int i = 0; i < children.length; i++)
            {
                if( (children[i] instanceof ReferenceSpecification) &&
                        (((ReferenceSpecification) children[i]).getReference().getId().equals(variable)))
                {
                    replacements[i] = new UnitySpecification();
                }
                else
                {
                    replacements[i] = children[i];
                }
                cross.remove(children[i]);
            }
            // Replacements are re-added by type; a reference not caught by the earlier checks is
            // re-added through its target, cast to VariableSpecification.
            for(int i = 0; i < replacements.length; i++)
            {
                if(replacements[i] instanceof ExpressionSpecification)
                {
                    ((CrossSpecification)s).addOperand((ExpressionSpecification)replacements[i]);
                }
                else if(replacements[i] instanceof VariableSpecification)
                {
                    ((CrossSpecification)s).addOperand((VariableSpecification)replacements[i]);
                }
                else if( replacements[i] instanceof ReferenceSpecification)
                {
                    ((CrossSpecification)s).addOperand(
                            (VariableSpecification)
                            ((ReferenceSpecification)replacements[i]).getReference());
                }
            }
        }
    }
    
    /**
     * Called after a nest shrank. The nest's parent is cast to CrossSpecification, so the nest
     * must sit directly in a cross.
     */
    private void removeNestWithOneVariableOnly(Specification s, FacetingSpecification facet)
    {
        // if this nest has only one child, continue
        Specification[] children = ((NestSpecification) s).getChildren();
        if((children.length == 1) && (children[0] instanceof ReferenceSpecification))
        {
            // move the contents of the nest up a level: the nest is replaced in its parent cross
            // by the variable its remaining reference points to
            CrossSpecification cross = (CrossSpecification) ((NestSpecification) s).getParent();
            // The remaining reference's target must be a VariableSpecification for the cast below.
            Specification replacement = ((ReferenceSpecification) children[0]).getReference();
            cross = removeNestFromCross((NestSpecification) s,
                (VariableSpecification) replacement, cross);
            // When the rebuilt cross is the top-level expression it is set again as the expression
            // child so the faceting points at the updated operands.
            if (cross != null && cross == facet.getExpressionChild())
            {
                facet.setExpressionChild(cross);
            }
        }
    }

    /**
     * Replaces nest inside cross by varSpec and returns the same cross object. The nest is located
     * by id among the non-reference children. Every child is detached, and the replacements are
     * re-added in index order with references resolved to their targets first, so [nest, ref x]
     * becomes operands [varSpec, x] in that order.
     */
    private CrossSpecification removeNestFromCross(NestSpecification nest,
        VariableSpecification varSpec, CrossSpecification cross)
    {
        Specification[] children = cross.getChildren();
        Specification[] replacements = new Specification[children.length];
        for(int i = 0; i < children.length; i++)
        {
            if( !(children[i] instanceof ReferenceSpecification ) &&
                (children[i].getId().equals(nest.getId())))
            {
                replacements[i] = varSpec;
            }
            else
            {
                replacements[i] = children[i];
            }
            cross.remove(children[i]);
        }
        for(int i = 0; i < replacements.length; i++) {
            if(replacements[i] instanceof ReferenceSpecification)
            {
                replacements[i] = ((ReferenceSpecification) replacements[i]).getReference();
            }
            if(replacements[i] instanceof VariableSpecification)
            {
                cross.addOperand((VariableSpecification)replacements[i]);
            }
            else if(replacements[i] instanceof ExpressionSpecification)
            {
                cross.addOperand((ExpressionSpecification)replacements[i]);
            }
        }
        return cross;
    }
}
