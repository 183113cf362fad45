/*
 * Event whose source is the FunctionCall passed to listeners.
 */
package com.qualara.gpl.syntax.function;

import java.util.EventObject;

public class FunctionCallEvent extends EventObject {
    public FunctionCallEvent(FunctionCall source) {
    	super(source);
    }
}
