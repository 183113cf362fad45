package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

/**
 * Expression that combines its operands with the dot operator.
 */
public class DotSpecification extends ExpressionSpecification {
    /**
     * Creates a dot expression without operands
     */
    public DotSpecification() {
    }


    /**
     * The order of the arguments is basically irrelevant to define the set of terms in a nesting
     * 
     * @param a
     * @param b
     */
    public DotSpecification(VariableSpecification a, VariableSpecification b) {
        // Operand order decides the child order: a becomes child 0 and b becomes child 1.
        super(a, b);
    }


    /**
     * The order of the arguments is basically irrelevant to define the set of terms in a nesting
     * 
     * @param a
     * @param b
     */
    public DotSpecification(ExpressionSpecification a, VariableSpecification b) {
        super(a, b);
    }


    /**
     * The order of the arguments is basically irrelevant to define the set of terms in a nesting
     * 
     * @param a
     * @param b
     */
    public DotSpecification(VariableSpecification a, ExpressionSpecification b) {
        super(a, b);
    }


    /**
     * The order of the arguments is basically irrelevant to define the set of terms in a nesting
     * 
     * @param a
     * @param b
     */
    public DotSpecification(ExpressionSpecification a, ExpressionSpecification b) {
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
