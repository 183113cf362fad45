/*
 * Merges the domains of several aesthetics into one new shared domain, categorical or interval,
 * and points each aesthetic at it. Both public methods create an empty domain of the requested
 * kind and hand it to the same helper, which walks the aesthetics in order. Each aesthetic's old
 * domain is kept as a reference in the new one, and each distinct variable is referenced once.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;

import java.util.HashMap;
import java.util.Map;

public class AestheticDomainCombiner {

  //=========================================================================
  
  
  
  /**
   * Returns a new categorical domain containing the combined domain 
   * of the aesthetics
   * 
   * @param aesthetics 
   */
  public static CategoricalDomainSpecification 
      combineAestheticCategoricalDomain(AestheticSpecification[] aesthetics) 
  {
    CategoricalDomainSpecification domainSpec 
      = new CategoricalDomainSpecification();
    
    addAesthethicVariablesToDomains(aesthetics, domainSpec);
    
    return domainSpec;
  }

  
  
  //=========================================================================
  
  
  
  /**
   * Returns a new interval domain containing the combined domain 
   * of the aesthetics
   * 
   * @param aesthetics 
   */
  public static IntervalDomainSpecification 
      combineAestheticIntervalDomain(AestheticSpecification[] aesthetics) 
  {
    IntervalDomainSpecification domainSpec 
      = new IntervalDomainSpecification();
    
    addAesthethicVariablesToDomains(aesthetics, domainSpec);
    
    return domainSpec;
  }

  
  //=========================================================================
  
  
  
  private static void addAesthethicVariablesToDomains(AestheticSpecification[] aesthetics, 
                                                      DomainSpecification domainSpec)
  {
    // a map of unique variable specifications that can be used to lookup
    // to see if a variable specification was added to the domain specification
    Map varSpecs = new HashMap();
    
    // The map is keyed by the variable itself through its equals and hashCode, so aesthetics on
    // variables A, B and A add references to A and B only.
    for (int index = 0, size = aesthetics.length; index < size; index++ ) {

      // Read before setDomain below replaces it; swapping the two steps would add the shared
      // domain as a reference to itself instead of the old domain.
      DomainSpecification aestheticDomainSpec = aesthetics[index].getDomain();
      
      // An aesthetic without a domain contributes only its variable.
      if (aestheticDomainSpec != null) {
        domainSpec.addDomainReference(aestheticDomainSpec);
      }
      
      addUniqueVariableSpecsToDomain(aesthetics[index], varSpecs, domainSpec);
      aesthetics[index].setDomain(domainSpec);
    }
  }
  
  
  //=========================================================================
  
  
  
  private static void addUniqueVariableSpecsToDomain(AestheticSpecification aesSpec, 
                                                     Map varSpecs,
                                                     DomainSpecification domainSpec) 
  {
    VariableSpecification varSpec = aesSpec.getVariable();
    
    // A variable already in the map was added by an earlier aesthetic and is skipped.
    if ( varSpecs.get( varSpec ) == null ) {
      domainSpec.addVariableReference( varSpec );
      varSpecs.put( varSpec, varSpec );
    }
  }
}
