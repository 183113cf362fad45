/*
 * Builds the chart's graphic tree from a visualization specification. It makes a tree of chart
 * frames, builds coordinate systems and elements, and resolves the coordinate systems. It then
 * creates frame labels, turns each frame into a graphic, and positions and lays out those
 * graphics. A shared pool carries intermediate objects between steps. Labels, element and guide
 * graphics, domains and styles are stored in it under pool keys and read back later, so the steps
 * in build depend on this order. After layout, build optionally offsets frames to fit the outer
 * margins, trims child bounds so they do not exceed their parents, and attaches drill-down
 * metadata.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.engine.builder.frame.ChartFramePositioner;
import com.qualara.vis.engine.builder.frame.ChartFrameType;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.NullGraphic;
import com.qualara.vis.model.graphics.frames.CellGraphic;
import com.qualara.vis.model.graphics.frames.ContainerGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.guides.AestheticLegendTarget;
import com.qualara.vis.model.graphics.guides.ElementLegendTarget;
import com.qualara.vis.model.graphics.guides.GuideGraphic;
import com.qualara.vis.model.graphics.guides.GuideLegendTarget;
import com.qualara.vis.model.graphics.guides.LegendGraphic;
import com.qualara.vis.model.graphics.guides.TextGraphic;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.interaction.DrillDownSpecification;
import com.qualara.vis.specification.interaction.DrillDownType;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Responsible for building chart frames (and their corresponding graphics).
 *
 */
class FrameBuilder {

    /**
     * Shared store used across the steps: labels go in and come out under Pool.LABELS, element and
     * guide graphics are read under Pool.SGRAPH, domains under Pool.GENERAL, and frame styles
     * through getStyle.
     */
    private final Pool pool;
    private final FormatBuilder formatBuilder;
    private final VisualizationSpecification rootSpec;
    private final float schemaVersion;
    /**
     * Stays null until build runs, so getRootFrame returns null before that.
     */
    private ChartFrame rootFrame = null;

    FrameBuilder(VisualizationSpecification spec, Pool pool, FormatBuilder formatBuilder, float schemaVersion) {
        this.rootSpec = spec;
        this.pool = pool;
        this.formatBuilder = formatBuilder;
        this.schemaVersion = schemaVersion;
    }

    /**
     * Runs the whole pipeline in a fixed order, because each step reads what an earlier one left
     * in the pool or on the frames. A null size lays frames out at their preferred size; otherwise
     * they are fitted to the given size. cellLimit is passed only to the element builder.
     */
    public Graphic build(Dimension2D size, Integer cellLimit, FormatBuilder formatBuilder) throws VisualizationException {
        Log.fine("FrameBuilder", "build", "Starting");
        Log.finer("FrameBuilder", "build", "Making frame tree");
        // Each frame's type (graph, subframes, label or legend) is set here and drives the rest of
        // the build.
        this.rootFrame = ChartFrame.makeChartFrames(rootSpec, pool);

        Utilities.checkInterrupted("FrameBuilder.build (building Coordinates)", Utilities.MAJOR);
        CoordinateSystemBuilder coordinateSystemBuilder = new CoordinateSystemBuilder(pool);
        Log.finer("FrameBuilder", "build", "Building coordinate systems");
        // Coordinate systems are built with the formatBuilder argument, while the layout, element,
        // graph, label and legend steps use the formatBuilder field set in the constructor.
        coordinateSystemBuilder.build(rootSpec, formatBuilder);

        LayoutBuilder layoutBuilder = new LayoutBuilder(pool, this.formatBuilder, rootSpec);

        ElementBuilder elementBuilder = new ElementBuilder(pool, this.formatBuilder, layoutBuilder, schemaVersion);
        Log.finer("FrameBuilder", "build", "Building elements");
        Utilities.checkInterrupted("FrameBuilder.build (building elements)", Utilities.MINOR);
        elementBuilder.build(rootFrame, cellLimit);

        Log.finer("FrameBuilder", "build", "Resolving Coordinate Systems");
        // Resolution runs after the elements are built, so it can take the elements into account.
        coordinateSystemBuilder.resolve();

        Log.finer("FrameBuilder", "build", "Creating Frame Labels");
        // Must run before buildFrame, because buildLabel reads each frame label's CompositeLabel
        // back from the pool under Pool.LABELS.
        makeLabels(rootSpec);

        Log.finer("FrameBuilder", "build", "Building graphics");
        buildFrame(rootFrame);

        // Needs the graphics made by buildFrame, since it links a label's text to a cell graphic
        // of another frame.
        attachLabelsToCellGraphics(rootFrame);

        Graphic graphic = rootFrame.getGraphic();
        graphic.setSchemaVersion(this.schemaVersion);

        buildNeededPrimitives(graphic);
        // Position the frames
        ChartFramePositioner positioner = new ChartFramePositioner(this.rootFrame, pool);
        Log.finer("FrameBuilder", "build", "Setting Bounds");
        // Bounds go on the frames first, and placeGraphicsForFrames then copies them onto the
        // graphics.
        if (size == null) {
            positioner.setBoundsToPreferredSize();
        }
        else {
            positioner.setBoundsForFixedSize(size);
        }
        Utilities.checkInterrupted("FrameBuilder.build (laying out frames)", Utilities.MINOR);
        Log.finer("FrameBuilder", "build", "Placing Graphics");
        placeGraphicsForFrames(rootFrame);

        Log.finer("FrameBuilder", "build", "building layouts");
        // Layouts are built only after every graphic has its bounds. The same order is repeated
        // after the rubber-band offset below.
        layoutBuilder.buildLayouts();

        // Check to see if a rubber band fitting is needed
        if(needsRubberBandFitting(rootFrame)) {
            Log.finer("FrameBuilder", "build", "Rubber band fitting");
            // Get the margins between frames and the visualization's boundaries.
            final double[] margins = positioner.getRubberBandMargins();
            // If all four margins are zero the layout already fits and nothing is redone. Example:
            // margins {5, 3, 10, -20} shift frames by 5 and 3, then the width grows by 15 while
            // the height growth of -17 is clamped to 0.
            if(margins[0] != 0 || margins[1] != 0 || margins[2] != 0 || margins[3] != 0) {
                Rectangle2D old = rootFrame.getBounds();
                // Apply them
                positioner.offsetPositions(margins[0], margins[1]);
                // Re-place the graphics.
                placeGraphicsForFrames(rootFrame);
                // The offset moved the frames, so graphics are placed again and layouts rebuilt to
                // match the new positions.
                layoutBuilder.buildLayouts();

                // Get the new bounds.
                double dwidth = margins[0] + margins[2];
                // The first two margins are the offset applied above. Adding the third to the
                // first and the fourth to the second gives the total growth in each direction.
                double dheight = margins[1] + margins[3];
                // Never shrink the bounds.
                if(dwidth < 0) {
                    dwidth = 0;
                }
                if(dheight < 0) {
                    dheight = 0;
                }

                // The new root rectangle always starts at the origin. It is written to both the
                // graphic and the frame so later steps see the same bounds.
                Rectangle2D.Double r = new Rectangle2D.Double(0, 0, old.getWidth() + dwidth,
                        old.getHeight() + dheight);
                rootFrame.getGraphic().getBounds().setRect(r);
                rootFrame.getBounds().setRect(r);
            }
        }
        // Runs after all positioning, so it trims the final bounds.
        Log.finer("FrameBuilder", "build", "Ensuring no overflows");
        // Fix any bad bounds
        ensureNoOverflows(graphic);

        Log.finer("FrameBuilder", "build", "Attaching Interactions");
        // Interactions are attached last, to the finished graphic tree, which is searched by
        // specification id.
        addInteractions(rootSpec.getInteractionSpecifications(), graphic);
        Log.fine("FrameBuilder", "build", "Finished");
        return graphic;
    }

    /**
     * Walks the children of a graphic and bounds them by the parent's rectangle. Container
     * children are cut to the intersection with the parent and handled recursively. Legend
     * children are resized as described below, and any other child type is left unchanged. The
     * graphic passed in keeps its own bounds.
     */
    private void ensureNoOverflows(Graphic graphic) {
        Rectangle2D bounds = graphic.getBounds();
        for(Iterator it = graphic.getChildIterator(); it.hasNext();) {
            final Graphic childGraphic = (Graphic) it.next();
            if(childGraphic instanceof ContainerGraphic) {
                final Rectangle2D childBounds = childGraphic.getBounds();
                // The false flag is passed through to setBounds unchanged. placeGraphicsForFrames
                // passes true for the same call.
                childGraphic.setBounds(childBounds.createIntersection(bounds), false);
                ensureNoOverflows(childGraphic);
            }
            else if(childGraphic instanceof LegendGraphic) {
                final Rectangle2D childBounds = childGraphic.getBounds();
                // A legend wider than its parent wraps into several rows. Example: parent 100x200,
                // legend 250x40 gives ratio ceil(2.5) = 3 and height min(200, 120) = 120, so the
                // legend gets the parent's x, y and width with height 120. The branch below does
                // the same for a legend taller than its parent.
                if(bounds.getWidth() < childBounds.getWidth()) {
                    final int ratio = (int) Math.ceil(childBounds.getWidth() / bounds.getWidth());
                    final double height = Math.min(bounds.getHeight(), childBounds.getHeight() * ratio);
                    bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), height);
                }
                else if(bounds.getHeight() < childBounds.getHeight()) {
                    final int ratio = (int) Math.ceil(childBounds.getHeight() / bounds.getHeight());
                    final double width = Math.min(bounds.getWidth(), childBounds.getWidth() * ratio);
                    bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), width, bounds.getHeight());
                }
                // If the legend fits in both directions, it takes the parent's whole rectangle.
                childGraphic.setBounds(bounds, false);
            }
        }
    }

    /**
     * Returns false as soon as a graph uses a percentage fixed location or does not set
     * axes-outside to exactly TRUE; a null value counts as inside. It returns true when every
     * graph passes or when no GraphSpecification is found.
     */
    private boolean needsRubberBandFitting(ChartFrame rootFrame) {
        for(GraphSpecification graph: rootFrame.getSpecification().findDescendantsOfType(
                GraphSpecification.class)) {
            // Check to see if any of the locations are specified as percentages.
            for(LocationSpecification location: graph.getLocations()) {
                if(location.getFixedValue() != null && location.getFixedValue().isPercentage()) {
                    return false;
                }
            }
            // Check to see if axes are inside the border.
            if(!Boolean.TRUE.equals(graph.getAxesOutside())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Label frames are handled here, and the method only recurses through subframe containers.
     * Graph and legend frames are ignored.
     */
    private void attachLabelsToCellGraphics(ChartFrame frame) {
        if(frame.getType() == ChartFrameType.CONTAINS_LABEL) {
            ChartFrame attachFrame = getAttachFrame(frame);
            if(attachFrame != null) {
                Graphic g = attachFrame.getGraphic();
                if(g instanceof ContainerGraphic) {
                    List cells = g.getChildrenOfType(CellGraphic.class);
                    // Linking happens only when the target container holds exactly one cell
                    // graphic; with none or several, the label is left alone.
                    if(cells.size() == 1) {
                        CellGraphic target = (CellGraphic) cells.get(0);
                        // Only the first child is cast and linked, because of the break.
                        // buildLabel gives a label container either one TextGraphic or no
                        // children, and with no children the loop body never runs.
                        for(Iterator childIterator = frame.getGraphic().getChildIterator(); childIterator.hasNext();) {
                            TextGraphic graphic = (TextGraphic) childIterator.next();
                            graphic.setMatchHorizontal(target);
                            break;
                        }
                    }
                }
            }
        }
        else if(frame.getType() == ChartFrameType.CONTAINS_SUBFRAMES) {
            Collection children = frame.getChildren();
            for(Iterator it = children.iterator(); it.hasNext();) {
                attachLabelsToCellGraphics((ChartFrame) it.next());
            }
        }
    }

    /**
     * Follows the target id chain frame by frame until it reaches a graph frame, and returns it.
     * It returns null if an id in the chain matches no descendant of the root frame.
     */
    private ChartFrame getAttachFrame(ChartFrame frame) {
        String id = frame.getTargetWhenLeftAndRightSameAs();
        ChartFrame attachFrame = rootFrame.getDescendentBySpecID(id);
        if(attachFrame != null && attachFrame.getType() != ChartFrameType.CONTAINS_GRAPH) {
            attachFrame = getAttachFrame(attachFrame);
        }
        return attachFrame;
    }

    /**
     * Depth-first over the whole tree. Children of an ElementGraphic are visited too, after its
     * own primitives are built.
     */
    private void buildNeededPrimitives(Graphic graphic) throws VisualizationException {
        if(graphic instanceof ElementGraphic) {
            graphic.buildPrimitives();
        }
        for(Iterator childIterator = graphic.getChildIterator(); childIterator.hasNext();) {
            buildNeededPrimitives((Graphic) childIterator.next());
        }
    }

    private void placeGraphicsForFrames(ChartFrame frame) throws VisualizationException {
        Graphic graphic = frame.getGraphic();
        // A frame without a graphic stops the descent, so its child frames are not placed either.
        if(graphic == null) {
            return;
        }
        Rectangle2D bounds = frame.getBounds();
        graphic.setBounds(bounds, true);
        for(ChartFrame chartFrame : frame.getChildren()) {
            placeGraphicsForFrames(chartFrame);
        }
    }

    /**
     * Add the specified behaviors to the graphics in the chart.
     *
     * @param iSpecs the specs to add.
     * @param graphic the root graphic.
     */
    private void addInteractions(InteractionSpecification[] iSpecs, Graphic graphic) {
        // Only drill-down specifications have an effect; other interaction types are skipped. A
        // target id that matches no container graphic is ignored.
        for(InteractionSpecification spec : iSpecs) {
            if(spec instanceof DrillDownSpecification) {
                DrillDownSpecification dd = ((DrillDownSpecification) spec);
                String targetID = dd.getTarget().getId();
                ContainerGraphic g = findGraphic(targetID, graphic);
                if(g != null) {
                    DrillDownType interactionType = dd.getInteractionType();
                    // A drill-down with no interaction type defaults to ON_CLICK.
                    if(interactionType == null) {
                        interactionType = DrillDownType.ON_CLICK;
                    }
                    g.setMeta(interactionType, dd.getURLBase(), dd.getFunction());
                }
            }
        }
    }

    /**
     * Add the specified target to the legend.
     *
     * @param legendTarget the target to add.
     * @param legend the legend to add it to.
     * @throws BadParameterException if there is a bad parameter in the target.
     */
    private void addTarget(LegendTargetSpecification legendTarget, LegendGraphic legend)
            throws BadParameterException {
        // Only the guide branch uses the link.
        String link = legendTarget.getLink();

        // The branches are checked in order, so an aesthetic target wins over element and guide
        // targets. A target with none of the three adds nothing to the legend.
        if(legendTarget.getAesthetic() != null) {
            AestheticSpecification targetAesthetic = legendTarget.getAesthetic();
            final Specification elementSpec = targetAesthetic.findAncestorOfType(ElementSpecification.class);
            // The element graphic is looked up under the id of the aesthetic's enclosing element
            // specification, so it must already be in the pool when legends are built.
            ElementGraphic elementGraphic = (ElementGraphic) pool.get(Pool.SGRAPH, elementSpec.getId());
            Aesthetics aesthetics = elementGraphic.getAesthetics();
            RendererAesthetic aesthetic = aesthetics.getAesthetic(targetAesthetic.getId());
            // A pool hit alone is not enough: the element's aesthetics must also contain this
            // aesthetic id, or the target is rejected.
            if(aesthetic == null) {
                throw new BadParameterException("aesthetic", targetAesthetic.getId(), legendTarget.getId());
            }
            DomainSpecification domainSpec = legendTarget.getDomain();
            ScaleModel scaleSpec = null;
            if(domainSpec != null) {
                Domain domain = (Domain) pool.get(Pool.GENERAL, domainSpec.getId());

                scaleSpec = new ScaleModel();
                // Without a domain, scaleSpec stays null. Categorical domains pass a new list
                // holding their categories; other domains pass their range.
                if(domain.isCategorical()) {
                    scaleSpec.setCategories(new ArrayList<>(domain.getCategories()));
                }
                else {
                    scaleSpec.setRange(domain.getRange());
                }
            }
            legend.add(new AestheticLegendTarget(legendTarget, elementGraphic, aesthetic, scaleSpec));
        }
        else if(legendTarget.getElement() != null) {
            ElementSpecification targetElement = legendTarget.getElement();
            ElementGraphic elementGraphic = (ElementGraphic) pool.get(Pool.SGRAPH, targetElement.getId());
            legend.add(new ElementLegendTarget(legendTarget, elementGraphic));
        }
        else if(legendTarget.getGuide() != null) {
            GuideSpecification targetGuide = legendTarget.getGuide();
            GuideGraphic guide = (GuideGraphic) pool.get(Pool.SGRAPH, targetGuide.getId());
            legend.add(new GuideLegendTarget(legendTarget, link, guide.getGuide()));
        }
    }

    /**
     * Builds the graphic for the given frame and attaches it to the frame.
     *
     * @param frame the frame to build.
     * @throws VisualizationException if the graphic cannot be built.
     */
    private void buildFrame(ChartFrame frame) throws VisualizationException {
        final Style style = frame.getStyle();
        // An invisible frame gets an empty NullGraphic that still carries the frame's identifier.
        // Its child frames are never built, and it gets no clip or style.
        if(!style.isVisible()) {
            NullGraphic nullGraphic = new NullGraphic();
            nullGraphic.setIdentifier(frame.getSpecification());
            frame.setGraphic(nullGraphic);
            return;
        }
        Graphic g;
        if(frame.getType() == ChartFrameType.CONTAINS_GRAPH) {
            GraphBuilder builder = new GraphBuilder(pool, formatBuilder);
            g = builder.build(frame);
        }
        else if(frame.getType() == ChartFrameType.CONTAINS_SUBFRAMES) {
            g = buildGraphicWithSubframes(frame);
        }
        else if(frame.getType() == ChartFrameType.CONTAINS_LABEL) {
            g = buildLabel(frame);
        }
        else if(frame.getType() == ChartFrameType.CONTAINS_LEGEND) {
            g = buildLegend(frame);
        }
        else {
            throw new IllegalStateException("Unknown frame type " + frame.getType() + ".");
        }
        // An explicit clipping value from the specification always wins. Without one, label and
        // legend graphics clip, while graph and subframe graphics keep their default.
        Boolean clipping = frame.getSpecification().getClipping();
        if(clipping != null) {
            g.setClip(clipping.booleanValue());
        }
        else {
            if(frame.getType() == ChartFrameType.CONTAINS_LABEL) {
                g.setClip(true);
            }
            else if(frame.getType() == ChartFrameType.CONTAINS_LEGEND) {
                g.setClip(true);
            }
        }
        g.setIdentifier(frame.getSpecification());
        g.setStyle(style);
        frame.setGraphic(g);
    }

    /**
     * Each child frame is built recursively before its graphic is added, so child graphics keep
     * the order of the frame's children.
     */
    private Graphic buildGraphicWithSubframes(ChartFrame frame) throws VisualizationException {
        Graphic g;
        g = new ContainerGraphic(formatBuilder.getLocale());
        for(ChartFrame childFrame : frame.getChildren()) {
            buildFrame(childFrame);
            g.addChild(childFrame.getGraphic());
        }
        return g;
    }

    private Graphic buildLabel(ChartFrame frame) {
        ContainerGraphic graphic = new ContainerGraphic(formatBuilder.getLocale());
        LabelFrameSpecification frameSpec = (LabelFrameSpecification) frame.getSpecification();
        // The label chosen for the current language decides what is shown. Its id is the pool key
        // written earlier by makeLabels.
        LabelSpecification labelItem = LabelBuilder.getLabelForLanguage(frameSpec.getLabelChild());
        // Without a label the container stays empty
        if(labelItem == null) {
            return graphic;
        }
        // The pool value is cast to CompositeLabel, so build must have run makeLabels for this
        // label first.
        CompositeLabel label = (CompositeLabel) pool.get(Pool.LABELS, labelItem.getId());
        TextGraphic labelGraphic = new TextGraphic(label);
        labelGraphic.setIdentifier(labelItem);
        Style labelStyle = StyleBuilder.attachFrameToTextStyle(labelItem.getStyle(),
                labelItem.getTextFrameStyle(), pool);
        if(labelStyle != null) {
            labelGraphic.setLabelStyle(labelStyle);
        }
        graphic.addChild(labelGraphic);
        return graphic;
    }

    private Graphic buildLegend(ChartFrame frame) throws VisualizationException {
        ContainerGraphic graphic = new ContainerGraphic(formatBuilder.getLocale());
        LegendSpecification legendSpecification = (LegendSpecification) frame.getSpecification();
        final LabelSpecification title = legendSpecification.getTitleChild();
        // The legend is reversed only when the specification explicitly says TRUE; null counts as
        // not reversed.
        final LegendGraphic legend = new LegendGraphic(Boolean.TRUE.equals(legendSpecification.getReversed()));
        Integer preferredNumberOfColumns = legendSpecification.getPreferredNumberOfColumuns();
        if(preferredNumberOfColumns != null) {
            legend.setNumberOfColumns(preferredNumberOfColumns.intValue());
        }
        Integer preferredNumberOfRows = legendSpecification.getPreferredNumberOfRows();
        if(preferredNumberOfRows != null) {
            legend.setNumberOfRows(preferredNumberOfRows.intValue());
        }
        Boolean verticalFlow = legendSpecification.getVerticalFlow();
        if(verticalFlow != null) {
            // The specification stores vertical flow, so it is negated for the legend's horizontal
            // setting. A null value leaves the legend's default.
            legend.setHorizontalFlow(!verticalFlow.booleanValue());
        }
        LegendTargetSpecification[] targets = legendSpecification.getLegendTargetSpecifications();
        // Targets are added in specification order. A BadParameterException from addTarget stops
        // the legend build.
        for(LegendTargetSpecification target : targets) {
            addTarget(target, legend);
        }

        FrameStyle frameStyle = legendSpecification.getStyle();
        if(frameStyle != null) {
            // Falls back to the default frame style when the pool has no style for this id.
            graphic.setStyle(pool.getStyle(frameStyle.getId(), Style.getDefaultFrameStyle()));
        }

        final Style tickLabelStyle = StyleBuilder.attachFrameToTextStyle(legendSpecification.getTickTextStyle(),
                legendSpecification.getTickFrameStyle(), pool);
        if(tickLabelStyle != null) {
            legend.setStyle(tickLabelStyle);
        }

        if(title != null) {
            LabelSpecification titleLabel = LabelBuilder.getLabelForLanguage(title);
            CompositeLabel compositeLabel = LabelBuilder.makeCompositeLabel(titleLabel, formatBuilder);
            // The legend builds its title's composite label here and stores it in the pool under
            // the label's id, next to the labels made by makeLabels.
            pool.put(Pool.LABELS, titleLabel.getId(), compositeLabel);
            legend.setTitle(titleLabel, compositeLabel);
            Style labelStyle = StyleBuilder.attachFrameToTextStyle(titleLabel.getStyle(),
                    titleLabel.getTextFrameStyle(), pool);
            if(labelStyle != null) {
                legend.setLabelStyle(labelStyle);
            }
        }


        legend.setIdentifier(legendSpecification);
        graphic.addChild(legend);
        return graphic;
    }

    /**
     * Depth-first search for the container graphic whose identifier has the given id; the first
     * match wins. A null id returns the starting graphic itself, cast to ContainerGraphic.
     */
    private ContainerGraphic findGraphic(String id, final Graphic graphic) {
        if(id == null || (graphic.getIdentifier() != null && id.equals(graphic.getIdentifier().getId()))) {
            return (ContainerGraphic) graphic;
        }
        else {
            // Only container children are searched, so graphics under other kinds of children are
            // never found.
            List containers = graphic.getChildrenOfType(ContainerGraphic.class);
            for(Iterator iterator = containers.iterator(); iterator.hasNext();) {
                Graphic child = (Graphic) iterator.next();
                ContainerGraphic result = findGraphic(id, child);
                if(result != null) {
                    return result;
                }
            }
            return null;
        }
    }

    /**
     * Gives access to the frame tree built by the last call to build.
     */
    ChartFrame getRootFrame() {
        return this.rootFrame;
    }

    /**
     * Makes the composite label for the frame's current-language label and stores it under that
     * label's id. A frame with no such label leaves the pool unchanged.
     */
    private void makeLabels(LabelFrameSpecification spec) throws BadParameterException {
        LabelSpecification labelSpec = LabelBuilder.getLabelForLanguage(spec.getLabelChild());
        if(labelSpec != null) {
            CompositeLabel label = LabelBuilder.makeCompositeLabel(labelSpec, formatBuilder);
            pool.put(Pool.LABELS, labelSpec.getId(), label);
        }
    }
    /**
     * Walks the frame specification tree: label frames get their label made and container frames
     * are recursed into. Any other frame type is skipped.
     */
    private void makeLabels(FrameSpecification frameSpec) throws VisualizationException {
        if(frameSpec instanceof LabelFrameSpecification) {
            makeLabels((LabelFrameSpecification) frameSpec);
        }
        else if(frameSpec instanceof ContainerFrameSpecification) {
            FrameSpecification[] children = ((ContainerFrameSpecification) frameSpec).getFrameSpecifications();
            for(FrameSpecification child : children) {
                makeLabels(child);
            }
        }
    }
}
