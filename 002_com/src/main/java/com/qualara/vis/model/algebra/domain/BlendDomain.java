package com.qualara.vis.model.algebra.domain;

/**
 * A domain which is the result of a blend.
 **/
final class BlendDomain extends Domain {
  private final Domain left;
  private final Domain right;

  /**
   * Rejects a mismatch up front, so every later per-dimension blend can pair components index by
   * index without its own degree check.
   */
  BlendDomain(Domain left, Domain right) {
    // both inputs to blend must have the same degree
    if (left.degree() != right.degree()) {
      throw new UnsupportedOperationException("blend must work on domains of the same degree");
    }
    // both domains have to match kinds in every dimension.
    for (int i = 0; i < left.degree(); i++) {
      DomainComponent leftDomain = left.getDomainComponent(i);
      DomainComponent rightDomain = right.getDomainComponent(i);
      // Checks kind compatibility per dimension here, so a blend of categorical and continuous
      // fails at construction rather than later inside getDomainComponent.
      if (!Kind.isCommonType(leftDomain.getKind(), rightDomain.getKind())) {
        throw new UnsupportedOperationException("Cannot blend categorical and continuous domains.");
      }
    }
    this.left = left;
    this.right = right;
  }

  /**
   * Builds a new blended component on every call; nothing is cached, so repeated calls redo the
   * union or catenation.
   */
  DomainComponent getDomainComponent(int dimension) {
    // combine the corresponding subdomains
    DomainComponent leftComponent = left.getDomainComponent(dimension);
    DomainComponent rightComponent = right.getDomainComponent(dimension);
    return leftComponent.blend(rightComponent);
  }

  public int degree() {
    // Equal to right.degree() as well, which the constructor enforces.
    return left.degree();
  }

  public Domain split(int dimension, int[] splitDimensions, String[] splitCategories) {
    // split both domains and recombine them WITHOUT nesting
    Domain leftSplit = left.split(dimension, splitDimensions, splitCategories);
    Domain rightSplit = right.split(dimension, splitDimensions, splitCategories);
    // Rebuilding through the constructor re-runs the degree and kind checks on the split results.
    BlendDomain blend = new BlendDomain(leftSplit, rightSplit);

    // and then collapse to a one dimensional domain (again not hierarchical).
    // WARNING: Here we are assuming the specific implementation of the BlendDomain's
    //          domain component.
    return new OneDimensionalDomain(blend.getDomainComponent(0));
  }
}
