package com.qualara.vis.action.facet;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Move a facet variable increase or decrease it's nesting level.
 * 
 */
public class MoveFacetVariableAction extends AbstractFacetVariableAction
{
    private final int outwardSteps;
    
    /**
     * Set up the action, the variable is not specified here, but with {@link #setVariableID}
     */
    public MoveFacetVariableAction( int outwardSteps )
    {
        super( ACTS_ON_SINGLE_GRAPH );
        this.outwardSteps = outwardSteps;
    }

    protected Specification modifyExpression( GraphSpecification graphSpec )
    {
        // Returns null if the variable has no reference in the faceting expression. Otherwise it
        // returns the parent of the changed expression.
        VariableSpecification variable = getVariable( graphSpec.getTop() );
        ReferenceSpecification target = findReference( variable, graphSpec );
        if( target == null ) {
            return null;
        }
        else if( target.getParent() instanceof CrossSpecification ) {
            return moveWithinCrossExpression( target, (CrossSpecification) target.getParent() );
        }
        else {
            // Any non-cross parent is taken to be a nest, so a reference under another expression
            // type would fail the cast.
            return moveWithinNestExpression( target, (NestSpecification) target.getParent() );
        }
    }
    
    private Specification moveWithinNestExpression( ReferenceSpecification target, NestSpecification expr )
    {
        // inside a nest moving the facet is easy one only has to shuffle
        // around the variables to simulate moving in front of some other..
        Specification[] children = expr.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] == target) {
                // An out-of-range move returns null before the expression is touched.
                if (i + outwardSteps < 0 || i + outwardSteps >= children.length) {
                    return null;
                }
                shuffle(expr, i);
                return expr.getParent();
            }
        }
        return null;
    }

    private Specification moveWithinCrossExpression( ReferenceSpecification target, CrossSpecification expr )
    {
        // inside a cross the operands alternate between the two dimensions.
        // The operands of the other dimension are extracted, the remaining
        // ones are shuffled and the extracted ones are added back in between.
        Specification[] children = expr.getChildren();
        for( int i=0; i<children.length; i++ ) {
            if( children[i]==target ) {
                // Operands of one dimension sit at even or odd indices. With 7 children and i=2
                // the count is (7-0+1)/2=4; with i=3 it is (7-1+1)/2=3.
                int sameDimensionCount = ( children.length - i%2 + 1 ) / 2;
                // The move is checked in same-dimension units (i/2), so a step that would leave
                // that dimension's operands returns null and changes nothing.
                if( i/2+outwardSteps<0 || i/2+outwardSteps>= sameDimensionCount ) {
                    return null;
                }
                // The other dimension's operands come out first, so the shuffle works only on this
                // dimension's operands and i/2 is the target's index among them.
                List<Specification> notToBeChanged = extractEverySecond( expr, (i+1)%2 );
                shuffle( expr, i/2 );
                // The offset (i+1)%2 tells whether the other dimension took the even slots (offset
                // 0) or the odd slots, so the original alternation comes back.
                addBack( expr, notToBeChanged, (i+1)%2 );   
                return expr.getParent();
            }
        }
        return null;
    }

    /**
     * Add to the given expression all the elements from the list plus all the 
     * other elements in the exprssion alternate. It might start with the list
     * elements or with the other element
     */
    private void addBack( CrossSpecification expr, List<Specification> list, int offset )
    {
        Specification[] children = expr.getChildren();
        // All children are removed first, then rebuilt in alternating order from the saved array
        // and the list.
        for( Specification specification : children ) {
            expr.remove( specification );
        }
        Iterator<Specification> it = list.iterator();
        // Offset 0 starts with a list element. Any list element left after the loop is appended,
        // so a list one longer than the array is still kept in full.
        if( offset==0 ) {
            for( int i=0; i<children.length; i++ ) {
                if( it.hasNext() ) {
                    addToExpression( expr, it.next() );
                }
                addToExpression( expr, children[i] );
            }
            if( it.hasNext() ) {
                addToExpression( expr, it.next() );
            }
        }
        else {
            for( int i=0; i<children.length; i++ ) {
                addToExpression( expr, children[i] );
                if( it.hasNext() ) {
                    addToExpression( expr, it.next() );
                }
            }
        }
    }

    /**
     * Removes every second child of the expression, starting at offset, and
     * returns the removed children
     */
    private List<Specification> extractEverySecond( CrossSpecification expr, int offset )
    {
        Specification[] children = expr.getChildren();
        List<Specification> result = new LinkedList<Specification>();
        for( int i = offset; i<children.length; i+=2 ) {
            Specification child = children[i];
            expr.remove( child );
            result.add( child );
        }
        return result;
    }

    /**
     * Moves the child at the given index by outwardSteps positions, shifting
     * the children in between by one.
     */
    private void shuffle( ExpressionSpecification expr, int index  )
    {
        Specification[] children = expr.getChildren();
        for( Specification specification : children ) {
            expr.remove( specification );
        }
        
        // Example: index 1 and outwardSteps 1 give first=1 and last=2, so [a,b,c,d] becomes
        // [a,c,b,d].
        int first = Math.min( index, index+outwardSteps );
        int last = Math.max( index, index+outwardSteps );
        for( int i=0; i<first; i++ ) {
            addToExpression( expr, children[i] );
        }
        // Outward moves put the element after the ones it passes. Inward moves put the element at
        // last ahead of the range first..last-1.
        if( outwardSteps>0 ) {
            for( int i=first+1; i<=last; i++ ) {
                addToExpression( expr, children[i] );
            }
            addToExpression( expr, children[first] );
        }
        else {
            addToExpression( expr, children[last] );
            for( int i=first; i<last; ++i ) {
                addToExpression( expr, children[i] );
            }
        }
        for( int i=last+1; i<children.length; i++ ) {
            addToExpression( expr, children[i] );
        }
    }

    private ReferenceSpecification findReference( VariableSpecification variable, GraphSpecification graphSpec )
    {
        FacetingSpecification facet = graphSpec.getFacetingChild();
        ReferenceSpecification[] refs = facet.getExpressionChild().
            findDescendantsOfType(ReferenceSpecification.class);
        for( ReferenceSpecification ref : refs ) {
            // Identity comparison, so only the exact variable object matches. The first match in
            // descendant order wins.
            if( ref.getReference()==variable ) {
                return ref;
            }
        }
        return null;
    }
}
