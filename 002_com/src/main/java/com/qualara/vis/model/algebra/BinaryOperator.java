package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.util.Log;

/**
 * An Expression that is the result of applying a binary operator to two operand expressions.
 *
 */
abstract class BinaryOperator implements Expression {
    private Expression left;
    private Expression right;

    /**
     * Creates a BinaryOperator having operands {@code a} and {@code b}.
     * @param a the left operand
     * @param b the right operand
     */
    protected BinaryOperator(Expression a, Expression b) {
        left = a;
        right = b;
    }

    /**
     * Returns the varset that results from applying this binary operator.
     *
     * @return the varset
     * @throws IncompatibleDomainException    if the operands have incompatible domains
     * @throws IncompatibleVariablesException   if two varsets are listwise compatible but from different sources
     */
    public final VarSet compute() throws IncompatibleDomainException, IncompatibleVariablesException {
        // The left operand is always computed before the right one, so any exception from the left
        // side comes first.
        VarSet leftSet = left.compute();
        VarSet rightSet = right.compute();
        Log.finest("BinaryOperator", "evaluate", getClass().getName());
        VarSet varSet = evaluate(leftSet, rightSet);
        Log.finest("BinaryOperator", "evaluate", "done");
        return varSet;
    }

    /**
     * Returns a varset that is the result of applying this type to operands.
     *
     * @param a left operand
     * @param b right operand
     * @return the combined varset
     * @throws IncompatibleDomainException    if the operands have incompatible domains
     * @throws IncompatibleVariablesException   if two varsets are listwise compatible but from different sources
     */
    abstract VarSet evaluate(VarSet a, VarSet b) throws IncompatibleDomainException, IncompatibleVariablesException;
}
