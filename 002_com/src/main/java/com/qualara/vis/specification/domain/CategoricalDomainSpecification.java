package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Specification for the domain of a categorical axis.
 *
 */
public class CategoricalDomainSpecification extends DomainSpecification {

    /**
     * Constructor for the class
     */
    public CategoricalDomainSpecification() {}

    /**
     * Constructor for the class
     * @param id the id for this specification
     */
    public CategoricalDomainSpecification(final String id) {
        setId(id);
    }

    /**
     * Construct a domain with an ordered list of categories.
     * @param categories  an array of String categories
     */
    public CategoricalDomainSpecification(final String[] categories) {
        // Categories are stored as one fixed list in the given order, not as one child per
        // category.
        addDomainCategory(new FixedCategorySpecification(categories));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addChildren(final Element element, final Document document) {
        //order matters for roundtrip equivalence
        addChildren(getMatchingChildren(FormatSpecification.class), element, document);

        // Fixed category lists and references are written together in their stored child order, so
        // interleaved additions and removals keep their sequence on a round trip.
        final Specification[] children = getChildren();
        final List list = new LinkedList();
        for (Specification child : children) {
            if (child instanceof ReferenceSpecification || child instanceof FixedCategorySpecification) {
              list.add(child);
            }
        }

        addChildren(list, element, document);

        // Sort goes last, after formats and categories, matching the order the roundtrip tests
        // compare against.
        addChildren(getMatchingChildren(SortSpecification.class), element, document);
    }
    
    /**
     * Returns fixed category lists and references in child order; formats and sorts are left out,
     * and an empty domain gives an empty list.
     */
    public List getCategoriesAndReferences() {
    	final Specification[] children = getChildren();
        final List result = new ArrayList(children.length);
        for(Specification child : children) {
        	if(child instanceof FixedCategorySpecification || child instanceof ReferenceSpecification) {
        		result.add(child);
        	}
        }
    	return result;
    }    

    /**
     * Add a fixed category specification to this domain.
     * @param category FixedCategorySpecification the category to add
     */
    public void addDomainCategory(final FixedCategorySpecification category) {
        add(category);
    }

    /**
     * Set the sort to use with this categorical domain.
     * @param sort the specification to use for sorting
     */
    public void setSortChild(final SortSpecification sort) {
        // Removing first keeps at most one sort child, since getSortChild returns only one.
        remove(getSortChild());
        add(sort);
    }

    /**
     * Get the current sort child.
     * @return the specification for the sort child or null if it does not exist
     */
    public SortSpecification getSortChild() {
      // Returns null when no sort child has been set.
      return getChild(SortSpecification.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean getCategorical() {
      // A categorical domain is always categorical, whatever its children.
      return Boolean.TRUE;
    }
}
