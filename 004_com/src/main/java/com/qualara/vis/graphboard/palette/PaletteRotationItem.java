/*
 * A palette button for the symbol rotation angle, drawn as a clock dial with a pointer at the
 * angle held in the main button's action command. modelChanged enables it only for hits with a
 * symbol. It copies the targeted style's angle into the command and passes the numeric angle to
 * the RotationChoiceWindow. The circle and both paints are computed once on first use and cached
 * in fields.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.symbolChoice.RotationChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.StringUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

import javax.swing.Action;

public class PaletteRotationItem extends PaletteButtonItem {
    private RotationChoiceWindow choiceWindow;
    private Ellipse2D circle;
    private Paint clockPaint;
    private Paint pointerPaint;

    public PaletteRotationItem(Action newAction,  RotationChoiceWindow choiceWindow,
            Graphboard m, String toolTip) {
        super("rotation", newAction,  choiceWindow, m, toolTip, "0", false);
        this.choiceWindow = choiceWindow;
    }

    public String getActionCommand() {
        return mainButton.getActionCommand();
    }
    
    public void setActionCommand(String command) {
        mainButton.setActionCommand(command);        
        updateMainButton();
    }
    
    @Override
    protected void drawButtonContent(Graphics2D g2d, int width) {
        g2d.setPaint(getClockPaint());
        // Stroke width is an eighth of the drawing width, e.g. 32 gives 4.
        g2d.setStroke(new BasicStroke((float) width / 8));

        g2d.draw(getCircle());
        
        g2d.setPaint(getPointerPaint());
        // A null command draws the pointer at 0 degrees.
        g2d.draw(makeLine(mainButton.getActionCommand() == null ? "0" : mainButton.getActionCommand()));
    }

    private Shape getCircle() {
        // With ITEM_HEIGHT 20 the offset is 4, giving a 12-by-12 circle at (4, 4).
        int offset = ITEM_HEIGHT / 5;
        if (circle == null) { // Only compute once
            circle = new Ellipse2D.Double(
                offset, 
                offset, 
                (double) ITEM_HEIGHT - 2 * offset, 
                (double) ITEM_HEIGHT - 2 * offset);
        }
        return circle;
    }

    /**
     * Gets the paint to be used for drawing the pointer.
     * Result is pulled from GraphboardPreferences.
     */
    private Paint getPointerPaint() {
        if (pointerPaint == null) {
            // Looked up from preferences only once; later preference changes do not reach an item
            // that has already drawn.
            pointerPaint = GraphboardPreferences.getColor("rotation-pointer-color", Color.decode("#1E56A7"));
        }
        return pointerPaint;
    }

    /**
     * Gets the paint to be used for drawing the clock.
     * Result is pulled from GraphboardPreferences.
     */
    private Paint getClockPaint() {
        if (clockPaint == null) {
            clockPaint = GraphboardPreferences.getColor("rotation-clock-color", Color.gray);
        }
        return clockPaint;
    }

    /**
     * Makes the pointer line from the centre towards the given angle in
     * degrees.
     */
    private Shape makeLine(String angle) {
        // Angles run clockwise from twelve o'clock: 0 gives 90 degrees, a pointer straight up, and
        // 90 gives 0, a pointer to the right, because y is subtracted in screen space.
        double radians = Math.toRadians( (double) 90 - StringUtilities.parseDouble(angle) );
        double yUnit = Math.sin(radians);
        double xUnit = Math.cos(radians);
        // Pointer length is four fifths of ITEM_HEIGHT, e.g. 16 when ITEM_HEIGHT is 20.
        int full = ITEM_HEIGHT - ITEM_HEIGHT / 5;
        return new Line2D.Double(        
                ITEM_HEIGHT / 2 + full * xUnit, 
                ITEM_HEIGHT / 2 - full * yUnit, 
                ITEM_HEIGHT / 2, 
                ITEM_HEIGHT / 2);
    }
    

    public void modelChanged(NviznModelEvent e) {
        final HitInfo hitInfo = getHitInfo();
        if (hitInfo != null && hitInfo.getHitClass().hasSymbol()) {
            mainButton.setEnabled(true);
            double doubleValue = 0;
            String value = null;
            StyleSpecification targetedStyle = getTargetedStyle(hitInfo);
            
            // With no targeted style the button is enabled, but the command and the choice window
            // keep their old angle.
            if (targetedStyle != null) {
    
                // An unset angle leaves the command null, which draws as 0, and the choice window
                // is given 0.
                if (targetedStyle.getSymbolAngle() == null) {
                    // Use default for now.
                    value = null;
                    doubleValue = 0;
                } else {
                    Double symbolAngle = targetedStyle.getSymbolAngle();
                    value = symbolAngle.toString();
                    doubleValue = symbolAngle.doubleValue();
                }
                
                this.setActionCommand(value);
                choiceWindow.setAngleAndUpdatePalette(doubleValue, true);
            }
        } else {
            mainButton.setEnabled(false);
        }
    }
}
