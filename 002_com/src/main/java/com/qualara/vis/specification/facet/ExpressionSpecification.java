package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;

/**
 * An ExpressionSpecification defines a recursive relationship between variables. It's only used as a facet. The only
 * children are either other ExpressionSpecifications or VariableSpecification. A recursive definition of an
 * ExpressionSpecification is either a single VariableSpecification or an operator applied to two other
 * ExpressionSpecifications.
 * 
 * Typically, the children will have (have had) roles, however we're not inforcing that.
 */
public abstract class ExpressionSpecification extends AbstractSpecification {

    /**
     * Protected no arg constructor
     */
    protected ExpressionSpecification() {

    }


    /**
     * The order of the arguments is basically irrelevant to define the set of terms in a nesting
     * 
     * @param a
     * @param b
     */
    ExpressionSpecification(VariableSpecification a, VariableSpecification b) {
        // Variables are always stored inside "variable" references. getOperands, replace and
        // remove all rely on that wrapping.
        add(new ReferenceSpecification("variable", a));
        add(new ReferenceSpecification("variable", b));
    }


    /**
     * The order of the arguments is basically irrelevant to define the set of terms in a nesting
     * 
     * @param a
     * @param b
     */
    ExpressionSpecification(ExpressionSpecification a, VariableSpecification b) {
        add(a);
        add(new ReferenceSpecification("variable", b));
    }


    /**
     * The order of the arguments is basically irrelevant to define the set of terms in a nesting
     * 
     * @param a
     * @param b
     */
    ExpressionSpecification(VariableSpecification a, ExpressionSpecification b) {
        add(new ReferenceSpecification("variable", a));
        add(b);
    }


    /**
     * The order of the arguments is basically irrelevant to define the set of terms in a nesting
     * 
     * @param a
     * @param b
     */
    ExpressionSpecification(ExpressionSpecification a, ExpressionSpecification b) {
        add(a);
        add(b);
    }


    /**
     * Recursively access operands of this ExpressionSpecification. There maybe expressions or variables
     */
    public Specification[] getOperands() {
        // The child array is cloned, so unwrapping the references here does not write back into
        // the array returned by getChildren.
        Specification[] children = getChildren().clone();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof ReferenceSpecification) {
                ReferenceSpecification ref = (ReferenceSpecification) children[i];
                // Each reference is replaced by the variable it points to, so callers see
                // variables and nested expressions, never reference wrappers.
                children[i] = ref.getReference();
            }
        }
        return children;
    }


    /**
     * Set the first expression or variable operand for this operation
     * 
     * @param a The first expression or variable operand for this operation
     */
    public void setA(VariableSpecification a) {
        // Index 0 is the first child. setN rebuilds every child to place this operand there.
        setN(a, 0);
    }


    /**
     * Set the first expression or variable operand for this operation
     * 
     * @param a The first expression or variable operand for this operation
     */
    public void setA(ExpressionSpecification a) {
        setN(a, 0);
    }


    /**
     * Set the second expression or variable operand for this operation
     * 
     * @param b The second expression or variable operand for this operation
     */
    public void setB(VariableSpecification b) {
        // If there are fewer than two children, setN appends the operand after the existing ones.
        setN(b, 1);
    }


    /**
     * Set the second expression or variable operand for this operation
     * 
     * @param b The second expression or variable operand for this operation
     */
    public void setB(ExpressionSpecification b) {
        setN(b, 1);
    }


    /**
     * Replace the given variable replacee with the replacement in this ExpressionSpecification. The replacement will be
     * performed in the nearest parent or child within the expression. That is, if there is a match in a direct child,
     * we don't recurse any deeper. Otherwise, we look for a nested expression. In this way, if the variable appears in
     * both the parent expression and a child expression, the replacement would occur in the parent expression.
     * 
     * @param replacee a variable to be replaced
     * @param replacement the new variable
     * @return true if the replacement was made
     */
    public boolean replace(VariableSpecification replacee, VariableSpecification replacement) {
        Specification[] specs = this.getChildren();
        for (int i = 0; i < specs.length; i++) {
            // Matches on identity (==), not equality, so only the same variable object is
            // replaced.
            if (specs[i] instanceof ReferenceSpecification
                    && ((ReferenceSpecification) specs[i]).getReference() == replacee) {
                // Only the first match at this level is replaced. Later duplicates of the same
                // variable are left as they are.
                setN(replacement, i);
                return true;
            }
        }

        // look for replacement deeper in the nesting
        for (Specification spec : specs) {
            // Depth-first in child order, and it stops at the first nested expression that makes a
            // replacement.
            if (spec instanceof ExpressionSpecification
                    && ((ExpressionSpecification) spec).replace(replacee, replacement)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean remove(Specification child) {
        // find the reference to remove
        Specification[] children = getChildren();
        // A variable is looked up through its wrapping reference. Removing the reference is what
        // removes the variable.
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof ReferenceSpecification) {
                ReferenceSpecification ref = (ReferenceSpecification) children[i];
                if (ref.getReference() == child) {
                    super.remove(ref);
                    return true;
                }
            }
        }
        // A child that is not a wrapped variable, such as a nested expression or the reference
        // itself, is removed directly.
        return super.remove(child);
    }


    /**
     * Variables have to be wrapped in reference specs. This does this for you.
     * 
     * @param spec
     */
    private void addSpecificationChild(AbstractSpecification spec) {
        if (spec instanceof VariableSpecification) {
            add(new ReferenceSpecification("variable", spec));
        } else {
            add(spec);
        }
    }


    /**
     * Set Operand n in the expression tree. If the tree already has n elements, drop n from the list of children. Else
     * just append spec.
     * 
     * @param spec
     * @param n
     */
    private void setN(AbstractSpecification spec, int n) {
        // The old children are kept in this array because every child is removed and then re-added
        // in order.
        Specification[] specs = getChildren();
        for (Specification specification : specs) {
            remove(specification);
        }
        for (int i = 0; i < n && i < specs.length; i++) {
            // Re-adding a reference re-wraps it only if it is a variable. References and
            // expressions go back unchanged.
            addSpecificationChild((AbstractSpecification) specs[i]);
        }
        // For example, with 2 children and n = 1, the result is old[0], then spec. With n beyond
        // the old length, all old children are kept and spec is appended.
        addSpecificationChild(spec);
        // The child previously at n is dropped and the rest keep their order.
        for (int i = n + 1; i < specs.length; i++) {
            addSpecificationChild((AbstractSpecification) specs[i]);
        }
    }
}
