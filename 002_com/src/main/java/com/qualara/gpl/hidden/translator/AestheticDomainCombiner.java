/*
 * Merges the domains of several aesthetic specifications into one shared domain. The categorical
 * path builds a new categorical domain that references each spec's previous domain and each
 * distinct variable, then points every spec at it. The interval path instead copies the specs'
 * range intervals into a new interval domain and leaves assigning it to the caller.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.util.NeverShouldHappenException;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AestheticDomainCombiner
{
   /**
    * Mutates the array's specs: after return, each one's domain is the returned object.
    */
   public static CategoricalDomainSpecification combineAestheticCategoricalDomain(AestheticSpecification [] aestheticSpecifications)
   {
      CategoricalDomainSpecification tmpDomain = new CategoricalDomainSpecification();
      addAesthethicVariablesToDomains(aestheticSpecifications, tmpDomain);
      return tmpDomain;
   }

   /**
    * Builds a common interval domain for these aesthetics from their variables and copies of their domain ranges.
    * @param aess AestheticSpecifications to build a common domain for
    * @return A reference to the common interval domain.
    */
   public static IntervalDomainSpecification buildCommonIntervalDomain(List aess)
   {
      IntervalDomainSpecification tmpIDS = new IntervalDomainSpecification();
      // Each non-null variable is added once per spec here, with no duplicate check, unlike the
      // categorical path.
      for (Iterator iterator = aess.iterator(); iterator.hasNext();)
      {
         AestheticSpecification aes = (AestheticSpecification)iterator.next();
         VariableSpecification tmpVar = aes.getVariable();
         if (tmpVar != null)
         {
            tmpIDS.addVariableReference(tmpVar);
         }
         // The cast assumes every domain is an interval domain; any other domain class throws
         // ClassCastException.
         IntervalDomainSpecification aDomain = (IntervalDomainSpecification)aes.getDomain();
         if (aDomain != null)
         {
            List domainSpecs = aDomain.getIntervalsAndReferences();
            for (Iterator iterator1 = domainSpecs.iterator(); iterator1.hasNext();)
            {
               Object o_domainSpec = iterator1.next();
               if (!(o_domainSpec instanceof RangeSpecification))
               {
                  throw new NeverShouldHappenException("Unexpected specification " + o_domainSpec);
               }
               // Each range is cloned rather than added as the same object that the old domain
               // holds.
               RangeSpecification domainSpec = (RangeSpecification)((RangeSpecification)o_domainSpec).clone();
               tmpIDS.addDomainInterval(domainSpec);
            }
         }
      }
      return tmpIDS;
   }

   private static void addAesthethicVariablesToDomains(AestheticSpecification[] aestheticSpecs, DomainSpecification tmpCDS)
   {
      // Shared across the whole array so that a variable used by several specs is referenced only
      // once, by its equals and hashCode; for example, specs on x, x and y add references x and y.
      Map variableSpecs = new HashMap();
      for (int i = 0, aestheticSpecsLength = aestheticSpecs.length; i < aestheticSpecsLength; i++)
      {
         AestheticSpecification aestheticSpec = aestheticSpecs[i];
         // The old domain is read before setDomain below replaces it, so the combined domain
         // references the previous domains and never itself.
         DomainSpecification subDomain = aestheticSpec.getDomain();
         if (subDomain != null)
         {
            tmpCDS.addDomainReference(subDomain);
         }
         addUniqueVariableSpecsToDomain(aestheticSpec, variableSpecs, tmpCDS);

         aestheticSpecs[i].setDomain(tmpCDS);
      }
   }

   private static void addUniqueVariableSpecsToDomain(AestheticSpecification aestheticSpec, Map variableSpecs, DomainSpecification subDomain)
   {
      VariableSpecification variableSpec = aestheticSpec.getVariable();
      if (variableSpecs.get(variableSpec) == null)
      {
         subDomain.addVariableReference(variableSpec);
         variableSpecs.put(variableSpec, variableSpec);
      }
   }
}
