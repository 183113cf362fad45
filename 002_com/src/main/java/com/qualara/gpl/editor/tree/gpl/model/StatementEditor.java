/*
 * Labels the top-level tree node for one program statement: the statement label in blue code font,
 * then the assigned name in purple when present, then the text of its function call. Editing and
 * child updates come from FCEditor acting on the statement's function call, and the icon is a wide
 * rectangle.
 */
package com.qualara.gpl.editor.tree.gpl.model;

import com.qualara.gpl.syntax.primitive.Name;
import com.qualara.gpl.syntax.statement.ProgramStatement;

import javax.swing.Icon;

final class StatementEditor extends FCEditor {
    private static final String typeColor = "#000099";

    private final ProgramStatement statement;
    private final Icon icon;

    StatementEditor(ProgramStatement statement, MyTreeModel model) {
        super(statement.getFunctionCall(), model);
        this.statement = statement;
        this.icon = new RectangleIcon(iconColor, false);
    }

    public String toString() {
        StringBuilder s = new StringBuilder(60);

        // label
        s.append("<html><font color=\"" + typeColor + "\"><code>").append(statement.getLabel().getName()).append(":</code></font> ");

        // name
        Name name = statement.getName();
        // A statement with no assigned name, such as a bare call, skips the "name =" part.
        if (name != null) {
            s.append("<font color=purple>").append(name.getIdentifier()).append("</font> = ");
        }

        // functionCall
        s.append(getFunctionString(functionCall));

        return s.toString();
    }

    public Icon getIcon() {
        return icon;
    }
}
