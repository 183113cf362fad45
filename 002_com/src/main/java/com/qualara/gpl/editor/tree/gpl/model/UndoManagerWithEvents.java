/*
 * Undo and redo operations whose changes are announced to property change listeners, registered
 * either for one named property or for all properties.
 */
package com.qualara.gpl.editor.tree.gpl.model;

import java.beans.PropertyChangeListener;

/**
 * An undo manager that reports its changes through
 * property change events.
 */
public interface UndoManagerWithEvents {
    public void undo();
    public void redo();
    public boolean canUndo();
    public boolean canRedo();
    public void addPropertyChangeListener(String name, PropertyChangeListener listener);
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(String name, PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);
}
