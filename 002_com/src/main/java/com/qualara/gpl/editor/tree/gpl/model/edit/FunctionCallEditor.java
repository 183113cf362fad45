/*
 * Public entry that opens the modal function-call dialog for a parent component, a return type and
 * an optional existing call.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;

import java.awt.Component;

public final class FunctionCallEditor {
    private FunctionCallEditor() {
    }
    
    public static FunctionCall editFunctionCall(
        Component parent, Type type, FunctionCall fc
    ) {
        assert parent != null;
        assert type != null;
        
        EditFunctionCallDialog d = new EditFunctionCallDialog(parent, type, fc);
        // Being modal, this blocks until the dialog is hidden.
        d.setVisible( true );
        
        return null;
    }
}
