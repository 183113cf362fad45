/*
 * Represents one dimension that spans a numeric range, and answers the range, kind, equality and
 * blend queries of the enclosing domain. It has no categories and refuses splits, throwing
 * UnsupportedOperationException for both. Blending with a continuous or either-kind component
 * gives the union of the two ranges, as computed by the range's union method.
 */
package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.util.Range;

import java.util.List;

/**
 * A domain for continuous data.
 */
final class ContinuousDomainComponent extends DomainComponent {
  private final Range range;

  ContinuousDomainComponent(Range range) {
    this.range = range;
  }

  public List<String> getCategories() {
    // Domain.getDimensionDomain avoids this call by checking isCategorical first and passing null
    // instead.
    throw new UnsupportedOperationException("Continuous domains do not have categories.");
  }


  public Range getRange() {
    return range;
  }


  Kind getKind() {
    return Kind.CONTINUOUS;
  }

  public boolean equalContents(DomainComponent domain) {
    if (domain.getKind() != getKind()) {
      return false;
    }
    return range.equals(domain.getRange());
  }

  public DomainComponent split(String splitCategory) {
    throw new UnsupportedOperationException("Continuous domains cannot be split.");
  }


  private static final String OPEN = "[";
  private static final String CLOSE = "]";

  public String toString() {
    return super.toString() + OPEN + range + CLOSE;
  }

  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof DomainComponent)) {
      return false;
    }
    DomainComponent other = (DomainComponent) obj;
    return equalContents(other);
  }

  public int hashCode() {
    // Hashes only the range, which matches equalContents comparing ranges.
    return range.hashCode();
  }


  public DomainComponent blend(DomainComponent rightDomain) {
    // can only catenate domains of the same type.
    if (rightDomain.getKind() != Kind.CONTINUOUS && rightDomain.getKind() != Kind.EITHER) {
      throw new IllegalStateException("Cannot combine categorical and continuous domains.");
    }
    Range leftRange = getRange();
    Range rightRange = rightDomain.getRange();
    return new ContinuousDomainComponent(leftRange.union(rightRange));
  }
}
