/*
 * Undo record for removing one attribute from a specification: undo puts the saved Attribute back
 * under its key, and redo removes that key again.
 */
package com.qualara.vis.specification;

class RemoveAttributeEdit extends AbstractUndoableEdit {

   private Attribute oldValue;
   private AbstractSpecification editedSpec;
   private String editedAttributeKey;

   public RemoveAttributeEdit(AbstractSpecification editedSpecArg,
           String keyArg, Attribute oldValueArg) {
       this.oldValue = oldValueArg;
       this.editedSpec = editedSpecArg;
       this.editedAttributeKey = keyArg;
   }

   public void undo() {
       editedSpec.setAttribute(editedAttributeKey, oldValue);
   }

   public void redo() {
       editedSpec.removeAttribute(editedAttributeKey);
   }
}
