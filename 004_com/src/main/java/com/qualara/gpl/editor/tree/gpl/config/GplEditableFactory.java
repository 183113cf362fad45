/*
 * EditableFactory that GplTreeConfiguration creates once and returns from getEditableFactory;
 * createEditable opens its message dialog over the given source component.
 */
package com.qualara.gpl.editor.tree.gpl.config;

import com.qualara.gpl.editor.tree.ui.model.Editable;
import com.qualara.gpl.editor.tree.ui.model.EditableFactory;

import java.awt.Component;

import javax.swing.JOptionPane;

final class GplEditableFactory implements EditableFactory {
    public Editable createEditable(Component source) {
        JOptionPane.showMessageDialog(source, "Not done yet");
        return null;
    }
}
