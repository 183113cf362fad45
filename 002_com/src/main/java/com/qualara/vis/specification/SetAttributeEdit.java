/*
 * Undo record for setting one attribute, holding the values before and after the change: undo
 * restores the old value, and redo applies the new one.
 */
package com.qualara.vis.specification;

class SetAttributeEdit extends AbstractUndoableEdit {
    private Attribute oldValue;
    private Attribute newValue;
    private AbstractSpecification editedSpec;
    private String editedAttributeKey;

    SetAttributeEdit(AbstractSpecification editedSpec,
            String editedAttributeKey, Attribute oldValue, Attribute newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.editedSpec = editedSpec;
        this.editedAttributeKey = editedAttributeKey;
    }

    public void undo() {
        // A null old value is treated as an absent key, so undo removes the key instead of storing
        // null.
        if (oldValue == null)
            editedSpec.removeAttribute(editedAttributeKey);
        else
            editedSpec.setAttribute(editedAttributeKey, oldValue);
    }

    public void redo() {
        editedSpec.setAttribute(editedAttributeKey, newValue);
    }
    
    
}
