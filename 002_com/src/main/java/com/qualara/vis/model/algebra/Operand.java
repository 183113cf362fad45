/*
 * Wraps a fixed VarSet as a leaf expression; compute returns that stored set itself without
 * evaluating anything.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.util.Copyright;

@Copyright("(C) Example Vendor")
final class Operand implements Expression {

    private VarSet variable;

    Operand(VarSet variable) {
        this.variable = variable;
    }

    public VarSet compute() {
        return variable;
    }

}
