/*
 * A domain of degree zero that throws IndexOutOfBoundsException for every component lookup and
 * every split, since it has no dimensions.
 */
package com.qualara.vis.model.algebra.domain;

/**
 * A domain with no members or dimensions.
 **/
final class EmptyDomain extends Domain {
  DomainComponent getDomainComponent(int dimension) {
    throw new IndexOutOfBoundsException("Empty domains have no subdomains.");
  }

  public int degree() {
    return 0;
  }

  public Domain split(int dimension, int[] splitDimensions, String[] splitCategories) {
    throw new IndexOutOfBoundsException();
  }
}
