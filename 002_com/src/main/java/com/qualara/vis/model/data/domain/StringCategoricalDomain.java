package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * <p>Defines the "domain" of a categorical variable, which represents what
 * values the variable can take on.  This is "discrete" in the sense that
 * values from the domain can be finitely enumerated.</p>
 *
 * <p>In general, no other variable ever contributes a value that is not
 * in the same domain as that variable.  In particular, a statistic
 * is computed over some subset of a variable domain.</p>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public final class StringCategoricalDomain extends CategoricalDomain<String> {

    /**
     * Categories are loaded after the superclass stores the sorter. Any sorter then applies to the
     * loaded list.
     */
    public StringCategoricalDomain(Collection<String> categories, DomainSorter<String> sorter) throws VisualizationException {
        super(sorter);
        loadCategories(categories);
    }

    public StringCategoricalDomain(String[] categories, DomainSorter<String> sorter) throws VisualizationException {
        this(Arrays.asList(categories), sorter);
    }

    public StringCategoricalDomain() throws VisualizationException {
        // The empty domain has no sorter.
        this(Collections.<String>emptyList(), null);
    }

    /**
     * Strings need no conversion, so the list is returned unchanged.
     */
    List<String> doModify(List<String> categories) {
        return categories;
    }

    /**
     * Any string is accepted, so verification never throws.
     */
    void doVerify(Collection<? extends String> categories) throws BadParameterException {
    }
}
