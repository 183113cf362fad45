/*
 * Turns graph specifications in a chart frame tree into element graphics and the guides drawn with
 * them, and registers each result in a shared pool under its specification id. build walks the
 * frame tree. For each graph frame it first creates one ElementGraphic per element specification,
 * or one default point element when none is given. A second pass fetches those graphics back from
 * the pool, adds position, locations, layout, styles and the root cell, and initializes them.
 * Guide graphics come last, sharing the last element's cell tree and aesthetics. update reuses
 * existing graphics: it rebuilds only their varset and element table, then repeats the
 * data-dependent pass.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Identifier;
import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.engine.builder.frame.ChartFrameType;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.algebra.DimensionData;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.SourceInfo;
import com.qualara.vis.model.algebra.TableInfo;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.elementTable.ElementTable;
import com.qualara.vis.model.elementTable.GeometryType;
import com.qualara.vis.model.elementTable.PositionModifier;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.geometry.AreaGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.geometry.FacetStyle;
import com.qualara.vis.model.graphics.geometry.IntervalGraphic;
import com.qualara.vis.model.graphics.geometry.LineGraphic;
import com.qualara.vis.model.graphics.geometry.LinkGraphic;
import com.qualara.vis.model.graphics.geometry.PathGraphic;
import com.qualara.vis.model.graphics.geometry.PointGraphic;
import com.qualara.vis.model.graphics.geometry.PolygonGraphic;
import com.qualara.vis.model.graphics.geometry.SchemaGraphic;
import com.qualara.vis.model.graphics.geometry.TableElementGraphic;
import com.qualara.vis.model.graphics.guides.Guide;
import com.qualara.vis.model.layout.CellTreeTableLayout;
import com.qualara.vis.model.layout.Layout;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeSeverity;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.AttachLocationType;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.BoundarySpecification;
import com.qualara.vis.specification.element.ClipType;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.view.renderers.VisibilityRenderer;
import com.qualara.vis.view.styles.Style;

import java.util.Iterator;

/**
 * Holds no per-chart state of its own; graphics, styles, scale systems and frame info it produces
 * or reads all go through the pool, so one instance can serve repeated build and update calls.
 */
class ElementBuilder {
    /**
     * Shared registry keyed by category (SGRAPH for graphics, GENERAL for scale systems, FRAMEINFO
     * for layout info) and specification id; buildGraph relies on createElement having put each
     * graphic here before reading it back.
     */
    private final Pool pool;
    private final FormatBuilder formatBuilder;
    private final LayoutBuilder layoutBuilder;
    /**
     * Only used to pick the default centering of interval elements in 3D and for logging.
     */
    private final float schemaVersion;
    /**
     * Built once with the same pool and format builder so guides resolve styles and formats the
     * same way elements do.
     */
    private final GuideSpecificationBuilder guideSpecificationBuilder;

    ElementBuilder(Pool pool, FormatBuilder formatBuilder, LayoutBuilder layoutBuilder, float schemaVersion) {
        this.pool = pool;
        this.formatBuilder = formatBuilder;
        this.layoutBuilder = layoutBuilder;
        this.schemaVersion = schemaVersion;
        guideSpecificationBuilder = new GuideSpecificationBuilder(pool, formatBuilder);
    }

    /**
     * Build graph element specifications with data.
     *
     * @param frame the frame to process
     */
    public void build(ChartFrame frame, Integer firstPageIndex) throws VisualizationException {
        // A hidden frame stops the walk, so nothing below it is built; frame types other than
        // subframe containers and graph containers are ignored.
        Log.finer("Building elements");
        if (isHidden(frame.getSpecification())) return;
        if (frame.getType() == ChartFrameType.CONTAINS_SUBFRAMES) {
            // Recurse depth first to process the leaves.
            for (ChartFrame subframe : frame.getChildren()) build(subframe, firstPageIndex);
        } else if (frame.getType() == ChartFrameType.CONTAINS_GRAPH) {
            // Start with leaf nodes.
            buildGraph(frame, firstPageIndex);
        }
    }

    /**
     * Update graph element specifications with data after a data change.
     *
     * @param graph The root graphic to update (may correspond to either a leaf
     *            GraphSpecification or a ChartFrameSpecification)
     */
    public void update(Graphic graph, SpecificationChangeSeverity severity) throws VisualizationException {
        // Only ElementGraphic leaves carry data to refresh; any other graphic is treated as a
        // container and its children are visited depth first with the same severity.
        if (graph instanceof ElementGraphic)
            updateGraph((ElementGraphic)graph, severity);
        else
        for (Iterator it = graph.getChildIterator(); it.hasNext();)
            update( (Graphic)it.next(), severity);
    }

    private void buildGraph(ChartFrame frame, Integer firstPageIndex) throws VisualizationException {
        Log.fine("Schema version " + schemaVersion);
        // A CONTAINS_GRAPH frame is expected to carry a GraphSpecification; the cast fails
        // otherwise.
        GraphSpecification gs = (GraphSpecification)frame.getSpecification();
        if (isHidden(gs)) return;

        ElementSpecification[] espec = gs.getElementSpecifications();
        if (espec.length == 0) {
            // No elements specified: fall back to a default point element.
            espec = new ElementSpecification[]{makeDefaultElement(gs)};
        }

        // Ends up holding the last element graphic created, which then supplies the scale system,
        // cell tree, cell style and aesthetics for the guides.
        ElementGraphic rootGraphic = null;
        for (int i = 0; i < espec.length; i++) {
            Log.fine("Building element #" + i);
            // createElement also stores each graphic in the pool under the element's id, which the
            // second loop depends on.
            ElementGraphic graphic = createElement(espec[i]);
            if (graphic != null) {
                rootGraphic = graphic;
            }
            Log.fine("Done building element #" + i);
        }

        if (rootGraphic == null)
            return;

        // Data-dependent features run only after every element graphic exists, so each element is
        // finished in specification order using graphics already in the pool.
        for (int i = 0; i < espec.length; i++) {
            Log.fine("build DataDependentFeatures #" + i);
            ElementGraphic graphic =  (ElementGraphic)pool.get(Pool.SGRAPH, espec[i].getId());
            if (graphic == null) continue;
            // On a fresh build there is no change severity and no old root cell, and the frame's
            // first page index is passed as the layout index.
            buildDataDependentFeatures(graphic, espec[i], firstPageIndex, frame, null, null);
            Log.fine("Initializing Graphic #" + i);
            // initialize runs after the root cell and styles are set, so it sees the finished
            // layout.
            graphic.initialize();
            Log.fine("Done initializing Graphic #" + i);
        }
        for (int i = 0; i < espec.length; i++) {
            Log.fine("Creating guides");
            createGuides(frame, rootGraphic);
        }
        Log.fine("Built graph "+ gs.getId());
    }

    private void updateGraph(ElementGraphic graphic, SpecificationChangeSeverity severity) throws VisualizationException {
        // createElement stored the element specification as the graphic's identifier, which is why
        // this cast holds for graphics built here.
        ElementSpecification es = (ElementSpecification) graphic.getIdentifier();
        Log.fine("Updating data " + graphic.getIdentifier());
        
        // Captured before updateElementData swaps the table, so table layouts can rebuild just the
        // changed row against the previous cell tree.
        Cell oldRootCell = graphic.getRootCell();
        updateElementData(graphic, es);
        Log.fine("Building features " + graphic.getIdentifier());

        // Passing null layout index and frame plus a non-null severity selects the update branch
        // inside buildDataDependentFeatures.
        buildDataDependentFeatures(graphic, es, null, null, severity, oldRootCell);
        Log.fine("Re-initializing " + graphic.getIdentifier());
        graphic.initialize();
        Log.fine("Done initializing Graphic " + graphic.getIdentifier());
    }

    /**
     * Checks visible style and returns true if invisible.
     *
     * @return true if hidden, false otherwise
     */
    private boolean isHidden(FrameSpecification espec) {
        // Only an explicit FALSE hides the frame; a missing style or a null visible flag keeps it
        // shown.
        return espec.getStyle() != null && Boolean.FALSE.equals(espec.getStyle().getVisible());
    }

    /**
     * Supplies a bare point element so a graph with no elements still renders its data as points.
     */
    private static ElementSpecification makeDefaultElement(GraphSpecification gs) {
        PointSpecification pointSpec = new PointSpecification();
        // For a graph with id g1 the id becomes #g1_defaultElement, the same string
        // getDefaultElementID returns for callers looking the element up.
        SpecificationConverter.setId(pointSpec, getDefaultElementID(gs));
        SpecificationConverter.setParentWithoutAdding(pointSpec, gs);
        return pointSpec;
    }

    /**
     * Public and static so other code can derive the default element's pool key without building
     * it.
     */
    public static String getDefaultElementID(GraphSpecification gs) {
        return "#" + gs.getId() + "_defaultElement";
    }

	/**
	 * Builds guide graphics once element graphics exist, since each guide is placed in the root
	 * graphic's cell tree.
	 */
	private void createGuides(ChartFrame frame, ElementGraphic rootGraphic) throws VisualizationException {
		ScaleSystemManager ssm = rootGraphic.getScaleSystemManager();

		// The facet dimension count lets the guide builder produce guides that match the graph's
		// faceting.
		final int facetPurposeCount = rootGraphic.getInfo().getPurposeCount(Purpose.FACET, false);
		for (Guide guide : guideSpecificationBuilder.build(frame, facetPurposeCount)) {
			// A guide with its own coordinate scale system uses it for itself only; a guide with
			// none falls back to the root graphic's system.
			ScaleSystemManager guideSsm = getGuideScaleSystemManager(guide);
			if (guideSsm == null) guideSsm = ssm;
			// Every guide shares the root graphic's root cell and cell style, so guides lay out in
			// the same cells as the data.
			Graphic graphic = guide.createGraphic(guideSsm, rootGraphic.getRootCell(), rootGraphic.getCellStyle());
			graphic.setZDrawOrder(guide.getZOrder());
			graphic.setAesthetics(rootGraphic.getAesthetics());
			// Guides are stored under their own identifier ids in the same SGRAPH category as
			// elements.
			pool.put(Pool.SGRAPH, graphic.getIdentifier().getId(), graphic);
		}
	}

	/**
	 * Returns null for a null guide, for guide types other than the four listed, and for guides
	 * without coordinates, so callers fall back to the element's scale system.
	 */
	private ScaleSystemManager getGuideScaleSystemManager(Guide guide) {
		if (guide == null) {
			return null;
		}
		
		ScaleSystemManager result = null;
		// The guide's identifier is its specification, so the instanceof checks below test the
		// specification type.
		Identifier specParent = guide.getIdentifier();
		if ((specParent instanceof LineGuideSpecification)
				|| (specParent instanceof PointGuideSpecification)
				|| (specParent instanceof FunctionGuideSpecification)
				|| (specParent instanceof RectangleGuideSpecification)) {
		
			CoordinatesSpecification coordinateSpecification = ((GuideSpecification)specParent).getCoordinates();
			if (coordinateSpecification != null) {
				// The scale system for a coordinates specification is looked up in the GENERAL
				// category by that coordinates id; a missing entry also yields null.
				result = (ScaleSystemManager) pool.get(Pool.GENERAL, coordinateSpecification.getId());
			}
		}

		return result;
	}

	/**
     * Update ElementSpecification to generate geometry, etc. Does not recompute
     * layouts, etc.
     */
    private void updateElementData(ElementGraphic graphic, ElementSpecification es) throws VisualizationException {
        // Unlike createElement, this keeps the existing graphic, its aesthetics and its scale
        // system and only rebuilds the varset and element table.
        Log.finer("Starting element " + es.getId());
        Log.finer("Creating VarSet");
        VarSet varset = VarSetBuilder.makeElementVarset(es, pool);
        Log.finer("Creating Aesthetics");
        // The existing aesthetics object is reused and refilled, not replaced, so renderers
        // attached to the graphic stay the same instance.
        Aesthetics aesthetics = graphic.getAesthetics();

        Log.finer("Adding renderers");
        RendererBuilder rb = new RendererBuilder(pool, formatBuilder);
        // The true flag marks this as an update, in contrast to the false passed by createElement.
        VarSet vs = rb.addAesthetics(varset, aesthetics, es, true);
        vs = VarSetBuilder.addWeight(vs, pool);

        // Rows are marked invisible before finishBuilding, the same order createElement uses.
        applyVisibilityRenderer(vs, aesthetics);

        Log.finer("Finish building varset");
        vs.finishBuilding();

        Log.finer("Update ElementGraphic table");
        // The new table keeps the geometry type of the old one, so a graphic never changes kind on
        // update.
        ElementTable table = ElementTable.create(vs, graphic.getElementTable().getType());
        // The table info from the rebuilt varset replaces the graphic's info together with the
        // table.
        graphic.setElementTable(table, vs.getInfo());

        Log.finer("Setting details");
        graphic.setAesthetics(aesthetics);
    }

    /**
     * Create the appropriate subclass of ElementGraphic and wrap it in a
     * graphic.
     * 
     * @param espec spec to create element from
     */
    private ElementGraphic createElement(ElementSpecification espec) throws VisualizationException {
        // Steps run in a fixed order: varset, renderer aesthetics, weight, visibility filtering,
        // finishBuilding, then the graphic and its settings; the graphic is built from the
        // finished varset.
        Log.finer("Starting element " + espec.getId());
        Log.finer("Creating VarSet");
        VarSet varset = VarSetBuilder.makeElementVarset(espec, pool);
        Log.finer("Creating Aesthetics");
        // A fresh aesthetics object is filled by addAesthetics and later receives the position
        // aesthetic in buildDataDependentFeatures.
        Aesthetics aesthetics = new Aesthetics();

        Log.finer("Adding renderers");
        RendererBuilder rb = new RendererBuilder(pool, formatBuilder);
        VarSet vs = rb.addAesthetics(varset, aesthetics, espec, false);
        // addWeight may return a different varset, so the result replaces vs.
        vs = VarSetBuilder.addWeight(vs, pool);

        applyVisibilityRenderer(vs, aesthetics);

        Log.finer("Finish building varset");
        vs.finishBuilding();
        // The element's scale system is resolved through PositionBuilder from the pool and is
        // expected to exist here.
        ScaleSystemManager ssm = PositionBuilder.getScaleSystem(espec, pool);
        assert ssm != null;

        Log.finer("Creating ElementGraphic");
        ElementGraphic eg = makeElementGraphic(vs, ssm, espec, espec.getName());
        Log.finer("Setting details");
        eg.setAesthetics(aesthetics);
        // Break representation and discontinuity settings only apply to boundary elements; a null
        // show-discontinuity flag means discontinuities are not respected.
        if (espec instanceof BoundarySpecification) {
            eg.setBreakRepresentation(((BoundarySpecification)espec).getBreakRepresentation());
            Boolean respectDiscontinuity = ((BoundarySpecification)espec).getShowDiscontinuity();
            if (respectDiscontinuity != null) eg.setRespectDiscontinuity(respectDiscontinuity);
            else eg.setRespectDiscontinuity(false);
        }
        // The specification's z order decides the graphic's drawing order among elements and
        // guides.
        eg.setZDrawOrder(espec.getZOrder());

        // Defaults for label collisions depend on element type: points and schemas get NORMAL and
        // keep the given show flag, possibly null; all other elements get ENSURE_INSIDE and, if
        // unset, show colliding labels. An explicit handling type keeps the show flag as given.
        Boolean showCollidingLabels = espec.getShowCollidingLabels();
        LabelCollisionHandlingType labelCollisionHandling = espec.getLabelCollisionHandling();
        if (labelCollisionHandling == null && (espec instanceof PointSpecification ||
                espec instanceof SchemaSpecification)) {
            labelCollisionHandling = LabelCollisionHandlingType.NORMAL;
        } else if (labelCollisionHandling == null) {
            labelCollisionHandling = LabelCollisionHandlingType.ENSURE_INSIDE;
            if (showCollidingLabels == null) {
                showCollidingLabels = Boolean.TRUE;
            }
        }

        eg.setLabelCollisionHandling(labelCollisionHandling, showCollidingLabels);

        // Areas default to clipping at the domain, every other graphic to clipping at the cell;
        // the default is passed to ParameterUtil.get together with the specified clip.
        ClipType defaultClip = (eg instanceof AreaGraphic ? ClipType.DOMAIN : ClipType.CELL);
        ClipType clip = (ClipType)ParameterUtil.get(espec.getClip(), defaultClip);
        if (clip == ClipType.CELL)
            eg.setClip(true);
        else if (clip == ClipType.DOMAIN) {
            // Domain clipping turns on both the cell clip and the domain clip, so it is the
            // stricter setting.
            eg.setClip(true);
            eg.setDomainClip(true);
        }

        TableInfo info = vs.getInfo();
        // Conditional facet styles need the facet dimension count and the date base
        // synchronization from the format builder to evaluate their conditions.
        setConditionalStyles(espec, eg, info.getPurposeCount(Purpose.FACET, false), formatBuilder.getDateBaseSynch());
        
        Log.finer("Setting modifier");
        // Splitter aesthetics are included in the position modifier only when the varset has at
        // least one splitter dimension.
        eg.setModifier(getPositionModifier(espec, info.getPurposeCount(Purpose.SPLITTER_AESTHETIC, false) > 0));
        // Storing the specification as identifier is what lets updateGraph recover it later.
        eg.setIdentifier(espec);
        // Registration under the element id is what buildGraph's second loop reads back.
        pool.put(Pool.SGRAPH, espec.getId(), eg);
        return eg;
    }

    /**
     * Only a plain STACK result is refined; any other modifier is returned as
     * PositionModifier.getModifierInstance gives it.
     */
    private PositionModifier getPositionModifier(ElementSpecification espec, boolean includeSplitters) {
        PositionModifierType modifier = PositionBuilder.getModifier(espec, includeSplitters);
        PositionModifier result = PositionModifier.getModifierInstance(modifier);

        if (result == PositionModifier.STACK) {
            // A cumulative summary anywhere below the element wins over interpolation, giving
            // STACK_STEP even for lines and areas.
            if (containsCumulative(espec)) {
                result = PositionModifier.STACK_STEP;
            } else if ((espec instanceof LineSpecification || espec instanceof AreaSpecification)
                    && shouldInterpolate(espec)) {
                result = PositionModifier.STACK_INTERPOLATING;
            }
        }

        return result;
    }

    private boolean shouldInterpolate(ElementSpecification espec) {
        // Returns true as soon as any statistic is not a bin statistic, so a line with only bin
        // statistics, or none at all, stacks without interpolation.
        for (StatisticSpecification spec : espec.getStatistics()) {
            if (!(spec instanceof BinStatisticSpecification)) {
                // TODO Should be a different/additional test
                return true;
            }
        }
        return false;
    }

    private boolean containsCumulative(ElementSpecification espec) {

        // Searches all descendants of the element, not just its direct statistics, so a cumulative
        // summary nested in an aesthetic also counts.
        Specification[] children = espec.findDescendantsOfType(SummaryStatisticSpecification.class);
        for (Specification child : children) {
            SummaryStatisticSpecification stat = (SummaryStatisticSpecification)child;
            // Any one of the six cumulative summary methods is enough to return true.
            if (stat.getMethod() == SummaryType.CUMULATIVE_COUNT ||
                    stat.getMethod() == SummaryType.CUMULATIVE_FRACTION ||
                    stat.getMethod() == SummaryType.CUMULATIVE_FRACTION_COUNT ||
                    stat.getMethod() == SummaryType.CUMULATIVE_PERCENT ||
                    stat.getMethod() == SummaryType.CUMULATIVE_PERCENT_COUNT ||
                    stat.getMethod() == SummaryType.CUMULATIVE_SUM) {
                return true;
            }
        }

        return false;
    }

    private void applyVisibilityRenderer(VarSet vs, Aesthetics aesthetics) {
        // If we have a visibility aesthetic, mark the corresponding rows as always missing.
        RendererAesthetic[] rendererAesthetics = aesthetics.getRendererAesthetics();
        // Only visibility renderers without a statistic are applied here, since those can be
        // evaluated on the raw rows of the varset.
        for (RendererAesthetic rendererAesthetic : rendererAesthetics) {
            if (rendererAesthetic.getRendererPrototype() instanceof VisibilityRenderer && rendererAesthetic.getStatistic() == null) {
                VisibilityRenderer vr = (VisibilityRenderer)rendererAesthetic.getRendererPrototype();
                // The aesthetic's column index in the varset picks the data array whose values
                // decide visibility.
                int index = rendererAesthetic.getIndex(vs.getInfo());
                SourceInfo sourceInfo = vs.getInfo().getSourceInfo();
                DataArray da = vs.getData()[index];
                // Each row the renderer rejects is marked always missing in the varset's source
                // info, so it is left out of the element.
                for (int i = 0; i < da.size(); i++) {
                    // Categorical arrays also pass the row's string value to isVisible; numeric
                    // arrays pass null for it.
                    String s = da.isCategorical() ? da.getString(i) : null;
                    if (!vr.isVisible(da.getValue(i), s)) {
                        sourceInfo.setAlwaysMissing(i);
                    }
                }
            }
        }
    }

    /**
     * Builds data-dependent features and initializes the ElementGraphic. Used
     * both for new graphics (built on data change) and updated ones.
     * 
     * @throws VisualizationException
     */
    public void buildDataDependentFeatures(ElementGraphic graphic,
                                      ElementSpecification espec,
                                      Integer layoutIndex,
                                      ChartFrame frame,
                                      SpecificationChangeSeverity severity,
                                      Cell oldRootCell) throws VisualizationException {
        // Position.
        Log.finest("Setting positions");
        // Position is built first because defineLocations needs its output and input dimension
        // counts and modifier before layout runs.
        PositionBuilder pb = new PositionBuilder(pool);
        TableInfo info = graphic.getInfo();
        // Nesting and splitter presence from the table info, plus the derived default
        // augmentation, steer how PositionBuilder builds the position aesthetic.
        PositionAesthetic position = pb.build(espec,
                                              containsNest(info),
                                              getDefaultAugmentation(info),
                                              info.getPurposeCount(Purpose.SPLITTER_AESTHETIC, false) > 0);
        graphic.getAesthetics().setPosition(position);
        defineLocations(graphic, espec, position);

        // Layout
        Log.finest("Creating Layout and building cell tree");
        // Layout uses the nested coordinate dimensions and facet count from the same table info;
        // layoutIndex is the first page index on build and null on update.
        Layout layout = layoutBuilder.build(espec,
                                            info.getCoordinateDimensionsNested(),
                                            info.getPurposeCount(Purpose.FACET, false),
                                            layoutIndex);
        // Without a layout the method stops before styles, frame info and root cell are set, so
        // the graphic keeps whatever root cell it had.
        if (layout == null) return;

        // Set Styles
        Log.finest("adding styles");
        // Label style is applied first, then the main style, then part styles, each independent of
        // the others.
        setLabelingStyles(espec, graphic);
        // No parent style is passed here, so the main style comes straight from the pool.
        setMainStyle(espec, null, graphic);
        setPartStyles(espec, graphic);

        // Build Cells
        Log.finest("building cells");
        Cell rootCell = layout.getRootCell();

        // Frame info for this element replaces any earlier entry under the same id and ties the
        // layout to its frame and graphic; on update the frame is null.
        pool.put(Pool.FRAMEINFO, espec.getId(), new FrameInfo(layout, frame, graphic));

        // A non-null severity means an update: the new layout takes over the old one's state from
        // the graphic before the root cell is replaced.
        if (severity != null) {
            layout.copyLayoutFrom(graphic);
            if (graphic instanceof TableElementGraphic) {

                // Table graphics rebuild their cell contents here; a modified row of zero or more
                // refreshes just that row using the old root cell, a negative row rebuilds all
                // contents.
                CellTreeTableLayout ctLayout = (CellTreeTableLayout)layout.makeCellLayoutAlgorithm(false);
                if (severity.getModifiedRow() >= 0) {
                    ctLayout.updateSimpleContents(oldRootCell, severity.getModifiedRow(), graphic);
                } else {
                    ctLayout.makeSimpleContents();
                }
            }
        }
        // Set last so the graphic's root cell always belongs to the layout just stored in the
        // frame info.
        graphic.setRootCell(rootCell);

        Log.finer("Finished element " + espec.getId());
    }
    
    

    /**
     * Returns NONE only when at most two coordinate dimensions are counted and every splitter
     * shares its name with a coordinate dimension; any other case, and any exception, gives null.
     */
    private AugmentType getDefaultAugmentation(TableInfo info) {
        try {
            // Three or more coordinate dimensions, counted with the true flag, disable the
            // default.
            if (info.getPurposeCount(Purpose.COORDINATE, true) > 2) return null;
            int splitDimCount = info.getPurposeCount(Purpose.SPLITTER_AESTHETIC, false);
            if (splitDimCount == 0) {
                return null;
            }
            for (int i = 0; i < splitDimCount; i++) {
                // For example with splitter color and coordinates x and color, the name matches
                // and NONE is returned; a splitter named shape with coordinates x and y returns
                // null.
                DimensionData splitter = info.getDimensionData(info.getIndex(Purpose.SPLITTER_AESTHETIC, i));
                boolean found = false;
                for (int d = 0; d < info.getDimensionCount(); d++) {
                    DimensionData dim = info.getDimensionData(d);
                    if (dim.getPurpose() == Purpose.COORDINATE && dim.getName().equals(splitter.getName())) {
                        found = true;
                        break;
                    }
                }
                // One unmatched splitter is enough to drop the default augmentation.
                if (!found) return null;
            }
            return AugmentType.NONE;
        } catch (Exception e) { return null; }
    }

    /**
     * True when any dimension in the table info is a nest; the loop continues past the first match
     * but the result is the same.
     */
    private boolean containsNest(TableInfo info) {
        boolean isNested = false;
        for (DimensionData dimensionData : info.getDimensionData()) {
            if (dimensionData.isNest()) {
                isNested = true;
            }
        }
        return isNested;
    }

    /**
     * Each conditional style becomes one FacetStyle on the graphic, added in specification order.
     */
    private void setConditionalStyles(ElementSpecification espec, ElementGraphic eg, int facetDimensions, DateBaseSynchronization synch) throws BadParameterException {
        for (ConditionalStyleSpecification spec : espec.getFacetStyles()) {
            String condition = spec.getWhen();
            Style cloneStyle;
            StyleSpecification styleSpec = spec.getStyle();
            // A condition without a style uses the invisible style.
            if (styleSpec == null) {
                cloneStyle = Style.getInvisibleStyle();
                eg.addFacetStyle(new FacetStyle(condition, cloneStyle, facetDimensions, synch));
            } else {
                String styleID = styleSpec.getId();
                // The style is looked up by id, with the default style used when the pool returns
                // none.
                cloneStyle = pool.getStyle(styleID, Style.getDefaultStyle());
                eg.addFacetStyle(new FacetStyle(condition, cloneStyle, facetDimensions, synch));
            }
        }
    }

    /**
     * Try to set label style from aesthetic. If not specified, default style is
     * kept.
     */
    private void setLabelingStyles(ElementSpecification espec, ElementGraphic eg) {
        // Only the first labeling aesthetic is used; the loop breaks after it even when it yields
        // no style.
        AestheticSpecification[] aesSpecs = espec.getAestheticSpecifications();
        for (AestheticSpecification aesSpec : aesSpecs) {
            if (aesSpec instanceof LabelingSpecification) {
                LabelingSpecification lSpec = (LabelingSpecification)aesSpec;
                // The label style combines the text style with the text frame style through
                // StyleBuilder.
                Style style = StyleBuilder.attachFrameToTextStyle(lSpec.getStyle(), lSpec.getTextFrameStyle(), pool);
                if (style != null) {
                    eg.setLabelStyle(style);
                }
                break;
            }
        }
    }
    

    /**
     * Set styles from parts. For each style part of the element specification,
     * the graphic's default style for the part's tag is taken as the base and the
     * overrides of the specified style (looked up in the pool by id) are applied to it.
     */
    private void setPartStyles(ElementSpecification espec, ElementGraphic eg) {
        // The part tag is formed by appending Style to the part name, so a part named fill reads
        // and sets the fillStyle tag.
        String[] parts = espec.getStyleParts();
        for (String part : parts) {
            StyleSpecification sspec = espec.getStyle(part);
            if (sspec != null) {
                String id = sspec.getId();
                String tag = part + "Style";
                // The graphic's own default for the tag is both the lookup fallback and the base
                // the overrides are laid on.
                Style defaultStyle = eg.getDefaultStyle(tag);
                // Look up the style by id, falling back to the default.
                Style elStyle = pool.getStyle(id, defaultStyle);
                // Transfer the overrides of <elStyle> to a new style based on <defaultStyle>.
                Style style = new Style(defaultStyle, elStyle.getOverrides());
                // Set the new style
                eg.setPartStyle(tag, style);
            }
        }
    }

    /**
     * With a null parent and no main style the graphic keeps its current style; a parent with no
     * main style is used as is.
     */
    private void setMainStyle(ElementSpecification espec, Style parentStyle, ElementGraphic eg) {
        StyleSpecification sspec = espec.getMainStyle();
        if (sspec != null) {
            String id = sspec.getId();
            Style elStyle = pool.getStyle(id, Style.getDefaultStyle());
            // With a parent style, only the overrides of the pool style are layered on the parent;
            // without one the pool style is used directly.
            Style style = parentStyle == null ? elStyle : new Style(parentStyle, elStyle.getOverrides());
            eg.setStyle(style);
        } else if (parentStyle != null) {
            eg.setStyle(parentStyle);
        }
    }

    /**
     * If an element spec contains locations specifications for some of its
     * dimensions, we must add those to the corresponding varsets.
     */
    private void defineLocations(ElementGraphic eg, ElementSpecification spec, PositionAesthetic position) {
        // Counts how many output dimensions are still unbound after the statistic's added
        // dimensions, x, y, z and explicit positions; those orphan dimensions get a fixed
        // location.
        int addedDimCount = position.getStatistic().getAddedDimensionCount();
        int dimensionCount = position.getOutputDimensions();
        PositionModifierType modifier = position.getModifier();
        // A modifier may supply a default location used for orphan axes whose location is not
        // given.
        Double defaultLocation = modifier == null ? null : modifier.getDefaultLocation();
        int missingDimensions = dimensionCount - addedDimCount;
        if (spec.getX() != null) missingDimensions--;
        if (spec.getY() != null) missingDimensions--;
        if (spec.getZ() != null) missingDimensions--;
        // Example: two output dimensions, none added, x set, y unset and no positions gives one
        // missing and one orphan, so the y block below sets location 1 to the y location or the
        // modifier default.
        int orphanLocations = missingDimensions - spec.getPositions().length;
        // Orphans are filled from z down to x, each block using up one orphan.
        if (dimensionCount > 2 && spec.getZ() == null && orphanLocations > 0) {
            Double loc = spec.getZLocation();
            eg.setLocation(2, loc == null ? defaultLocation : loc);
            orphanLocations--;
        }
        // Y only gets a location when x is bound or the position has a single input dimension.
        if (dimensionCount > 1 && spec.getY() == null && (spec.getX() != null || position.getInputDimensions() == 1)
                && orphanLocations > 0) {
            Double loc = spec.getYLocation();
            eg.setLocation(1, loc == null ? defaultLocation : loc);
            orphanLocations--;
        }
        if (dimensionCount > 0 && spec.getX() == null && orphanLocations > 0) {
            Double loc = spec.getXLocation();
            eg.setLocation(0, loc == null ? defaultLocation : loc);
        }
        // A location given for an axis beyond the output plus added dimensions is set directly;
        // for example one output dimension with a y location of 0.5 places the element at 0.5 on
        // axis 1.
        if (spec.getXLocation() != null && dimensionCount + addedDimCount < 1) {
            eg.setLocation(0, spec.getXLocation());
        }
        if (spec.getYLocation() != null && dimensionCount + addedDimCount < 2) {
            eg.setLocation(1, spec.getYLocation());
        }
        if (spec.getZLocation() != null && dimensionCount + addedDimCount < 3) {
            eg.setLocation(2, spec.getZLocation());
        }
    }

    /**
     * Create ElementGraphic from element spec. Depends on which type of element
     * spec it is.
     */
    private ElementGraphic makeElementGraphic(VarSet vs, ScaleSystemManager ssm, ElementSpecification espec, String name) {
        Log.finest("Startimg");
        TableInfo info = vs.getInfo();
        Domain domain = vs.getDomain();
        // The geometry type of the element table follows the specification type; a specification
        // of none of the listed types raises IllegalArgumentException.
        if (espec instanceof PointSpecification) {
            ElementTable table = ElementTable.create(vs, GeometryType.AS_POINTS);
            return new PointGraphic(name, table, info, domain, ssm);
        }
        if (espec instanceof LineSpecification) {
            // Closed and preserve-straight-lines flags use Boolean.TRUE.equals, so null counts as
            // false.
            BoundarySpecification spec = (BoundarySpecification)espec;
            Boolean closed = spec.getClosed();
            Boolean preserveStraight = spec.getPreserveStraightLines();
            ElementTable table = ElementTable.create(vs, GeometryType.AS_LINES);
            return new LineGraphic(name, table, info, domain, ssm, Boolean.TRUE.equals(closed), Boolean.TRUE
                    .equals(preserveStraight));
        }
        if (espec instanceof IntervalSpecification) {
            Log.finest("Making Table for Interval");
            IntervalSpecification spec = (IntervalSpecification) espec;
            ElementTable table = ElementTable.create(vs, GeometryType.AS_INTERVALS);
            // Intervals with no scale specs, statistics, summary aesthetics or splitting
            // aesthetics become a table element graphic instead of an interval graphic.
            if (isSuitableForTable(spec, ssm)) {
                Log.finest("Making TableElementGraphic");
                TableElementGraphic tableElementGraphic = new TableElementGraphic(name, table, info, ssm);
                Log.finest("Made TableElementGraphic");
                return tableElementGraphic;
            }
            // Without an explicit setting, only schema versions above 1.3 center in 3D.
            boolean centerIn3D = spec.getCenterIn3D() == null ? schemaVersion > 1.3f :
                spec.getCenterIn3D().booleanValue();
            // For example a schema version of exactly 1.3 leaves intervals uncentered unless the
            // specification asks for centering.
            return new IntervalGraphic(name, table, info, domain, ssm, centerIn3D);
        }
        if (espec instanceof AreaSpecification) {
            BoundarySpecification spec = (BoundarySpecification)espec;
            Boolean closed = spec.getClosed();
            Boolean preserveStraight = spec.getPreserveStraightLines();
            ElementTable table = ElementTable.create(vs, GeometryType.AS_AREAS);
            return new AreaGraphic(name, table, info, ssm, Boolean.TRUE.equals(closed), Boolean.TRUE
                    .equals(preserveStraight));
        }
        // Edges get their attach location from the first attach statistic, if any.
        if (espec instanceof EdgeSpecification) {
            EdgeSpecification spec = (EdgeSpecification)espec;
            Boolean preserveStraight = spec.getPreserveStraightLines();
            ElementTable table = ElementTable.create(vs, GeometryType.AS_LINKS);
            return new LinkGraphic(name, table, info, domain, ssm, Boolean.TRUE.equals(preserveStraight),
                    getAttachMethod(espec.getStatistics()));
        }
        if (espec instanceof PathSpecification) {
            BoundarySpecification spec = (BoundarySpecification)espec;
            Boolean closed = spec.getClosed();
            Boolean preserveStraight = spec.getPreserveStraightLines();
            ElementTable table = ElementTable.create(vs, GeometryType.AS_PATHS);
            return new PathGraphic(name, table, info, domain, ssm, Boolean.TRUE.equals(closed), Boolean.TRUE
                    .equals(preserveStraight));
        }
        if (espec instanceof PolygonSpecification) {
            PolygonSpecification spec = (PolygonSpecification)espec;
            Boolean preserveStraight = spec.getPreserveStraightLines();
            ElementTable table = ElementTable.create(vs, GeometryType.AS_POLYGONS);
            return new PolygonGraphic(name, table, info, ssm, Boolean.TRUE.equals(preserveStraight));
        }
        if (espec instanceof SchemaSpecification) {
            ElementTable table = ElementTable.create(vs, GeometryType.AS_SCHEMA);
            return new SchemaGraphic(name, table, info, domain, ssm);
        }
        // Reached only when the specification matches none of the element types above.
        throw new IllegalArgumentException("Cannot process element " + espec);
    }
    
    /**
     * The first attach statistic decides: its method, or OUTSIDE when it has none; without any
     * attach statistic edges attach at CENTER.
     */
    private AttachLocationType getAttachMethod(StatisticSpecification[] specs) {
        for (StatisticSpecification spec : specs) {
            if (spec instanceof AttachSpecification) {
                AttachSpecification attach = (AttachSpecification)spec;
                return attach.getMethod() == null ? AttachLocationType.OUTSIDE : attach
                        .getMethod();
            }
        }
        return AttachLocationType.CENTER;
    }
    
    /**
     * A table layout is allowed only for raw interval data: any scale spec, any statistic, or any
     * aesthetic with a summary child or explicit splitting rules it out.
     */
    private boolean isSuitableForTable(IntervalSpecification spec, ScaleSystemManager ssm) {
        if (ssm.getScaleSpecs().length > 0) return false;
        if (spec.getStatistics().length > 0) return false;
        // Each aesthetic is checked, and the first failing one returns false.
        for (AestheticSpecification aes : spec.getAestheticSpecifications()) {
            if (aes.getSummaryChild() != null) return false;
            if (Boolean.TRUE.equals(aes.getSplitting())) return false;
        }
        return true;
    }

}
