/*
 * Collects text labels into groups keyed by their text layout bounds, then on finish lays out and
 * draws each group. make picks a subclass: one pushes labels away from or toward the bounds
 * centre, one delegates to a GraphLayoutStrategy, and one leaves positions alone. start must run
 * before addText and finish, because it creates the shared map that both of them lock on. Laid-out
 * positions are saved per group and reused on a later finish if the group's record count is
 * unchanged. When overlap is off, a label is drawn only if it barely intersects the labels already
 * drawn in its group, so records earlier in the list win.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.graphLayout.RectangleTree;
import com.qualara.vis.layoutStrategy.GraphLayoutStrategy;
import com.qualara.vis.layoutStrategy.Layoutable;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.view.primitives.ShapeUtilities;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Collects text per layout bounds, lays it out with a strategy and draws it,
 * either skipping text that collides or drawing overlapping text.
 */
public abstract class CollisionHandler
    {
    private Map<Rectangle2D, RecordsAndLocations> recordsForBounds;
    private boolean drawOverlappingText = false;

    /**
     * Any type that matches no branch, including null, gets the handler that does no layout. The
     * overlap flag is then set on whichever handler was built.
     */
    public static CollisionHandler make(LabelCollisionHandlingType type, boolean allowOverlap)
        {
        CollisionHandler handler = makeHandler(type);
        handler.setDrawOverlappingText(allowOverlap);
        return handler;
        }

    private static CollisionHandler makeHandler(LabelCollisionHandlingType type)
        {
        if (type == null)
            return new NullCollisionHandler();
        else if (type.equals(LabelCollisionHandlingType.INSIDE))
            return new CircleLayoutStrategyHandler(false);
        else if (type.equals(LabelCollisionHandlingType.OUTSIDE))
            return new CircleLayoutStrategyHandler(true);
        else if (type.equals(LabelCollisionHandlingType.ENSURE_INSIDE))
            return new GraphLayoutStrategyHandler(GraphLayoutStrategy.getFastInstance(GraphLayoutStrategy.Method.moveInsideOnly));
        else if (type.equals(LabelCollisionHandlingType.BASIC))
            return new GraphLayoutStrategyHandler(GraphLayoutStrategy.getNormalInstance(GraphLayoutStrategy.Method.moveAround));
        else if (type.equals(LabelCollisionHandlingType.FAST))
            return new GraphLayoutStrategyHandler(GraphLayoutStrategy.getFastInstance(GraphLayoutStrategy.Method.moveAround));
        else if (type.equals(LabelCollisionHandlingType.NORMAL))
            return new GraphLayoutStrategyHandler(GraphLayoutStrategy.getNormalInstance(GraphLayoutStrategy.Method.perturb));
        else if (type.equals(LabelCollisionHandlingType.QUALITY))
            return new GraphLayoutStrategyHandler(GraphLayoutStrategy.getQualityInstance(GraphLayoutStrategy.Method.perturb));
        else if (type.equals(LabelCollisionHandlingType.EXTREME))
            return new GraphLayoutStrategyHandler(GraphLayoutStrategy.getExtremeInstance(GraphLayoutStrategy.Method.perturb));
        else
            return new NullCollisionHandler();
        }

    private void setDrawOverlappingText(boolean allowOverlap)
        {
        drawOverlappingText = allowOverlap;
        }

    /**
     * A record counts as clipped when the processor's current clip bounds match the text layout
     * bounds within a tolerance of 2. A null clip always counts as unclipped. The layout bounds
     * rectangle is the map key, so labels added under equal bounds share one group.
     */
    public final void addText(ItemInfo info, DrawableText layout, GraphicsProcessor graphicsProcessor)
        {
        Rectangle2D textLayoutBounds = graphicsProcessor.getTextLayoutBounds();
        boolean isClipped = graphicsProcessor.getCurrentClip() == null ?
            false :
            RectangleUtilities.approximatelyEqual(
                graphicsProcessor.getCurrentClip().getBounds2D(),
                textLayoutBounds,
                2f
            );
        LayoutRecord record = new LayoutRecord(
            info,
            layout,
            graphicsProcessor.getColor(),
            layout.getShapeAttachedTo(),
            isClipped
        );
        record.setFixed(layout.isFixed());
        addRecord(textLayoutBounds, record);
        }

    /**
     * For each bounds group, the records are first reordered and positioned, then drawn in list
     * order. isClipped tracks whether this loop has an active clip pushed, so a run of clipped
     * records shares one push. The final check pops any clip still open before the next group
     * starts.
     */
    public final void finish(GraphicsProcessor graphicsProcessor)
        {
        synchronized (recordsForBounds)
            {
            for (Rectangle2D bounds : recordsForBounds.keySet())
                {

                RecordsAndLocations recordsAndLocations = recordsForBounds.get(bounds);
                LinkedList<LayoutRecord> records = recordsAndLocations.getRecords();
                layoutAndRecordLocations(records, recordsAndLocations, bounds);

                {
                boolean isClipped = false;

                // In overlap mode every record is drawn. The only skips are within-shape labels
                // whose shape fails isTextFitInsideShape.
                if (drawOverlappingText)
                    for (LayoutRecord record : records)
                        {
                        graphicsProcessor.setPaint(record.getColor());
                        DrawableText layout = record.getLayout();
                        isClipped = handleClipping(isClipped, record, graphicsProcessor, bounds);
                        PositionedText posText = record.getLayout().getPositionedText();
                        if (posText != null && posText.isWithinShape())
                            if (!isTextFitInsideShape(posText, posText.getShape()))
                                continue;
                        ItemInfo info = record.getInfo();
                        if (info != null)
                            info.setTextInformation(record.getLayout().getPositionedText());
                        graphicsProcessor.setInfo(info);
                        graphicsProcessor.drawInternal(layout);
                        }
                else
                    {
                    // The collision tree starts empty for each group, so labels in different
                    // bounds groups never block each other.
                    RectangleTree collisionMap = RectangleTree.make(bounds, RectangleTree.getGoodDepth(records.size()));
                    for (LayoutRecord record : records)
                        {
                        graphicsProcessor.setPaint(record.getColor());
                        isClipped = handleClipping(isClipped, record, graphicsProcessor, bounds);
                        PositionedText posText = record.getLayout().getPositionedText();
                        if (posText != null && posText.isWithinShape())
                            if (!isTextFitInsideShape(posText, posText.getShape()))
                                continue;
                        drawIfNoCollision(graphicsProcessor, record, collisionMap);
                        }
                    }
                if (isClipped)
                    graphicsProcessor.popClip();
                }
                }
            }
        }

    /**
     * Rejects a null shape or one with area under 5. A label meant to sit within its shape is then
     * skipped, not drawn outside it.
     */
    private boolean isTextFitInsideShape(PositionedText posText, Shape shape)
        {
        if (shape == null)
            return false;
        double area = ShapeUtilities.getArea(shape);
        if (area < 5)
            return false;
        return true;
        }

    /**
     * Fixed records go first in both branches, so saved locations line up with the same order they
     * were extracted in. The saved locations are reused only when their count equals the current
     * record count. Adding one more label to the group therefore forces a full new layout.
     */
    protected void layoutAndRecordLocations(LinkedList<LayoutRecord> records, RecordsAndLocations recordsAndLocations, Rectangle2D bounds)
        {
        moveFixedToFront(records);

        if (recordsAndLocations.isLocated() && recordsAndLocations.getLocations().length == recordsAndLocations.getRecords().size())
            applyLocations(records, recordsAndLocations.getLocations());
        else
            {
            doLayout(records, bounds);
            recordsAndLocations.setLocations(extractLocations(records));    // saving text locations
            }
        }

    /**
     * Fixed records are pulled out in their current relative order and prepended. Because drawing
     * is first-come in collision mode, fixed labels get priority over the rest.
     */
    private void moveFixedToFront(List<LayoutRecord> records)
        {
        LinkedList<LayoutRecord> front = new LinkedList<LayoutRecord>();
        Iterator<LayoutRecord> it = records.iterator();
        while (it.hasNext())
            {
            LayoutRecord record = it.next();
            if (record.isFixed())
                {
                front.add(record);
                it.remove();
                }
            }
        records.addAll(0, front);
        }

    /**
     * The return value is the new clip state, and the caller must feed it back in on the next
     * call. A clipped record after an unclipped one pushes and clips to bounds. An unclipped
     * record after a clipped one pops.
     */
    private boolean handleClipping(boolean isClipped, LayoutRecord record, GraphicsProcessor graphicsProcessor, Rectangle2D bounds)
        {
        if (record.isClippedToBounds())
            {
            if (!isClipped)
                {
                graphicsProcessor.pushClip();
                graphicsProcessor.clip(bounds);
                isClipped = true;
                }
            }
        else
            if (isClipped)
                {
                graphicsProcessor.popClip();
                isClipped = false;
                }
        return isClipped;
        }

    /**
     * Replaces the map, discarding all groups and any saved locations.
     */
    public final void start() {
        recordsForBounds = new HashMap<Rectangle2D, RecordsAndLocations>();
    }

    /**
     * Returns false only for the handler that does no layout.
     */
    public abstract boolean isGood();

    protected abstract void doLayout(List<LayoutRecord> records, Rectangle2D bounds);

    /**
     * addFirst means each group holds its records newest first. For example, labels added as A, B,
     * C are stored as C, B, A before fixed ones are moved forward.
     */
    private void addRecord(Rectangle2D bounds, LayoutRecord record)
        {
        synchronized (recordsForBounds)
            {
            RecordsAndLocations recordsAndLocations = recordsForBounds.get(bounds);
            if (recordsAndLocations == null)
                {
                recordsAndLocations = new RecordsAndLocations();
                recordsForBounds.put(bounds, recordsAndLocations);
                }

            recordsAndLocations.addFirst(record);
            }
        }

    /**
     * Location i goes to record i, with x and y applied as the record's location.
     */
    private void applyLocations(List<LayoutRecord> records, double[][] locations)
        {
        assert locations.length == records.size();
        int i = 0;
        for (LayoutRecord record : records)
            {
            record.setLocation(locations[i][0], locations[i][1]);
            i++;
            }
        }

    /**
     * A label is drawn only when its visible boundary intersects the drawn boundaries by less than
     * 0.1. Its boundary is then added, so it blocks later labels. A rejected label is not added
     * and blocks nothing.
     */
    private void drawIfNoCollision(GraphicsProcessor graphicsProcessor, LayoutRecord record, RectangleTree collisionMap)
        {
        DrawableText layout = record.getLayout();
        if (collisionMap != null)
            {
            Shape bounds = layout.getBoundary(BoundaryOption.VISIBLE);
            if (collisionMap.calculateTotalIntersection(bounds) < .1)
                {
                collisionMap.add(bounds);
                ItemInfo info = record.getInfo();
                if (info != null)
                    info.setTextInformation(record.getLayout().getPositionedText());
                graphicsProcessor.setInfo(info);
                graphicsProcessor.drawInternal(layout);
                }
            }
        }
    
    /**
     * Saves each record's rectangle top-left corner, in list order, for applyLocations.
     */
    private double[][] extractLocations(List<LayoutRecord> records)
        {
        double[][] locations = new double[records.size()][2];
        int i = 0;
        for (LayoutRecord record : records)
            {
            Rectangle2D rect = record.getRect();
            locations[i][0] = rect.getX();
            locations[i][1] = rect.getY();
            i++;
            }
        return locations;
        }
    
    /**
     * Moves the layoutable so it sits just beyond one side of the attached shape's bounding box.
     * It goes along the line from origin through the box centre when makeOutside is true, and
     * along the reversed direction otherwise. Nothing moves if the box has zero width and height
     * or its centre equals origin. Example: box centre (10,10) size 4x2, origin (0,10), text 6x2.
     * The direction is (10,0), at angle 0, which lies between the bottom-right and top-right
     * corner angles (±0.4636). So the right branch applies: clearX=10, x=15, y=10. The location is
     * (12,9), so the text spans x 12..18, touching the box edge at 12.
     */
    public static void adjustRectangle(Shape attachedShape,
                                       Layoutable layoutable,
                                       Point2D origin,
                                       boolean makeOutside)
        {
        Rectangle2D layoutRect = layoutable.getRect().getBounds2D();
        
        Rectangle2D rect = attachedShape.getBounds2D();
        
        // put text along line through center of shape and the origin
        double lineSlopeX = rect.getCenterX() - origin.getX();
        double lineSlopeY = rect.getCenterY() - origin.getY();
        if (!makeOutside)
            {
            lineSlopeX = -lineSlopeX;
            lineSlopeY = -lineSlopeY;
            }
        double dx = rect.getWidth();
        double dy = rect.getHeight();
        if (dx > 0 || dy > 0)
            {
            if (Math.abs(lineSlopeX) > 0 || Math.abs(lineSlopeY) > 0)
                {
                double slopeAngle = Math.atan2(lineSlopeY, lineSlopeX);
                // Corner angles are measured from the box centre, with "top" meaning maxY. Each
                // side owns the angle range between its two corners.
                double topLeftAngle = Math.atan2(rect.getMaxY() - rect.getCenterY(), rect.getMinX() - rect.getCenterX());
                double topRightAngle = Math.atan2(rect.getMaxY() - rect.getCenterY(), rect.getMaxX() - rect.getCenterX());
                double bottomRightAngle = Math.atan2(rect.getMinY() - rect.getCenterY(), rect.getMaxX() - rect.getCenterX());
                double bottomLeftAngle = Math.atan2(rect.getMinY() - rect.getCenterY(), rect.getMinX() - rect.getCenterX());
                // The text centre is placed half the combined size away from the box centre, which
                // puts the text edge exactly on the box edge along that axis.
                double clearX = rect.getWidth() + layoutRect.getWidth();
                double clearY = rect.getHeight() + layoutRect.getHeight();
                double x, y;
                Rectangle2D layoutRect2D = layoutable.getRect();
                if (between(slopeAngle, topRightAngle, topLeftAngle))
                    {
                    // top
                    x = rect.getCenterX() + (lineSlopeX / lineSlopeY) * (clearY / 2.);
                    y = rect.getCenterY() + (clearY / 2.);
                    layoutable.setLocation(x - (layoutRect2D.getWidth() / 2.) , y - (layoutRect2D.getHeight() / 2.));
                    }
                else if (between(slopeAngle, bottomRightAngle, topRightAngle))
                    {
                    // right
                    x = rect.getCenterX() + clearX/2.;
                    y = rect.getCenterY() + (lineSlopeY / lineSlopeX) * (clearX / 2.);
                    layoutable.setLocation(x - (layoutRect2D.getWidth() / 2.) , y - (layoutRect2D.getHeight() / 2.));
                    }
                else if (between(slopeAngle, bottomLeftAngle, bottomRightAngle))
                    {
                    // bottom
                    x = rect.getCenterX() - (lineSlopeX / lineSlopeY) * (clearY / 2.);
                    y = rect.getCenterY() -  (clearY / 2.);
                    layoutable.setLocation(x - (layoutRect2D.getWidth() / 2.) , y - (layoutRect2D.getHeight() / 2.));
                    }
                else
                    {
                    // The left range wraps across ±π, which is why between handles end < start.
                    assert between(slopeAngle, topLeftAngle, bottomLeftAngle);

                    // left
                    x = rect.getCenterX() - clearX/2.;
                    y = rect.getCenterY() - (lineSlopeY / lineSlopeX) * (clearX / 2.);

                    layoutable.setLocation(x - (layoutRect2D.getWidth() / 2.) , y - (layoutRect2D.getHeight() / 2.));
                    }
                }

            }

        }

    /**
     * Return true if startAngle <= angle <= endAngle.  This is tricky because two of them may be close to
     * zero but on either side and one of them close to 2 * pi.
     *
     */
    public static boolean between(double angle, double startAngle, double endAngle)
        {
        // atan2 yields angles in (-π, π]. When the range wraps, the end and any negative angle are
        // shifted by 2π. Example: start 2.678 and end -2.678 become 2.678..3.605. An angle of -3.0
        // becomes 3.283 and is inside the range.
        if (endAngle < startAngle)
            {
            endAngle += 2 * Math.PI;
            if (angle < 0)
                angle += 2 * Math.PI;
            }
        return angle >= startAngle && angle <= endAngle;
        }

    /**
     * Uses the centre of the group's bounds as the origin for every record. Records without an
     * attached shape keep their position.
     */
    private static class CircleLayoutStrategyHandler extends CollisionHandler
        {
        private boolean outside;

        private CircleLayoutStrategyHandler(boolean outside)
            {
            this.outside = outside;
            }

        @Override
        public String toString()
            {
            return "CircleLayoutStrategyHandler";
            }

        @Override
        protected void doLayout(List<LayoutRecord> records, Rectangle2D bounds)
            {
            double x = bounds.getCenterX();
            double y = bounds.getCenterY();
            Point2D.Double origin = new Point2D.Double(x, y);
            for (Layoutable record : records)
                {
                Shape attachedShape =  record.getAttachedShape();
                if (attachedShape != null)
                    adjustRectangle(attachedShape, record, origin, outside);
                }
            }

        @Override
        public boolean isGood()
            {
            return true;
            }

        }

    private static class GraphLayoutStrategyHandler extends CollisionHandler
        {
        private final GraphLayoutStrategy layout;

        private GraphLayoutStrategyHandler(GraphLayoutStrategy graphLayoutStrategyHandler)
            {
            layout = graphLayoutStrategyHandler;
            }

        @Override
        public String toString()
            {
            return "GraphLayoutStrategyHandler";
            }

        /**
         * Delegates the whole group to the strategy and logs the time the layout took at fine
         * level.
         */
        @Override
        protected void doLayout(List<LayoutRecord> records, Rectangle2D bounds)
            {
            Log.fine("start");
            long start = System.currentTimeMillis();
            layout.layout(records, bounds);
            long layoutTime = System.currentTimeMillis() - start;
            Log.fine("finish: layoutTime = " + layoutTime);
            }

        @Override
        public boolean isGood()
            {
            return true;
            }

        }

    /**
     * Overriding layoutAndRecordLocations as well as doLayout skips reordering and saved
     * locations. Labels are drawn newest first at the positions they came with.
     */
    private static class NullCollisionHandler extends CollisionHandler
        {

        @Override
        protected void doLayout(List<LayoutRecord> records, Rectangle2D bounds)
            {
            }

        @Override
        public boolean isGood()
            {
            return false;
            }

        @Override
        public String toString()
            {
            return "NullCollisionHandler";
            }

        @Override
        protected void layoutAndRecordLocations(LinkedList<LayoutRecord> records, RecordsAndLocations recordsAndLocations, Rectangle2D bounds)
            {
            }
        }
    


    /**
     * Holds one bounds group's records and, once laid out, their saved top-left positions in
     * record order.
     */
    private static class RecordsAndLocations
      {
      private LinkedList<LayoutRecord> records;
      private double[][] locations; // after being laid out, these are saved for later

      public RecordsAndLocations()
        {
        records = new LinkedList<LayoutRecord>();
        }
      
      private void addFirst(LayoutRecord record)
        {
        records.addFirst(record);
        }

      private LinkedList<LayoutRecord> getRecords()
        {
        return records;
        }
      
      private boolean isLocated()
        {
        return locations != null;
        }
      
      private void setLocations(double[][] locations)
        {
        this.locations = locations;
        }
      
      private double[][] getLocations()
        {
        return locations;
        }
      }

   
    }
