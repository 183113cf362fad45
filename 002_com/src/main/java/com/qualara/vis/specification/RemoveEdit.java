/*
 * Undo record for detaching a child specification from its parent: undo adds the child back, and
 * redo removes it again.
 */
package com.qualara.vis.specification;

/**
 * UndoableEdit for removing a spec from a parent
 */
class RemoveEdit extends AbstractUndoableEdit {
    private AbstractSpecification editedSpec;
    private AbstractSpecification addedSpec;

    RemoveEdit(AbstractSpecification editedSpec, AbstractSpecification addedSpec) {
        this.editedSpec = editedSpec;
        this.addedSpec = addedSpec;
        // The edit is built after the removal, so the child must already have no parent. This is
        // checked only when assertions are enabled.
        assert addedSpec.getParent() == null;
    }

    public void undo() {
        editedSpec.add(addedSpec);
    }

    public void redo() {
        editedSpec.remove(addedSpec);
    }
}
