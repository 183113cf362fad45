package com.qualara.vis.model.graphics;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.actionList.ActionList;
import com.qualara.vis.model.graphics.actionList.CellPropertyChangeable;
import com.qualara.vis.model.graphics.frames.ContainerGraphic;
import com.qualara.vis.processors.CollisionHandler;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.SortedList;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.view.primitives.BackgroundColorSource;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.styles.Style;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

abstract public class Graphic implements BackgroundColorSource, Comparable, CellPropertyChangeable {

    protected List<? extends Primitive> primitives;

    /**
     * The extra half stroke lets edges drawn on the bounds show past the clip.
     */
    protected boolean expandedBounds = false; // whether the clip bounds are expanded by half the stroke width


    private Float schemaVersion;

    private Graphic parent;
    /**
     * A SortedList keeps the children in compareTo order, so they are visited and drawn by z order
     * and then by defaultDrawOrder.
     */
    private Collection children = new SortedList();
    private Aesthetics aesthetics;
    private Style style = Style.getDefaultStyle();

    private Style labelStyle = Style.getDefaultTextStyle();


    private Identifier identifier;

    private boolean isCellClip;
    private boolean isDomainClip;

    private Cell rootCell;

    private CollisionHandler handler = CollisionHandler.make(LabelCollisionHandlingType.NONE, true);

    // store list of this graphic's action nodes.  (May have none.)
    protected ActionList actionList = new ActionList();
    private Rectangle2D bounds = null;
    protected Double zDrawOrder;
    protected int defaultDrawOrder; // order in the list of children by default

    protected Graphic() {

    }

    /**
     * If no aesthetics are set here, they are taken from the nearest ancestor that has them; the
     * result is null only when no ancestor sets any.
     */
    public Aesthetics getAesthetics() {
        if (aesthetics == null && parent == null) {
            return null;
        } else {
            if (parent != null && aesthetics == null) {
                return parent.getAesthetics();
            } else {
                return aesthetics;
            }
        }
    }

    public void setAesthetics(Aesthetics aesthetics) {

        this.aesthetics = aesthetics;
    }

    /**
     * Bounds are taken from the nearest ancestor when not set here; this can still be null at the
     * root.
     */
    public Rectangle2D getBounds() {
        if (bounds == null) {
            return parent == null ? null : parent.getBounds();
        } else {
            return bounds;
        }
    }

    /**
     * @param bounds
     * @param recursive whether or not to descend to all child nodes
     */
    final public void setBounds(Rectangle2D bounds, boolean recursive) {

        this.bounds = bounds;
        // Setting new bounds clears the built primitives so the next accept builds them again.
        primitives = null;  // reset this to clear out some caching going on down in the Graphic tree

        // The smaller side counts as 100% when the style's border sizes are resolved; for a 400 by
        // 300 rectangle that is 300.
        float percent100 = (float) Math.min(bounds.getWidth(), bounds.getHeight());
        BoxDecoration boxDecoration = getStyle().getBoxDecoration(percent100);

        Rectangle2D inner = boxDecoration.shrinkByBorder(bounds);

        if (recursive) {
            Iterator it = getChildIterator();
            while (it.hasNext()) {
                Graphic child = (Graphic) it.next();
                // Children get the rectangle after this graphic's border is taken off, not the
                // full bounds.
                child.setBounds(inner, recursive);
            }
        }

    }

    /**
     * Get an Iterator over all children of this node.
     */

    public Iterator getChildIterator() {
        return children.iterator();
    }

    public Identifier getIdentifier() {
        return identifier;
    }


    final public void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }

    public CollisionHandler getLabelCollisionHandling() {
        return handler;
    }

    final public void setLabelCollisionHandling(LabelCollisionHandlingType method, Boolean showCollidingLabels) {
        // If neither argument is given, colliding labels are shown.
        if (method == null && showCollidingLabels == null) {
            showCollidingLabels = Boolean.TRUE;
        }
        handler = CollisionHandler.make(method, Boolean.TRUE.equals(showCollidingLabels));
    }

    public Graphic getParent() {
        return parent;
    }


    private void setParent(Graphic parent) {
        this.parent = parent;
    }

    public List getPrimitives() {
        return primitives;
    }

    public Cell getRootCell() {
        return rootCell;
    }

    public void setRootCell(Cell cell) {
        rootCell = cell;
    }

    public Double getZDrawOrder() {
        return zDrawOrder;
    }

    public void setZDrawOrder(Double d) {
        zDrawOrder = d;
    }

    public boolean is3D() {
        Aesthetics a = getAesthetics();
        return a != null && a.getPosition().getOutputDimensions() > 2;
    }

    public final void setClip(boolean b) {
        isCellClip = b;
    }

    public void setDomainClip(boolean b) {
        isDomainClip = b;
    }

    public void setSchemaVersion(float version) {
        Log.finest("Graphic", "build", "Setting Schema Version " + version + " on " + this);
        schemaVersion = version;
    }

    /**
     * Anyone wanting to process a tree will call accept(Visitor visitor) on the root.
     *
     * @param visitor
     */

    public void accept(Visitor visitor) throws VisualizationException {

        Log.finer("Graphic", "accept", "Starting visit to " + this);

        getLabelCollisionHandling();

        // The visitor gets primitives before they are built, so on a fresh graphic it sees null.
        if (!visitor.isInterested(this, primitives)) {
            return;
        }

        // build primitives if they have not been already built
        // build if primitives is null
        buildPrimitives();

        // Visit Primitives
        Log.finer("Graphic", "accept", "Visiting primitives");
        Utilities.checkInterrupted("Graphic.accept (visiting primitives", Utilities.MAJOR);


        visitor.visit(this, primitives);

        Log.finer("Graphic", "accept", "Finished visiting primitives");

        // Visit Children
        Iterator it = children.iterator();
        while (it.hasNext()) {
            Graphic child = (Graphic) it.next();
            child.accept(visitor);
        }

        Log.finer("Graphic", "accept", "Finished visit to " + this);


    }


    /**
     * Build the primitives for this graphic and all children.
     *
     * @throws VisualizationException
     */
    public void buildPrimitives() throws VisualizationException {

        if (primitives == null) {
            // Two passes: the first pass builds this graphic's own primitives, and children are
            // built in the pass that matches buildOnFirstPass().
            buildPrimitives(true);
            buildPrimitives(false);
        }

    }

    public void addChild(Graphic child) {

        children.add(child);
        child.setParent(this);
    }

    public void finishProcessing(GraphicsProcessor g) {

        g.popClip();

    }

    public List getChildrenOfType(Class type) {
        List result = new LinkedList();
        Iterator iterator = children.iterator();
        Graphic graphic;
        while (iterator.hasNext()) {
            graphic = (Graphic) iterator.next();
            if (type.isInstance(graphic)) {
                result.add(graphic);
            }
        }
        return result;
    }


    public void offset(double offsetX, double offsetY) {
        // Moving a graphic clears its primitives and its children's primitives so they are built
        // again at the new position.
        primitives = null;  // reset this to clear out some caching going on down in the Graphic tree

        if (bounds != null) {
            bounds = RectangleUtilities.translate(bounds, offsetX, offsetY);
        }

        Iterator iterator = children.iterator();
        Graphic graphic;
        while (iterator.hasNext()) {
            graphic = (Graphic) iterator.next();
            graphic.offset(offsetX, offsetY);
        }

    }

    public void removeChild(Graphic child) {

        children.remove(child);
        child.setParent(null);

    }

    public void startProcessing(GraphicsProcessor g, Rectangle2D bounds) {

        // Each push here must be matched by the pop in finishProcessing.
        g.pushClip();

        Rectangle2D clipBounds = getClipBounds();
        if (clipBounds != null) {

            g.clip(clipBounds);
        }
        g.setTextLayoutBounds(getBounds());
        g.setBackGroundColor(getBackgroundColor());

    }

    public String toString() {
        String name = getClass().getName();
        int p = name.lastIndexOf('.');
        if (getIdentifier() == null) {
            return name.substring(p + 1);
        } else {
            return name.substring(p + 1) + "-" + getIdentifier().getId();
        }
    }

    /*******
     * Implementation of BackgroundColorSource Interface
     ********/

    public Color getParentBackgroundColor() {
        return (parent == null ? Color.white : parent.getBackgroundColor());
    }

    /*******
     * Implementation of Comparable Interface
     *
     * @param o
     * @return
     *******/


    public int compareTo(Object o) {

        Graphic graphic = (Graphic) o;

        double zOrder = zDrawOrder == null ? 0.0 : zDrawOrder.doubleValue();
        double otherZOrder = graphic.zDrawOrder == null ? 0.0 : graphic.zDrawOrder.doubleValue();
        double delta = (zOrder - otherZOrder);

        if (delta == 0.0) {
            // sort by order on the tree
            return defaultDrawOrder - graphic.defaultDrawOrder;
        } else {
            return (delta < 0) ? -1 : 1;
        }
    }

    protected abstract List createPrimitives() throws VisualizationException;

    protected boolean buildOnFirstPass() {
        return true;
    }

    public Color getBackgroundColor() {

        Color color = getStyle().getColor(Style.MAIN, Style.FILL);
        // A fully transparent fill lets the parent's background show through, and white is used
        // when there is no parent.
        if (color.getAlpha() == 0) {
            return parent == null ? Color.white : parent.getBackgroundColor();
        } else {
            return color;
        }

    }

    protected Style getLabelStyle() {
        return labelStyle;
    }

    /**
     * @param labelStyle
     */
    public void setLabelStyle(Style labelStyle) {
        this.labelStyle = labelStyle;
    }

    protected Locale getLocale() {
        if (parent == null) {
            // Locale is inherited from the root, and the root always uses Locale.US.
            return Locale.US;
        } else {
            return parent.getLocale();
        }
    }

    public Style getStyle() {
        return style;
    }

    final public void setStyle(Style style) {
        this.style = style;
    }


    protected boolean isCellClip() {
        return (isCellClip);
    }

    protected boolean isDomainClip() {
        return (isDomainClip);
    }


    private void buildPrimitives(boolean firstPass) throws VisualizationException {

        if (firstPass) {
            // Before we get to the building parts, we must set global action items
            // since some of them affect the style (modifyStyleForGlobals())
            handleGlobalActionListItems();

            Log.finer("Graphic", "accept", "Building Primitives for " + this);
            // Build/Refresh the Primitives
            primitives = createPrimitives(); // regenerate the primitives each time

            // assign reference to this Graphic so that Primitives can interrogate it for Style information
            for (Iterator iterator = primitives.iterator(); iterator.hasNext(); ) {
                Primitive primitive = (Primitive) iterator.next();
                primitive.setBackground(this);
                // If we're a new file, don't use stroke width
                primitive.setUseStrokeWidthForWidth(getSchemaVersion() < 2.05);
                if (is3D()) {
                    primitive.set3D(0f);
                }

            }
        }

        // Build primitives of children
        for (Object c : children) {
            Graphic child = (Graphic) c;
            // The test uses this graphic's buildOnFirstPass(), not the child's, so this node picks
            // the pass for all of its children.
            if (firstPass == buildOnFirstPass()) {
                child.buildPrimitives(firstPass);
            }
        }
    }


    private void handleGlobalActionListItems() {
        // modify the item style based on globals, then set the value back
        style = actionList.modifyStyleForGlobals(style);
    }

    protected Rectangle2D getExpandedClipBounds(Rectangle2D rect) {

        // Expands by half the stroke width plus half a unit; for example a stroke of 3 expands by
        // 2.
        float stroke = (getStyle().getStrokeWidth(RectangleUtilities.get100PercentSize(rect)) + 1) / 2.0f;
        return RectangleUtilities.expand(rect, stroke);

    }

    protected Rectangle2D getClipBounds() {

        // Graphics that do not clip use their nearest clipping ancestor's clip, or none at all.
        if (isCellClip) {
            if (expandedBounds) {
                return getExpandedClipBounds(getBounds());
            }
            return getBounds();
        }
        if (parent != null) {
            return parent.getClipBounds();
        }
        return null;
    }

    public ContainerGraphic findGraphic(String id) {
        ContainerGraphic result;
        // Purpose is to find item specified by target="graphic#2"
        // if we find graphic#2, return it.  otherwise return null (and search continues)
        if (id == null || (getIdentifier() != null && id.equals(getIdentifier().getId()))) {
            return (ContainerGraphic) this;
        } else {
            List it = getChildrenOfType(ContainerGraphic.class);
            Iterator iterator = it.iterator();
            while (iterator.hasNext()) {
                result = ((Graphic) iterator.next()).findGraphic(id);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;

    }

    public ActionList getActionList() {
        return actionList;
    }

    /**
     * By default we compare with our id.
     *
     * @param targetID
     * @return
     */
    public boolean isTargetFor(String targetID) {
        return targetID.equals(identifier.getId());
    }

    /**
     * The Schema Version is used during declaration building to provide backwards compatibility with older versions of
     * the schema and hence older graphic representations.
     *
     * @return
     */
    public Float getSchemaVersion() {
        if (schemaVersion == null) {
            if (parent == null) {
                // Graphics with no version set anywhere up the tree count as schema 2.4.
                return Float.parseFloat("2.4");
            } else {
                return parent.getSchemaVersion();
            }
        } else {
            return schemaVersion;
        }
    }




    public void setSchemaVersion(Float version) {
        schemaVersion = version;
    }
}
