/*
 * Static factory that builds domains: one-dimensional categorical, continuous or unity domains,
 * and crosses, blends and nests of existing domains. The constructor is private, so the class is
 * used only through these methods.
 */
package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.util.Range;

import java.util.Collection;
import java.util.Set;

/**
 * Creates domains.
 */
public final class Domains {
  /**
   * A shared instance of degree zero, where any component lookup or split throws.
   */
  public static final Domain EMPTY = new EmptyDomain();

  private Domains() {
  }


  public static Domain categorical(Collection values) {
    return new OneDimensionalDomain(new CategoricalDomainComponent(values));
  }


  public static Domain continuous(Range range) {
    return new OneDimensionalDomain(new ContinuousDomainComponent(range));
  }


  public static Domain cross(Domain left, Domain right) {
    return new CrossDomain(left, right);
  }


  public static Domain blend(Domain left, Domain right) {
    return new BlendDomain(left, right);
  }


  public static Domain nest(Domain left, Domain right, DataArray[] data, Set<Integer> nullRows) {
    return new NestDomain(left, right, data, nullRows);
  }


  public static Domain unity() {
    return new OneDimensionalDomain(new UnityDomainComponent());
  }
}
