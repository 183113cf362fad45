/*
 * Assembles a Layout for each graph element from the specification tree and from objects already
 * stored in the shared Pool. The constructor gathers every GraphSpecification in the section into
 * a DimensionAlignment, which later supplies each graph's alignment specs and the order in which
 * graphs are laid out. build looks up the element's graphic in the SGRAPH pool and gathers sibling
 * graphics with the same parent identifier. It then makes axis models for each coordinate
 * dimension and copies axis, facet, corner and cell settings from the parent graph onto a new
 * Layout. buildLayouts walks the graphs in layout order so that the first element with FrameInfo
 * in a graph computes a layout and later elements take it through copyLayout; freeLayoutMemory
 * walks the same order to release those layouts.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Progress;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.algebra.TableInfo;
import com.qualara.vis.model.axes.AxisModel;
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

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

class LayoutBuilder {

    private final AxisModelBuilder axisBuilder;
    private final Pool pool;
    /**
     * Built once from all graphs in the section; it provides per-graph alignment specs for build
     * and the graph order used by buildLayouts and freeLayoutMemory.
     */
    private final DimensionAlignment dimensionAlignment;
    private final CellPropertiesBuilder propertiesBuilder;

    LayoutBuilder(Pool masterPool, FormatBuilder formatBuilder, VisualizationSpecification section) {
        this.pool = masterPool;
        this.axisBuilder = new AxisModelBuilder(pool, formatBuilder, section);
        GraphSpecification[] graphSpecs = (GraphSpecification[]) section.findDescendantsOfType(GraphSpecification.class);
        dimensionAlignment = new DimensionAlignment(graphSpecs);
        propertiesBuilder = new CellPropertiesBuilder(pool, formatBuilder, section);

    }

    /**
     * Build a Layout for a specified Element
     *
     * @param spec      element specification
     * @param selection selected/zoomed state
     * @param dimensionality current dimensionality
     * @param padding   padding
     * @return a Layout for spec
     * @throws com.qualara.vis.exception.VisualizationException
     *          thrown if a problem occurs while building scales etc
     */
    public Layout build(ElementSpecification spec, boolean[] selection, int dimensionality, Integer padding)
            throws VisualizationException {
        // The element graphic must already be in the SGRAPH pool under the element's id; a null
        // lookup means no frame was made for it, so no layout is returned.
        ElementGraphic sgraph_elt = (ElementGraphic) pool.get(Pool.SGRAPH, spec.getId());
        if (sgraph_elt == null) {
            // missing frame
            return null;
        }
        // An empty element table is still laid out unless any of its dimensions is nested, in
        // which case the graph is skipped by returning null.
        if (sgraph_elt.getElementTable().isEmpty()) {
            // test to see if there are any nested dimensions
            TableInfo tableInfo = sgraph_elt.getElementTable().getInfo();
            for (int i = 0; i < tableInfo.getDimensionCount(); i++) {
                if (tableInfo.getDimensionData(i).isNested()) {
                    return null; // ignore this graph since is contains no data yet has nesting
                }
            }
        }
        // The element's parent must be a GraphSpecification, otherwise this cast throws
        // ClassCastException.
        GraphSpecification parent = (GraphSpecification) spec.getParent();
        Collection<ElementGraphic> siblingFrames = new LinkedList<ElementGraphic>();

        // now find all graphs with same parent identifier
        for (ElementGraphic graphic : (Collection<ElementGraphic>) (Collection) pool.getValues(Pool.SGRAPH, ElementGraphic.class)) {
            // Parent identifiers are compared by reference, so only graphics holding the very same
            // identifier object count as siblings; the element's own graphic matches itself and is
            // included.
            if (graphic.getIdentifier().getParentIdentifier() == sgraph_elt.getIdentifier().getParentIdentifier()) {
                siblingFrames.add(graphic);
            }
        }

        List<AxisModel> axes = makeAxisModels(parent, selection, dimensionality);
        Layout layout = new Layout(sgraph_elt, siblingFrames, padding, propertiesBuilder);
        setLayoutFromSpecification(layout, parent, dimensionality);
        layout.setAxisModels(axes);
        layout.setAlignments(dimensionAlignment.getSpecs(parent));

        return layout;
    }

    private void setLayoutFromSpecification(Layout layout, GraphSpecification graphSpec, int dimensionality)
            throws VisualizationException {
        // Axes stay inside the cells when the graph leaves this flag unset.
        layout.setAxesOutside(ParameterUtil.get(graphSpec.getAxesOutside(), false));
        // set default label style
        FrameStyle cellStyleSpec = graphSpec.getCellStyle();
        if (cellStyleSpec != null) {
            // A cell style whose id is not in the pool falls back to the default text style; the
            // result becomes the facet label for level 0, with no axes and a zero gap.
            Style cellStyle = pool.getStyle(cellStyleSpec.getId(), Style.getDefaultTextStyle());
            layout.setFacetLabel(0, new FacetLabel(null, new AxisModel[0], Length.ZERO, cellStyle));
        }

        // Facet Info
        FacetLayoutSpecification facetLayoutSpecChild = graphSpec.getFacetLayoutChild();
        // Top-down is the default and is kept when there is no facet layout child; otherwise it is
        // overwritten below from that child, again defaulting to true.
        layout.setTopDown(true);
        if (facetLayoutSpecChild != null) {
            FacetingSpecification facetingSpec = graphSpec.getFacetingChild();
            if (facetingSpec != null) {
                // Faceting statistics are allowed only with the COORDINATES method: any other
                // method with one or more statistics throws BadParameterException, while
                // COORDINATES turns them into a statistic chain on the layout.
                if (facetLayoutSpecChild.getMethod() != FacetMethodType.COORDINATES) {
                    if (facetingSpec.getStatistics().length > 0) {
                        throw new BadParameterException("FactingSpecification", "FacetingSpecification can only have a statistic when the FacetMethodType is COORDINATES");
                    }
                } else {
                    layout.setStatistic(PositionBuilder.makeStatisticChain(
                            facetingSpec.getStatistics(), false, null, pool));
                }
                //otherwise, leave method as default
                if (facetingSpec.getMethod() != null) {
                    layout.setFacetingMethod(facetingSpec.getMethod());
                }
            }

            layout.setMethod(facetLayoutSpecChild.getMethod());
            layout.setAlternatingColor(facetLayoutSpecChild.getAlternatingColor());
            layout.setTopDown(ParameterUtil.get(facetLayoutSpecChild.getTopDown(), true));
            layout.setCellDimensionInfo(facetLayoutSpecChild.getCellSize(), facetLayoutSpecChild.getCellAspectRatio());
            FacetLevelSpecification[] facetLevelsSpec = facetLayoutSpecChild.getFacetLevels();

            TableLayoutSpecification tableSpec = facetLayoutSpecChild.getCornerChild();
            if (tableSpec != null) {
                if (tableSpec.getStyle() != null) {
                    // A missing corner style falls back to the plain default style, not the
                    // default text style used for labels.
                    layout.setCornerStyle(pool.getStyle(tableSpec.getStyle().getId(), Style.getDefaultStyle()));
                }
                LabelSpecification labelSpec = tableSpec.getCornerLabelChild();
                if (labelSpec != null) {

                    // The corner label is made without a FormatBuilder, unlike the legend title,
                    // which is made with one.
                    CompositeLabel label = LabelBuilder.makeCompositeLabel(labelSpec, null);
                    Style style = StyleBuilder.attachFrameToTextStyle(labelSpec.getStyle(),
                            labelSpec.getTextFrameStyle(), pool);
                    if (style == null) {
                        style = Style.getDefaultTextStyle();
                    }
                    layout.setCornerLabel(label, style);
                }
            }

            // Each facet level sets its label at its own level number, so a facet level 0 goes to
            // the same slot as the cell-style label set above.
            for (FacetLevelSpecification facetLevelSpec : facetLevelsSpec) {
                int level = facetLevelSpec.getLevel();
                Length gapSpec = facetLevelSpec.getGap();

                AxisSpecification[] axisSpecs = facetLevelSpec.getAxis();
                AxisModel[] axisModel = new AxisModel[axisSpecs.length];
                // One axis model per axis spec, built with a null selection, unlike the coordinate
                // axes in makeAxisModels, which receive the current selection.
                for (int i = 0; i < axisModel.length; i++) {
                    axisModel[i] = axisBuilder.getAxisModel(axisSpecs[i].getId(), null, dimensionality);
                }

                Style cellStyle = Style.getDefaultFrameStyle();
                FrameStyle cellStyleChild = facetLevelSpec.getFrameStyle();
                if (cellStyleChild != null) {
                    // Unlike Pool.getStyle, a missing facet-level frame style is not defaulted:
                    // the lookup is direct and a null result throws NullPointerException naming
                    // the id.
                    cellStyle = (Style) pool.get(Pool.SGRAPH, cellStyleChild.getId());
                    if (cellStyle == null) {
                        throw new NullPointerException("CellStyle " + cellStyleChild.getId() + " not found in pool");
                    }
                }
                layout.setFacetLabel(level, new FacetLabel(facetLevelSpec, axisModel, gapSpec, cellStyle));
            }

        }
    }

    /**
     * Makes one axis model per axis spec of each dimension owned directly by its coordinate
     * system, in coordinate-system then dimension order.
     */
    private List<AxisModel> makeAxisModels(GraphSpecification graphSpec, boolean[] selection, int dimensionality)
            throws VisualizationException {
        List<AxisModel> axes = new LinkedList<AxisModel>();
        // note we have to take account of clusters for correct numbering
        for (CoordinatesSpecification coordSpec : graphSpec.getCoordinatesSpecifications()) {
            DimensionSpecification[] dimSpecs = coordSpec.getDimensionSpecifications();
            // Counts the clustered dimensions first, since their coordinate-system indices are
            // assigned counting back from the end.
            int clusters = 0;
            for (DimensionSpecification dimSpec : dimSpecs) {
                if (dimSpec.getClusterVariable() != null) clusters++;
            }
            for (int clustersLeft = clusters, i = 0; i < dimSpecs.length; i++) {
                DimensionSpecification dimSpec = dimSpecs[i];
                // Dimensions whose parent is not this coordinate spec are skipped but still
                // advance i, so display indices keep the array position.
                if (dimSpec.getParent() != coordSpec) {
                    continue;
                }
                for (AxisSpecification axisSpec : dimSpec.getAxisSpecifications()) {
                    final String axisSpecId = axisSpec.getId();
                    // Create an axismodel for this dimension of the coord system
                    AxisModel axm = axisBuilder.getAxisModel(axisSpecId, selection, dimensionality);
                    int cs_dim = i; // this is the dimension index in the coordinate system
                    if (dimSpec.getClusterVariable() != null) {
                        // A clustered dimension's coordinate-system index counts back from the
                        // axis position count: with 4 positions and 2 clustered dimensions, the
                        // first clustered axis gets 4 - 2 = 2 and the next 4 - 1 = 3, because
                        // clustersLeft drops by one after each axis.
                        cs_dim = axisBuilder.getPositionCount(axisSpec) - clustersLeft--;
                    }
                    axm.setCoordinateSystemDimension(cs_dim);
                    // The display dimension is always the raw array index, while the
                    // coordinate-system dimension differs for clustered dimensions.
                    axm.setDisplayDimension(i);
                    axm.setTransposed(axisBuilder.isTransposed(axisSpec));

                    axes.add(axm);
                }
            }
        }
        return axes;
    }

    /**
     * Build layouts for all the graphs in layout order.
     *
     */
    public void buildLayouts(Progress progress) throws VisualizationException {
        GraphSpecification[] graphs = dimensionAlignment.getLayoutOrder();
        for (GraphSpecification graphSpecification : graphs) {
            ElementSpecification[] elements = graphSpecification.getElementSpecifications();
            ElementGraphic graphicForLayout = null;
            for (ElementSpecification elementSpec : elements) {
                final FrameInfo graphicInfo = (FrameInfo) pool.get(Pool.FRAMEINFO, elementSpec.getId());
                if (graphicInfo != null) {
                    // Only the first element with FrameInfo in each graph builds a layout; each
                    // later one calls copyLayout with that first graphic instead of building its
                    // own.
                    if (graphicForLayout == null) {
                        graphicInfo.buildLayout(progress);
                        graphicForLayout = graphicInfo.getGraphic();
                    } else {
                        graphicInfo.copyLayout(graphicForLayout);
                    }
                }
            }
        }
    }

    /**
     * Walks the same graph order as buildLayouts and frees the layout of every element with
     * FrameInfo; each FrameInfo's layout is dereferenced directly, so this belongs after
     * buildLayouts.
     */
    public void freeLayoutMemory() {
        GraphSpecification[] graphs = dimensionAlignment.getLayoutOrder();
        for (GraphSpecification graph : graphs) {
            ElementSpecification[] elements = graph.getElementSpecifications();
            for (ElementSpecification elementSpec : elements) {
                final FrameInfo graphicInfo = (FrameInfo) pool.get(Pool.FRAMEINFO, elementSpec.getId());
                if (graphicInfo != null) {
                    graphicInfo.getLayout().freeMemory();
                }
            }
        }
    }
}
