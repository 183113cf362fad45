/*
 * Draws one chart axis (baseline, major and minor tick marks with their labels, and a title) from
 * tick positions already placed in PlacedTicks and the styles held by the axis model. drawShape
 * builds one ItemInfo with axis-wide metadata when the processor wants info, then draws the three
 * parts in an order taken from the model's z-order values, and draws the title last. Major tick
 * labels can take a per-cell style and metadata from the action list, found by splitting the
 * tick's value text through the facet, so setActionList must be called before major ticks with
 * placed positions are drawn. The baseline shape is either set directly or built from the end
 * points through the current transform, which setTransforms first rewrites so parallel transforms
 * yield their axis version.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.model.graphics.actionList.ActionList;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.processors.ClippingPlane;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.ticks.PlacedTicks;
import com.qualara.vis.view.ticks.TickModel;
import com.qualara.vis.view.transform.CompositeTransform;
import com.qualara.vis.view.transform.ParallelTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AxisPrimitive extends ShapePrimitive {
    final AxisModel model;
    final Scale scale;
    private final PlacedTicks placedTicks;
    private final PointArray baseLineEndPoints;
    private final boolean showOuterParts;
    /**
     * Z value copied into every tick mark's RendererContext by makeContext; this class reads it
     * but never assigns it.
     */
    float lastZ;
    /**
     * Supplies per-cell tick label styles and metadata in getStyle and getMetaData.
     */
    private ActionList actionList;

    /**
     * The baseline end points go both to the superclass and to getBaseline; showOuterParts decides
     * whether labels, outer marks and the title are drawn.
     */
    public AxisPrimitive(Identifier identifier, Scale scale, AxisModel axisModel, Rectangle2D bounds, BackgroundColorSource bgSrc,
                         PlacedTicks placed, PointArray baseLineEndPoints, boolean showOuterParts) {
        super(identifier, baseLineEndPoints, bounds, null, null);
        this.scale = scale;
        this.model = axisModel;
        this.placedTicks = placed;
        this.baseLineEndPoints = baseLineEndPoints;
        this.showOuterParts = showOuterParts;
        this.setBackground(bgSrc);
    }

    /**
     * Once a shape is set, makeBaselineShape returns it instead of building one from the end
     * points.
     */
    public void setBaselineShape(Shape shape) {
        this.setShape(shape);
    }

    /**
     * Hits whose id matches the axis label identifier resolve to that identifier, which drawTitle
     * attaches to the title's info; every other id goes to the superclass.
     */
    @Override
    public Identifier getIdentifier(ItemInfo id) {
        Identifier labelIdentifier = model.getLabelIdentifier();
        if (labelIdentifier != null && id.getId().equals(labelIdentifier.getId())) {
            return labelIdentifier;
        }
        return super.getIdentifier(id);
    }

    @Override
    public void setTransforms(Transform transform, Transform cellTransform) {
        // Returns null when no parallel transform is found anywhere in the chain, so the fallback
        // below keeps the given transform unchanged.
        Transform t = modifyParallelToGiveValidAxes(transform);
        // a parallel transform takes precedence over everything else.
        if (t == null) {
            t = transform; // no parallel transform involved, use the given one.
        }
        super.setTransforms(t, cellTransform);
    }

    /**
     * An invisible baseline is still drawn in fully transparent paint when the processor asks for
     * both invisibles and info, so its item can still be reported; note this path draws getShape()
     * rather than the built baseline shape.
     */
    protected void drawBaseline(GraphicsProcessor g, ItemInfo itemInfo) {
        Style baselineStyle = model.getBaselineStyle();
        if (!baselineStyle.isVisible()) {
            if (g.needsInvisibles() && g.needsInfo()) {
                g.setInfo(itemInfo);
                g.setPaint(new Color(0, 0, 0, 0));
                g.draw(getShape());
            }
            return;
        }
        Shape s = makeBaselineShape();
        if (itemInfo != null) {
            itemInfo.put(ItemInfo.PART_KEY, "baseline");
        }
        stroke(g, s, new RendererContext(baselineStyle, ShapeUtilities.getMinimumDimension(s), false, getFacet(), useStrokeWidthForWidth), itemInfo);
    }

    /**
     * The tick's value text is split by the facet into a cell key, and the action list resolves
     * the style for that cell, given the model's tick label style as the other argument.
     */
    private Style getStyle(Tick tick) {
        String s = tick.getValue().toString();
        CellKey key = facet.split(s).fill();
        return actionList.getStyle(key, model.getTickLabelStyle());
    }

    /**
     * Uses the same cell key as getStyle; a null result makes drawMajorTicks remove META_KEY.
     */
    private Map getMetaData(Tick tick) {
        String s = tick.getValue().toString();
        CellKey key = facet.split(s).fill();
        return actionList.getMetaData(key);
    }

    /**
     * Draws the tick marks and labels for the major ticks.
     */
    protected void drawMajorTicks(GraphicsProcessor g, ItemInfo itemInfo) {
        if (!model.hasTicks(TickModel.MAJOR)) {
            return;
        }
        // One ItemInfo is shared by every tick, so each per-tick key is overwritten or removed on
        // every pass to keep a value from the previous tick from leaking into this one.
        for (int i = 0; i < placedTicks.size(); i++) {
            // With outer parts hidden the label and outer mark are null, so only the inner mark is
            // drawn.
            PositionedText label = showOuterParts ? placedTicks.getLabel(i) : null;
            Line2D outer = showOuterParts ? placedTicks.getOuterMark(i) : null;
            Line2D inner = placedTicks.getInnerMark(i);
            Tick tick = placedTicks.getTick(i);
            Style tickLabelStyle = getStyle(tick);
            Color labelPaint = tickLabelStyle.getColor(Style.MAIN, Style.STROKE);
            if (itemInfo != null) {
                itemInfo.put(ItemInfo.TICKS_KEY, new String[]{scale.getCanonicalLabel(tick.getDataValue())});
                final Map metaData = getMetaData(tick);  // get the meta data for the cell of the tick's value.
                if (metaData != null)
                    itemInfo.put(ItemInfo.META_KEY, metaData);
                else
                    itemInfo.remove(ItemInfo.META_KEY);
            }
            // Empty label text is skipped even when the style is visible.
            if (label != null && tickLabelStyle.isVisible() && label.getTextAsString().length() > 0) {
                if (itemInfo != null) {
                    itemInfo.put(ItemInfo.PART_KEY, "tickLabel");
                    Format format = model.getTickFormat();
                    if (format != null) itemInfo.put(ItemInfo.FORMAT_KEY, format);
                }

                // A reference different from the model's style means the action list gave a
                // cell-specific style; the text context is cloned before the box decoration is
                // replaced, so the label's original context object is not changed.
                if (tickLabelStyle != model.getTickLabelStyle()) {
                    TextContext context = (TextContext) label.getContext().clone();
                    context.setDecoration(tickLabelStyle.getBoxDecoration(tickLabelStyle.getFontSize(10)));
                    label.setContext(context);
                }

                // The drawable boundary, when present, is preferred over the logical text boundary
                // as the hit shape.
                Shape overrideLabelFrameShape = label.getDrawableBoundary();
                if (overrideLabelFrameShape != null) {
                    GraphicsProcessor.addShapeToInfo(itemInfo, overrideLabelFrameShape);
                } else {
                    GraphicsProcessor.addShapeToInfo(itemInfo, label.getBoundary(BoundaryOption.LOGICAL));
                }

                g.setInfo(itemInfo);
                g.setPaint(labelPaint);
                g.draw(new DrawableText(label));
            }

            // Marks keep the model's major mark style even when the label got a cell-specific
            // style.
            Style markStyle = model.getTickMarkStyle(TickModel.MAJOR);

            if (itemInfo != null) {
                itemInfo.put(ItemInfo.TICKS_KEY, new String[]{scale.getCanonicalLabel(tick.getDataValue())});
            }
            if (itemInfo != null) {
                itemInfo.put(ItemInfo.PART_KEY, "majorTicks");
            }
            if (outer != null && markStyle.isVisible()) {
                stroke(g, outer, makeContext(markStyle, outer), itemInfo);
            }
            if (inner != null && markStyle.isVisible()) {
                stroke(g, inner, makeContext(markStyle, inner), itemInfo);
            }
        }
    }

    public static Rectangle2D getBoundsForTickMark(Cell parentCell, String value) {
        for (Cell cell : parentCell.getChildren()) {
            if (cell.getLabel().equals(value))
                return cell.getBounds(false);
        }
        throw new IllegalStateException("Could not find cell label: " + value + " in " + parentCell.getChildCategories());
    }

    /**
     * The outer and inner arrays are walked with one index bounded by the outer array's length;
     * unlike major ticks, the outer minor marks are fetched always and only skipped here when
     * outer parts are hidden.
     */
    protected void drawMinorTicks(GraphicsProcessor g, ItemInfo itemInfo) {
        if (!isMinorTicksVisible()) {
            return;
        }
        Line2D[] outer = placedTicks.getOuterMinorTicks();
        Line2D[] inner = placedTicks.getInnerMinorTicks();

        for (int i = 0; i < outer.length; i++) {

            Style markStyle = model.getTickMarkStyle(TickModel.MINOR);
            if (itemInfo != null) {
                itemInfo.put(ItemInfo.PART_KEY, "minorTicks");
            }

            if (outer[i] != null && showOuterParts) {
                stroke(g, outer[i], makeContext(markStyle, outer[i]), itemInfo);
            }
            if (inner[i] != null) {
                stroke(g, inner[i], makeContext(markStyle, inner[i]), itemInfo);
            }
        }
    }

    @Override
    protected void drawShape(GraphicsProcessor g, Shape shape, RendererContext context, ItemInfo info) throws VisualizationException {
        // The info map is built once per draw and shared by all three parts; it stays null when
        // the processor does not need info.
        ItemInfo itemInfo = g.needsInfo() ? ItemInfo.makeItemInfo(getIdentifier(), makeAxisInfoMap()) : null;
        if (!getStyle().isVisible()) {
            if (g.needsInvisibles() && g.needsInfo()) {
                g.setInfo(itemInfo);
                g.setPaint(new Color(0, 0, 0, 0));
                g.draw(shape);
            }
            return;
        }

        // Encodes the three pairwise z-order comparisons as a number from 0 to 7; each case below
        // draws lower-order parts first.
        int order = calcDrawOrder();

        switch (order) {
            case 0:
                drawBaseline(g, itemInfo);
                drawMinorTicks(g, itemInfo);
                drawMajorTicks(g, itemInfo);
                break;
            case 1:
            case 5:
                drawMajorTicks(g, itemInfo);
                drawBaseline(g, itemInfo);
                drawMinorTicks(g, itemInfo);
                break;
            case 2:
                drawMinorTicks(g, itemInfo);
                drawBaseline(g, itemInfo);
                drawMajorTicks(g, itemInfo);
                break;
            case 3:
                drawMinorTicks(g, itemInfo);
                drawMajorTicks(g, itemInfo);
                drawBaseline(g, itemInfo);
                break;
            case 4:
                drawBaseline(g, itemInfo);
                drawMajorTicks(g, itemInfo);
                drawMinorTicks(g, itemInfo);
                break;
            // Code 6 would need baseline above minor and minor above major while baseline is not
            // above major, which cannot hold together.
            case 6:
                throw new IllegalStateException();
            case 7:
                drawMajorTicks(g, itemInfo);
                drawMinorTicks(g, itemInfo);
                drawBaseline(g, itemInfo);
                break;
        }
        // The title is drawn after the other parts whatever their order values.
        drawTitle(g);
    }

    @Override
    protected List<ClippingPlane> get3DClippingRegion(Transform transform) {
        return null;
    }

    @Override
    protected LabelLocation getAutoLabelLocation() {
        return null;
    }

    /**
     * Works on a clone so the stored end points stay unchanged across calls; only values exactly 0
     * or 1 are moved, e.g. (0, 0.5) becomes (0.0001, 0.5).
     */
    protected PointArray getBaseline() {
        PointArray baseline = (PointArray) baseLineEndPoints.clone();
        // a line lying exactly on 0 or 1 may not be drawn, so nudge
        // the 0 and 1 values slightly inwards to make sure the lines are drawn.
        for (int i = 0; i < baseline.dimensionCount(); i++) {
            for (int j = 0; j < baseline.length(); j++) {
                float v = baseline.get(i, j);
                if (v == 0.0f)
                    v = 0.0001f;
                if (v == 1.0f)
                    v = 0.9999f;
                baseline.set(i, j, v);
            }
        }
        return baseline;
    }

    @Override
    protected Shape makeShape(Rectangle2D bounds) throws VisualizationException {
        // The bounds argument is ignored; once a shape is stored, makeBaselineShape returns it on
        // later calls rather than rebuilding it.
        this.shape = makeBaselineShape();
        return shape;
    }

    @Override
    protected void unprepare() {

    }

    /**
     * Data minimum and maximum are added only when the scale has a data range, scale minimum and
     * maximum only for non-categorical scales, and the facet path only for a non-root facet.
     */
    private Map makeAxisInfoMap() {
        Map<ItemInfo.Key, Object> map = new HashMap<ItemInfo.Key, Object>();
        if (scale.getDataRange() != null) {
            map.put(ItemInfo.DATA_MINIMUM_KEY, scale.getCanonicalLabel(scale.getDataRange().getMin()));
            map.put(ItemInfo.DATA_MAXIMUM_KEY, scale.getCanonicalLabel(scale.getDataRange().getMax()));
        }
        if (!scale.isCategorical()) {
            Range range = scale.getRangeWithoutMargin();
            map.put(ItemInfo.SCALE_MINIMUM_KEY, scale.getCanonicalLabel(range.getMin()));
            map.put(ItemInfo.SCALE_MAXIMUM_KEY, scale.getCanonicalLabel(range.getMax()));
        }
        map.put(ItemInfo.BACKGROUND_COLOR_KEY, getBackgroundColor());
        // Labels every placed tick through the scale's canonical label.
        Tick[] allTicks = placedTicks.getAllTicks();
        String[] results = new String[allTicks.length];
        for (int i = 0; i < allTicks.length; i++) {
            results[i] = scale.getCanonicalLabel(allTicks[i].getDataValue());
        }
        map.put(ItemInfo.ALL_TICKS_KEY, results);
        // Date pattern and units are added only when the axis shows major ticks and the chosen
        // format gives a non-null value.
        if (model.hasTicks(TickModel.MAJOR)) {
            Format spec = model.getTickFormat();
            if (spec == null) {
                // fall back to the scale's format when the axis has no tick format.
                spec = scale.getFormat();
            }

            String pattern = spec.getDatePattern();
            if (pattern != null) {
                map.put(ItemInfo.FORMAT_PATTERN_KEY, pattern);
            }
            String units = spec.getDateUnits();
            if (units != null) {
                map.put(ItemInfo.UNITS_KEY, units);
            }
        }
        if (facet != null && !facet.isRoot()) {
            map.put(ItemInfo.FACET_KEY, facet.toArray());
        }
        return map;
    }

    /**
     * Both clip overrides test is3D() the same way, so on a 2D axis neither push nor pop happens
     * and the clip stack stays balanced.
     */
    @Override
    void popCellClip(GraphicsProcessor g) {
        if (is3D()) {
            super.popCellClip(g);
        }
    }

    @Override
    void pushCellClip(GraphicsProcessor g) {
        if (is3D()) {
            super.pushCellClip(g);
        }
    }

    /**
     * A null model or null order counts as order 0, and equal orders set no bit, so ties draw the
     * baseline first. Example: baseline 2, major 1, minor 3 gives 1 (2 > 1) plus 4 (3 > 1) = 5,
     * which draws major, baseline, minor.
     */
    private int calcDrawOrder() {
        if (model == null) {
            return 0;
        }
        //pairwise compare ticks vs baseline.
        int caseValue = 0;
        double baselineZDrawOrder = (model.getBaselineOrder() == null ? 0.0 : model.getBaselineOrder().doubleValue());
        double majorTickZDrawOrder = (model.getTickOrder(TickModel.MAJOR) == null ? 0.0 : model.getTickOrder(TickModel.MAJOR).doubleValue());
        double minorTickZDrawOrder = (model.getTickOrder(TickModel.MINOR) == null ? 0.0 : model.getTickOrder(TickModel.MINOR).doubleValue());

        if (baselineZDrawOrder > majorTickZDrawOrder)//major tick is drawn before the baseline
            caseValue++;
        if (baselineZDrawOrder > minorTickZDrawOrder)//minor tick is draw before the baseline
            caseValue += 2;
        if (minorTickZDrawOrder > majorTickZDrawOrder)//major tick is drawn before the minor tick
            caseValue += 4;

        return caseValue;
    }

    /**
     * Draws the axis title if there is one and the outer parts are shown.
     */
    private void drawTitle(GraphicsProcessor g) {
        PositionedText title = placedTicks.getTitle();
        if (title == null || !showOuterParts) {
            return;
        }

        DrawableText layout = new DrawableText(title);
        // Unlike the other parts, the title's info is built even when the processor does not need
        // info, and it carries the label identifier so getIdentifier resolves to it.
        ItemInfo info = ItemInfo.makeItemInfo(model.getLabelIdentifier(), makeAxisInfoMap());
        Shape overrideLabelFrameShape = title.getDrawableBoundary();
        if (overrideLabelFrameShape != null) {
            GraphicsProcessor.addShapeToInfo(info, overrideLabelFrameShape);
        } else {
            GraphicsProcessor.addShapeToInfo(info, title.getBoundary(BoundaryOption.LOGICAL));
        }

        g.setPaint(model.getTitleStyle().getColor(Style.MAIN, Style.STROKE));
        g.setInfo(info);
        g.draw(layout);
    }

    /**
     * A null minor tick style counts as visible.
     */
    private boolean isMinorTicksVisible() {
        if (!model.hasTicks(TickModel.MINOR)) {
            return false;
        }
        Style mainStyle = model.getMinorTicksStyle();
        return mainStyle == null || mainStyle.isVisible();
    }

    /**
     * A shape stored earlier is reused; otherwise the nudged baseline is mapped through the
     * current transform into an open shape.
     */
    private Shape makeBaselineShape() {
        if (getShape() != null) {
            return getShape();
        }
        PointArray baseline = getBaseline();
        PointArray pts = getTransform().transform(baseline, true, false);
        return ShapeUtilities.makeShape(pts, false);
    }

    /**
     * The minimum dimension of the mark sizes the context, and the z value comes from lastZ.
     */
    private RendererContext makeContext(Style markStyle, Shape mark) {
        RendererContext result = new RendererContext(markStyle, ShapeUtilities.getMinimumDimension(mark), false, getFacet(), useStrokeWidthForWidth);
        result.setZ(lastZ);
        return result;
    }

    /**
     * Searches the transform tree recursively; in a composite only one side is replaced, the first
     * side if it holds a parallel transform. Example: Composite(P, T) with P parallel becomes
     * Composite(P.getAxisVersion(dimension), T); null means no parallel transform was found.
     */
    private Transform modifyParallelToGiveValidAxes(Transform transform) {
        if (transform instanceof ParallelTransform) {
            return ((ParallelTransform) transform).getAxisVersion(model.getDisplayDimension());
        }
        if (transform instanceof CompositeTransform) {
            CompositeTransform composite = (CompositeTransform) transform;
            Transform modifiedFirst = modifyParallelToGiveValidAxes(composite.getFirstTransform());
            Transform modifiedSecond = modifyParallelToGiveValidAxes(composite.getSecondTransform());
            if (modifiedFirst != null) { // first is parallel
                return new CompositeTransform(modifiedFirst, composite.getSecondTransform());
            }
            if (modifiedSecond != null) {
                return new CompositeTransform(composite.getFirstTransform(), modifiedSecond);
            }
        }
        return null;
    }

    public void setActionList(ActionList actionList) {
        this.actionList = actionList;
    }
}
