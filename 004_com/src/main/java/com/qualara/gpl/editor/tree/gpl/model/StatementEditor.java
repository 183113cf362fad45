/*
 * Label editor for a ProgramStatement node. It edits the statement's function call through
 * FCEditor and shows that call after the statement's label and optional assigned name, with a wide
 * oblong icon.
 */
package com.qualara.gpl.editor.tree.gpl.model;

import com.qualara.gpl.syntax.primitive.Name;
import com.qualara.gpl.syntax.statement.ProgramStatement;

import javax.swing.Icon;

/**
 * A class which edits a ProgramStatement.
 */
final class StatementEditor extends FCEditor {
    private static final String typeColor = "#000099";
    private final ProgramStatement statement;
    private final Icon icon;

    /**
     * Constructor for a StatementEditor.
     *
     * @param programStatement The program statement in question
     * @param mtm The tree model which governs the editor
     */
    StatementEditor(ProgramStatement programStatement,
                    MyTreeModel mtm) {
        // The statement's function call becomes the edited call, so child add and remove events
        // come from it.
        super(programStatement.getFunctionCall(), mtm);
        this.statement = programStatement;
        icon = new RectangleIcon(iconColor, false);
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder(60);
        stringBuilder.append("<html><font color=\"" + typeColor + "\"><code>" +
                statement.getLabel().getName() + ":</code></font> ");
        // The name part is optional. For label L, name x and call f, the text reads L: x = f in
        // HTML colours; without a name it reads L: f.
        Name name = statement.getName();
        if (name != null) {
            stringBuilder.append("<font color=" + identifierColor + ">" +
                    name.getIdentifier() + "</font> = ");
        }
        stringBuilder.append(getFunctionString(functionCall));
        return stringBuilder.toString();
    }

    public Icon getIcon() {
        return icon;
    }
}
