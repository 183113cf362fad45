/*
 * The editable factory that GplTreeConfiguration hands out as one shared instance for GPL tree
 * panels.
 */
package com.qualara.gpl.editor.tree.gpl.config;

import com.qualara.gpl.editor.tree.ui.model.Editable;
import com.qualara.gpl.editor.tree.ui.model.EditableFactory;

import java.awt.Component;

import javax.swing.JOptionPane;

final class GplEditableFactory implements EditableFactory
{
    @Override
    public Editable createEditable(Component parentComponent)
    {
        JOptionPane.showMessageDialog(parentComponent, "Not done yet");
        return null;
    }
}
