/*
 * Event fired on the owning call when replaceParameter swaps the existing parameter of a return
 * type for a new one, recording both outgoing and incoming child.
 */
package com.qualara.gpl.syntax.function.named;

import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCallEvent;

public final class ReplaceChildEvent extends FunctionCallEvent {

    public final FunctionCall oldChild;

    public final FunctionCall newChild;

    ReplaceChildEvent(
            FunctionCall source,
            FunctionCall oldChild,
            FunctionCall newChild) {
        super(source);
        // With assertions enabled, both children must be non-null.
        assert oldChild != null;
        assert newChild != null;
        this.oldChild = oldChild;
        this.newChild = newChild;
    }
    
    public String toString() {
        return "ReplaceChildEvent(" + source.toString() + "," + oldChild.toString() + "," + newChild.toString() + ")";
    }

}
