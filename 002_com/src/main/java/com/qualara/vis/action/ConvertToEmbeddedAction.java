/*
 * Rewrites a visualization specification so that each data source that is not already embedded,
 * and that is referred to by at least one variable and by nothing else, is replaced by an embedded
 * source holding a copy of its values. modify finds the data specifications, and getSourceNamesFor
 * collects the variables that refer to each one. makeTypes then decides for each source column
 * whether it is copied as doubles or as strings. convert reads the rows through a Source resolved
 * by getSource from userSources, puts the new specification in place of the old one, moves its
 * filters across and points the variables at it.
 */
package com.qualara.vis.action;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class ConvertToEmbeddedAction extends SpecificationAction {

    /**
     * Source objects supplied by the caller; getSource keys them by getID so that data
     * specifications can be resolved against them.
     */
    private final Collection userSources;

    public ConvertToEmbeddedAction() {
        // An empty set means getSource resolves every data specification with no user sources in
        // its lookup map.
        this(Collections.EMPTY_SET);
    }

    public ConvertToEmbeddedAction(Collection userSources) {
        this.userSources = userSources;
    }

    /**
     * Replace any non-embedded data sources with embedded ones.
     */
    public SpecificationActionResult modify(VisualizationSpecification visSpec)
            throws VisualizationException {
        EmbeddedSourceSpecification newEmbedded = null;

        DataSpecification[] dataSources =
            visSpec.findDescendantsOfType(DataSpecification.class);
        for (int ds=0; ds<dataSources.length; ds++) {
            DataSpecification dSpec = dataSources[ds];
            // Sources that are already embedded are left untouched and add nothing to the result.
            if (dSpec instanceof EmbeddedSourceSpecification) continue;
            // Unused data will not be replaced
            Collection sourceVars = getSourceNamesFor(dSpec, visSpec);
            if (sourceVars.size() > 0) {
                // only the last converted source is reported in the result
                newEmbedded = convert(dSpec, sourceVars, visSpec);
            }
        }

        // Returning null tells the caller that nothing was converted; otherwise the result wraps
        // only the last embedded source created.
        if (null == newEmbedded) {
            return null;
        }

        return new SpecificationActionResult(newEmbedded);
    }

    /**
     * Builds one column array per distinct source name and sizes each array to src.size(). The
     * arrays are filled row by row, and the new source then replaces dSpec. Only
     * SourceVariableSpecification entries shape the columns, but every collected variable is
     * repointed.
     */
    private EmbeddedSourceSpecification convert(DataSpecification dSpec, Collection sourceVars,
                                                VisualizationSpecification visSpec)
            throws VisualizationException
    {
        Map types = makeTypes(sourceVars);
        String[] cnames = new String[types.size()];
        boolean[] ctypes = new boolean[types.size()];
        Object[] carrays = new Object[types.size()];
        Source src = getSource(dSpec, visSpec);
        int rowCount = src.size();
        int ci=0;
        for (Iterator ti = types.entrySet().iterator(); ti.hasNext();) {
            Map.Entry entry = (Map.Entry)ti.next();
            cnames[ci] = (String)entry.getKey();
            // A column is numeric only when makeTypes stored Boolean.TRUE; FALSE gives a String
            // column.
            ctypes[ci] = (entry.getValue() != null && Boolean.TRUE.equals(entry.getValue()));
            // The arrays have rowCount slots and the fill loop writes slot ri for each row, so the
            // iterator must yield at most src.size() rows.
            carrays[ci] = ctypes[ci] ? (Object)new double[rowCount] : (Object)new String[rowCount];
            ci++;
        }
        int ri=0;
        // The iterator is given the same cnames order that ctypes and carrays share through the
        // index ci, which keeps each value in its own column.
        for (Iterator ri_=src.iterator(Arrays.asList(cnames)); ri_.hasNext();) {
            Row row = (Row)ri_.next();
            for (int ci_=0; ci_<carrays.length; ci_++) {
                if (ctypes[ci_])
                    ((double[])carrays[ci_])[ri] = row.getDouble(cnames[ci_]);
                else
                    ((String[])carrays[ci_])[ri] = row.getString(cnames[ci_]);
            }
            ri++;
        }
        // Column order is the HashMap iteration order, not the order in which the variables were
        // found.
        EmbeddedSourceSpecification newSource = new EmbeddedSourceSpecification(cnames, carrays);
        visSpec.remove(dSpec);
        visSpec.addData(newSource);
        // transfer filters
        FilterSpecification[] fss = dSpec.getFilters();
        // Each filter is removed from dSpec before it is added to newSource, so it is never
        // attached to both at once.
        for (int fi=0; fi<fss.length; fi++) {
            dSpec.remove(fss[fi]);
            newSource.addFilter(fss[fi]);
        }
        // fix up the data references
        for (Iterator vi = sourceVars.iterator(); vi.hasNext();) {
            VariableSpecification vs = (VariableSpecification)vi.next();
            vs.setSource(newSource);
        }
        return newSource;
    }

    /**
     * Maps each source name to TRUE when at least one of its SourceVariableSpecifications is
     * explicitly non-categorical and has no input date format, and to FALSE otherwise. Once a name
     * is TRUE it stays TRUE. For example, variables for one name with categorical null and then
     * false store FALSE and then TRUE.
     */
    private Map makeTypes(Collection sourceVars) {
        Map types = new HashMap();
        for (Iterator vi = sourceVars.iterator(); vi.hasNext();) {
            Object vobj = vi.next();
            if (!(vobj instanceof SourceVariableSpecification)) continue;
            SourceVariableSpecification v = (SourceVariableSpecification)vobj;
            String name = v.getSourceName();
            Boolean curType = (Boolean)types.get(name);
            if (Boolean.TRUE.equals(curType)) continue;
            // A null categorical flag counts as not quantitative.
            boolean isQuant = (null != v.getCategorical() && !v.getCategorical());
            // date-formatted values are kept as strings
            if (null != v.getInputDateFormatPattern())
                isQuant = false;
            types.put(name, new Boolean(isQuant));
        }
        return types;
    }

    /**
     * Builds a new Sources resolver on every call from userSources keyed by ID, where a duplicate
     * ID keeps the later source. It also gets a FormatBuilder for the specification's locale and
     * an empty map, and then looks dSpec up by its id.
     */
    private Source getSource(DataSpecification dSpec, VisualizationSpecification visSpec)
            throws VisualizationException
    {
        Map sources = new HashMap(userSources.size());
        for (Iterator si = userSources.iterator(); si.hasNext();) {
            Source src = (Source)si.next();
            sources.put(src.getID(), src);
        }
        Sources srcs = new Sources(visSpec, sources, new FormatBuilder(visSpec.getLocale()), new HashMap<Specification, Object>(), null);
        return srcs.getSource(dSpec.getId());
    }

    /**
     * Returns the referring VariableSpecification objects themselves. If any reference is of
     * another kind, it logs a warning and returns an empty set, so modify skips that source
     * entirely.
     */
    private Collection getSourceNamesFor(DataSpecification dSpec,
                                         VisualizationSpecification visSpec) {
        Collection vars = new LinkedList();
        Specification[] refs = visSpec.getReferencesTo(dSpec.getId());
        for (int vr=0; vr<refs.length; vr++) {
            Specification ref = refs[vr];
            if (!(ref instanceof VariableSpecification)) {
                Log.warning("ConvertToEmbeddedAction", "getSourceNamesFor",
                            "Strange reference to data: " + ref);
                return Collections.EMPTY_SET;
            }
            vars.add(ref);
        }
        return vars;
    }
}
