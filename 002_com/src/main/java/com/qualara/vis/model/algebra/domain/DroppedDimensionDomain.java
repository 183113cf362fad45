package com.qualara.vis.model.algebra.domain;

/**
 * A domain with one dimension of another domain dropped.
 **/
final class DroppedDimensionDomain extends Domain {
  private final Domain domain;
  private final int droppedDimension;

  DroppedDimensionDomain(Domain domain, int droppedDimension) {
    this.domain = domain;
    this.droppedDimension = droppedDimension;
  }

  DomainComponent getDomainComponent(int dimension) {
    return domain.getDomainComponent(getAdjustedDimension(dimension));
  }

  public int degree() {
    // One dimension fewer; a degree-0 source would report -1.
    return domain.degree() - 1;
  }

  public Domain split(int dimension, int[] splitDimensions, String[] splitCategories) {
    int[] adjustedDimensions = new int[splitDimensions.length];
    for (int i = 0; i < adjustedDimensions.length; i++) {
      // Every split dimension is mapped into the wrapped domain's numbering before delegating.
      adjustedDimensions[i] = getAdjustedDimension(splitDimensions[i]);
    }
    return domain.split(getAdjustedDimension(dimension), adjustedDimensions, splitCategories);
  }


  // maps a dimension of this domain to the dimension of the underlying domain
  private int getAdjustedDimension(int dimension) {
    // Skips the dropped index, for example dropping 1 maps 1 to 2 and keeps 0 as 0.
    if (dimension >= droppedDimension) {
      return dimension + 1;
    }
    else {
      return dimension;
    }
  }
}
