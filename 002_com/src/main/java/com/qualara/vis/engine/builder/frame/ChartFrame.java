/*
 * Builds and holds a tree of layout frames from a visualization specification. The public
 * makeChartFrames creates a root container frame, and addChildFrames recurses through the private
 * makeChartFrames, which picks each frame's type from the class of its specification. Each
 * constructor resolves the frame's style against the pool and derives its box decoration once.
 * Bounds stay unset until a ChartFramePositioner calls setBounds, so getBounds only works after
 * positioning. getRubberBandBounds gives the positioner a size: the union of child bounds for
 * containers, and the frame type's own answer for every other frame.
 */
package com.qualara.vis.engine.builder.frame;

import com.qualara.vis.engine.builder.FrameInfo;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.guides.LegendGraphic;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.Log;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents a frame in the chart.
 */
public class ChartFrame {

    /**
     * The kind chosen from the specification's class; getRubberBandBounds branches on it.
     */
    private final ChartFrameType type;
    private final FrameSpecification specification;
    private final ChartFrame parent;
    /**
     * Filled by addChildFrames in the order of the specification's child frames, and iteration
     * keeps that order.
     */
    private final List<ChartFrame> children = new LinkedList<ChartFrame>();
    private final Style frameStyle;
    private final BoxDecoration decoration;
    /**
     * Null until makeSizerForLegend is called.
     */
    private LegendSizer legendSizer;
    private Graphic graphic;
    /**
     * Null until setBounds is called; getBounds throws while it is null.
     */
    private Rectangle2D bounds;

    // one parent, many children

    /**
     * Convert a VisualizationSpecification into a tree of ChartFrames.
     *
     * @param vizSpec The VisualizationSpecification describing the tree.
     * @param pool    A pool of resources.
     */
    public static ChartFrame makeChartFrames(VisualizationSpecification vizSpec, Pool pool) {
        // The visualization spec is handed over as a frame spec, and addChildFrames casts it to
        // ContainerFrameSpecification, so it has to be one.
        ChartFrame topFrame = new ChartFrame(vizSpec, ChartFrameType.CONTAINS_SUBFRAMES, null, pool);   // null parent, so it must be top
        topFrame.addChildFrames(pool);
        return topFrame;
    }

    private static ChartFrame makeChartFrames(FrameSpecification spec, ChartFrame parent, Pool pool) {
        ChartFrame frame;
        // The instanceof checks run in this order and the first match fixes the type; a spec that
        // matches none throws IllegalArgumentException.
        if (spec instanceof LabelFrameSpecification)
            frame = new ChartFrame(spec, ChartFrameType.CONTAINS_LABEL, parent, pool);
        else if (spec instanceof LegendSpecification) {
            frame = new ChartFrame(spec, ChartFrameType.CONTAINS_LEGEND, parent, pool);
        }
        else if (spec instanceof GraphSpecification) {
            frame = new ChartFrame(spec, ChartFrameType.CONTAINS_GRAPH, parent, pool);
        }
        else if (spec instanceof ContainerFrameSpecification) {
            frame = new ChartFrame(spec, ChartFrameType.CONTAINS_SUBFRAMES, parent, pool);
            // Check if visible==false, suppress adding children
            if (spec.getStyle() != null) {
                // Only an explicit Boolean.FALSE skips the children. A null visible flag, or a
                // null style as in the else branch, still builds them.
                if (!Boolean.FALSE.equals(spec.getStyle().getVisible()))
                    frame.addChildFrames(pool);
            } else
                frame.addChildFrames(pool);
        }
        else
            throw new IllegalArgumentException("Unknown type of frame: " + spec);
        return frame;
    }

    /**
     * Resolves the style in layers: the default frame style, with 2px padding for legends, is the
     * base, and the pooled style's overrides are laid on top of it.
     */
    private ChartFrame(FrameSpecification spec, ChartFrameType type, ChartFrame parent, Pool pool) {
        this.specification = spec;
        this.type = type;
        this.parent = parent;

        // Get the default frame style.
        Style defaultStyle = Style.getDefaultFrameStyle();

        // If we are a legend, make the default padding 2px.
        if (type == ChartFrameType.CONTAINS_LEGEND)
            defaultStyle = new Style(Style.getDefaultFrameStyle(), Collections.singletonMap("padding", "2px"));

        // If spec style is null, use default
        if (spec.getStyle() == null)
            this.frameStyle = defaultStyle;
        else {
            // Retrieve using the default frame style as fallback, so all missing values fall back to that.
            Style retrievedStyle = pool.getStyle(spec.getStyle().getId(), Style.getDefaultFrameStyle());
            // Flatten retrievedStyle, minus the base of its chain.
            Map overrides = new HashMap<String, String>(retrievedStyle.getOverrides());
            // Both the initial map and this call copy overrides. The chain's own base is left out,
            // so defaultStyle, including the legend padding, becomes the base instead.
            addAllOverridesExceptTop(retrievedStyle, overrides);
            this.frameStyle = new Style(defaultStyle, overrides);
        }
        // Computed once from the final style; getDecoration returns this same object.
        decoration = frameStyle.getBoxDecoration(200);
    }

    public Rectangle2D getBounds() {
        if (bounds == null)
            throw new IllegalStateException("Bounds not built yet");
        return bounds;
    }

    void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public Collection<ChartFrame> getChildren() {
        return children;
    }

    public BoxDecoration getDecoration() {
        return decoration;
    }

    public Style getFrameStyle() {
        return frameStyle;
    }

    public Graphic getGraphic() {
        return graphic;
    }

    public void setGraphic(Graphic graphic) {
        this.graphic = graphic;
    }

    public ChartFrame getParent() {
        return parent;
    }

    public FrameSpecification getSpecification() {
        return specification;
    }

    public Style getStyle() {
        return frameStyle;
    }

    /**
     * Returns the target id when both left and right are "same as" the same target, otherwise null.
     */
    public String getTargetWhenLeftAndRightSameAs() {
        // Returns a target only when both edges exist and both use the SAME method.
        LocationSpecification left = specification.getLocation(LocationPartType.LEFT);
        LocationSpecification right = specification.getLocation(LocationPartType.RIGHT);

        if (left != null && right != null) {
            if (left.getMethod() == LocationMethodType.SAME && right.getMethod() == LocationMethodType.SAME) {
                FrameSpecification leftTarget = left.getAttachedTo();
                FrameSpecification rightTarget = right.getAttachedTo();
                // The targets are compared by reference, so two different spec objects with the
                // same id still give null.
                if (leftTarget != rightTarget)
                    return null;
                else
                    return leftTarget.getId();
            } else
                return null;
        } else
            return null;
    }

    public ChartFrameType getType() {
        return type;
    }


    /**
     * Walk the tree looking for one matching this ID.
     */
    public ChartFrame getDescendentBySpecID(final String idToFind) {
        if (idToFind == null) {
            return null;
        }
        // Depth-first pre-order search: this frame first, then each child subtree in list order,
        // so the first match in that order wins.
        if (specification != null && specification.getId().equals(idToFind))
            return this;

        for (final ChartFrame kidFrame : children) {
            ChartFrame descendentFrame = kidFrame.getDescendentBySpecID(idToFind);
            if (descendentFrame != null)
                return descendentFrame;
        }
        return null;
    }

    /**
     * Just a callback, simplifies code to have the ChartFrame contain the LegendSizer.
     */
    public void makeSizerForLegend(LegendGraphic legendGenerator) {
        legendSizer = new LegendSizer(legendGenerator);
    }

    public String toString() {
        return "ChartFrame{" + type + '-' + specification.getId() + '}';
    }

    ////////////////////////////////////////////////////////////////////

    /// private methods


    private void addAllOverridesExceptTop(final Style style, final Map overrides) {
        // The recursion reaches the innermost chained style first. The style with no chain adds
        // nothing, and each outer style is written after it. For a chain R→A→B, A's overrides go
        // in and then R's overwrite them, so nearer styles win and B is dropped.
        if (style.getChained() != null) {
            addAllOverridesExceptTop(style.getChained(), overrides);
            overrides.putAll(style.getOverrides());
        }
    }


    private void addChildFrames(final Pool pool) {
        // The cast fails with ClassCastException for a non-container spec. That is why only
        // container frames call this method.
        ContainerFrameSpecification cfs = (ContainerFrameSpecification)this.specification;
        FrameSpecification[] childFrameSpecs = cfs.getFrameSpecifications();
        for (int i = 0; i < childFrameSpecs.length; i++) {
            FrameSpecification childFrameSpec = childFrameSpecs[i];
            // Each child is built with this frame as its parent, recursing through the private
            // factory.
            final ChartFrame newFrame = ChartFrame.makeChartFrames(childFrameSpec, this, pool);
            children.add(newFrame);
        }
    }

    /**
     * The bounds of the children plus the enclosing border.
     */
    private Rectangle2D getChildBounds(ChartFramePositioner positioner) throws VisualizationException {
        // A frame with no children has no size of its own here, so null is returned.
        if (children.size() == 0)
            return null;
        else {
            Rectangle2D result = null;
            for (ChartFrame chartFrame : children) {
                final Rectangle2D childBounds = chartFrame.getRubberBandBounds(positioner);
                // Children that report null bounds are skipped. Children at (0,0,10,10) and
                // (20,5,10,10) union to (0,0,30,15).
                if (childBounds == null)
                    continue;
                if (result == null)
                    result = childBounds;
                else
                    result = result.createUnion(childBounds);
            }
            // add the border
            if (result == null)
                return null;
            // The union covers only the children, so the frame's own border is added around it.
            result = decoration.expandToBorder(result);
            Log.finest("ChartFrame", "getChildBounds", "Bounds = " + result);
            return result;
        }
    }

    List getFrameInfos(final Pool pool) {
        List list = new ArrayList();

        // Scans every FrameInfo in the pool and keeps those whose frame is this object, compared
        // by identity.
        final Collection frameInfoCollection = pool.getValues(Pool.FRAMEINFO);
        final Iterator iterator = frameInfoCollection.iterator();
        while (iterator.hasNext()) {
            FrameInfo frameInfo = (FrameInfo)iterator.next();
            if (frameInfo.getFrame() == this)
                list.add(frameInfo);
        }
        return list;
    }


    LegendSizer getLegendSizer() {
        return legendSizer;
    }

    Rectangle2D getRubberBandBounds(final ChartFramePositioner positioner) throws VisualizationException {
        // Containers size themselves from their children; other frame types are measured by the
        // ChartFrameType.
        if (type == ChartFrameType.CONTAINS_SUBFRAMES)
            return getChildBounds(positioner);
        else
            return type.getRubberBandBounds(this, positioner);
    }

    public LocationSpecification getLocation(LocationPartType kind) {
        return specification.getLocation(kind);
    }
}
