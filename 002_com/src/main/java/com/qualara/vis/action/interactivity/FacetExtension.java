/*
 * Builds an ExtensionSpecification that stores the first two facet names under the keys "facet1"
 * and "facet2"; the private constructor leaves only the static builder.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\n" + "Licensed Materials - Property of Example Vendor\r\n" + "\r\n" + "Example Vendor Products: Visualization Platform\r\n" + "\r\n" + "(C) Copyright Example Vendor Inc. 2003, 2011\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\r\n" + "\r\n" + "")
public class FacetExtension {

    private FacetExtension() {
    }

    /**
     * The array needs at least two elements or indexing throws, and any further elements are
     * ignored.
     */
    public static ExtensionSpecification buildExtensionSpecificationForFacets(String[] facets) {
        ExtensionSpecification spec = new ExtensionSpecification();
        spec.put("facet1", facets[0]);
        spec.put("facet2", facets[1]);
        return spec;
    }
}
