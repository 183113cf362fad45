/*
 * Bundles the GPL editable factory and cell renderer for a tree panel. Both are static fields, so
 * every configuration instance returns the same two objects.
 */
package com.qualara.gpl.editor.tree.gpl.config;

import com.qualara.gpl.editor.tree.ui.TreeConfiguration;
import com.qualara.gpl.editor.tree.ui.model.EditableFactory;

import javax.swing.tree.TreeCellRenderer;

public final class GplTreeConfiguration implements TreeConfiguration
{
    private static final EditableFactory editableFactory  = new GplEditableFactory();
    private static final TreeCellRenderer treeCellRenderer = new GplTreeCellRenderer();

    @Override
    public EditableFactory getEditableFactory()
    {
        return editableFactory;
    }

    @Override
    public TreeCellRenderer getTreeCellRenderer()
    {
        return treeCellRenderer;
    }

}
