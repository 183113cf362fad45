package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

/**
 * Expression that blends its operands.
 */
public class BlendSpecification extends ExpressionSpecification {
    /**
     * Creates a blend without operands
     */
    public BlendSpecification() {
    }


    /**
     * The order of the arguments is basically irrelevant to define the set of terms in a nesting
     * 
     * @param a
     * @param b
     */
    public BlendSpecification(VariableSpecification a, VariableSpecification b) {
        // Operand order decides the child order: a becomes child 0 and b becomes child 1.
        super(a, b);
    }


    /**
     * The order of the arguments is basically irrelevant to define the set of terms in a nesting
     * 
     * @param a
     * @param b
     */
    public BlendSpecification(ExpressionSpecification a, VariableSpecification b) {
        super(a, b);
    }


    /**
     * The order of the arguments is basically irrelevant to define the set of terms in a nesting
     * 
     * @param a
     * @param b
     */
    public BlendSpecification(VariableSpecification a, ExpressionSpecification b) {
        super(a, b);
    }


    /**
     * The order of the arguments is basically irrelevant to define the set of terms in a nesting
     * 
     * @param a
     * @param b
     */
    public BlendSpecification(ExpressionSpecification a, ExpressionSpecification b) {
        super(a, b);
    }


    /**
     * An expression operand is added directly as a child. Operands are appended, so their count is
     * not limited to two.
     */
    public void addOperand(ExpressionSpecification term) {
        add(term);
    }


    public void addOperand(VariableSpecification term) {
        // A variable operand is wrapped in a "variable" reference rather than added as a child
        // itself.
        add(new ReferenceSpecification("variable", term));
    }
}
