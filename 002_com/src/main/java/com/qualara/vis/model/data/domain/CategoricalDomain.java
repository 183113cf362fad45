package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.format.DateTimeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A domain of categories. Subclasses check the categories they accept ({@link #doVerify}) and may
 * convert them ({@link #doModify}); the domain's sorter, if any, then orders them.
 *
 * @param <T> the type of the categories
 */
public abstract class CategoricalDomain<T> extends AbstractDataDomain<T> {

    /**
     * Null when the categories are kept in the order they were loaded.
     */
    private final DomainSorter<T> sorter;

    /**
     * Empty until loadCategories succeeds.
     */
    private List<T> categories = Collections.emptyList();

    CategoricalDomain(DomainSorter<T> sorter) {
        this(null, sorter);
    }

    CategoricalDomain(DateTimeType dateTimeType, DomainSorter<T> sorter) {
        super(dateTimeType);
        this.sorter = sorter;
    }

    /**
     * Verifies, converts and sorts the categories and makes them this domain's categories.
     *
     * @param newCategories not null, not containing null
     * @throws VisualizationException if a subclass rejects a category
     */
    final void loadCategories(Collection<? extends T> newCategories) throws VisualizationException {
        // Verification comes first, so a rejected set leaves the old categories in place.
        doVerify(newCategories);
        // Working on a copy keeps doModify and the sorter from changing the caller's collection.
        List<T> loaded = doModify(new ArrayList<T>(newCategories));
        if (sorter != null) {
            // Sorting comes after doModify, so it orders the converted values.
            sorter.sort(loaded);
        }
        // Assigned last, so a failure in any earlier step leaves the previous list.
        categories = Collections.unmodifiableList(loaded);
    }

    /**
     * @return the categories in their order; the list cannot be changed
     */
    public List<T> getCategories() {
        return categories;
    }

    /**
     * Converts the loaded categories; the list may be changed and returned.
     */
    abstract List<T> doModify(List<T> modifiable);

    /**
     * @throws BadParameterException if a category does not belong in this kind of domain
     */
    abstract void doVerify(Collection<? extends T> categories) throws BadParameterException;

    @Override
    public String toString() {
        // For example "categoricalDomain[a, b]".
        return "categoricalDomain" + categories;
    }
}
