/*
 * Lays out child views in one visualization specification, with a fixed view count per
 * CombineMethod: two views stacked, or two side by side above a third. The constructor checks the
 * count against the method. getSpecification fetches each child's specification, appends "_n" by
 * position to its data specification ids, and uses AddVisualizationAction to place the others into
 * the first one. getSources exposes every child source under the same "_n" suffix through a
 * RenamedSource wrapper.
 */
package com.qualara.vis.modelviewer.view;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.action.general.AddVisualizationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.layout.LocationPartType;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Combine some number of views into a single view using one of several algorithms.
 */
public abstract class CombinedView extends View {
    private final List<View> views;
    private final CombineMethod method;
    /**
     * Callers must pass one value for ONE_ABOVE_ANOTHER and two for TWO_ABOVE_ONE_BELOW, since
     * getSpecification indexes them directly.
     */
    private final float[] proportions;

    protected CombinedView(final ViewType viewType, final DataModel dataModel, final List<View> views, final CombineMethod method, float... proportions) {
        super(viewType, dataModel);
        assert !views.isEmpty();

        this.views = views;
        this.proportions = proportions;
        // A null or unrecognised method reaches the final branch and is rejected, so method is
        // only stored once the view count matches.
        if (method == CombineMethod.ONE_ABOVE_ANOTHER) {
            if (views.size() != 2)
                throw new IllegalArgumentException("Method " + method + " requires exactly two views");
        }
        else if (method == CombineMethod.TWO_ABOVE_ONE_BELOW) {
            if (views.size() != 3)
                throw new IllegalArgumentException("Method " + method + " requires exactly three views");
        }
        else {
            throw new IllegalArgumentException("Unknown method: " + method);
        }
        this.method = method;
    }

    public List<Source> getSources(final Locale locale) throws VisualizationException {
        List results = new LinkedList();
        for (View view:views) {
            List sources = view.getSources(locale);
            // Views with null or empty source lists are skipped. Positions are 1-based and come
            // from indexOf, so a view appearing twice gets the suffix of its first position.
            if (null != sources && sources.size() > 0)
                results.addAll(suffixSources(sources, "_" + (views.indexOf(view) + 1)));
        }
        return results;
    }

    public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
        if (method == CombineMethod.ONE_ABOVE_ANOTHER) {
            // The ratio becomes a percentage Length for the BOTTOM placement; for example 0.3
            // gives 30 percent.
            float ratio = proportions[0];
            VisualizationSpecification top = views.get(0).getSpecification(locale);
            VisualizationSpecification bottom = views.get(1).getSpecification(locale);
            // Suffixing before the merge keeps same-named data specifications from the two
            // children apart, as "data_1" and "data_2".
            suffixSources(top, "_1");
            suffixSources(bottom, "_2");
            AddVisualizationAction add = new AddVisualizationAction(bottom, LocationPartType.BOTTOM, new Length(ratio * 100, UnitType.PERCENT), false);
            add.modify(top);
            return top;
        }
        else if (method == CombineMethod.TWO_ABOVE_ONE_BELOW) {
            // Both placements modify topLeft. The right view is added first, then the bottom view
            // is added to the specification that already holds both upper views, with
            // proportions[0] and proportions[1] turned into percentages.
            float ratio = proportions[0];
            float ratio2 = proportions[1];
            VisualizationSpecification topLeft = views.get(0).getSpecification(locale);
            VisualizationSpecification topRight = views.get(1).getSpecification(locale);
            VisualizationSpecification bottom = views.get(2).getSpecification(locale);
            suffixSources(topLeft, "_1");
            suffixSources(topRight, "_2");
            suffixSources(bottom, "_3");
            AddVisualizationAction addRight = new AddVisualizationAction(topRight, LocationPartType.RIGHT, new Length(ratio * 100, UnitType.PERCENT), false);
            addRight.modify(topLeft);
            AddVisualizationAction addBottom = new AddVisualizationAction(bottom, LocationPartType.BOTTOM, new Length(ratio2 * 100, UnitType.PERCENT), false);
            addBottom.modify(topLeft);
            return topLeft;
        }
        else {
            // Not reached, as the constructor accepts only the two methods above.
            throw new IllegalStateException();
        }
    }

    /**
     * Only data specification ids change, for example "data" with suffix "_3" becomes "data_3";
     * other specifications keep their ids.
     */
    protected void suffixSources(VisualizationSpecification spec, String suffix) {
        for (DataSpecification data : spec.getDataSpecifications()) {
            SpecificationConverter.setId(data, data.getId() + suffix);
        }
    }

    /**
     * Rename some data sources to avoid collisions.
     * @param sources the sources to rename
     * @param suffix the suffix appended to each source id
     * @return the renamed sources
     */
    protected List<Source> suffixSources(final List<Source> sources, final String suffix) {
        // A new list is built, so the input list and its sources are left unchanged; an empty
        // input yields an empty list.
        final LinkedList results = new LinkedList();
        for (final Source source : sources)
            results.add(new RenamedSource(source, source.getID() + suffix));
        return (List<Source>)results;
    }

    /**
     * Presents a source under a new id; every other call, including freeContents, goes to the
     * wrapped source.
     */
    private static final class RenamedSource implements Source {
        private final Source base;
        private final String id;

        private RenamedSource(final Source base, final String id) {
            this.base = base;
            this.id = id;
        }

        public Iterator<? extends Row> iterator(Collection positions) throws VisualizationException {
            return base.iterator(positions);
        }

        public String getID() {
            return id;
        }

        public int size() throws VisualizationException {
            return base.size();
        }

        public void freeContents() {
            base.freeContents();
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

    /**
     * Each constant fixes how many views the constructor accepts: two for ONE_ABOVE_ANOTHER and
     * three for TWO_ABOVE_ONE_BELOW.
     */
    protected static enum CombineMethod {
        ONE_ABOVE_ANOTHER,
        TWO_ABOVE_ONE_BELOW,
    }
}
