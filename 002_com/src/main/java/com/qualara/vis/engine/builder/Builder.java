/*
 * Runs a visualization build in stages over one shared Pool. specificationChanged creates the
 * FormatBuilder and empties the pool, and buildSources fills the pool with data sources. buildData
 * then builds the data, and buildGraphic registers styles, builds the frame tree and keeps its
 * root. The format builder is null until specificationChanged has run, so that call has to come
 * first, as the test helper does.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Credentials;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Utilities;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Main build class which takes source and specification and creates a graphic tree.
 *
 */
public class Builder {

    /**
     * Shared store of built objects, looked up by kind and id, such as Pool.SGRAPH or Pool.COLUMN.
     */
    private final Pool pool = new Pool();
    private Dimension userSize = null;
    
    /**
     * Top of the graphic tree from the last buildGraphic; clearCachedInfo and specificationChanged
     * reset it to null.
     */
    private Graphic root;
    private FormatBuilder formatBuilder;
    /**
     * State that the sources keep from one build to the next, such as the brushed cases.
     */
    private final Map<Specification, Object> persistentInformation = new HashMap<Specification, Object>();

    public Pool getPool() {
        return pool;
    }

    /**
     * Without a user size this reads root's bounds, so buildGraphic must have run since the last
     * clear. The size reaches from the origin to the far corner, truncated: bounds from (20,10) to
     * (410.7,300.2) give 410 by 300.
     */
    public Dimension2D getSize() throws VisualizationException {
        if (userSize != null) {
            return userSize;
        }
        
        Rectangle2D bounds = root.getBounds();
        return new Dimension((int)bounds.getMaxX(), (int)bounds.getMaxY());
    }

    public void setUserSize(Dimension userSize) {
        this.userSize = userSize;
    }

    public final void buildData(VisualizationSpecification visualizationSpec) throws VisualizationException {
        Utilities.checkInterrupted ("Builder.buildData", Utilities.MAJOR);
        
        Log.fine ("Builder", "build", "Building Data");
        DataBuilder.build(pool, formatBuilder, visualizationSpec);

        Log.fine ("Builder", "build", "Ending Data Build");
    }

    public final Graphic buildGraphic (Integer cellLimit, VisualizationSpecification visualizationSpec) throws VisualizationException {
        // Styles and style cycles go into the pool before the frames are built, and composite
        // labels get their targets only after the frame tree exists.
        buildStyles(formatBuilder, visualizationSpec);
        
        Utilities.checkInterrupted ("Builder.build (building frames)", Utilities.MAJOR);
        Log.fine ("Builder", "buildGraphic", "Building Frame");
        final FrameBuilder frameBuilder = new FrameBuilder (visualizationSpec, pool, formatBuilder, visualizationSpec.getVersion());
        root = frameBuilder.build (userSize, cellLimit, formatBuilder);
        Log.finer ("Builder", "buildGraphic", "Attaching targets to CompositeLabels");
        LabelBuilder.attachTargetsToCompositeLabels (pool, visualizationSpec);

        Log.fine ("Builder", "buildGraphic", "Finished build");
        return root;
    }

    public final void buildSources(Map externalSources, VisualizationSpecification spec, Credentials credentials) throws VisualizationException {
        Utilities.checkInterrupted ("Builder.buildSources (initial)", Utilities.IGNORE);
            
        // Empties the whole pool, sources included, but persistentInformation is kept and handed
        // to makeDataSources.
        pool.clear();

        Log.fine ("Builder", "build", "Adding external entities");
        Sources.makeDataSources(pool, spec, externalSources, formatBuilder, persistentInformation, credentials);
            
        Utilities.checkInterrupted ("Builder.buildSources ()", Utilities.IGNORE);
    }

    /**
     * Clear the frames and all styles created.  Retain sources and variables.
     */
    public void clearCachedInfo() {
        root = null;
        pool.clearAllButSources();
    }

    /**
     * Notify that the Visualization Specification has changed.
     * Clear out the cached info and rebuild the format builder.
     */
    public void specificationChanged(VisualizationSpecification spec) {
        // A fresh FormatBuilder per specification picks up that specification's locale for all
        // later stages.
        formatBuilder = new FormatBuilder(spec.getLocale());
        root = null;
        pool.clear();
    }

    private void buildStyles(FormatBuilder formatBuilder, VisualizationSpecification visualizationSpec) {
        
        Log.finer ("Builder", "buildStyles", "start");
        StyleBuilder styleBuilder = new StyleBuilder (pool); 
        styleBuilder.buildStyles (formatBuilder, visualizationSpec.getStyleSpecifications());
        styleBuilder.buildStyleCyles (formatBuilder, visualizationSpec.getStyleCycleSpecifications());
        Log.finer ("Builder", "buildStyles", "finish");
    }

    
    public Dimension getUserSize() {
        return userSize;
    }
}
