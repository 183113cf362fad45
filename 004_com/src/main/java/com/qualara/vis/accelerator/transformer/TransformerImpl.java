/*
 * Builds a new visualization specification from an original one and a set of queries, for use in
 * place of the original. It clones the original, drops each data source that no detail query reads
 * (along with the variables that point at it), and has SourceTransformer define sources and fields
 * for every query. It then repoints facet references that were orphaned by those removals and
 * points each animation at the first data source. Each element whose one query is a summary query
 * is rewritten by ElementTransformer, and axes and description groups are rewritten by comparing
 * the old and new specifications. The set of needed source ids is computed once, on first use, and
 * then kept; instances are made only through the nested Builder.
 */
package com.qualara.vis.accelerator.transformer;

import com.qualara.vis.accelerator.ElementReference;
import com.qualara.vis.accelerator.Transformer;
import com.qualara.vis.accelerator.metadata.MetaData;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.name.VizmlID;
import com.qualara.vis.accelerator.query.DetailQuery;
import com.qualara.vis.accelerator.query.Query;
import com.qualara.vis.accelerator.query.SummaryQuery;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
@SuppressWarnings("deprecation")
public final class TransformerImpl extends Transformer {

    /**
     * Ids of the input sources of every DetailQuery, filled lazily by getNeededSourceNames and
     * never reset afterwards, so it reflects the queries as they were at first use.
     */
    private Set<String> neededSourceNames;

	/**
	 * Private so that callers must go through Builder, which hands the instance to the
	 * Transformer.Builder base.
	 */
	private TransformerImpl(VisualizationSpecification specification, Set<? extends Query> queries) {
		super(specification, queries);
	}
	
	
	/**
	 * Linear scan over all queries, collecting each one whose element set contains this reference;
	 * transformElement treats any result size other than one as an error.
	 */
	private Set<Query> getQueries(ElementReference element) {
	    Set<Query> result = new HashSet<Query>(10);
	    for (Query query : getAllQueries()) {
	        if (query.getElements().contains(element))
	            result.add(query);
	    }
	    return result;
	}
	
	
	/**
	 * Keeps only the metadata whose output source equals the given name, and returns it as a
	 * read-only view of a fresh set.
	 */
	private Set<? extends MetaData> getMetaData(SourceName sourceName) {
	    Set<MetaData> result = new HashSet<MetaData>(5);
	    for (MetaData md : getMetaDatas()) {
	        if (sourceName.equals(md.getOutputSource()))
	            result.add(md);
	    }
	    return Collections.unmodifiableSet(result);
	}
	
	
	@Override
    protected VisualizationSpecification doBuildNewVisualizationSpecification() {
		
	    // Start with a clone of the old specification
	    VisualizationSpecification oldSpecification = getOriginal();
	    // Only the clone is edited; the untouched original is still needed later by
	    // transformElement, AxisTransformer and transformDescriptionGroups, which read old and new
	    // side by side.
	    VisualizationSpecification vis = oldSpecification.clone();
	    
	    // remove any sources that aren't needed by the detail queries
	    for (DataSpecification spec : getSources(vis)) {
	        // Only detail queries add to the needed set, so a source read only by summary queries
	        // is removed too; for example, with detail queries reading "a" and a specification
	        // holding "a" and "b", "b" and its variables are removed.
	        if (isRemovable(spec))
	            removeSource(vis, spec);
	    }
	    
	    // add sources and fields for the queries
	    SourceTransformer t = new SourceTransformer(vis);
	    // Runs after the removals, so sources are defined against the pruned specification.
	    for (Query query : getAllQueries()) {
	        t.defineSource(query);
	    }
	    
	    // Do facets
	    transformFacets(vis);
	    
	    // Do animations, if any
	    transformAnimations(vis);

	    // Do elements
	    ElementSpecification[] es = vis.findDescendantsOfType(ElementSpecification.class);
	    
	    // Element position i in the order returned by findDescendantsOfType becomes the
	    // ElementReference, so the queries must number their elements the same way for getQueries
	    // to find them.
	    for (int i = 0; i < es.length; i++) {
            final ElementReference ref = new ElementReference(i);
            ElementSpecification element = es[i];
            transformElement(ref, element, vis, oldSpecification);
        }
	    
	    // Do axes
	    AxisTransformer.transformAxes(oldSpecification, vis);
	    
	    // Transform any descriptive groups
	    transformDescriptionGroups(oldSpecification, vis);

		return vis;
	}


    private boolean isRemovable(DataSpecification spec) {
        Set<String> needed = getNeededSourceNames();
        return !needed.contains(spec.getId());
    }


    private Set<String> getNeededSourceNames() {
        if (neededSourceNames == null) {
            neededSourceNames = buildNeededSourceNames();
        }
        
        return neededSourceNames;
    }


    private Set<String> buildNeededSourceNames() {
        Set<String> result = new HashSet<String>(10);
        
        for (Query query : getAllQueries()) {
            if (query instanceof DetailQuery) {
                DetailQuery dq = (DetailQuery) query;
                String name = dq.getInputSource().getId();
                result.add(name);
            }
        }
        
        return result;
    }

	
    
    private void transformElement(ElementReference ref, ElementSpecification oldSpecification, VisualizationSpecification vis, VisualizationSpecification oldVis) {
        Set<Query> queries = getQueries(ref);
        // No matching query, or two or more, aborts the whole transformation with the offending
        // set in the message.
        if (queries.size() != 1)
            throw new UnsupportedOperationException("Only single-source elements are currently supported: " + queries);

	    Query query = queries.iterator().next();
	    // If it's a detail query then there will have been nothing to do
        if (query instanceof DetailQuery)
	        return;
	    
	    // Only DetailQuery and SummaryQuery are expected; any other Query type trips this
	    // assertion, or fails on the cast below when assertions are off.
	    assert query instanceof SummaryQuery;
		SummaryQuery summaryQuery = (SummaryQuery) query;
		// Determine which meta data is needed for this summary query
		Set<? extends MetaData> metaDatas = getMetaData(summaryQuery.getOutputSource());
		// Receives both the old element and the old and new visualizations, so it can read from
		// the original while editing the clone.
		ElementTransformer et = new ElementTransformer(oldSpecification, summaryQuery, metaDatas, vis, oldVis);
		et.transform();
	}
	
	
	/**
	 * Walks every graph that has a faceting child and repairs its variable references in place in
	 * the new specification.
	 */
	private static void transformFacets(VisualizationSpecification vis) {
	    GraphSpecification[] grs = vis.findDescendantsOfType(GraphSpecification.class);
	    for (GraphSpecification gr : grs) {
            FacetingSpecification faceting = gr.getFacetingChild();
            if (faceting == null)
                continue;
	        VariableReferenceSpecification[] vrss = faceting.findDescendantsOfType(VariableReferenceSpecification.class);
	        for (VariableReferenceSpecification vrs : vrss) {
	            // A target whose parent is still set remains attached to the specification and is
	            // left alone.
	            Specification oldTarget = vrs.getReferenceForElement(null);
	            if (oldTarget.getParent() != null)
	                continue;
                // This reference was orphaned along with its old target by the removal 
                // of a source specification, but its VariableReferenceSpecification
                // was not; point it at the matching variable in the new specification.
                VizmlID id = getFieldName(oldTarget);
	            // The replacement is found by the id built from the old target's source name with
	            // occurrence 1; a match of another type fails on the cast.
	            SourceVariableSpecification svs = (SourceVariableSpecification) vis.getSpecification(id.getId());
	            assert svs != null;
	            vrs.setReference(svs);
             }
	    }
	}
	
	
	/**
	 * If a VisualizationSpecification has animations, points each one
	 * at the first DataSpecification of the visualization.
	 */
	private static void transformAnimations(VisualizationSpecification vis) {
	    AnimationSpecification[] as = vis.findDescendantsOfType(AnimationSpecification.class);
	    for (AnimationSpecification a : as) {
            // The data specifications are looked up again for each animation. If there are none
            // and assertions are off, ds[0] throws ArrayIndexOutOfBoundsException.
            DataSpecification[] ds = vis.findDescendantsOfType(DataSpecification.class);
            assert ds.length >= 1;
            // Just use the first one
            a.setSource(ds[0]);
        }
	}

	
	private static Collection<? extends DataSpecification> getSources(VisualizationSpecification vis) {
	    DataSpecification[] specs = vis.getDataSpecifications();
	    return Arrays.asList(specs);
    }
	
	
	/**
	 * First removes every VariableSpecification whose source equals spec, then the
	 * DataSpecification itself; variables with a null source are kept.
	 */
	private static void removeSource(VisualizationSpecification vis, DataSpecification spec) {
	    assert vis != null;
	    assert spec != null;
	    // Remove any VariableSpecifications that reference this data source
	    VariableSpecification[] vss = vis.findDescendantsOfType(VariableSpecification.class);
	    for (VariableSpecification vs : vss) {
            DataSpecification source = vs.getSource();
            if (source != null && source.equals(spec))
                vis.remove(vs);
        }

	    // Remove the data specification itself
	    vis.remove(spec);
	}

    
    /**
     * Only SourceVariableSpecification is handled, mapped to its source name as a field with
     * occurrence 1; any other specification type throws.
     */
    private static VizmlID getFieldName(Specification spec) {
        if (spec instanceof SourceVariableSpecification) {
            SourceVariableSpecification svs = (SourceVariableSpecification) spec;
            FieldName name = new FieldName(svs.getSourceName());
            int occurrence = 1;
            return new VizmlID(name, occurrence);
        } else {
            throw new UnsupportedOperationException("Cannot support " + spec);
        }
    }


    /**
     * Old and new description groups are paired by position, so both specifications must hold them
     * in the same count and order. Fewer new groups gives ArrayIndexOutOfBoundsException, and a
     * new group whose parent is not a LabelSpecification fails on the cast.
     */
    private static void transformDescriptionGroups(VisualizationSpecification vis, VisualizationSpecification newVis) {
        DescriptionGroupSpecification[] old = vis.findDescendantsOfType(DescriptionGroupSpecification.class);
        DescriptionGroupSpecification[] newDgs = newVis.findDescendantsOfType(DescriptionGroupSpecification.class);
        
        for (int i = 0, len = old.length; i < len; i++) {
            DescriptionGroupSpecification dgs = old[i];
            Specification parent = newDgs[i].getParent();
            // The old group supplies the text that is added to the new label, after which the
            // label's own description groups are removed.
            Utilities.transformLabelWithDescriptionGroup(dgs, (LabelSpecification) parent);
        }
    }



    /**
     * Debugging methods to access some private functions.
     * Should not be used in production code!  
     */
    public final static class Debugger {
        
        /**
         * Exposes the private source listing for debugging; it adds no behaviour of its own.
         */
        public static Collection<? extends DataSpecification> getAllSources(VisualizationSpecification vis) {
            return getSources(vis);
        }

        public static void removeSource(VisualizationSpecification vis, DataSpecification spec) {
            TransformerImpl.removeSource(vis, spec);
        }

    }
    
    
    /**
     * Creates the TransformerImpl up front and passes it to the Transformer.Builder base, which
     * controls when the finished instance is handed out.
     */
    public final static class Builder extends Transformer.Builder<TransformerImpl> {
        public Builder(VisualizationSpecification original, Set<? extends Query> queries) {
            super(new TransformerImpl(original, queries));
        }
    }

}
