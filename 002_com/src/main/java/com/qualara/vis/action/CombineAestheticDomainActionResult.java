/*
 * Carries the outcome of a domain combine: the aesthetics whose domains were replaced and the new
 * domains, both stored and returned as the same arrays given to the constructor.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;

class CombineAestheticDomainActionResult extends SpecificationActionResult {
  private AestheticSpecification[] combinedAesthetics;
  private DomainSpecification[] newDomainSpecs;


  //=========================================================================


  public CombineAestheticDomainActionResult(AestheticSpecification[] combinedAesthetics,
                                            DomainSpecification[] newDomainSpecs)
  {
    // The first new domain becomes the base result, or null when no group was merged; the check
    // sits inline because the super call must come first.
    super( newDomainSpecs.length > 0 ? newDomainSpecs[0] : null );
    this.newDomainSpecs = newDomainSpecs;
    this.combinedAesthetics = combinedAesthetics;
  }


  //=========================================================================


  public AestheticSpecification[] getCombinedAesthetics() {
    return combinedAesthetics;
  }


  //=========================================================================


  public DomainSpecification[] getNewDomainSpecs() {
    return newDomainSpecs;
  }
}
