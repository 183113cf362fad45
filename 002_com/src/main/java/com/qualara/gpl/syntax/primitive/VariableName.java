package com.qualara.gpl.syntax.primitive;

/**
 * A named variable.
 *
 */
public abstract class VariableName extends Name {

   /**
    * Creates a variable.
    *
    * @param name identifier with which this variable will be referred to
    */
   protected VariableName(final String name) {

      super(name);
   }

   /**
    * Indicates whether this variable name is equivalent to another.
    * Only instances of <code>VariableName</code> and its subclasses
    * can be equivalent.
    * They are equivalent if the names are equivalent.
    *
    * @param other another <code>Object</code>
    * @return whether this object represents the same variable as <code>other</code>
    */
   @Override
   public final boolean equals(final Object other) {

      // A system and a user variable with the same identifier compare equal, because only the
      // identifier is compared.
      if (! (other instanceof VariableName)) {
         return false;
      }
      final VariableName oVariableName = (VariableName) other;
      return getIdentifier().equals(oVariableName.getIdentifier());
   }

   /**
    * Returns a hashcode.
    *
    * @return requisite hashcode per <code>Object.hashCode()</code> contract
    */
   @Override
   public final int hashCode() {

      // Built only from the identifier, so it stays consistent with equals; the +5 offset does not
      // affect that.
      return getIdentifier().hashCode() + 5;
   }
}
