package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.util.AString;
import com.qualara.vis.view.primitives.LegendPrimitive;
import com.qualara.vis.view.primitives.Legendable;
import com.qualara.vis.view.styles.Style;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * The LegendGraphic class can create a legend graphic that includes any number of entries.  Each entry is added
 * with the same call - the <code>add</code> method.  If no existing entry can be combined with the new one,
 * the entry is appended to the end of the list.  Otherwise the first existing entry whose
 * <code>createCombinedLegend</code> method returns a combined entry is replaced by that combined entry.
 */
public class LegendGraphic extends Graphic {

    private CompositeLabel title = null;
    private LinkedList targetList = new LinkedList();
    private Identifier titleIdentifier;
    private final boolean reverse;
    private Integer numberOfRows;
    private Integer numberOfColumns;
    private boolean isHorizontalFlow;

    public LegendGraphic(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Adds a legend target to the list of entries in the legend.
     *
     * @param target The new legend target
     */
    public void add(Legendable target) {
        // Only the first entry that can combine is replaced, and the new target is not added on
        // its own then; combining is asked of the existing entry, not the new one.
        for (ListIterator iter = targetList.listIterator(); iter.hasNext();) {
            Legendable l = (Legendable) iter.next();
            Legendable combined = l.createCombinedLegend(target);
            if (combined != null) {
                iter.set(combined);
                return;
            }
        }
        targetList.add(target);
    }

    protected boolean buildOnFirstPass() {
        return false;
    }

    /**
     * Always returns one legend primitive covering all entries; a null title gives a null title
     * string.
     */
    public List createPrimitives() throws VisualizationException {
        AString titleString = (title == null) ? null : title.getText(getLabelStyle());
        Rectangle2D safeBounds = getBoundsForPrimitives();
        LegendPrimitive p = new LegendPrimitive(getIdentifier(), titleIdentifier, titleString, safeBounds,
                                                targetList, this, getStyle(), getLabelStyle(), reverse);

        // Flow, columns and rows are passed on only when set, so the primitive keeps its own
        // defaults otherwise.
        if (isHorizontalFlow) {
            p.setHorizontalFlow(isHorizontalFlow);
        }
        if (numberOfColumns != null) {
            p.setNumberOfColumns(numberOfColumns.intValue());
        }
        if (numberOfRows != null) {
            p.setNumberOfRows(numberOfRows.intValue());
        }

        LinkedList result = new LinkedList();
        result.add(p);
        return result;
    }

    /**
     * Sizes below 1 become width 20 or height 10, keeping the origin; for example 0 by 0 at (5, 5)
     * becomes 20 by 10 at (5, 5).
     */
    private Rectangle2D getBoundsForPrimitives() {
        // avoid giving primitives bounds with zero width or height
        Rectangle2D result = getBounds();
        if (result.getWidth() < 1) {
            result = new Rectangle2D.Double(result.getX(), result.getY(), 20, result.getHeight());
        }
        if (result.getHeight() < 1) {
            result = new Rectangle2D.Double(result.getX(), result.getY(), result.getWidth(), 10);
        }
        return result;
    }

    /**
     * Sets the title for the legend.
     *
     * @param titleIdentifier the associated title identifier.
     * @param title           the title
     */
    public void setTitle(Identifier titleIdentifier, CompositeLabel title) {
        this.titleIdentifier = titleIdentifier;
        this.title = title;
    }

    public Legendable getTarget(int index) {
        return (Legendable) targetList.get(index);
    }

    public void setHorizontalFlow(boolean isHorizontalFlow) {
        this.isHorizontalFlow = isHorizontalFlow;
    }

    public void setNumberOfColumns(Integer numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
    }

    public void setNumberOfRows(Integer numberOfRows) {
        this.numberOfRows = numberOfRows;
    }

    public boolean isHorizontalFlow() {
        return isHorizontalFlow;
    }

    /**
     * A fully transparent fill takes the parent's background colour, or white when there is no
     * parent.
     */
    public Color getBackgroundColor() {
        Color result = getStyle().getColor(Style.SECONDARY, Style.FILL);
        if (result.getAlpha() == 0) {
            return (getParent() == null) ? Color.white : getParent().getBackgroundColor();
        }
        return result;
    }
}
