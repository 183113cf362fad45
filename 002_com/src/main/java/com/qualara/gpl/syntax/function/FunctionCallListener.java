/*
 * Callback interface notified with a FunctionCallEvent when a function call changes.
 */
package com.qualara.gpl.syntax.function;

import java.util.EventListener;

public interface FunctionCallListener extends EventListener {
	public void functionCallChanged(FunctionCallEvent e);

}
