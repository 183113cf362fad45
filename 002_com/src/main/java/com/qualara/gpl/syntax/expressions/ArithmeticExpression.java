/*
 * A Primitive that holds an arithmetic expression only as its source text; both accessors return
 * that text unchanged.
 */
package com.qualara.gpl.syntax.expressions;

import com.qualara.gpl.syntax.primitive.Primitive;

public final class ArithmeticExpression extends Primitive {
    private final String originalExpression;
    
    public ArithmeticExpression(String originalExpression) {
        this.originalExpression = originalExpression;
    }
    
    public String getOriginalExpressionString() {
        return originalExpression;
    }
    public String toString() {
        return originalExpression;
    }
}
