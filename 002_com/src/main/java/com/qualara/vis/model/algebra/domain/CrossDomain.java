package com.qualara.vis.model.algebra.domain;

/**
 * A domain which is the result of a cross of a left and right branch.
 **/
final class CrossDomain extends Domain {
  private final Domain left;
  private final Domain right;

  /**
   * Neither branch is checked here; the degree is the sum of both branch degrees.
   */
  CrossDomain(Domain left, Domain right) {
    this.left = left;
    this.right = right;
  }

  DomainComponent getDomainComponent(int dimension) {
    if (dimension < 0 || dimension >= degree()) {
      throw new IndexOutOfBoundsException("bad degree :" + dimension);
    }
    int leftDegree = left.degree();
    // Dimensions below leftDegree belong to left; the rest are shifted down into right, for
    // example left degree 2 sends dimension 3 to right dimension 1.
    if (dimension < leftDegree) {
      return left.getDomainComponent(dimension);
    }
    else {
      return right.getDomainComponent(dimension - leftDegree);
    }
  }

  public int degree() {
    return left.degree() + right.degree();
  }

  public Domain split(int dimension, int[] splitDimensions, String[] splitCategories) {
    int leftDegree = left.degree();

    // split dimensions in the same branch as the output dimension
    boolean[] isInSameBranch = getSameBranch(splitDimensions, leftDegree, dimension);
    int splitsInSameBranch = countTrues(isInSameBranch);

    // no split dimensions in the same branch: all the categories of the output
    // dimension are kept.
    if (splitsInSameBranch == 0) {
      return new OneDimensionalDomain(getDomainComponent(dimension));
    }

    int[] newSplitDimensions = getNewSplitDimensions(splitsInSameBranch, dimension, isInSameBranch, splitDimensions);
    // The filtered categories keep the same order as the filtered dimensions, so the pairs stay
    // aligned.
    String[] newSplitCategories = getNewSplitCategories(splitsInSameBranch, isInSameBranch, splitCategories);
    if (dimension < leftDegree) {
      // The output dimension is passed on unchanged for left and shifted down by leftDegree for
      // right.
      return left.split(dimension, newSplitDimensions, newSplitCategories);
    }
    else {
      return right.split(dimension - leftDegree, newSplitDimensions, newSplitCategories);
    }
  }


  /**
   * Processes the split dimensions and returns an array of boolean values. Each position
   * indicates whether the split dimension is in the same branch as the output dimension
   * (true) or not (false). Length of the array is the length of the split dimensions
   * so they remain aligned.
   */
  private static boolean[] getSameBranch(int[] splitDimensions, int leftDegree, int dimension) {
    boolean outputDimensionInLeft = dimension < leftDegree;
    boolean[] isInSameBranch = new boolean[splitDimensions.length];
    for (int i = 0; i < splitDimensions.length; i++) {
      int splitDimension = splitDimensions[i];
      // Uses the same leftDegree boundary as getDomainComponent.
      boolean splitDimensionInLeft = splitDimension < leftDegree;
      isInSameBranch[i] = splitDimensionInLeft == outputDimensionInLeft;
    }
    return isInSameBranch;
  }


  private static int countTrues(boolean[] isInSameBranch) {
    int result = 0;
    for (int i = 0; i < isInSameBranch.length; i++) {
      if (isInSameBranch[i]) {
        result++;
      }
    }
    return result;
  }


  private static String[] getNewSplitCategories(int splitsInSameBranch, boolean[] isInSameBranch, String[] splitCategories) {
    String[] newSplitCategories = new String[splitsInSameBranch];
    int at = 0;
    for (int i = 0; i < isInSameBranch.length; i++) {
      if (isInSameBranch[i]) {
        newSplitCategories[at] = splitCategories[i];
        at++;
      }
    }
    return newSplitCategories;
  }


  private int[] getNewSplitDimensions(int splitsInSameBranch, int dimension, boolean[] isInSameBranch, int[] splitDimensions) {
    int leftDegree = left.degree();
    boolean outputInLeft = dimension < leftDegree;
    int[] newSplitDimensions = new int[splitsInSameBranch];
    int at = 0;
    int adjustForRight = 0;
    if (!outputInLeft) {
      adjustForRight = leftDegree;
    }
    for (int i = 0; i < isInSameBranch.length; i++) {
      if (isInSameBranch[i]) {
        // Right-branch split dimensions are shifted into right's own numbering, for example 3
        // becomes 1 when leftDegree is 2.
        newSplitDimensions[at] = splitDimensions[i] - adjustForRight;
        at++;
      }
    }
    return newSplitDimensions;
  }
}
