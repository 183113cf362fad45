package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;

import java.util.Arrays;
import java.util.List;

/**
 * The FilterSpecification class is a sub-specification for data specifications
 * which defines a filtering operation on their data.  It specifies a
 * DomainSpecification which indicates the values to include or exclude from
 * the data source.
 *
 */
public final class FilterSpecification extends AbstractSpecification{

    private static final String DOMAIN = "domain";
    private static final String SOURCE_NAME = "sourceName";
    private static final String EXCLUDE = "exclude";

    /**
     * Arguments for initializing the attribute map for this specification:
     * the only reference to another specification here is the domain.
     */
    private static final List REFERENCE_ATTRIBUTES = Arrays.asList(new String[] {DOMAIN});

    /**
     * Creates a new FilterSpecification.
     */
    public FilterSpecification() {
        // Only "domain" is declared as a reference, so it is kept as a nested specification while
        // the other attributes stay plain values.
        super(REFERENCE_ATTRIBUTES);
    }

    /**
     * Creates a FilterSpecification that allows the filtering on the given variable (as specified
     * by its source name).
     *
     * @param name the sourceName of the variable upon which the filter acts
     */
    public FilterSpecification(String name) {
        // Calls the no-argument constructor so the reference list is set up before the source name
        // is stored.
        this();
        setSourceName(name);
    }

    /**
     * Get the DomainSpecification specifying which categories/intervals this filter should operate on.
     *
     * @return the DomainSpecification
     */
    public DomainSpecification getDomain() {
        return (DomainSpecification) getAttributeAsSpecification(DOMAIN);
    }

    /**
     * Sets the DomainSpecification to use as a filter.
     *
     * @param domain the DomainSpecification
     */
    public void setDomain(DomainSpecification domain) {
        setAttribute(DOMAIN, domain);
    }

    /**
     * Boolean object, so null means not set, which is distinct from false.
     */
    public Boolean getExclude() {
        return getAttributeAsBoolean(EXCLUDE);
    }

    public void setExclude(Boolean exclude) {
        setAttribute(EXCLUDE, exclude);
    }

    /**
     * May be null; a filter applied to cases carries no source name.
     */
    public String getSourceName() {
        return getAttributeAsString(SOURCE_NAME);
    }

    public void setSourceName(String name) {
        setAttribute(SOURCE_NAME, name);
    }

}
