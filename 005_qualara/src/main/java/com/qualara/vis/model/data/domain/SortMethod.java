/*
 * Maps each SortMethodType to a strategy that gives a category sorter the empty set it starts
 * with; the set's own ordering becomes the category order. DATA keeps insertion order, NATURAL and
 * NATURAL_USING_LABEL both sort strings ascending, and CUSTOM puts a specified list first. The
 * private constructor limits instances to the four constants, which are registered in a static map
 * that getInstance reads.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.util.StringComparator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

abstract class SortMethod {

  private static final SortMethod DATA = new SortMethod() {

    @Override
    Set<String> getEmptyCategories(SimpleSortSpecification spec) {
      return new LinkedHashSet<>();
    }

  };

  private static final SortMethod NATURAL = new SortMethod() {

    @Override
    Set<String> getEmptyCategories(SimpleSortSpecification spec) {
      return new TreeSet<>(StringComparator.ASCENDING);
    }

  };

  private static final SortMethod NATURAL_USING_LABEL = new SortMethod() {

    @Override
    Set<String> getEmptyCategories(SimpleSortSpecification spec) {
      return new TreeSet<>(StringComparator.ASCENDING);
    }

  };

  private static final SortMethod CUSTOM = new SortMethod() {

    @Override
    Set<String> getEmptyCategories(SimpleSortSpecification spec) {
      return new TreeSet<>(new CustomComparator(spec.getCategoryOrder()));
    }

  };

  /**
   * Sized for five entries, but four are registered.
   */
  private static final Map<SortMethodType, SortMethod> sortMethods = new HashMap<>(5);
  static {
    sortMethods.put(SortMethodType.DATA, DATA);
    sortMethods.put(SortMethodType.NATURAL, NATURAL);
    sortMethods.put(SortMethodType.NATURAL_USING_LABEL, NATURAL_USING_LABEL);
    sortMethods.put(SortMethodType.CUSTOM, CUSTOM);
  }

  private SortMethod() {
  }

  static SortMethod getInstance(SortMethodType methodType) {
    // Checked with containsKey, so a null or unregistered type throws IllegalArgumentException
    // instead of returning null; SimpleSortCategorySorter turns that into a BadParameterException.
    if(!sortMethods.containsKey(methodType)) {
      throw new IllegalArgumentException("Unrecognized SortMethodType: " + methodType);
    }
    return sortMethods.get(methodType);
  }

  abstract Set<String> getEmptyCategories(SimpleSortSpecification spec);

  private static final class CustomComparator implements Comparator<String> {

    private final FixedListComparator<String> comp;

    private CustomComparator(String[] order) {
      comp = new FixedListComparator<>(Arrays.asList(order), false);
    }

    @Override
    public int compare(String o1, String o2) {
      // Categories in the custom order come first, ordered by the fixed list comparator. Any
      // category outside the list sorts after all listed ones, and unlisted categories sort
      // ascending among themselves. With order [b, a], "a" precedes "z" (-1), and "y" against "z"
      // falls back to the ascending string comparison.
      boolean contains1 = comp.getOrderedCategories().contains(o1);
      boolean contains2 = comp.getOrderedCategories().contains(o2);
      if(contains1 && contains2) {
        return comp.compare(o1, o2);
      } else if(contains1 && !contains2) {
        return -1;
      } else if(!contains1 && contains2) {
        return 1;
      } else if(!contains1 && !contains2) {
        return StringComparator.ASCENDING.compare(o1, o2);
      } else {
        throw new RuntimeException("Never should happen");
      }
    }

  }

}
