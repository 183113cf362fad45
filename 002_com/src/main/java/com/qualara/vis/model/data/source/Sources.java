/*
 * Builds Source objects from a visualization spec and caches them by data spec id. getSource makes
 * a source only once per id. The base source comes from the external map if the map holds that id;
 * otherwise the spec's type picks a file, database, reshape or embedded source. The base is then
 * wrapped in a filtering layer when the spec has filters, and in filtering or brushing layers for
 * animations and brushings that name the spec. A reshape spec resolves its base through getSource,
 * so a shared base is built once. makeDataSources builds the source for every data spec and puts
 * it in the pool's general section.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Source;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.UnknownTypeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.ReshapeSourceSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for building all required Source objects for a builder.
 */

public final class Sources {

    /**
     * The cache keeps one Source per id for this Sources instance, and it lets several reshapes
     * share one base.
     */
    private final Map<String, Source> sources = new HashMap<String, Source>(5);
    private final VisualizationSpecification spec;
    private Map externalSources;
    private FormatBuilder formatBuilder;

    public Sources(VisualizationSpecification spec, Map externalSources, FormatBuilder formatBuilder) {
        this.spec = spec;
        this.externalSources = externalSources;
        this.formatBuilder = formatBuilder;
    }

    public Source getSource(String id) throws VisualizationException {
        Source source = sources.get(id);
        if (source == null) {
            // The cast requires the spec registered under this id to be a DataSpecification;
            // anything else throws ClassCastException.
            DataSpecification dataSpec = (DataSpecification) spec.getSpecification(id);
            source = make(dataSpec);
            // The source is cached only after make returns, which includes building any reshape
            // base.
            sources.put(id, source);
        }
        return source;
    }

    private Source make(DataSpecification dataSpec) throws VisualizationException {
        Source result = makeBaseSource(dataSpec);

        // When the base is an InformativeSource, the filtering wrapper is chosen so the result
        // stays informative.
        if (dataSpec.getFilters().length > 0) {
            // wire in a filtering source
            if (result instanceof InformativeSource) {
                result = new FilteredInformativeSource((InformativeSource)result);
            } else {
                result = new FilteredSource(result);
            }
        }

        // wire in a brushing source if necessary. Note that the data source can either be brushed directly, OR the data
        // can be involved in a "filter" animation
        InteractionSpecification[] interactions = spec.getInteractionSpecifications();
        // Layers are added in interaction order. Each filter animation adds another
        // FilteredSource, while brushing is skipped when the outermost layer is already a
        // BrushingSource.
        for (InteractionSpecification interaction : interactions) {
            if (interaction instanceof AnimationSpecification) {
                AnimationSpecification animation = (AnimationSpecification) interaction;
                // The match is by object identity with this spec, not by id equality.
                if (animation.getSource() == dataSpec) {
                    // Boolean.TRUE.equals treats a null flag as false, so such an animation gets
                    // brushing.
                    if (Boolean.TRUE.equals(animation.getIsFilter())) {
                        result = new FilteredSource(result);
                    } else {
                        if (!(result instanceof BrushingSource)) {
                            result = new BrushingSource(result, dataSpec);
                        }
                    }
                }
            }
            if (interaction instanceof BrushingSpecification) {
                BrushingSpecification brushing = (BrushingSpecification) interaction;
                if (brushing.getSource() == dataSpec) {
                    if (!(result instanceof BrushingSource)) {
                        result = new BrushingSource(result, dataSpec);
                    }
                }
            }
        }
        return result;
    }

    private Source makeBaseSource(DataSpecification source) throws VisualizationException {
        String id = source.getId();
        // An external source takes priority over the spec's own type, reshape specs included.
        if (externalSources.containsKey(id)) {
            return (Source) externalSources.get(id);
        } else {
            if (source instanceof DelimitedFileSourceSpecification) {
                return new FileSource((DelimitedFileSourceSpecification)source);
            }
            if (source instanceof DatabaseSourceSpecification) {
                return new JDBCSource((DatabaseSourceSpecification)source);
            }
            if (source instanceof ReshapeSourceSpecification) {
                ReshapeSourceSpecification spec = (ReshapeSourceSpecification)source;
                // The base is fetched through getSource, so it is cached and wrapped like any
                // other source.
                return new ReshapeSource(getSource(spec.getBase().getId()), spec);
            }
            if (source instanceof EmbeddedSourceSpecification) {
                return new EmbeddedSource((EmbeddedSourceSpecification)source);
            }
            // A spec of none of the four types throws UnknownTypeException with its id type.
            throw new UnknownTypeException(source.getIdType());
        }
    }

    /**
     * These static factories bypass the cache and add no filtering or brushing layers.
     */
    public static Source makeFile(DelimitedFileSourceSpecification fileSpec) throws VisualizationException {
        return new FileSource(fileSpec);
    }

    public static Source makeMock() {
        return new MockSource();
    }

    public static void makeDataSources(Pool pool, VisualizationSpecification spec, Map externalSources, FormatBuilder formatBuilder) throws VisualizationException {
        Log.finer("DataBuilder", "makeDataSources", "Making data sources");
        Sources sources = new Sources(spec, externalSources, formatBuilder);

        DataSpecification[] dataSpecifications = spec.getDataSpecifications();
        for (DataSpecification dataSpecification : dataSpecifications) {
            Source source = sources.getSource(dataSpecification.getId());
            // Each source is pooled under the id the source itself reports.
            pool.put(Pool.GENERAL, source.getID(), source);
        }
    }

    public static void makeDataSources(Pool pool, VisualizationSpecification spec, Map externalSources) throws VisualizationException {
        // This overload builds a FormatBuilder for the spec's locale.
        makeDataSources(pool, spec, externalSources, new FormatBuilder(spec.getLocale()));
    }
}
