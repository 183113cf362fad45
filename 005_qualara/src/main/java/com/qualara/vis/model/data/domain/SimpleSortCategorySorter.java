package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.StringComparator;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Category sorter whose order comes only from the comparator of the set chosen for the sort
 * method.
 */
final class SimpleSortCategorySorter extends CategorySorter {

  SimpleSortCategorySorter(SimpleSortSpecification spec) throws BadParameterException {
    super(spec, getEmptyCategories(spec));
  }

  /**
   * A constructor used for the default sort semantics of other components. This constructor
   * should not generally be used. Prefer to define the proper specifications and use the
   * specification-based constructor.
   */
  private SimpleSortCategorySorter(Comparator<String> comp) {
    super(new TreeSet<String>(comp));
  }

  /**
   * Sorts categories in ascending string order without a specification.
   */
  static CategorySorter buildAscendingCategorySorter() {
    return new SimpleSortCategorySorter(StringComparator.ASCENDING);
  }

  /**
   * Falls back to NATURAL when the specification gives no method.
   */
  private static Set<String> getEmptyCategories(SimpleSortSpecification spec) throws BadParameterException {
    SortMethodType method = getSortMethod(spec);
    SortMethod sortMethod;
    try {
      sortMethod = SortMethod.getInstance(method);
    } catch(IllegalArgumentException e) {
      // This is never expected. If it occurs then SortMethodType is disjunct from SortMethods.
      throw new BadParameterException("method", String.valueOf(spec));
    }
    return sortMethod.getEmptyCategories(spec);
  }

  private static SortMethodType getSortMethod(SimpleSortSpecification spec) {
    return (SortMethodType) ParameterUtil.get(spec.getSortMethod(), SortMethodType.NATURAL);
  }

}
