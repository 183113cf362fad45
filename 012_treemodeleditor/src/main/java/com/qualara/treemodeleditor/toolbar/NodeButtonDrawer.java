package com.qualara.treemodeleditor.toolbar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * Draws a node button in the toolbar
 */
public class NodeButtonDrawer implements DropButtonDrawer {
    /**
     * Draws a non-editable "node button".
     *
     * @param g        graphics context to draw in
     * @param facebox  bounding rectangle for button
     * @param fillPaint Paint to fill the box with
     */
    public void drawButtonFace(Graphics g, Rectangle facebox, Paint fillPaint) {
        Graphics2D g2 = (Graphics2D)g;

        Paint ourPaint = g2.getPaint();

        // A fully transparent Color is drawn opaque with the same RGB, and a red diagonal marks it
        // as transparent.
        boolean transparentFill = false;
        if (fillPaint instanceof Color) {
            Color fillC = (Color)fillPaint;
            if (0 == fillC.getAlpha()) {
                transparentFill=true;
                //can't fill with a transparent paint, that has no effect
                fillPaint = new Color(fillC.getRGB());
            }
        }

        //a simple square box, with single border
        g2.setPaint( fillPaint );
        // Shrinks the caller's rectangle in place, so the caller sees the smaller box afterwards.
        // A 30x24 box becomes 20x16, moved 5 right and 4 down.
        facebox.grow(-5,-4);
        facebox.x++; //just shift over a pixel
        g2.fillRect( (int)facebox.getMinX(), (int)facebox.getMinY(), (int)facebox.getWidth(), (int)facebox.getHeight());
        g2.setPaint( Color.BLACK );
        g2.drawRect( (int)facebox.getMinX(), (int)facebox.getMinY(), (int)facebox.getWidth(), (int)facebox.getHeight());

        //a 'connection point' on top
        g2.drawLine( facebox.x + facebox.width/2, (int)facebox.getMinY()-1, facebox.x + facebox.width/2+1, (int)facebox.getMinY()-1 );

        //and on the bottom
        g2.drawLine( facebox.x + facebox.width/2, (int)facebox.getMaxY()+1, facebox.x + facebox.width/2+1, (int)facebox.getMaxY()+1 );

        if (transparentFill) {
            //make it clear that the fill paint is transparent
            g2.setPaint(Color.RED);
            g2.drawLine( (int)facebox.getMinX(), (int)facebox.getMaxY(),
                         (int)facebox.getMaxX(), (int)facebox.getMinY());
        }

        // Restores the caller's paint so later painting on this Graphics is unaffected.
        g2.setPaint(ourPaint);
    }
}
