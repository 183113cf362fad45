/*
 * Labels a tree node for a nested function call: toString renders the given type in a fixed blue
 * HTML font, followed by the inherited function string, and the icon is a square RectangleIcon in
 * the colour FCEditor chose from the argument kind.
 */
package com.qualara.gpl.editor.tree.gpl.model;

import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;

import javax.swing.Icon;

/**
 * An class that is able to edit function calls.
 */
final class FunctionCallEditor extends FCEditor {
    private static final String typeColor = "#000099";

    private final Type type;
    private final Icon icon;

    FunctionCallEditor(FunctionCall fc, MyTreeModel treeModel, Type type) {
        super( fc, treeModel );
        this.type = type;

        // assign an icon for it
        this.icon = new RectangleIcon(iconColor, true);
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        StringBuilder s = new StringBuilder(60);

        // append type
        s.append("<html><font color=\"" + typeColor + "\">" + type + "</font>");

        // append name
        s.append(" ");
        // For a named argument this adds at most the italic function name, since its child calls
        // appear as separate tree nodes.
        s.append(getFunctionString(functionCall));
        return s.toString();
    }
}
