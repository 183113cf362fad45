package com.qualara.gpl.editor.tree.ui.model;

import java.awt.Component;

/**
 * Interface to be implemented by any objects that can wrap objects in Editables
 */
public interface EditableFactory {
    /**
     * Create the Editable object to wrap the specified value.
     * @param node1 The value to be wrapped
     * @return The Editable to wrap it
     */
    public Editable createEditable(Component node1);

}
