package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.util.Copyright;

/**
 * 
 * Models an abstract domain modifier
 *
 *<pre>
 * &lt;!ELEMENT AbstractModifierSpecification
 *                 (RangeSpecification|VariableReferenceSpecification|
 *                  CategoriesSpecification)&gt;
 * 
 *</pre>
 *
 * 
 * @see Specification
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Sample Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class AbstractModifierSpecification extends AbstractSpecification {


   /**
    * Constructor
    */
   AbstractModifierSpecification() {
      // Modifiers are written without an id, so the id attribute the base class sets is removed.
      removeAttribute("id");
   }

   /**
    * Constructor
    */
   AbstractModifierSpecification( String[] categories) {
      // Chained so the id is removed before the child is added.
      this();
      addCategories( new CategoriesSpecification(categories) );
   }

   /**
    * Constructor
    */
   AbstractModifierSpecification( RangeSpecification range) {
      this();
      addRange(range);
   }

   /**
    * Constructor
    */
   AbstractModifierSpecification( SourceVariableSpecification variable) {
      this();
      addVariable(variable);
   }

   /**
    * Add a CategoriesSpecification to the modifier.
    * @param categories the Categories to add.
    */
   public final void addCategories(CategoriesSpecification categories) {
      add(categories);
   }

   /**
    * Add a range specification to the AbstractModifierSpecification
    * 
    * @param range
    *           the range to set
    */
   public final void addRange(RangeSpecification range) {
      add(range);
   }

   /**
    * Get a list of all modifiers belonging to this AbstractModifierSpecification,
    * with variable references resolved to the referenced variables.
    * 
    * @return Specification[]
    */
   public Specification[] getModifiers() {
      // The result has the same length and order as the children, with references swapped for the
      // specifications they point to.
      Specification[] originals = getChildren();
      Specification[] toReturn = new Specification[originals.length];

      for (int i = 0; i < originals.length; i++) {
         if (originals[i] instanceof VariableReferenceSpecification) {
            // A reference that does not resolve leaves a null entry in the array.
            toReturn[i] = ((VariableReferenceSpecification)originals[i]).getReference();
         } else
            toReturn[i] = originals[i];
      }

      return toReturn;
   }

   /**
    * Add a VariableSpecification to the AbstractModifierSpecification.
    * @param formula the VariableSpecification
    */
   public final void addVariable(SourceVariableSpecification formula) {
      // A null variable is silently ignored, so no empty reference child is added.
      if (formula == null) return;
      VariableReferenceSpecification ref =
         new VariableReferenceSpecification(formula);
      // The variable is stored as a reference, not as a child, so it stays owned by its own
      // parent.
      add(ref);
   }
}
