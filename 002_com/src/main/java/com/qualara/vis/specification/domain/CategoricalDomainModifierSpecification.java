/*
 * Keeps categorical domain modifiers to categorical content. The replace, union, intersect and
 * exclude setters all pass through one check: it resolves the child's modifiers, rejects ranges
 * and variables not flagged categorical, and then swaps out any existing child of that type. Sort
 * children are stored without that check.
 */
package com.qualara.vis.specification.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Copyright;

/**
 * A model representation of a Categorical Domain Modifier in Specification form
 * 
 * <pre>
 * &lt;!ENTITY % CategoricalDomainModifierSpecification
 * &quot;Union|Replace|Exclude|Intersect|Sort&quot;
 * 
 * &lt;!ELEMENT CategoricalDomainModifierSpecification 
 *                 ((Replace&amp;&amp;(Union?)&amp;&amp;(Exclude?)
 *                  &amp;&amp;(Intersect?)&amp;&amp;(Sort?))| 
 *                  (Union&amp;&amp;(Exclude?)&amp;&amp;(Intersect?)&amp;&amp;(Sort?))|
 *                  (Exclude&amp;&amp;(Intersect?)&amp;&amp;(Sort?))|
 *                  (Intersect&amp;&amp;(Sort?))|
 *                  (Sort))&gt;
 * </pre>
 * 
 * <br/>
 * 
 * @see DomainSpecification
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Sample Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class CategoricalDomainModifierSpecification extends
      DomainModifierSpecification {


   @Override
   public void setReplaceChild(DomainReplaceSpecification replace)
         throws BadParameterException {
      setCategoricalChild(replace, DomainReplaceSpecification.class);
   }

   @Override
   public void setUnionChild(DomainUnionSpecification union)
         throws BadParameterException {
      setCategoricalChild(union, DomainUnionSpecification.class);
   }

   @Override
   public void setIntersectChild(DomainIntersectSpecification intersect)
         throws BadParameterException {
      setCategoricalChild(intersect, DomainIntersectSpecification.class);
   }


   @Override
   public void setExcludeChild(DomainExcludeSpecification exclude)
         throws BadParameterException {
      setCategoricalChild(exclude, DomainExcludeSpecification.class);
   }


   /**
    * Get the SortSpecification, if any.
    * 
    * @return sort the sort specification
    */
   public SortSpecification getSort() {
      return getChild(SortSpecification.class);
   }


   /**
    * Set the SortSpecification
    * 
    * @param sort
    *           the sort to set
    */
   public void setSortChild(SortSpecification sort) {
      // Any earlier sort children are removed before this one is added, so setting a sort twice
      // keeps only the latest.
      addChild(sort, SortSpecification.class);
   }


   /**
    * Replace the child of the given type, rejecting ranges and non-categorical variables.
    */
   private void setCategoricalChild(AbstractModifierSpecification changedChild,
         Class childType) throws BadParameterException {
      // A null child is ignored, so any existing child of that type stays in place.
      if (changedChild == null)
         return;
      
      // getModifiers swaps each variable reference for the variable it points to, so the loop
      // below tests the variable itself.
      Specification[] newModifiers = changedChild.getModifiers();
      
      for(Specification newSpec : newModifiers){
         // For example, a variable whose getCategorical() is null or false fails here, as does any
         // range. A categories list passes.
         if( (newSpec instanceof RangeSpecification) || 
             (newSpec instanceof VariableSpecification && !isCategoricalVariable((VariableSpecification) newSpec))){
            // The throw comes before addChild, so a rejected child leaves the modifier unchanged.
            throw new BadParameterException(childType.toString(), changedChild.toString());
         }
      }

         // addChild drops every existing child of childType before adding this one, keeping at
         // most one per type through this path.
         addChild(changedChild, childType);
   }

}
