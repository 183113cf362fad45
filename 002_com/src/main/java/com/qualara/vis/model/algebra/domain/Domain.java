package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.util.Range;

import java.util.List;

/**
 * Base abstraction for variable domains.
 */
public abstract class Domain {
  /**
   * Returns the domain component of the given dimension.
   *
   * @param dimension the dimension.
   * @return the domain component.
   */
  abstract DomainComponent getDomainComponent(int dimension);

  public abstract int degree();


  /**
   * Splits the domain based on one or more spliting dimensions and categories. This
   * method removes categories that don't match these specifications.
   *
   * @param dimension       the dimension of which the split domain is returned.
   * @param splitDimensions the dimensions by which the split applies.
   * @param splitCategories the categories by which the split applies.
   * @return the split domain.
   */
  abstract Domain split(int dimension, int[] splitDimensions, String[] splitCategories);


  public final Domain dropDimension(int dimension) {
    return new DroppedDimensionDomain(this, dimension);
  }


  /**
   * Returns the kind of the given dimension.
   */
  public final Kind getKind(int dimension) {
    DomainComponent domain = getDomainComponent(dimension);
    return domain.getKind();
  }


  /**
   * Queries whether the given dimension is categorical.
   */
  public final boolean isCategorical(int dimension) {
    DomainComponent domain = getDomainComponent(dimension);
    // EITHER and CATEGORICAL both count as categorical here; only CONTINUOUS does not.
    return domain.getKind() != Kind.CONTINUOUS;
  }


  /**
   * Returns Domain Bounds
   *
   * @param dimension the dimension.
   * @return the domain bounds.
   */
  public final Range getBounds(int dimension) {
    DomainComponent domain = getDomainComponent(dimension);
    return domain.getRange();
  }


  /**
   * Gets the categories of a given dimension.
   *
   * @param dimension the dimension.
   * @return the categories.
   */
  public final List<String> getCategories(int dimension) {
    DomainComponent domain = getDomainComponent(dimension);
    // Throws for continuous dimensions.
    return domain.getCategories();
  }


  /**
   * Returns the domain of a single dimension: its bounds, and its categories when it is
   * categorical (null when continuous).
   *
   * @param dimension the dimension.
   * @return the dimension domain.
   */
  public final DimensionDomain getDimensionDomain(int dimension) {
    DomainComponent domain = getDomainComponent(dimension);
    return new DimensionDomain(domain.getRange(), isCategorical(dimension) ? domain.getCategories() : null);
  }


  /**
   * Evaluates whether two domains are like-valued.
   *
   * @param obj the other domain.
   * @return true if they of equal value, false otherwise.
   */
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Domain)) {
      return false;
    }
    Domain domain = (Domain) obj;
    // Equal domains must match in degree and in every component, whatever their concrete class.
    if (domain.degree() != degree()) {
      return false;
    }
    for (int i = 0; i < degree(); i++) {
      DomainComponent dimensionDomain = domain.getDomainComponent(i);
      DomainComponent otherDimensionDomain = getDomainComponent(i);
      // Compares contents, so a cross, blend or one-dimensional domain with the same components
      // are equal.
      if (!dimensionDomain.equalContents(otherDimensionDomain)) {
        return false;
      }
    }
    return true;
  }


  public final int hashCode() {
    // degree is simple but meets the "equal objects have same hashcode"
    return degree();
  }


  /**
   * Splits the domain to a domain with only the value that matches the split category.
   * Once this happens the split dimension is dropped.
   *
   * @param nest          indicates whether to nest this dimension beneath others or not.
   * @param splitDimension the dimension on which to split. This dimension will be dropped.
   * @param splitCategory the category to keep.
   * @return the resulting split domain.
   */
  public final Domain splitDomain(boolean nest, int splitDimension, String splitCategory) {
    if (nest) {
      // The nested path first narrows to the category and then drops the dimension; the other path
      // only drops it.
      Domain newDomain = new SplitDimensionDomain(this, splitDimension, splitCategory);
      newDomain = newDomain.dropDimension(splitDimension);
      return newDomain;
    }
    return dropDimension(splitDimension);
  }
}
