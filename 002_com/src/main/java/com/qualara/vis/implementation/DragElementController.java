package com.qualara.vis.implementation;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.DragElementProcessor;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.graph.FixedNodeSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

/**
 * Handles dragging items of an element with a mouse.  The dragged
 * item must be identifiable by its element ID when picked with
 * the mouse.
 * <br><br>
 * In addition to the element ID, an "attachmentID" may also
 * be specified.  attachmentID refers to a node in a graph.
 */

public class DragElementController extends AbstractController
        implements MouseMotionListener
{
    /**
     * attachtargetID, when non-null, names the graph whose fixed node positions are updated on
     * drop.
     */
    private final String targetID,  // identifies a type of object (e.g., points)
            attachtargetID;			// identifies the ID of another graph to allow
                            // attachment.  null means unused.
    private String targetNodeID;		// the node label for a graph to which the
                            //  item can be dragged.  ignored if attachID is null.
    private int targetCase;		// the case that is being dragged

    /**
     * Equal start and current points mean the mouse has not moved; paintOverlay draws nothing and
     * mouseReleased treats it as a click.
     */
    private Point dragStart,        // the point where the drag starts
            dragCurrent;      // the current position of the drag
    /**
     * Cached picture of everything except the dragged case; it is rebuilt when null or when
     * baseDirty is set.
     */
    private BufferedImage base;
    private boolean baseDirty = true;

    private boolean isMouseOnItem;	// turns out that clicking on an item
                                    // does not mean that the mouse is on the
                                    // center of the item!  This allows us to
                                    // account for that.
    private Point mouseOffsetFromCenter;

    /**
     * Creates a DragElementController that operates on the item with 'id'.
     *
     * @param component the VisualizationComponent for this controller
     * @param targetID the object that shall result in Drag behavior
     * @param attachtargetID the object that shall accept this object
     */
    public DragElementController(VisualizationComponent component,
                                 String targetID, String attachtargetID) {
        super(component, 100);
        active = true;
        this.targetID = targetID;
        this.attachtargetID = attachtargetID;
        // -1 means no drag is in progress; every handler checks targetCase before acting.
        targetCase = -1;
    }

    public DragElementController(VisualizationComponent component,
                                 Specification target, Specification attachTarget) {
        // target must not be null; a null attachTarget disables attachment.
        this(component, target.getId(), attachTarget == null ? null : attachTarget.getId());
    }


    @Override
    public void paintOverlay(Graphics2D g) {
        if (!component.ready()) return;

        // The overlay is drawn only once a drag has actually moved away from its start point.
        if (targetCase >= 0 &&
                dragCurrent !=  null && dragStart != null &&
                !dragCurrent.equals(dragStart))
        {
            DragElementProcessor p = new DragElementProcessor(g, targetID,
                    new int[] {targetCase});
            if (attachtargetID != null) {
                p.setAttachmentInfo(attachtargetID, targetNodeID);
            }
            Point offset = new Point(dragCurrent.x - dragStart.x,
                    dragCurrent.y - dragStart.y);
            p.setOffset(offset);

            try
            {
                // If runProcessor throws, the untranslate step is skipped and a RuntimeException
                // propagates out of painting.
                ControllerHelper.translateGraphicsForVisualization(g, component);

                // The cached scene goes down first; the processor then draws only the target case
                // shifted by the drag offset.
                g.drawImage(makeBaseImage(g, g.getRenderingHints()), 0, 0, null);
                component.getVisualization().runProcessor(p);

                ControllerHelper.untranslateGraphicsForVisualization(g, component);
            }
            catch (VisualizationException ve)
            {
                throw new RuntimeException("Error drawing drag", ve);
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!active) return;
        if (!component.ready()) return;

        // Cleared so a press that misses the target leaves no state from the previous gesture.
        isMouseOnItem = false;
        targetCase = -1;
        ItemInfo item = getMainItem(e);
        if (item == null ||
                !(targetID.equals(item.getId())))
        {
            return;
        }
        int[] cases = (int[]) item.get(ItemInfo.CASES_KEY);
        if (cases == null) return;
        if (cases.length != 1) {   // for labels, it's important to
                                   // get a item with real cases
            item = getMainItem(
                    ControllerHelper.getItemInfo(item.getId(),
                            cases[0], component));
            if (item == null) return;
            // After re-picking by the first case, the new item's cases are used, and a null is not
            // checked again.
            cases = (int[]) item.get(ItemInfo.CASES_KEY);
        }
        setMouseOffset(item, e.getPoint());
        targetCase = cases[0];
        String[] attachment = (String[]) item.get(ItemInfo.ATTACH_KEY);
        // The first attachment entry is the graph node label; null means the drop will not move
        // any node.
        targetNodeID = (attachment == null ? null : attachment[0]);
        dragStart = e.getPoint();
        dragCurrent = e.getPoint();
        component.repaintOverlay();

        // Forces a fresh base image for this drag, since the scene may have changed since the last
        // one.
        base = null;
        e.consume();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!active) return;
        if (!component.ready()) return;

        if (targetCase < 0 || dragCurrent ==  null || dragStart == null)
            return;
        // Consumed before the click test, so later controllers never see the release of a press
        // that hit the target.
        e.consume();

        // targetCase stays set here; the next press resets it.
        if (dragCurrent.equals(dragStart)) { // this is a "click"
            return;
        }
        // Without a node label or attachment graph there is nothing to store, so the drag is
        // dropped and the overlay cleared.
        if (targetNodeID == null || attachtargetID == null) {
            targetCase = -1;
            dragCurrent = null;
            dragStart = null;
            component.repaintOverlay();
            return;
        }

        // the following assumes targetID and attachtargetID are using the
        // graph
        GraphLayoutStatisticSpecification layoutSpec = getLayout(targetID);
        // The layout is taken from the dragged element first, then from the attachment element.
        if (layoutSpec == null) layoutSpec = getLayout(attachtargetID);

        Point point = e.getPoint();
        // Shifts the drop point by the press offset so the item's center lands there, e.g. pressed
        // 5 px right of center, released at x=200, picks at x=195.
        if (isMouseOnItem) {
            point = new Point(point.x-this.mouseOffsetFromCenter.x,
                    point.y-this.mouseOffsetFromCenter.y);
        }
        // May be null when nothing with coordinates lies under the point; the fixed node is then
        // left alone but the change event still fires.
        double[] location =
                ControllerHelper.getCoordinatesDouble(
                        ControllerHelper.getPickedItems(component, point));

        if ((layoutSpec != null) && (location != null)) {
            setFixedLocations(layoutSpec, location);
        }

        targetCase = -1;
        // Both flags force the next drag to render the scene with the updated layout.
        baseDirty = true;
        base = null;
        getSpecification().fireSpecificationChangedEvent (
            new SpecificationChangeEvent (this, "drag interaction"));
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!active) return;
        if (!component.ready()) return;

        if (targetCase < 0) return;
        dragCurrent = e.getPoint();
        component.repaintOverlay();
        e.consume();
    }

    /**
     * Any specification change cancels a drag in progress.
     */
    public void specificationChanged (SpecificationChangeEvent event)
    {
        targetCase = -1;
        dragCurrent = null;
        dragStart = null;
    }

    public void specificationWasReplaced() {
        targetCase = -1;
        dragCurrent = null;
        dragStart = null;
    }

        // *** These are internal methods, not part of the controller interface

        // get the last graph layout specification of the element
    private GraphLayoutStatisticSpecification getLayout(String elementID) {
        VisualizationSpecification visSpec = getSpecification();
        ElementSpecification spec = (ElementSpecification)
                visSpec.getSpecification(elementID);
        StatisticSpecification[] statistics = spec.getStatistics();
        GraphLayoutStatisticSpecification layoutSpec = null;
        // If several graph layout statistics exist, the last one wins; null when there are none.
        for (int i = 0; i < statistics.length; i++) {
            if (statistics[i] instanceof GraphLayoutStatisticSpecification)
            {
                layoutSpec = (GraphLayoutStatisticSpecification) statistics[i];
            }
        }
        return layoutSpec;
    }


    /**
     * Prefers the target's "main" or part-less item; a "Labeling" part is followed to the item
     * under the label's first shape.
     */
    private ItemInfo getMainItem(MouseEvent e) {
        isMouseOnItem = false;
        Point point = e.getPoint();
        ItemInfo[] items = ControllerHelper.getPickedItems(component, point);
        ItemInfo labelItem = null;
        for (int i = 0; i < items.length; i++) {
            if (targetID.equals(items[i].getId())) {
                Object part = items[i].get(ItemInfo.PART_KEY);
                if ((part == null) || part.equals("main")) return items[i];
                else if (part.equals("Labeling")) labelItem = items[i];
            }
        }
        if (labelItem != null) {
            // This second pick takes the first main item of any element, not only targetID.
            items = ControllerHelper.getPickedItems(component,
                ((Shape[])labelItem.get(ItemInfo.SHAPE_KEY)) [0]);
            return getMainItem(items);
        }
        return null;
    }

    private ItemInfo getMainItem(ItemInfo[] items) {
        for (int i = 0; i < items.length; i++) {
            Object part = items[i].get(ItemInfo.PART_KEY);
            if ((part == null) || part.equals("main")) return items[i];
        }
        return null;
    }

    private VisualizationSpecification getSpecification() {
        return component.getVisualization().getSpecification();
    }


    // Puts the basic picture (everything except the dragged target) on a
    // buffer (the base image) that is reused for drawing over and over again

    private BufferedImage makeBaseImage(Graphics2D baseG, RenderingHints renderingHints)
    {
        if (base != null && !baseDirty) return base;

        Dimension size = component.getJComponent().getSize();
        base = baseG.getDeviceConfiguration().createCompatibleImage(size.width, size.height);
        Graphics2D g  = base.createGraphics();
        g.setRenderingHints(renderingHints);
        g.setColor(Color.lightGray);
        // Background fill; anything beyond the image bounds is clipped.
        g.fillRect(0, 0, 10000, 10000);

        DragElementProcessor p = new DragElementProcessor(g, targetID,
            new int[] {targetCase});
            if (attachtargetID != null) {
                p.setAttachmentInfo(attachtargetID, targetNodeID);
            }

        p.setDrawAllExceptTarget(true);

        try {
            component.getVisualization().runProcessor(p);
        } catch (VisualizationException e1) {

            // On failure the image keeps only the background and is still marked clean.
            Log.warning("DragElementController", "makeBaseImage", "Error makig image: " + e1.toString());
        }

        baseDirty = false;

        return base;

    }


    private void setFixedLocations(GraphLayoutStatisticSpecification spec,
                                   double[] location) {
        FixedNodeSpecification[] improves = spec.getFixedNodes();

        // Existing fixed positions for this node are removed first, so the node ends with one
        // entry.
        for (int i = 0; i < improves.length; i++) {
            if (targetNodeID.equals(improves[i].getNode())) {
                spec.removeFixedNode(improves[i]);
            }
        }

        spec.addFixedNode(
                new FixedNodeSpecification(targetNodeID, location[0],
                        location[1]));
    }

    private void setMouseOffset(ItemInfo item, Point point) {
        if (item == null) {
            isMouseOnItem = false;
        }
        else {
            // The offset is from the bounding-box center truncated to int, e.g. center x 100.5
            // becomes 100, so a press at 103 gives 3.
            Shape shape = ((Shape[]) item.get(ItemInfo.SHAPE_KEY)) [0];
            Rectangle r = shape.getBounds();
            isMouseOnItem = true;
            mouseOffsetFromCenter = new Point(point.x-(int) r.getCenterX(),
                    point.y-(int) r.getCenterY());
        }
    }


}
