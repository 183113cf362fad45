package com.qualara.gpl.editor.tree.ui;

import com.qualara.gpl.editor.tree.ui.model.EditableFactory;

import javax.swing.tree.TreeCellRenderer;

/**
 * Supplies the element factory and renderer a tree view uses; one instance serves the tree, its
 * popups and its actions.
 */
public interface TreeConfiguration {

    /** Returns a factory capable of generating many types of GPL syntax model elements. */
    EditableFactory getEditableFactory();

    /** Returns a TreeCellRenderer capable of adapting Editable tree node elements into a visually appropriate form. */
    TreeCellRenderer getTreeCellRenderer();

}
