package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.graphLayout.RectangleTree;
import com.qualara.vis.layoutStrategy.GraphLayoutStrategy;
import com.qualara.vis.layoutStrategy.Layoutable;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.RectangleUtilities;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Handles layout of text and shapes attached to text to avoid overlapping text and for text and shape to look like
 *  they are associated with each other.
 */
public abstract class CollisionHandler {
    private Map<Rectangle2D,RecordsAndLocations> recordsForBounds;
    private boolean drawOverlappingText = false;
    
    /**
     * Create a collison strategy indicated by the given collisionType.
     * Also set the drawOverlappingText.
     * @param collisionType type indicating how algorithm to layout text so that it avoids overlapping text and so that label looks associated with shape (if one). May be null.
     * @param drawOverlappingText True to indicate overlapping text is to be drawn, at the price of messing up appearances,
     * false if its to be avoided.
     * @return The type indicated by the label collision handling.
     */
    public static CollisionHandler make(LabelCollisionHandlingType collisionType, boolean drawOverlappingText){
        // makeHandler never returns null, so setting the flag here cannot fail.
        CollisionHandler h = makeHandler(collisionType);
        h.setDrawOverlappingText(drawOverlappingText);
        return h;
    }
    
    /**
     * Create a collison strategy indicated by the given collisionType.
     * @param collisionType type indicating how algorithm to layout text so that it avoids overlapping text and so that label looks associated with shape (if one). May be null,
     * in which case a NullCollisionHandler is used.
     * @return The type indicated by the label collision handling. Won't return null.
     */
    private static CollisionHandler makeHandler(LabelCollisionHandlingType collisionType){
        CollisionHandler ret = null;
        
        // A null type and any type not listed below both fall back to NullCollisionHandler, which
        // does no layout.
        if (null == collisionType){
            ret = new NullCollisionHandler(); 
        }        
        else if (collisionType.equals(LabelCollisionHandlingType.INSIDE)){
            ret = new CircleLayoutStrategyHandler(false);
        }
        else if (collisionType.equals(LabelCollisionHandlingType.OUTSIDE)){
            ret = new CircleLayoutStrategyHandler(true);
        }
        else if (collisionType.equals(LabelCollisionHandlingType.ENSURE_INSIDE)){
            ret = new GraphLayoutStrategyHandler(GraphLayoutStrategy.getFastInstance(GraphLayoutStrategy.Method.moveInsideOnly));
        }
        else if (collisionType.equals(LabelCollisionHandlingType.BASIC)){
            ret = new GraphLayoutStrategyHandler(GraphLayoutStrategy.getNormalInstance(GraphLayoutStrategy.Method.moveAround));
        }
        else if (collisionType.equals(LabelCollisionHandlingType.FAST)){
            ret = new GraphLayoutStrategyHandler(GraphLayoutStrategy.getFastInstance(GraphLayoutStrategy.Method.moveAround));
        }
        else if (collisionType.equals(LabelCollisionHandlingType.NORMAL)){
            ret = new GraphLayoutStrategyHandler(GraphLayoutStrategy.getNormalInstance(GraphLayoutStrategy.Method.perturb));    
        }
        else if (collisionType.equals(LabelCollisionHandlingType.QUALITY)){
            ret = new GraphLayoutStrategyHandler(GraphLayoutStrategy.getQualityInstance(GraphLayoutStrategy.Method.perturb));    
        }
        else if (collisionType.equals(LabelCollisionHandlingType.EXTREME)){
            ret = new GraphLayoutStrategyHandler(GraphLayoutStrategy.getExtremeInstance(GraphLayoutStrategy.Method.perturb));
        }
        else{
            ret = new NullCollisionHandler();
        }
        
        return ret;
    }
    
    /**
     * If setting is to true, then overlapping text will be drawn, messing up the image, but perhaps nice if that is all text displayed. 
     * False if overlapping text is to be avoided.
     * @param b True to indicate overlapping text is to be drawn, at the price of messing up appearances, false if its to be avoided.
     */
    private void setDrawOverlappingText(boolean b){
         drawOverlappingText = b;
    }
    
    /**
     * Add the given dobj with the given color to the layout strategy. 
     * @param info The ItemInfo to add. Should not be null.
     * @param dobj The DrawnText to add. Should not be null.
     * @param gProcessor The GraphicsProcessor that will eventually draw the text (and also gives TextLayout bounds).
     * Should not be null.
     */
    public final void addText(ItemInfo info,DrawableText dobj, GraphicsProcessor gProcessor){
        // addText and finish key records by the text layout bounds, so texts that share equal
        // bounds are laid out together as one group.
        Rectangle2D textRect = gProcessor.getTextLayoutBounds();
        Shape currentClip = gProcessor.getCurrentClip();
        boolean needsClipping;
        if (currentClip == null){
            needsClipping = false;
        }else{
            // Clipping is needed only when the active clip is within 2 units of the text layout
            // bounds, which means the text was being clipped to that area.
            needsClipping = RectangleUtilities.approximatelyEqual(currentClip.getBounds2D(),textRect,2f);
        }
        
        LayoutRecord record = new LayoutRecord(info,dobj, gProcessor.getColor(), dobj.getShapeAttachedTo(), needsClipping, textRect);
        record.setFixed(dobj.isFixed());
        addRecord(textRect,record);
    }
    
    /**
     * Tell the handler that all the text has been added. The handler should now go through its records
     * and draw the text (and anything else it wants).
     * @param gProcessor GraphicsProcessor that will produce the text.
     */
    public final void finish(GraphicsProcessor gProcessor){
        // start must be called before this; otherwise recordsForBounds is null and synchronizing
        // on it throws.
        synchronized(recordsForBounds){
            for (Rectangle2D r :  recordsForBounds.keySet()){
                RecordsAndLocations locs = recordsForBounds.get(r);
                LinkedList<LayoutRecord> list = locs.getRecords();
                // Positions are fixed before drawing; a later finish for the same bounds reuses
                // the saved locations and does not lay out again.
                layoutAndRecordLocations(list, locs, r);
                boolean pushed = false;
                
                // With overlap allowed, every record is drawn. Otherwise the RectangleTree drops
                // text that would collide with text already drawn, so records earlier in the list
                // (fixed ones first) win.
                if (drawOverlappingText){
                    for (LayoutRecord lR : list){
                        gProcessor.setPaint(lR.getColor());
                        DrawableText dobj = lR.getLayout();
                        pushed = handleClipping(pushed, lR, gProcessor,r);
                        ItemInfo info = lR.getInfo();
                        if (info != null){
                            info.setTextInformation((lR.getLayout()).getPositionedText());
                        }
                        gProcessor.setInfo(info);
                        gProcessor.drawInternal(dobj);
                        
                    }
                }else{
                    
                    RectangleTree rTree = RectangleTree.make(r, RectangleTree.getGoodDepth(list.size()));
                    for (LayoutRecord lR : list){
                        gProcessor.setPaint(lR.getColor());
                        pushed = handleClipping(pushed, lR, gProcessor,r);
                        drawIfNoCollision(gProcessor, lR, rTree);
                    }
                }
                 
                // Any clip still pushed after the last record is popped, so every group ends with
                // the clip stack as it started.
                if (pushed){
                    gProcessor.popClip();
                }
            }
        }
    }
    
    /**
     * Move all records to front that have fixed representations, then
     * apply any stored locations to the labels or perform layout
     * if locations have not already been saved.
     * @param list List of LayoutRecords. Should not be null.
     * @param locs RecordsAndLocations containing the records from which list was extracted and 
     * possibly locations. Should not be null.
     * @param bounds Rectangle bounds of the area that layout is permitted in. Should not be null.
     */
    protected void layoutAndRecordLocations(LinkedList<LayoutRecord> list,
            RecordsAndLocations locs, Rectangle2D bounds) {
        // Fixed records go to the front, so layout and collision drawing handle them first and
        // they take precedence.
        moveFixedToFront(list);
        if (locs.isLocated()){
           // Saved locations are applied by index, so the list order must match the order used
           // when they were extracted. moveFixedToFront runs first each time so that the order
           // stays the same.
           applyLocations(list, locs.getLocations());
        }else{
          doLayout(list, bounds);
          locs.setLocations(extractLocations(list));
        }
    }

    /**
     * Move any records representing fixed text to the front of the list.
     * @param list List of LayoutRecords.
     */
    private void moveFixedToFront(List<LayoutRecord> list) {
        LinkedList<LayoutRecord> fixed = new LinkedList<LayoutRecord>();
        for (Iterator<LayoutRecord> it = list.iterator(); it.hasNext();){
            LayoutRecord rec = it.next();
            if (rec.isFixed()){
                fixed.add(rec);
                it.remove();
            }
        }
        
        // The order among fixed records and among the remaining records is kept; only the two
        // groups are split apart.
        list.addAll(0, fixed);
        
    }

    /**
     * If the rec says it is to be clipped to bounds and not otherwise, then either
     * create a clip or remove a clip to do so. 
     * For reasonable efficiency, ensure that the input state of whether clipping has been pushed matches
     * this state.
     * @param pushed True if there is a clip pushed, false if not.
     * @param rec LayoutRecord with the state. Must not be null.
     * @param gProcessor GraphicsProcessor to which clipping changes are applied. Must not be null.
     * @param bounds Shape to clip to if required by the record. Must not be null.
     * @return false if no clip has been set, true if one has.
     */
    private boolean handleClipping(boolean pushed, LayoutRecord rec,
            GraphicsProcessor gProcessor, Rectangle2D bounds) {
        // A clip is pushed at most once while consecutive records need it. pushClip runs before
        // clip so that popClip restores the earlier clip.
        if (rec.isClippedToBounds()){
            if (!pushed){
                gProcessor.pushClip();
                pushed = true;
                gProcessor.clip(bounds);
            }
        }else{
            if (pushed){
                gProcessor.popClip();
                pushed = false;
            }
        }
        return pushed;
    }
    /**
     * Start processing for the handler.
     * Sets up record map.
     */
    public final void start(){
        // Replaces any earlier map, so each start begins with no records and no saved locations.
        recordsForBounds = new HashMap<Rectangle2D,RecordsAndLocations>();
    }
    /**
     * Determine if layout is good.
     * @return Returns true if the layout should not crash or produce garbage, false if it should not be used. 
     */
    public abstract boolean isGood();
    
    /**
     * Lay out the records in list within bounds.
     * The fixed text is moved to the front earlier.
     * @param list List of LayoutRecords to be drawn. Must not be null.
     * @param bounds Stick to bounds when calculating layout. Must not be null.
     */
    protected  abstract void doLayout(List<LayoutRecord> list, Rectangle2D bounds);
    
    
    /**
     * Record a LayoutRecord to bounds.
     * @param bounds Rectangle2D of bounds for the text. Must not be null.
     * @param rec LayoutRecord to add. Must not be null.
     */
    private void addRecord(Rectangle2D bounds,LayoutRecord rec){
        synchronized(recordsForBounds){
             RecordsAndLocations rs = recordsForBounds.get(bounds);
            if (rs == null) {
                rs = new RecordsAndLocations();
                recordsForBounds.put(bounds, rs);
            }
            // Records are added at the front, so a group's list holds texts in the reverse of the
            // order they were added.
            rs.addFirst(rec);
        }
    }
    
    /**
     * Put each record at the coordinates in locations.
     * @param list List of LayoutRecord to relocate
     * @param locations double[][] where each row has exactly two coordinates. Must not be null, should have
     * the same size as list.
     */
    private void applyLocations(List<LayoutRecord> list, double[][] locations){        
        // This length check runs only when assertions are enabled; a shorter locations array would
        // throw ArrayIndexOutOfBoundsException.
        assert(locations.length == list.size());
        int index = 0;
        for (LayoutRecord rec : list){
            rec.setLocation(locations[index][0], locations[index][1]);
            index++;
        }        
    }
    
    /**
     * Draw the text in rec if there is no collision with text already notified to rTree.
     * @param gProcessor GraphicsProcessor to draw to. 
     * @param rec LayoutRecord with text to draw. Should not be null.
     * @param rTree RectangleTree which text is to be drawn around.
     */
    private void drawIfNoCollision(GraphicsProcessor gProcessor,
                                   LayoutRecord rec,
                                   RectangleTree rTree) {
        DrawableText dobj = rec.getLayout();
        if (rTree != null) {
            Shape textBounds = dobj.getBoundary(BoundaryOption.VISIBLE);
            // Text is drawn only if its visible boundary overlaps drawn text by less than 0.1, as
            // reported by calculateTotalIntersection; text that is not drawn is never added to the
            // tree.
            if (rTree.calculateTotalIntersection(textBounds) < 0.1) {
                rTree.add(textBounds);
                ItemInfo info = rec.getInfo();
                if (info != null){
                info.setTextInformation((rec.getLayout()).getPositionedText());
                }
                gProcessor.setInfo(info);
                gProcessor.drawInternal(dobj);
            }
        }
    }
    

    /**
     * Extract locations into a double[][].
     * @param list List<LayoutRecord> whose locations are to be extracted. Must not be null.
     * @return Returns double[][] where each row contains (in order) the x-coordinate and the y-coordinate associated with
     * the corresponding element in list.
     */
    private double[][] extractLocations(List<LayoutRecord> list) {
        // Stores the top-left corner of each record's rect, which is what applyLocations later
        // passes to setLocation.
        double[][] locations = new double[list.size()][2];
        int index = 0;
        for (LayoutRecord rec : list) {
            Rectangle2D r = rec.getRect();
            locations[index][0] = r.getX();
            locations[index][1] = r.getY();
            index++;
        }
        return locations;
    }

    /**
     * Adjust the label so it is either inside or just outside shape hierarchically aligned with cp
     * @param shape  Shape to align label with. Should not be null.
     * @param layout Layoutable with label to be adjusted. Should not be null.
     * @param cp Point the hierarchical alignment works toward/away from. Should not be null.
     * @param outSide True to position the label just outside shape, false to position it just inside.
     */
    public static void adjustRectangle(Shape shape,Layoutable layout,Point2D cp,boolean outSide) {
        Rectangle2D layoutRect = layout.getRect().getBounds2D();
        Rectangle2D dataRect = shape.getBounds2D();

        
        final double centerX = dataRect.getCenterX();
        final double centerY = dataRect.getCenterY();

        // The delta points from cp toward the shape center, and is flipped for inside placement,
        // so the label moves away from cp or toward it.
        double xDelta = centerX - cp.getX();
        double yDelta = centerY - cp.getY();
        if (!outSide) {
            xDelta = -xDelta;
            yDelta = -yDelta;
        }
        double w = dataRect.getWidth();
        double h = dataRect.getHeight();
        // A zero-size shape, or a shape centered exactly on cp, leaves the label unmoved. This
        // also keeps the divisions below from using a zero delta.
        if (w > 0.0 || h > 0.0) {
            if (Math.abs(xDelta) > 0 || Math.abs(yDelta) > 0) {
                double angle = Math.atan2(yDelta, xDelta);
                // These are the angles from the shape center to its four corners. They split the
                // directions into four sectors, one for each side of the rectangle the label is
                // pushed across.
                double quad1Angle = Math.atan2(dataRect
                        .getMaxY() - dataRect.getCenterY(), dataRect.getMinX() - dataRect.getCenterX());
                double quad2Angle = Math.atan2(dataRect
                        .getMaxY() - dataRect.getCenterY(), dataRect.getMaxX() - dataRect.getCenterX());
                double quad3Angle = Math.atan2(dataRect
                        .getMinY() - dataRect.getCenterY(), dataRect.getMaxX() - dataRect.getCenterX());
                double quad4Angle = Math.atan2(dataRect
                        .getMinY() - dataRect.getCenterY(), dataRect.getMinX() - dataRect.getCenterX());

                // Half of the combined sizes is the center distance at which the label rect just
                // touches the shape on that side.
                double newWidth = dataRect.getWidth() + layoutRect.getWidth();
                double newHeight = dataRect.getHeight() + layoutRect.getHeight();

                Rectangle2D originalLayoutableRect = layout.getRect();
                // Here the direction crosses the maxY side: y moves by half newHeight and x moves
                // along the same direction. For example, delta (1, 2) with newHeight 10 moves the
                // center by (2.5, 5).
                if (between(angle, quad2Angle, quad1Angle)) {

                    double xf = xDelta / yDelta;
                    double x = dataRect.getCenterX() + (newHeight / 2.0) * xf;
                    double y = dataRect.getCenterY() + (newHeight / 2.0);
                    layout.setLocation(x - originalLayoutableRect.getWidth() / 2.0, y - originalLayoutableRect.getHeight() / 2.0);
                    

                } else if (between(angle, quad3Angle, quad2Angle)) {
                    // Here the direction crosses the maxX side, so x moves by half newWidth and y
                    // follows the slope yDelta/xDelta.
                    double yf = yDelta / xDelta;
                    double x = dataRect.getCenterX() + (newWidth / 2.0);
                    double y = dataRect.getCenterY() + (newWidth / 2.0) * yf;
                    layout.setLocation(x - originalLayoutableRect.getWidth() / 2.0, y - originalLayoutableRect.getHeight() / 2.0);

                } else if (between(angle, quad4Angle, quad3Angle)) {
                    // These are the minY and minX sides. The minus sign in the ratio makes up for
                    // the negative delta on that side, so the offset still follows the direction.
                    double xf = -xDelta / yDelta;
                    double x = dataRect.getCenterX() + (newHeight / 2.0) * xf;
                    double y = dataRect.getCenterY() - (newHeight / 2.0);
                    layout.setLocation(x - originalLayoutableRect.getWidth() / 2.0, y - originalLayoutableRect.getHeight() / 2.0);

                } else {

                    assert (between(angle, quad1Angle, quad4Angle));

                    double yf = -yDelta / xDelta;
                    double x = dataRect.getCenterX() - (newWidth / 2.0);
                    double y = dataRect.getCenterY() + (newWidth / 2.0) * yf;
                    layout.setLocation(x - originalLayoutableRect.getWidth() / 2.0, y - originalLayoutableRect.getHeight() / 2.0);

                }
            }
        }
    }

    /**
     * Determine whether angle, expressed in radians counterclockwise from -180 to 180 degrees,
     * lies between min and max, also expressed in the same way.
     * Generally the intention is that the angle is counterclockwise-closer to min than max.
     * @param angle Angle to test.
     * @param min Lower end of the range.
     * @param max Upper end of the range; if smaller than min, the range wraps around.
     * @return true if angle lies within the range.
     */
    public static boolean between(double angle,double min, double max){
        
        
        // A range that passes through the -pi/pi seam is unwrapped by adding 2 pi to max and to
        // negative angles. For example, min 3, max -3 becomes max of about 3.28, and an angle of
        // -3.1 becomes about 3.18, which is inside the range.
        if (max < min){
            max = max + Math.PI * 2.0;
            if (angle < 0){
                angle = angle + Math.PI * 2.0;
            }
        }
        
        if (angle < min || angle > max){
            return false;
        }
      return true;
    }

    /**
     * RecordsAndLocations is a records storage class. It keeps an internal LinkedList of records and their
     * locations (if any). It also has indications for if the records are located or not.
     *
     */
    private static class RecordsAndLocations{
        private LinkedList<LayoutRecord> records;
        private double[][] locations;
        
        /**
         * Creates an empty record list.
         */
        public RecordsAndLocations() {
            this.records = new LinkedList<LayoutRecord>();
        }
        /**
         * Add the given record.
         * @param rec Record to add. Must not be null.
         */
        private void addFirst(LayoutRecord rec) {
            records.addFirst(rec);
        }
        
        /**
         * Get the records in this.
         * @return The current moveable records in this. Won't return null.
         */
        private LinkedList<LayoutRecord> getRecords() {
            return records;
        }
        
        /**
         * Get whether or not records has been located.
         * @return true if locations have been set, false otherwise.
         */
        private boolean isLocated(){
            return locations != null;
        }

        /**
         * Set locations to the given array.
         * @param locations double[][] of locations. Must not be null.
         */
        private void setLocations(double locations[][]) {
            this.locations = locations;
        }
        
        /**
         * Get the stored locations.
         * @return double[][]  of locations (rows contain x-pos, y-pos) or null if not (yet) initialized.
         */
        private double[][] getLocations(){return locations;}
    }

    /**
     * NullCollisionHandler performs no layout at all; it is used when no
     * collision handling type is given.
     */
    private static class NullCollisionHandler extends CollisionHandler{
        protected void doLayout(List<LayoutRecord> list, Rectangle2D bounds) {
        }

        public boolean isGood() {
            return false;
        }
        public String toString(){
            return "NullCollisionHandler";
        }
        /**
         * Overridden as a no-op, so records keep their positions and no locations are ever saved;
         * isGood reports false for this handler.
         */
        protected void layoutAndRecordLocations(LinkedList<LayoutRecord> list,
                                                RecordsAndLocations locs, Rectangle2D bounds) {
        }
    }
    
    /**
     * CircleLayoutStrategyHandler lays out text either inside or outside 
     * a circle about the center of the bounds specified to the CollisionHandler.
     *
     */
    private static class CircleLayoutStrategyHandler extends CollisionHandler{

        /** Used by adjustRectangle to determine if text goes outside or inside the circle centered at the center of the bounds.
         */
        private boolean outSide;

        /**
         * Construct with the given outSide boolean, which determines where text will be placed 
         * relative to its attached shape.
         * @param outSide If true, text will be placed just outside the attached shape. If false, it will be
         * placed just inside it. Records without an attached shape are not moved.
         */
        private CircleLayoutStrategyHandler(boolean outSide) {
            this.outSide = outSide;
        }
        public String toString(){
            return "CircleLayoutStrategyHandler";
        }
        /** O(m) where m is number of text records*/
        protected void doLayout(List<LayoutRecord> list, Rectangle2D bounds) {
            double x = bounds.getCenterX();
            double y = bounds.getCenterY();
            Point2D.Double cp = new Point2D.Double(x, y);
            for (Iterator<LayoutRecord> it = list.iterator(); it.hasNext();) {
                LayoutRecord layout = it.next();
                Shape shape = layout.getAttachedShape();
                if (shape != null) {
                    adjustRectangle(shape, layout, cp, outSide);
                }
            }
        }
        public boolean isGood() {
            return true;
        }
        
    }

    /**
     * GraphLayoutStrategyHandler lays out text with a GraphLayoutStrategy.
     *
     */
    private static class GraphLayoutStrategyHandler extends CollisionHandler{
        
        /** The GraphLayoutStrategy to attempt laying text out with. */
        private final GraphLayoutStrategy layout;
        
        /**
         * Construct with the given layout strategy.
         */
        private GraphLayoutStrategyHandler(GraphLayoutStrategy layout) {
            this.layout = layout;
        }
        public String toString(){
            return "GraphLayoutStrategyHandler";
        }
        /** Lays out the records with the strategy and logs the time taken. */
        protected void doLayout(List<LayoutRecord> list, Rectangle2D bounds) {
            Log.fine("start");
            long time = System.currentTimeMillis();
            layout.layout(list, bounds);
            time = System.currentTimeMillis() - time;
            Log.fine("finish: layoutTime = " + time);
        }
        
        public boolean isGood() {
            return true;
        }
        
    }
}
