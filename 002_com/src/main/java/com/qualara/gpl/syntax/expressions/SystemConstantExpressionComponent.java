/*
 * Wraps one non-null SystemConstant so it can appear as a component of an expression, delegating
 * its text, equality and hash code to the wrapped constant.
 */
package com.qualara.gpl.syntax.expressions;

import com.qualara.gpl.syntax.primitive.SystemConstant;

/**
 * This class acts as a container for a SystemConstant.
 * 
 */
public final class SystemConstantExpressionComponent extends ExpressionComponent {


    private final SystemConstant scPrimitive;
    
    /**
     * constructs a SystemConstantExpressionComponent with a SystemConstant dependency
     */
    public SystemConstantExpressionComponent(SystemConstant sc) {
        // Rejecting null here lets toString, equals and hashCode dereference the constant without
        // checks.
        if(sc == null){
            throw new NullPointerException("Scprimitive is null");
        }
        this.scPrimitive = sc;
    }
    /**
     * returns the contained systemconstant
     * @return the systemConstant
     */
    public SystemConstant getSystemConstantPrimitive() {
        return this.scPrimitive;
    }

    @Override
    public String toString() {
        return scPrimitive.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SystemConstantExpressionComponent)) return false;
        SystemConstantExpressionComponent that = (SystemConstantExpressionComponent) o;
        // Equality depends only on the wrapped constant, so two wrappers around equal constants
        // are equal.
        return scPrimitive.equals(that.scPrimitive);
    }

    @Override
    public int hashCode() {
        // Scaling by 29 keeps the hash consistent with equals, since equal constants give equal
        // products.
        return 29* scPrimitive.hashCode();
    }
}
