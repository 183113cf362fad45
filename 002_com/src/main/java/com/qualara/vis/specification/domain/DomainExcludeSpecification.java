package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.util.Copyright;

/**
 * A model representation of a DomainExclude in Specification form.
 * 
 *<pre>
 * &lt;!ELEMENT DomainExcludeSpecification (RangeSpecification|VariableReferenceSpecification|CategoriesSpecification)&gt;
 * &lt;!ATTLIST DomainExcludeSpecification
 * &gt;
 * 
 *</pre>
 * 
 * @see DomainModifierSpecification
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Sample Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public final class DomainExcludeSpecification extends
      AbstractModifierSpecification {
   /**
    * Constructor
    */
   public DomainExcludeSpecification() {}
   
   /**
    * Constructor
    * @param cats the excluded categories
    */
   public DomainExcludeSpecification(String[] cats) {
      // Excluded categories are held in a CategoriesSpecification child.
      super(cats);
   }
   
   /**
    * Constructor for a DomainExclude
    */
   DomainExcludeSpecification(SourceVariableSpecification var) {
      // Package-private, so other packages can only exclude categories or build an empty modifier.
      super(var);
  }
}
