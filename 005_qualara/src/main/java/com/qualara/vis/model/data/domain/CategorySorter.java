package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMoveSpecification;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A nested utility to allow the {@link DataDomain} class to relegate the sort process to someone else.
 * <p>
 * Categories that should sort first or last according to the SortSpecification are kept aside from the rest.
 */
abstract class CategorySorter {

    /**
     * We have to keep the categories as well to marry up the unsorted categories with sort statistics.
     */
    private Set<String> categories;

    /**
     * Categories removed from this sorter, so when the data domain
     * is merged, the removals are preserved
     */
    private final Set<String> removedCategories = new HashSet<>(16);

    /**
     * Original-to-new label pairs gathered from the formats passed to addCategories.
     */
    private final Map<String, String> relabeling = new HashMap<>(16);

    /**
     * Specification used to build the sorter or null if there is none.
     */
    private final SortSpecification sortSpec;

    CategorySorter(Set<String> categories) {
        this(null, categories);
    }

    CategorySorter(SortSpecification sortSpec, Set<String> categories) {
        this.sortSpec = sortSpec;
        // Callers must pass an empty set. Its type decides whether duplicates and insertion order
        // are kept.
        assert (categories != null);
        assert (categories.isEmpty());
        this.categories = categories;
    }

    public static CategorySorter getInstance(SortSpecification spec) {
        try {
            if (spec == null) {
                return SimpleSortCategorySorter.buildAscendingCategorySorter();
            } else if (spec instanceof SimpleSortSpecification) {
                return new SimpleSortCategorySorter((SimpleSortSpecification) spec);
            } else if (spec instanceof StatisticSortSpecification) {
                return new StatisticCategorySorter((StatisticSortSpecification) spec);
            } else {
                throw new IllegalArgumentException("Unknown sort specification " + spec);
            }
        } catch (VisualizationException visualizationException) {
            throw new RuntimeException("Unable to build from " + spec);
        }
    }


    public final void addCategoricalDomain(DataDomain<String> absorbedDomain) {
        categories.addAll(absorbedDomain.getCategories());
        // Removals recorded by the absorbed domain or by this sorter stay in force after the merge,
        // even for categories this sorter already had.
        categories.removeAll(absorbedDomain.getSorter().removedCategories);
        categories.removeAll(removedCategories);
    }

    public final void addList(String[] strings) {
        for (var value : strings) {
            // Null and empty strings are skipped, so they never become categories.
            if ((value != null) && (value.length() > 0)) {
                categories.add(value);
            }
        }
    }

    public final void addCategories(String[] strings, Format format) {
        if (format != null) {
            Map<String, String> relabeling = format.getRelabelMap();
            if (!relabeling.isEmpty()) {
                // Relabeling has changed, so we need to make sure the categories list is up to date
                var array = new LinkedList<>(categories);
                this.relabeling.putAll(relabeling);
                categories.clear();
                categories.addAll(array);
            }
        }
        // Unlike addList, this adds null and empty strings too.
        categories.addAll(Arrays.asList(strings));
    }

    public final void removeList(String[] strings) {
        for (var value : strings) {
            if ((value != null) && (value.length() > 0)) {
                categories.remove(value);
            }
        }
    }

    public final void removeCategories(Collection<String> list) {
        // Removals are recorded even for categories not present, so a later merge drops them as
        // well.
        removedCategories.addAll(list);
        categories.removeAll(list);
    }

    public final List<String> getCategories() {
        return buildCategories(isDescending(), categories, getBeginnings(), getEnds());
    }

    public final Comparator<String> makeComparator() {
        return new CategoryComparator(this);
    }

    final Set<String> getRawCategories() {
        return Collections.unmodifiableSet(categories);
    }

    /**
     * The given set is used as is and not copied, so later changes to it show up here.
     */
    final void setRawCategories(Set<String> newCategories) {
        categories = newCategories;
    }

    final Map<String, String> getRelabeling() {
        return Collections.unmodifiableMap(relabeling);
    }

    SortSpecification getSortSpecification() {
        return sortSpec;
    }

    private boolean isDescending() {
        if (sortSpec == null) {
            return false;
        } else {
            return ParameterUtil.get(sortSpec.getDescending(), false);
        }
    }

    private List<String> getBeginnings() {
        if (sortSpec == null) {
            return Collections.emptyList();
        } else {
            var list = new ArrayList<String>();
            for (var sortMove : sortSpec.getDomainSortMoves()) {
                // A move with no first flag counts as a beginning; only an explicit false puts it
                // at the end.
                if (ParameterUtil.get(sortMove.getFirst(), true)) {
                    list.add(sortMove.getCategory());
                }
            }
            return list;
        }
    }

    private List<String> getEnds() {
        if (sortSpec == null) {
            return Collections.emptyList();
        } else {
            var list = new ArrayList<String>();
            for (var sortMove : sortSpec.getDomainSortMoves()) {
                if (!ParameterUtil.get(sortMove.getFirst(), true)) {
                    list.add(sortMove.getCategory());
                }
            }
            return list;
        }
    }

    // Splits the categories into beginnings, middle and ends, keeping the category order stable.
    private static List<String> buildCategories(boolean descending, Set<String> cats, List<String> beginnings, List<String> ends) {
        // Check for errors
        cats = Collections.unmodifiableSet(new LinkedHashSet<>(cats));
        {
            var test = new HashSet<>(beginnings);
            test.retainAll(ends);
            // A category marked both first and last is an error and is not resolved silently.
            if (!test.isEmpty()) {
                throw new IllegalArgumentException("Beginnings and ends must not overlap: " + test);
            }
        }

        // Filter the sort specification against the set of categories
        beginnings = new ArrayList<>(beginnings);
        // Moves naming categories not present are dropped. Beginnings keep the order of the spec,
        // not the data.
        beginnings.retainAll(cats);
        ends = new ArrayList<>(ends);
        ends.retainAll(cats);

        // Do the real work
        List<String> middle;
        {
            middle = new ArrayList<>(cats);
            middle.removeAll(beginnings);
            middle.removeAll(ends);
        }
        // Only the middle is reversed. For example {a,b,c,d} with beginning d and end a,
        // descending, gives d, c, b, a.
        if (descending) {
            Collections.reverse(middle);
        }

        // Validate the split
        assert (cats.size() == beginnings.size() + ends.size() + middle.size());
        assert (cats.containsAll(beginnings));
        assert (cats.containsAll(ends));
        assert (cats.containsAll(middle));

        // Concatenate the split
        var result = new ArrayList<String>(cats.size());
        result.addAll(beginnings);
        result.addAll(middle);
        result.addAll(ends);
        return result;
    }

    /**
     * Exposes the private split for outside testing.
     */
    public static final class StaticDebugger {
        public static List<String> buildCategories(boolean descending, Set<String> cats, List<String> beginnings, List<String> ends) {
            return CategorySorter.buildCategories(descending, cats, beginnings, ends);
        }
    }
}
