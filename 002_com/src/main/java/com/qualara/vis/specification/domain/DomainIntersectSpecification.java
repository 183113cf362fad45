package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.util.Copyright;

/**
 * A model representation of a DomainIntersect in Specification form.
 * 
 * <pre>
 * &lt;!ELEMENT DomainIntersectSpecification
 *                 (RangeSpecification|VariableReferenceSpecification|
 *                  CategoriesSpecification)&gt;
 * 
 * &lt;!ATTLIST DomainIntersectSpecification
 * &gt;
 * </pre>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Sample Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public final class DomainIntersectSpecification extends
      AbstractModifierSpecification {

   /**
    * An empty intersect has no modifiers; it is still accepted by the categorical check.
    */
   public DomainIntersectSpecification() {
      super();
   }

   /**
    * Constructor with the categories to intersect with
    */
   public DomainIntersectSpecification(String[] cats) {
      // Intersect with a fixed category list.
      super(cats);
   }

   /**
    * Constructor with the range to intersect with
    */
   public DomainIntersectSpecification(RangeSpecification rng) {
      // Ranges are rejected by CategoricalDomainModifierSpecification, so this form only suits
      // other modifier types.
      super(rng);
   }

   /**
    * Constructor for a DomainIntersect
    */
   public DomainIntersectSpecification(SourceVariableSpecification var) {
      // Unlike exclude, this constructor is public.
      super(var);
   }
}
