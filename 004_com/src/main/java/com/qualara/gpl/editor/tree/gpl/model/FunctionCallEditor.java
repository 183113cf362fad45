package com.qualara.gpl.editor.tree.gpl.model;

import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;

import javax.swing.Icon;

/**
 * Class which edits a function call.
 */
final class FunctionCallEditor extends FCEditor {
    private static final String typeColor = "#000099";

    private final Type type;
    private final Icon icon;


    /**
     * Constructor for a FunctionCallEditor.
     *
     * @param fc the function call being edited
     * @param mtm The tree model which governs the editor
     * @param type The return type
     */
    FunctionCallEditor(FunctionCall fc, MyTreeModel mtm, Type type) {
        super(fc, mtm);
        this.type = type;
        // Function call nodes use the square icon.
        icon = new RectangleIcon(iconColor, true);
    }


    public Icon getIcon() {
        return icon;
    }

    /**
     * Renders as HTML: the return type in dark blue, followed by the function string.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder(60);
        stringBuilder.append("<html><font color=\"" + typeColor + "\">" + type +
        "</font>");
        stringBuilder.append(" ");
        stringBuilder.append(getFunctionString(functionCall));
        return stringBuilder.toString();
    }
}
