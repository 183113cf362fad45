package com.qualara.vis.implementation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * This class holds the current selection shape and paints it. With no shape set, painting does
 * nothing.
 */
class SelectionPaneDelegate {
    
    private Shape selectionShape;
    private boolean isFill = true;

    public SelectionPaneDelegate() {}    
    
    /**
     * Returns whether the selection should be fill or draw
     * the shape.
     * 
     * @see #setFill(boolean) 
     * @return True if fill shape; otherwise false
     */
    public boolean isFill() {
        return isFill;
    }
    
    /**
     * Specifies whether the selection shape should be fill or drawn.
     * By default, it will be filled.
     * 
     * @param fill Set to true to fill shape; otherwise false
     */
    public void setFill(boolean fill) {
        isFill = fill;
    }
    
    /**
     * Paint the selection using the specified graphics context. The 
     * user selection shape will be fill and/or drawn.
     * 
     * @see #isFill
     * @see #setFill
     *
     * @param g The graphics context to paint on
     * @pre Parameter must not be null
     */
    public void paint(Graphics2D g) {
        if (selectionShape != null) {
            if (isFill) {
                // In fill mode, the shape is filled with translucent red and then outlined in a
                // darker, half-opaque red. Otherwise it gets only a black outline.
                g.setColor(new Color(0xFF, 0, 0, 0x4B));
                g.fill(selectionShape);
                g.setColor(new Color(0x7F, 0, 0, 0x80));
            } else {
                g.setColor(Color.black);
            }
            
            // The outline is drawn in both modes, using whichever colour the branch above set.
            g.draw(selectionShape);
        }
    }

    /**
     * Accessor used to get the shape a user created when they want to
     * select a shape in visualization.
     * 
     * @return User drawn shape or null
     */
    public Shape getSelectionShape() {
        return selectionShape;
    }

    /**
     * Accessor used to set the shape that selects in visualization.
     * 
     * @param selectionShape Selects a shape in visualization
     */
    public void setSelectionShape(Shape selectionShape) {
        this.selectionShape = selectionShape;
    }    
}
