/*
 * Event that a NamedArgument fires on its owning call after adding a parameter, with that owner as
 * source and the added call as child.
 */
package com.qualara.gpl.syntax.function.named;

import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCallEvent;

public final class AddChildEvent extends FunctionCallEvent {

    public final FunctionCall child;

    AddChildEvent(FunctionCall source, FunctionCall child) {
        super(source);
        assert child != null;
        this.child = child;
    }
    
    public String toString() {
        return "AddChildEvent(" + source.toString() + "," + child.toString() + ")";
    }

}
