/*
 * Turns a function-call argument into the list of editor rows shown for a chosen argument
 * definition, using ValueLine's factory methods to build each row. getArgumentLines picks a
 * private overload by the definition's runtime class; the argument and the parent dialog are fixed
 * at construction and reused for every call. A primitive definition yields one row per stored
 * primitive, or one undefined row per nested call when the argument is named. A named definition
 * yields one row per nested call plus one row for each defined type with no call, marking which
 * types the definition requires.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.named.NamedArgumentDefinition;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgumentDefinition;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.util.NeverShouldHappenException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;

final class ArgumentHandler {
    private final Argument argument;
    private final JDialog parent;

    ArgumentHandler(Argument arg, JDialog _parent) {
        this.argument = arg;
        this.parent = _parent;
    }

    List getArgumentLines(ArgumentDefinition def) {
        if (def instanceof PrimitiveArgumentDefinition) {
            return getArgumentLines((PrimitiveArgumentDefinition)def);
        }
        
        if (def instanceof NamedArgumentDefinition) {
            return getArgumentLines((NamedArgumentDefinition)def);
        }
        
        throw new IllegalArgumentException(
            "Unsupported argument definition: " + def);
    }
    
    private List getArgumentLines(PrimitiveArgumentDefinition def) {
        if (argument instanceof NamedArgument) {
            //Call points ONE LEVEL DOWN
            NamedArgument naa = (NamedArgument)argument;
            
            List lines = new ArrayList(naa.getParameterCount());
            for (Iterator it = naa.getParameters().iterator(); it.hasNext();){
                FunctionCall call = (FunctionCall)it.next();
                ValueLine line = ValueLine.getUndefinedLine(call);
                lines.add(line);
            }
            
            return lines;
        }
        
        if (argument instanceof PrimitiveArgument) {
            PrimitiveArgument pa = (PrimitiveArgument)argument;
            List primitives = pa.getPrimitives();
            
            Class primitiveClass = def.getPrimitiveClass();
            int min = def.getMin();
            int max = def.getMax();
            
            List lines = new ArrayList(primitives.size());
            // Positions count from 1 against the definition's bounds: with min 1, max 2 and three
            // primitives, position 1 gets the first flag true, position 2 gets both flags false,
            // and position 3 gets the second flag true.
            for (int i=0, n=primitives.size(); i<n; i++) {
                Primitive p = (Primitive)primitives.get(i);
                ValueLine line = ValueLine.getPrimitiveLine(
                    primitiveClass, p, (i+1) <= min, (i+1) > max, parent);
                lines.add(line);
            }
            
            return lines;
        }
        
        throw new NeverShouldHappenException(
            "Unsupported argument: " + argument + "(" + argument.getClass()+")");
    }
    
    private List getArgumentLines(NamedArgumentDefinition def) {
        if (!(argument instanceof NamedArgument)) {
            throw new IllegalStateException(
                "Change from PrimitiveArgument to NamedArgument is not yet supported");
        }
        
        List lines = new ArrayList(20);
        
        NamedArgument named = (NamedArgument)argument;
        
        Set definedTypes = def.getDefinedTypes();
        Set missingTypes = new HashSet(definedTypes);
        
        for (Iterator i = named.getParameters().iterator(); i.hasNext();) {
            FunctionCall call = (FunctionCall)i.next();
            Type t = call.getReturnType();
            
            // Each type seen among the calls is struck off, so after the loop missingTypes holds
            // the defined types no call returns; removing a type that is not defined does nothing.
            missingTypes.remove(t);
            
            ValueLine line;
            // A call whose return type the definition doesn't declare still gets a row, an
            // undefined one, so no nested call is hidden. Two calls with the same type each get
            // their own row.
            if (definedTypes.contains(t)) {
                line = ValueLine.getNamedArgumentLine(
                    call, def.isRequired(t), parent);
            }
            else {
                line = ValueLine.getUndefinedLine(call);
            }
            
            lines.add(line);
        }
        
        //At this point missingTypes contains ONLY the types for which
        //  we have not found a value ;)
        Set moreMissingTypes = new HashSet(definedTypes);
        moreMissingTypes.retainAll(missingTypes);
        
        // Rows for absent types go after all existing calls, in the HashSet's iteration order,
        // which need not match the definition's order.
        for (Iterator itr = moreMissingTypes.iterator(); itr.hasNext();) {
            Type t = (Type)itr.next();
            lines.add(ValueLine.getNamedArgumentUnspecifiedLine(
                t, def.isRequired(t), parent));
        }
        
        return lines;
    }
}
