package com.qualara.gpl.editor.tree.gpl.model;

import com.qualara.gpl.editor.tree.ui.model.Editable;

import javax.swing.Icon;

/**
 * An interface which defines an Editable..
 */
public interface GplEditable extends Editable {
    /**
     * Gets the icon which relates to the Node.
     *
     * @return the Icon
     */
    Icon getIcon();

    /**
     * To String.
     *
     * @return the string which is to be used by
     * the renderer.
     */
    String toString();
}
