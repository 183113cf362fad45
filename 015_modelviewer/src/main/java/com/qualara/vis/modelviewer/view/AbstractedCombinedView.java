/*
 * Merges two or more child views into one view. Each child's data sources are exposed under ids
 * suffixed with the child's position, and the first two children's specifications are joined with
 * CombineVisualizationAction using the strategy fixed at construction. getSources wraps every
 * source of child n in a RenamedSource whose id ends in "_n". getSpecification applies the same
 * "_1" and "_2" suffixes to the data specifications inside each child specification before merging
 * the second into the first.
 */
package com.qualara.vis.modelviewer.view;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractedCombinedView extends View {
	/**
	 * Name of the variable attribute that holds the id of the data specification the variable
	 * reads from.
	 */
	private static final String VARIABLE_SOURCE = "source";//variable(Id)

    private final List<View> views;
    private final CombineVisualizationAction.AttachedStrategy strategy;

    protected AbstractedCombinedView(final ViewType viewType, final DataModel dataModel, final List<View> views, final CombineVisualizationAction.AttachedStrategy strategy){
        super(viewType, dataModel);
        // Only non-emptiness is asserted, and only when assertions are enabled; getSpecification
        // still reads views.get(1), so at least two views are needed there.
        assert !views.isEmpty();

        this.views = views;
        this.strategy = strategy;
    }


    public List<Source> getSources(Locale locale) throws VisualizationException {
        List results = new LinkedList();
        for (View view :views) {
            List sources = view.getSources(locale);
            // Views returning null or an empty list add nothing. Suffixes are 1-based positions,
            // so the second view's sources get "_2"; indexOf returns the first equal element, so a
            // view listed twice gets the suffix of its first place.
            if ((null != sources) && (sources.size() > 0)) {
                results.addAll(suffixSources(sources,
                        "_" + (views.indexOf(view) + 1)));
            }
        }
        return results;
    }

    public  VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
        VisualizationSpecification vizStore = views.get(0).getSpecification(locale);

        VisualizationSpecification vizStore2 = views.get(1).getSpecification(locale);

        // Renaming before the merge keeps data specifications with the same id in both children
        // apart, for example "data" becomes "data_1" in one and "data_2" in the other.
        suffixSources(vizStore, "_1");
        suffixSources(vizStore2, "_2");

        //get combined spec
        CombineVisualizationAction combinedSpec = new CombineVisualizationAction(vizStore2, strategy);

        //merges the second spec into the first one
        combinedSpec.modify(vizStore);
        return vizStore;
    }

    /**
     * Binds each variable to the data specification named by its source attribute, then appends
     * the suffix to every data specification id.
     */
    protected void suffixSources(VisualizationSpecification spec, String suffix) {
        VariableSpecification[] variables = spec.getVariableSpecifications();
        for (VariableSpecification variable : variables) {
        	// String.valueOf turns a null attribute into the text "null"; when no specification
        	// has the looked-up id, the variable's source is left as it was.
        	String id = String.valueOf(variable.getAttribute(VARIABLE_SOURCE));
            DataSpecification dataSource = (DataSpecification)spec.getSpecification(id);
            if (dataSource != null)
                variable.setSource(dataSource);
        }
        // This loop runs after the lookup loop because the lookup matches the old ids; the
        // variables already hold the specification objects, so they keep pointing at them after
        // the rename.
        for (DataSpecification data : spec.getDataSpecifications())
            SpecificationConverter.setId(data, data.getId() + suffix);
    }



    protected List<Source> suffixSources(List<Source> sources, String suffix)
    {
        // A new list is built and each source is wrapped, so the given sources are not changed; an
        // empty input gives an empty list.
        LinkedList renamed = new LinkedList();
        for (Source source : sources) {
            renamed.add(new RenamedSource(source, source.getID() + suffix));
        }
        return (List<Source>)renamed;
    }


    /**
     * Wraps a source to report a different id while passing every other call, including
     * freeContents, through to the wrapped source.
     */
    private static final class RenamedSource implements Source {
        private final Source base;
        private final String id;

        private RenamedSource(Source base, String  id) {
            this.base =base;
            this.id = id;
        }

        public Iterator<? extends Row> iterator(Collection positions) throws VisualizationException {
            return base.iterator(positions);
        }

        public String getID() {
            return this.id;
        }

        public int size() throws VisualizationException {
            return base.size();
        }

        public void freeContents() {
            this.base.freeContents();
        }

        public String[] getVariables() {
            return base.getVariables();
        }

        public VariableType[] getType() {
            return base.getType();
        }

        public String[] getDateInputFormats() {
            return base.getDateInputFormats();
        }

        public String getName() {
            return base.getName();
        }

        public FormatSpecification[] getOutputFormats() {
            return base.getOutputFormats();
        }

        public String[] getVariableLabels() {
            return base.getVariableLabels();
        }

        public String[] getColumnLabels() {
            return base.getColumnLabels();
        }

        public String[][] getMultipleResponseComponents() {
            return base.getMultipleResponseComponents();
        }
    }

}
