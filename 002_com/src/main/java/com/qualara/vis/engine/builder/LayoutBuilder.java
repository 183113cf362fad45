/*
 * Builds the Layout for one graph element: it reads the element's graphic from the pool, decides
 * whether its coordinates need inside axes, copies faceting, corner and cell settings from the
 * graph specification into the layout, builds one axis model per axis of each coordinate
 * dimension, and attaches the alignment info for that graph. The DimensionAlignment is computed
 * once in the constructor from every GraphSpecification under the visualization, so all build
 * calls on one instance share the same alignment groups. buildLayouts walks graphs in that
 * alignment's layout order, builds the layout for the first element in each graph that has frame
 * info, and copies the resulting graphic's layout into the graph's later elements.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.guides.FacetLabel;
import com.qualara.vis.model.layout.DimensionAlignment;
import com.qualara.vis.model.layout.Layout;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetMethodType;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.view.styles.Style;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class LayoutBuilder {
    private final Pool pool;
    private final AxisModelBuilder axisBuilder;
    /**
     * Built once from every GraphSpecification found under the visualization; build reads
     * per-graph alignments from it and buildLayouts reads its graph ordering.
     */
    private final DimensionAlignment dimensionAlignment;
    private final CellPropertiesBuilder propertiesBuilder;

    LayoutBuilder(Pool pool,
                  FormatBuilder formatBuilder,
                  VisualizationSpecification visualizationSpecification) {
        this.pool = pool;
        this.axisBuilder = new AxisModelBuilder(pool, formatBuilder, visualizationSpecification);
        GraphSpecification[] graphSpecs =
                visualizationSpecification.findDescendantsOfType(GraphSpecification.class);
        this.dimensionAlignment = new DimensionAlignment(graphSpecs);
        this.propertiesBuilder = new CellPropertiesBuilder(pool, formatBuilder, visualizationSpecification);
    }

    /**
     * Returns a new Layout for elementSpec; the frame's specification must be a GraphSpecification
     * because of the cast. xyDimensionsNested may be null and is passed straight to the axis
     * builder.
     */
    public Layout build(
            final ChartFrame frame,
            final ElementSpecification elementSpec,
            final boolean[] xyDimensionsNested, int facetDimensionCount, Integer cellLimit)
            throws VisualizationException {

        ElementGraphic graphic = (ElementGraphic) pool.get(Pool.SGRAPH, elementSpec.getId());
        // Inside axes are required only when a graphic is pooled for this element, it has
        // aesthetics, and their coordinates ask for them; a missing graphic or missing aesthetics
        // gives false.
        boolean requireInsideAxes = graphic != null
                && graphic.getAesthetics() != null
                && graphic.getAesthetics().getCoordinates().requiresInsideAxes();
        GraphSpecification graph = (GraphSpecification) frame.getSpecification();
        PositionBuilder positionBuilder = new PositionBuilder(this.pool);

        Coordinates coordinates = positionBuilder.makeCoordinates(elementSpec);

        Layout layout = new Layout(graphic, cellLimit, this.propertiesBuilder);
        setLayoutFromSpecification(layout, graph, facetDimensionCount, requireInsideAxes);
        layout.setAxisModels(makeAxisModels(graph, coordinates, xyDimensionsNested, facetDimensionCount,
                                            requireInsideAxes));
        layout.setAlignments(this.dimensionAlignment.getSpecs(graph));

        return layout;
    }

    private void setLayoutFromSpecification(
            Layout layout,
            GraphSpecification graph,
            int facetDimensionCount,
            boolean requireInsideAxes)
            throws VisualizationException {
        // An unset axes-outside flag counts as false.
        layout.setAxesOutside(ParameterUtil.get(graph.getAxesOutside(), false));

        FrameStyle level0StyleSpec = graph.getCellStyle();

        // The graph's own cell style becomes the facet label for level 0, with no identifier, no
        // axes and a zero gap; a facet level numbered 0 further down replaces it.
        if (level0StyleSpec != null) {
            Style level0Style =
                    this.pool
                            .getStyle(level0StyleSpec.getId(), Style.getDefaultTextStyle());
            layout.setFacetLabel(0, new FacetLabel(null, new AxisModel[0], Length.ZERO, level0Style));
        }

        FacetLayoutSpecification facetLayout = graph.getFacetLayoutChild();

        // Top-down is the default even when the graph has no facet layout; only a facet layout can
        // change it.
        layout.setTopDown(true);

        if (facetLayout != null) {
            FacetingSpecification facetingSpec = graph.getFacetingChild();

            if (facetingSpec != null) {

                // Statistics are allowed only with the COORDINATES facet method; any other method
                // with one or more statistics throws. With COORDINATES the statistics always
                // become a chain, even when the array is empty.
                if (facetLayout.getMethod() != FacetMethodType.COORDINATES) {
                    if (facetingSpec.getStatistics().length > 0) {
                        throw new BadParameterException(
                                "FactingSpecification",
                                "FacetingSpecification can only have a statistic when the FacetMethodType is COORDINATES");
                    }
                } else {
                    layout.setStatistic(
                            PositionBuilder
                                    .makeStatisticChain(facetingSpec.getStatistics(), false, this.pool));
                }
            }

            layout.setMethod(facetLayout.getMethod());

            // A null top-down setting in the facet layout means true.
            boolean topDown = ParameterUtil.get(facetLayout.getTopDown(), true);

            layout.setTopDown(topDown);

            layout
                    .setCellDimensionInfo(facetLayout.getCellSize(), facetLayout.getCellAspectRatio());

            FacetLevelSpecification[] facetLevels = facetLayout.getFacetLevels();

            TableLayoutSpecification cornerLayout = facetLayout.getCornerChild();

            if (cornerLayout != null) {
                if (cornerLayout.getStyle() != null) {
                    layout.setCornerStyle(
                            this.pool.getStyle(
                                    cornerLayout.getStyle().getId(), Style.getDefaultStyle()));
                }

                LabelSpecification cornerLabelSpec = cornerLayout.getCornerLabelChild();

                if (cornerLabelSpec != null) {
                    CompositeLabel label = LabelBuilder.makeCompositeLabel(cornerLabelSpec, null);
                    Style cornerLabelStyle =
                            StyleBuilder
                                    .attachFrameToTextStyle(
                                            cornerLabelSpec.getStyle(),
                                            cornerLabelSpec.getTextFrameStyle(),
                                            this.pool);
                    // The corner label falls back to the default text style when no style can be
                    // assembled from the label and frame styles.
                    if (cornerLabelStyle == null) {
                        cornerLabelStyle = Style.getDefaultTextStyle();
                    }
                    layout.setCornerLabel(label, cornerLabelStyle);
                }
            }

            // Each facet level sets the label at its own level number, so two levels with the same
            // number leave only the later one.
            for (FacetLevelSpecification facetLevel : facetLevels) {
                int level = facetLevel.getLevel();
                Length gap = facetLevel.getGap();

                AxisSpecification[] axes = facetLevel.getAxis();

                AxisModel[] models = new AxisModel[axes.length];

                for (int j = 0; j < models.length; j++) {
                    // Facet-level axes get no nesting flags, unlike the coordinate axes in
                    // makeAxisModels.
                    models[j] = this.axisBuilder.getAxisModel(
                            axes[j].getId(), null, facetDimensionCount, requireInsideAxes);
                }

                Style style = Style.getDefaultFrameStyle();

                // A level with no frame style keeps the default frame style; one that names a
                // style must find it in the SGRAPH pool under that id or a NullPointerException is
                // thrown.
                FrameStyle cellStyle = facetLevel.getFrameStyle();
                if (cellStyle != null) {
                    style = (Style) this.pool.get(Pool.SGRAPH, cellStyle.getId());
                    if (style == null) {
                        throw new NullPointerException("CellStyle "
                                                               + cellStyle.getId()
                                                               + " not found in pool");
                    }
                }

                SimpleIdentifier id = new SimpleIdentifier(facetLevel.getId(), "facetLabel");

                layout.setFacetLabel(level, new FacetLabel(id, models, gap, style));
            }
        }
    }

    /**
     * Returns one AxisModel per axis specification of each dimension whose parent is the
     * coordinates specification being visited; dimensions owned by another parent are skipped, but
     * j still counts them, so display dimensions keep their array positions.
     */
    private List makeAxisModels(
            GraphSpecification graph,
            Coordinates coordinates,
            boolean[] xyDimensionsNested, int facetDimensionCount, boolean requireInsideAxes)
            throws VisualizationException {
        int nDimensions = coordinates.getNumDimensions();

        List axisModels = new LinkedList();
        CoordinatesSpecification[] coordinatesSpecifications =
                graph.getCoordinatesSpecifications();

        for (CoordinatesSpecification coordinatesSpecification : coordinatesSpecifications) {
            DimensionSpecification[] dimensionSpecifications =
                    coordinatesSpecification.getDimensionSpecifications();

            // Reset for each coordinates specification, so cluster indices restart after
            // nDimensions in every one.
            int clusterCount = 0;

            for (int j = 0; j < dimensionSpecifications.length; j++) {
                DimensionSpecification dimensionSpecification = dimensionSpecifications[j];

                if (dimensionSpecification.getParent() == coordinatesSpecification) {
                    AxisSpecification[] axisSpecifications =
                            dimensionSpecification.getAxisSpecifications();

                    for (AxisSpecification axisSpecification : axisSpecifications) {
                        int varsetIndex = j;

                        // Axes of a clustered dimension take varset slots after the regular
                        // dimensions, one per axis: with nDimensions = 2, the first such axis gets
                        // 2 and the next gets 3.
                        if (dimensionSpecification.getClusterVariable() != null) {
                            varsetIndex = nDimensions + clusterCount++;
                        }

                        String axisID = axisSpecification.getId();

                        AxisModel model = this.axisBuilder.getAxisModel(
                                axisID, xyDimensionsNested, facetDimensionCount, requireInsideAxes);

                        model.setVarsetDimension(varsetIndex);
                        model.setCoordinateSystemDimension(varsetIndex);
                        // The display dimension stays at the dimension's array position even when
                        // the varset index was moved to a cluster slot.
                        model.setDisplayDimension(j);

                        axisModels.add(model);
                    }
                }
            }
        }

        // The transposed flag is set after collection, with the same value for every model.
        Iterator iterator = axisModels.iterator();
        while (iterator.hasNext()) {
            AxisModel axisModel = (AxisModel) iterator.next();
            axisModel.setTransposed(coordinates.isXYTransposed());
        }

        return axisModels;
    }

    /**
     * Expects FrameInfo entries already stored in the pool; elements with no FrameInfo are
     * skipped.
     */
    public void buildLayouts() throws VisualizationException {
        GraphSpecification[] layoutOrder = this.dimensionAlignment.getLayoutOrder();

        for (GraphSpecification aLayoutOrder : layoutOrder) {
            ElementSpecification[] elementSpecifications =
                    aLayoutOrder.getElementSpecifications();
            ElementGraphic laidOut = null;

            for (ElementSpecification spec : elementSpecifications) {
                FrameInfo info = (FrameInfo) this.pool.get(Pool.FRAMEINFO, spec.getId());

                if (info != null) {
                    // laidOut starts as null for each graph, so layouts are never copied across
                    // graphs; if the built graphic is null, the next element builds its own
                    // layout.
                    if (laidOut == null) {
                        info.buildLayout(this.pool);
                        laidOut = info.getGraphic();
                    } else {
                        info.copyLayout(laidOut);
                    }
                }
            }
        }
    }
}
