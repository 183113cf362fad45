/*
 * Supplies the GPL tree with its EditableFactory and TreeCellRenderer; both are static, so every
 * configuration instance hands out the same shared factory and renderer objects.
 */
package com.qualara.gpl.editor.tree.gpl.config;

import com.qualara.gpl.editor.tree.ui.TreeConfiguration;
import com.qualara.gpl.editor.tree.ui.model.EditableFactory;

import javax.swing.tree.TreeCellRenderer;

/**
 * The configuration for the GPL Tree.
 */
public final class GplTreeConfiguration implements TreeConfiguration {
    private static final EditableFactory editableFactory = new GplEditableFactory();

    private static final TreeCellRenderer treeCellRenderer =
            new GplTreeCellRenderer();

    public EditableFactory getEditableFactory() {
        return editableFactory;
    }

    public TreeCellRenderer getTreeCellRenderer() {
        return treeCellRenderer;
    }
}
