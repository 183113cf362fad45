package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

/**
 * Nest specification is used in nested expressions of facet definitions. This provides
 * strictly ordering of nesting, i.e., below. The domain of the resulting facet is
 * the combination of the two terms.
 * 
 */
public class NestSpecification extends ExpressionSpecification {
    
    /**
     * Create empty instance
     */
    public NestSpecification() {
        /* Constructor only needs to call base class in this case */
    }

    /**
     * Create instance with operand definitions
     * 
     * @param left Left-hand definition to nest
     * @param right Right-hand definition to nest
     */
    public NestSpecification( ExpressionSpecification left, ExpressionSpecification right ) {
        // The left operand is passed first and stays first, so the order of the arguments gives
        // the order of nesting.
        super( left, right );
    }

    /**
     * Create instance with operand definitions
     * 
     * @param left Left-hand definition to nest
     * @param right Right-hand definition to nest
     */
    public NestSpecification( VariableSpecification left, ExpressionSpecification right ) {
        // Variable operands are handled by the base constructor, which receives them unchanged.
        super( left, right );
    }

    /**
     * Create instance with operand definitions
     * 
     * @param left Left-hand definition to nest
     * @param right Right-hand definition to nest
     */
    public NestSpecification( ExpressionSpecification left, VariableSpecification right ) {
        super( left, right );
    }

    /**
     * Create instance with operand definitions
     * 
     * @param left Left-hand definition to nest
     * @param right Right-hand definition to nest
     */
    public NestSpecification( VariableSpecification left, VariableSpecification right ) {
        super( left, right );
    }

    /**
     * Add an operand
     * 
     * @param term The operand in the expression
     */
    public void addOperand( ExpressionSpecification term ) {
        add( term );
    }

    /**
     * Add a variable operand
     * 
     * @param term The variable operand in the expression
     */
    public void addOperand(VariableSpecification term) {
        // A variable is wrapped in a "variable" reference, the same way as
        // FacetingSpecification.setExpressionChild, rather than being added as a child directly.
        add(  new ReferenceSpecification( "variable", term ) );
    }
}
