/*
 * Static helpers over a tree of FunctionCalls: joining string primitives into one string, and
 * collecting calls by return type or by function. Collection walks the tree depth-first, visiting
 * a call before its children and descending only through NamedArgument parameters.
 */
package com.qualara.gpl.syntax.function;

import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.StringPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static tools for handling FunctionCalls.
 *
 *
 */
public final class FunctionCalls {
    // Not instantiable
    private FunctionCalls() { }

    public static String concatenate(PrimitiveArgument pa) {
        // A null argument yields null, an empty primitive list yields an empty string, and any
        // primitive that is not a StringPrimitive makes the cast fail.
        if (pa == null) return null;
        List<Primitive> strings = pa.getPrimitives();
        StringBuilder name = new StringBuilder(strings.size() * 80);
        for (Primitive string : strings) {
            name.append(((StringPrimitive) string).getString());
        }
        return name.toString();
    }

    /**
     * Gets a list of functionCall and its descendant function calls that return returnType.
     */
    public static List<FunctionCall> getFunctionCalls(FunctionCall functionCall, Type returnType) {
        List<FunctionCall> rete = new ArrayList<FunctionCall>(8);
        if (returnType.equals(functionCall.getReturnType())) rete.add(functionCall);

        Argument argument = functionCall.getArgument();
        if (argument instanceof NamedArgument) {
            NamedArgument na = (NamedArgument) argument;
            for (FunctionCall child : na.getParameters()) {
                rete.addAll(getFunctionCalls(child, returnType));
            }
        }
        return rete;
    }

    /**
     * Narrows the return-type search to calls whose Function is equal, which for Function means
     * the same name; e.g. a tree holding calls named a and b that both return type T yields only
     * the a calls.
     */
    public static List<FunctionCall> getFunctionCalls(FunctionCall functionCall, Function function) {
        List<FunctionCall> funcCalls = getFunctionCalls(functionCall, function.getReturnType());
        for (Iterator<FunctionCall> iter = funcCalls.iterator(); iter.hasNext(); )
            if (!iter.next().getFunction().equals(function)) iter.remove();

        return funcCalls;
    }
}
