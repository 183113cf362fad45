/*
 * Holds an ordered list of category labels for one dimension and answers the category, range,
 * kind, split and blend queries that a domain passes to its components. The range is ordinal: n
 * labels give 1.0 to n, and an empty list gives the empty range. A split keeps at most the one
 * requested label. A blend appends the right component's labels after this one's.
 */
package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.util.OrderedSet;
import com.qualara.vis.util.Range;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A categorical domain component.
 */
final class CategoricalDomainComponent extends DomainComponent {
  /**
   * The constructor copies the caller's elements in, so later changes to the caller's collection
   * do not reach this component.
   */
  private final Collection<String> values = new ArrayList<>(20);

  CategoricalDomainComponent(Collection values) {
    this.values.addAll(values);
  }

  List<String> getCategories() {
    // Returns a new list each time, so callers can change the result without changing this
    // component.
    return new ArrayList<>(values);
  }


  public Range getRange() {
    if (values.isEmpty()) {
      return Range.EMPTY;
    }
    else {
      // For example, the labels m, f and x give the range 1.0 to 3.0.
      return new Range(1.0, values.size());
    }
  }


  Kind getKind() {
    return Kind.CATEGORICAL;
  }


  boolean equalContents(DomainComponent domain) {
    // compare only same kinds
    if (domain.getKind() != getKind()) {
      return false;
    }
    return values.equals(domain.getCategories());
  }


  public DomainComponent split(String splitCategory) {
    if (!values.contains(splitCategory)) {
      return new CategoricalDomainComponent(Collections.EMPTY_LIST);
    }
    else {
      return new CategoricalDomainComponent(Collections.singletonList(splitCategory));
    }
  }

  private static final char OPEN = '[';
  private static final char CLOSE = ']';

  public String toString() {
    return super.toString() + OPEN + values + CLOSE;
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
    // Hashes only the labels, which matches equality by comparing label lists.
    return values.hashCode();
  }


  public DomainComponent blend(DomainComponent rightDomain) {
    // can only catenate domains of the same type.
    if (rightDomain.getKind() != Kind.CATEGORICAL && rightDomain.getKind() != Kind.EITHER) {
      throw new IllegalStateException("Cannot combine categorical and continuous domains.");
    }
    // ordered set keeps the left categories first and drops duplicates
    OrderedSet newCategories = new OrderedSet(getCategories());
    newCategories.addAll(rightDomain.getCategories());
    return new CategoricalDomainComponent(new ArrayList(newCategories));
  }
}
