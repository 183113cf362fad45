/*
 * Abstract graphic that draws a guide in every cell under a root cell. createPrimitives walks the
 * cells recursively and asks the subclass for one primitive per cell, skipping cells where it gets
 * null. Each primitive is then styled, given a fixed 3D depth when needed, and given its
 * transforms and clip flags. Construction turns clipping on and sets the default draw order to 2.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.geometry.CoordinateSystemDependentGraphic;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.util.AString;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.styles.Style;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class GuideGraphic extends CoordinateSystemDependentGraphic {
    /**
     * Depth given to every guide primitive when the graphic is 3D.
     */
    private static final float GUIDE_DEFAULT_Z = -100.0f;
    private final Guide guide;
    final Cell root;
    protected AString label;
    protected Identifier labelIdentifier;
    private Style cellStyle;

    protected GuideGraphic(Guide guide, ScaleSystemManager coordinateSystem, Cell rootCell) {
        super(coordinateSystem);
        this.guide = guide;
        this.root = rootCell;
        setClip(true);
        defaultDrawOrder = 2;
    }

    public void setCellStyle(Style cellStyle) {
        this.cellStyle = cellStyle;
    }

    public Guide getGuide() {
        return guide;
    }

    protected final List createPrimitives() throws VisualizationInternalException {
        List result = new LinkedList();
        // One primitive at most per visited cell, in the iterator's order; the list is rebuilt
        // from scratch on every call.
        for (Iterator iter = root.getRecursiveCellIterator(true); iter.hasNext();) {
            Cell cell = (Cell) iter.next();
            Primitive p = createPrimitive(cell);
            if (p != null) {
                // Each cell's primitive starts from the graphic's style modified by the facet
                // style rules for that cell, so different facets can look different.
                p.setStyle(modifyForFacetStyles(getStyle(), cell));
                p.setCellStyle(cellStyle);
                if (is3D()) {
                    p.set3D(GUIDE_DEFAULT_Z);
                }
                // Runs last, after style and depth are set, so the primitive is placed and clipped
                // for its own cell.
                setTransformsAndClipFlags(p, cell);
                result.add(p);
            }

        }
        return result;
    }

    protected abstract Primitive createPrimitive(Cell cell) throws VisualizationInternalException;


    /**
     * This implementation ignores both arguments, so label and labelIdentifier stay as they are
     * unless an override stores them.
     */
    public void setLabel(AString label, Identifier labelIdentifier) {
    }

    public void setLabel(String label, Identifier labelIdentifier) {
        // The String form wraps the text in an AString and delegates, so overriding the AString
        // form covers both.
        setLabel(new AString(label), labelIdentifier);

    }
}
