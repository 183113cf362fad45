/*
 * Base type for expression parts; by default a part has no variable name at any depth.
 */
package com.qualara.gpl.syntax.expressions;

import com.qualara.gpl.syntax.primitive.UserVariableName;

public abstract class ExpressionComponent {

    public UserVariableName getVariableName(int depth) {
        return null;
    }
}
