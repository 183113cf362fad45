/*
 * Answers string lookups for a row built from parallel arrays of facet source names and values,
 * falling back to relabelings that translate a facet's value under a label name; numeric lookups
 * carry no data.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;

import java.util.Collection;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Acme Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\r\n\r\n")
class ExtraRow implements Row {
    /**
     * Parallel to facetValue by index, so facetValue needs at least as many entries.
     */
    private final String[] facetSourceNames;
    private final String[] facetValue;
    private final Collection<Relabeling> relabelings;
    
    public ExtraRow(String[] facetSourceNames, String[] facetValue, Collection<Relabeling> r) {
        this.facetSourceNames = facetSourceNames;
        this.facetValue = facetValue;
        relabelings = r;
    }
    public double getDouble(String columnName) throws VisualizationException {
        // Each numeric column reads as NaN, whatever the name.
        return Double.NaN;
    }

    public String getString(String columnName) throws VisualizationException {
        // Direct facet names win over relabelings; with duplicate names the first index is used.
        for (int i = 0; i < facetSourceNames.length; ++i) {
            if (columnName.equals(facetSourceNames[i])) {
                return facetValue[i];
            }
        }
        // Example: a relabeling labelled "L" over facet column "C" returns its mapping of C's
        // value when "L" is requested.
        for (Relabeling r: relabelings) {
            if (columnName.equals(r.getLabelName())) {
                for (int i = 0; i < facetSourceNames.length; ++i) {
                    if (r.getColumnName().equals(facetSourceNames[i])) {
                        return r.get(facetValue[i]);
                    }
                }
            }
        }
        // Null when neither a facet name nor a relabeling label matches.
        return null;
    } 
}
