/*
 * Editable tree items that also supply a tree icon and display label.
 */
package com.qualara.gpl.editor.tree.gpl.model;

import com.qualara.gpl.editor.tree.ui.model.Editable;

import javax.swing.Icon;

public interface GplEditable extends Editable {
    public Icon getIcon();
    public String toString();
}
