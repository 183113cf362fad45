/*
 * Groups pooled aesthetic specifications by GPL aesthetic type and gives each group one shared
 * domain. For each listed type with at least two specs, the specs are split by whether their
 * variable is categorical. Each half holding two or more specs gets a common categorical or
 * interval domain through AestheticDomainCombiner and is recorded as a group. All of this runs
 * once in the constructor and changes the specs' domains; the result is read through
 * getCombinedAestheticGroups.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class combines aesthetics of the same type into a common DomainSpecification.
 */
final class AestheticGPLDomainCombiner
{
   /**
    * Only the outer list is unmodifiable; the inner lists are the ArrayLists built in combine.
    */
   final private List<List<AestheticSpecification>> combinedAestheticGroups;

   /**
    * Label, Split and Visible are not listed, so specs of those types are never combined here.
    */
   private static final String [] aestheticTypeNames =
   {
      "BrightnessExterior",
      "BrightnessInterior",
      "ColorExterior",
      "ColorInterior",
      "HueExterior",
      "HueInterior",
      "PatternInterior",
      "SaturationExterior",
      "SaturationInterior",
      "ShapeInterior",
      "ShapeExterior",
      "Size",
      "TransparencyExterior",
      "TransparencyInterior",
   };

   AestheticGPLDomainCombiner(Library s_gpl, Pool aestheticPool)
   {
      combinedAestheticGroups = Collections.unmodifiableList(
                                combine(s_gpl, aestheticPool));
   }

   /**
    * @return An unmodifiable List of Lists of AestheticSpecifications.  Each element in that list is a List of AestheticSpecifications that have the
    * same domain.  The domain may be shared among variables but distinct across Lists.
    */
   List<List<AestheticSpecification>> getCombinedAestheticGroups()
   {
      return combinedAestheticGroups;
   }

   /**
    * Get aesthetic specs of each type into lists and combine them into common DomainSpecifications
    * @return the new Lists of Lists of AesthethicSpecifications
    */
   private static List<List<AestheticSpecification>> combine(Library s_gpl, Pool aestheticPool)
   {
      List<List<AestheticSpecification>> aestheticGroups = new ArrayList<List<AestheticSpecification>>();
      for (String typeName : aestheticTypeNames)
      {
         Type t_aesthetic = s_gpl.getType(typeName);
         List<AestheticSpecification> aessToCombine = aestheticPool.getAestheticSpecifications(t_aesthetic);
         List<AestheticSpecification> categoricalVarAess = new ArrayList<AestheticSpecification>();
         List<AestheticSpecification> intervalVarAess = new ArrayList<AestheticSpecification>();
         // A type with zero or one spec is skipped, and a null list from the pool is treated the
         // same way.
         if (aessToCombine != null && aessToCombine.size() >= 2)
         {
            for (Iterator iterator1 = aessToCombine.iterator(); iterator1.hasNext();)
            {
               AestheticSpecification aes = (AestheticSpecification)iterator1.next();
               VariableSpecification vs = aes.getVariable();
               // A missing variable counts as interval, and so does a null flag, because only an
               // explicit TRUE reaches the categorical list; derived variables are instead
               // classified from their expression text.
               Boolean aesIsCategorical = vs == null ? Boolean.FALSE : vs.getCategorical();
               if (vs instanceof DerivedVariableSpecification)
               {
                  aesIsCategorical = isCategorical(vs);
               }
               if (aesIsCategorical != null && aesIsCategorical)
               {
                  categoricalVarAess.add(aes);
               }
               else
               {
                  intervalVarAess.add(aes);
               }
            }
            // Example: three specs, two with categorical and one with an interval variable, give
            // one categorical group, while the lone interval spec is left ungrouped with its own
            // domain.
            if (categoricalVarAess.size() > 1)
            {
               aestheticGroups.add(categoricalVarAess);
               AestheticSpecification[] aesArray =
                     categoricalVarAess.toArray(new AestheticSpecification[categoricalVarAess.size()]);
               // This call sets the shared domain on each spec itself, so no assignment loop
               // follows as in the interval branch.
               AestheticDomainCombiner.combineAestheticCategoricalDomain(aesArray);
            }
            if (intervalVarAess.size() > 1)
            {
               aestheticGroups.add(intervalVarAess);
               IntervalDomainSpecification ids = AestheticDomainCombiner.buildCommonIntervalDomain(intervalVarAess);
               for (Iterator iterator1 = intervalVarAess.iterator(); iterator1.hasNext();)
               {
                  AestheticSpecification aes = (AestheticSpecification)iterator1.next();
                  aes.setDomain(ids);
               }
            }
         }
      }
      return aestheticGroups;
   }

   /**
    * Treats a derived value as categorical only when, after unwrapping a constant(...) call, it is
    * a single quoted string or quoted strings joined by "+". Example: constant("a"+"b") gives the
    * content "a"+"b". The text between the first two strings is "+", and the quote closing b is
    * the last character, so the result is TRUE. For "a" "b", the gap holds no plus sign, so the
    * result is FALSE.
    */
   private static Boolean isCategorical(VariableSpecification vs)
   {
      String value = ((DerivedVariableSpecification)vs).getValue();
      int constantStart = value.indexOf("constant(");
      if (constantStart >= 0)
      {
         // The search starts just past constantStart, so it finds the parenthesis of constant(
         // itself, and the content ends at the first ')' after it.
         int contentStart = value.indexOf('(', constantStart + 1);
         int contentEnd = value.indexOf(")", contentStart + 1);
         value = value.substring(contentStart + 1, contentEnd);
      }

      String content = value.trim();
      int start = content.indexOf('"');
      int end = content.lastIndexOf('"');
      // The trimmed text must start and end with a quote, otherwise FALSE; an empty value fails
      // here too.
      if (start != 0 || end != content.length() - 1)
      {
         return Boolean.FALSE;
      }
      int contentIndex = start + 1;
      int quoteIndex = content.indexOf('"', contentIndex);
      while (quoteIndex <= end)
      {
         // The quote closing the current string is the last character, so the whole text has been
         // consumed.
         if (quoteIndex == end)
         {
            return Boolean.TRUE;
         }
         contentIndex = quoteIndex + 1;
         quoteIndex = content.indexOf('"', contentIndex);
         String singleQuoted = content.substring(contentIndex, quoteIndex).trim();
         if (singleQuoted.length() > 1)
         {
            // More than one character between quoted strings; probably an expression.
            return Boolean.FALSE;
         }
         if (singleQuoted.indexOf('+') == -1)
         {
            // No plus sign between quoted strings.
            return Boolean.FALSE;
         }
         // move past this expression to the next quote
         quoteIndex = content.indexOf('"', quoteIndex + 1);
      }
      return Boolean.TRUE;
   }
}
