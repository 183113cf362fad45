/*
 * Event that NamedArgument.removeParameter fires on the owning call once a parameter is actually
 * removed, with the owner as source and the removed call as child.
 */
package com.qualara.gpl.syntax.function.named;

import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCallEvent;

public final class RemoveChildEvent extends FunctionCallEvent {

    public final FunctionCall child;

    RemoveChildEvent(FunctionCall source, FunctionCall child) {
        super(source);
        assert child != null;
        this.child = child;
    }
    
    public String toString() {
        return "RemoveChildEvent(" + source.toString() + "," + child.toString() + ")";
    }

}
