/*
 * Within each graph, merges the domains of aesthetics of the same kind so they share one domain.
 * Grouping happens per graph, splits categorical from interval variables, and keys each group by
 * aesthetic class and color affect type. Groups of one are left alone. AestheticDomainCombiner
 * builds each merged domain and repoints the group's aesthetics. The new domains and affected
 * aesthetics from all graphs are collected into two lists and returned in a
 * CombineAestheticDomainActionResult.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AffectableAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CombineAestheticDomainAction extends SpecificationAction 
{
  //=========================================================================
  
  
  
  public SpecificationActionResult modify(VisualizationSpecification visSpec) 
    throws VisualizationException
  {
    // Both lists are shared across all graphs: one domain per merged group, and every aesthetic of
    // those groups, appended group by group in matching order.
    ArrayList domainSpecs = new ArrayList();
    ArrayList affectedSpecs = new ArrayList(); 

    GraphSpecification[] graphSpecs = visSpec.getGraphSpecifications();

    for (int index = 0; index < graphSpecs.length; index++) {

      // Aesthetics are collected per graph, so aesthetics in different graphs are never merged
      // together.
      Specification[] tempSpecs 
        = graphSpecs[index].findDescendantsOfType(AestheticSpecification.class);

      AestheticSpecification[] aestheticSpecs
        = new AestheticSpecification[tempSpecs.length];

      // Copied element by element because findDescendantsOfType returns a Specification array
      // here.
      for (int jndex = 0; jndex < aestheticSpecs.length; jndex++) {
        aestheticSpecs[jndex] = (AestheticSpecification) tempSpecs[jndex];
      }

      combineSameAestheticDomains( aestheticSpecs, domainSpecs, affectedSpecs );
    }

    DomainSpecification[] domains =
      new DomainSpecification[domainSpecs.size()];
    
    AestheticSpecification[] aesthetics = 
      new AestheticSpecification[affectedSpecs.size()];

    return new CombineAestheticDomainActionResult(
        (AestheticSpecification[]) affectedSpecs.toArray( aesthetics ),
        (DomainSpecification[]) domainSpecs.toArray( domains ) );
  }

  
  //=========================================================================
  

  
  private static void 
      combineSameAestheticDomains(AestheticSpecification[] aestheticSpecs, 
                                  ArrayList domainSpecs, 
                                  ArrayList affectedSpecs )
  {
    // group the aesthetics by same affect type and placed into either categorical
    // map or interval map bases on the aesthetics variable categorical type
    HashMap categoricalMap = new HashMap();
    HashMap intervalMap = new HashMap();
    
    // sort the aesthetics
    for (int index = 0, size = aestheticSpecs.length; index < size ; index++) {
      
      AestheticSpecification aesSpec = aestheticSpecs[index];
      VariableSpecification varSpec = aesSpec.getVariable();
      HashMap map = null;
      Boolean categorical = varSpec.getCategorical();

      if (categorical == null || categorical.booleanValue() == false) { 
        // if null, treat as non-categorical
        map = intervalMap;
      } 
      else {
        // asserts is categoricalVariable == true
        map = categoricalMap;
      }

      String affectString = getAffectString( aesSpec );
      // The full class name keeps subclasses apart, and aesthetics of one class split further by
      // their affect string.
      String key = aesSpec.getClass().getName() + "." + affectString;
      
      List aesList = (List) map.get(key);

      // Lists are created on first use, so every list in the map holds at least one aesthetic.
      if ( aesList == null ) {
        aesList = new ArrayList();
        map.put( key, aesList );
      }

      aesList.add(aesSpec);
    }

    // Categorical groups are handled before interval ones, so their domains come first in the
    // result; within each map, HashMap iteration order decides the order.
    combineSortedAestheticsDomains( categoricalMap, true, domainSpecs, affectedSpecs );
    combineSortedAestheticsDomains( intervalMap, false, domainSpecs, affectedSpecs );
  }


  //=========================================================================
  

  
  private static void combineSortedAestheticsDomains(HashMap sortedAestheticsMap,
                                                     boolean isCategorical,
                                                     ArrayList domainSpecs,
                                                     ArrayList affectedSpecs ) 
  {
    Iterator aestheticsLists = sortedAestheticsMap.values().iterator();

    while (aestheticsLists.hasNext()) {
      
      List aestheticsList = (List) aestheticsLists.next();
      
      // A single aesthetic has nothing to share a domain with, so it keeps its own domain and is
      // not reported.
      if ( aestheticsList.size() == 1 ) {
        continue;
      }

      AestheticSpecification[] aestheticSpecs = (AestheticSpecification[]) 
        aestheticsList.toArray( new AestheticSpecification[aestheticsList.size()] );
      
      if ( isCategorical ) {
        domainSpecs.add ( 
            AestheticDomainCombiner.combineAestheticCategoricalDomain( aestheticSpecs ) );
      }
      else {
        domainSpecs.add( 
            AestheticDomainCombiner.combineAestheticIntervalDomain( aestheticSpecs ) );
      }
      
      affectedSpecs.addAll( aestheticsList );
    }
  }
  
  
  //=========================================================================
  
  
  
  private static String getAffectString(AestheticSpecification aesSpec) {

    // Non-affectable aesthetics and those with no affect type get the same affect string, so they
    // group by class alone.
    if ( !( aesSpec instanceof AffectableAestheticSpecification ) ) {
      return "";
    }

    ColorAffectType affectType 
      = ( (AffectableAestheticSpecification) aesSpec ).getAffect();

    if ( affectType == null ) {
      return "";
    }

    return affectType.toString();
  }
}
