/*
 * Shows a clock-face dial for picking a rotation angle in degrees, with 0 pointing straight up and
 * positive angles turning clockwise. A mouse press moves the pointer to the pressed point. A
 * release takes the release point, hides the window and, when item is set, fires item with the
 * angle as text. Arrow keys step the angle by 15 degrees and snap it to that grid; commit fires
 * like a release and keeps the angle, hide rolls back to initialAngle, and reset sets 0. Each
 * paint rebuilds the circle, ticks and pointer from the current size, so the dial follows resizes.
 */
package com.qualara.vis.graphboard.paletteChoice.symbolChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.paletteChoice.DrawnChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;

public class RotationChoiceWindow extends DrawnChoiceWindow {

    /**
     * 0 points up and values grow clockwise, as calculateAngle produces them and getRotatedPointer
     * draws them; mouse picks fall in (-90, 270] and key steps in [-180, 180].
     */
    private double angle; // in degrees
    /**
     * These four shapes are rebuilt by setupShapes on each paint; pointer alone is kept at the
     * origin for getRotatedPointer to place.
     */
    private Shape[] minorTicks;
    private Shape[] majorTicks;
    private Shape circle;
    private Shape pointer;
    private Paint clockPaint = GraphboardPreferences.getColor("rotation-choice-clock-color", Color.black);
    private Paint pointerPaint = GraphboardPreferences.getColor("rotation-choice-pointer-color", new Color(0x3F72A3));
    /**
     * Also the grid that RotateAction snaps to.
     */
    private final static double angleIncrement = 15.0;  // in degrees, for keyboard movements
    /**
     * Pixels left on each side of the dial along the component's shorter side.
     */
    private static final int PAD = 10;
    /**
     * Value the hide action rolls back to; CommitAction and ResetAction set it, as does a call to
     * setAngleAndUpdatePalette with true.
     */
    private double initialAngle;

    public RotationChoiceWindow(Graphboard graphboard) {
        super(graphboard);
        addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                // The press moves the pointer straight to the point, skipping the 0.02 degree
                // filter of handleMouseDrag.
                isChanged = true;
                setAngleAndUpdatePalette(calculateAngle(mouseEvent.getPoint()), false);
            }

            public void mouseReleased(MouseEvent mouseEvent) {
                // Taking the release point first makes the fired angle match where the button was
                // let go.
                handleMouseDrag(mouseEvent);
                hideChoiceWindow();
                if (item != null) {
                    // A release just right of center fires "90.0".
                    item.setActionCommand(Double.toString(angle));
                    item.fireAction();
                }   
                
            }
        });
        setToolTipText(PaletteInternationalization.UiBundle.getString("rotationWindowToolTip"));
        addKeyBindings();
    }


    /**
     * Only stores and repaints; passing true also makes the angle the rollback value for the hide
     * action.
     */
    public void setAngleAndUpdatePalette(double angle, boolean setInitialAngle) {
        this.angle = angle;
        if (setInitialAngle) {
            this.initialAngle = angle;
        }
        repaint();
    }

    /**
     * Each of these hooks returns a new action object on every call.
     */
    protected Action getCommitAction() {
        return new CommitAction();
    }

    protected Action getHideAction() {
        return new HideAction();
    }

    protected Action getResetAction() {
        return new ResetAction();
    }

    protected void handleMouseDrag(MouseEvent mouseEvent) {
        double newAngle = calculateAngle(mouseEvent.getPoint());
        // Changes of 0.02 degrees or less are dropped, so tiny mouse moves cause no repaint.
        if (Math.abs(newAngle - angle) > .02) {
            setAngleAndUpdatePalette(newAngle, false);
        }
    }

    /**
     * Ticks and circle use clockPaint with a 2-pixel stroke; the pointer is filled last so it lies
     * on top.
     */
    protected void paintChoice(Graphics2D g2d) {
        setupShapes();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setPaint(clockPaint);

        g2d.setStroke(new BasicStroke(2f));
        for (int i=0; i < minorTicks.length; i++) {
            g2d.draw(minorTicks[i]);
        }

        // At the four quarter positions the longer major tick covers the minor one drawn there.
        for (int i=0; i < majorTicks.length; i++) {
            g2d.draw(majorTicks[i]);
        }

        g2d.draw(circle);
        g2d.setPaint(pointerPaint);
        g2d.fill(getRotatedPointer());
    }

    /**
     * Down and Right turn by +15 degrees, Up and Left by -15; each UiHelper call returns the key
     * under which the action is put into the ActionMap.
     */
    private void addKeyBindings() {
        RotateAction rotateClockwiseAction = new RotateAction("clockwise rotation", angleIncrement);
        RotateAction rotateCounterClockwiseAction = new RotateAction("counterclockwise rotation", -angleIncrement);
        ActionMap actions = getActionMap();
        actions.put(UiHelper.addDownKeyToInputMap(this), rotateClockwiseAction);
        actions.put(UiHelper.addRightKeyToInputMap(this), rotateClockwiseAction);

        actions.put(UiHelper.addUpKeyToInputMap(this), rotateCounterClockwiseAction);
        actions.put(UiHelper.addLeftKeyToInputMap(this), rotateCounterClockwiseAction);
    }

    /**
     * atan2 works in screen coordinates, where y grows downward, and 90 degrees is added so up is
     * 0: above gives -90 + 90 = 0, right 90, below 180, left 270, and upper-left points land
     * between -90 and 0.
     */
    private double calculateAngle(Point point) {
        float dx = point.x - getWidth()/2;
        float dy = point.y - getHeight()/2;
        double angle = Math.atan2(dy, dx);
        return Math.toDegrees(angle + Math.PI/2);
    }

    /** Positive is clockwise. */
    private Shape getRotatedPointer() {
        // The pointer is built along +x, which is 90 here, so it turns by angle minus 90 degrees:
        // angle 0 turns it -90, which on a y-down screen points up.
        AffineTransform at = AffineTransform.getTranslateInstance(getWidth()/2, getHeight()/2);
        at.rotate(Math.toRadians(angle) - Math.PI/2);
        return at.createTransformedShape(pointer);
    }

    private Shape makePointer(float radius) {
        // Arrow head with its tip at (radius, 0), back corners at (-t, -t) and (-t, t) and a notch
        // at the origin; radius 40 gives t of about 6.67.
        float thickness = radius/6f;

        GeneralPath p = new GeneralPath();
        // draw pointing to the right
        p.moveTo(-thickness, -thickness);
        p.lineTo(radius, 0);
        p.lineTo(-thickness, thickness);
        p.lineTo(0, 0);
        p.closePath();
        return p;
    }

    /**
     * angle is in radians from +x toward +y, so 0 is at the right and pi/2 at the bottom; the line
     * runs from length inside the rim out to the rim.
     */
    private Shape makeTick(double angle, float radius, float length, float cx, float cy) {
        float innerRadius = radius - length;
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        double x1 = cx + cos*innerRadius;
        double y1 = cy + sin*innerRadius;
        double x2 = cx + cos*radius;
        double y2 = cy + sin*radius;
        return new Line2D.Double(x1, y1, x2, y2);
    }

    private void setupShapes() {
        // Example: a 120 by 100 component gives actualSize 80, radius 40, center (60, 50), major
        // ticks 10 long, minor ticks 5 long and a circle box at (20, 10).
        int smallerDimension = Math.min(getWidth(), getHeight());
        int actualSize = smallerDimension - PAD*2; // try for padding around width of component, although might be too small
        int cx = getWidth()/2;
        int cy = getHeight()/2;
        float radius = actualSize/2f;
        float majorTickLength = radius/4f;
        float minorTickLength = radius/8f;
        int majorTickCount = 4;
        // Twelve minor ticks fall every 30 degrees, and four major ticks at right, bottom, left
        // and top.
        int minorTickCount = majorTickCount*3;

        minorTicks = new Shape[minorTickCount];
        majorTicks = new Shape[majorTickCount];
        circle = new Ellipse2D.Float(cx -radius, cy -radius, actualSize, actualSize);
        double majorIncrement = 2*Math.PI/majorTickCount;
        for (int i=0; i < majorTicks.length; i++) {
            majorTicks[i] = makeTick(majorIncrement*i, radius, majorTickLength, cx, cy);
        }

        double minorIncrement = 2*Math.PI/minorTickCount;
        for (int i=0; i < minorTicks.length; i++) {
            minorTicks[i] = makeTick(minorIncrement*i, radius, minorTickLength, cx, cy);
        }

        pointer = makePointer(radius);
    }

    private class RotateAction extends AbstractAction {

        private final double delta;

        private RotateAction(String name, double delta) {
            super(name);
            this.delta = delta;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            // IEEEremainder folds the sum into [-180, 180] and the rounding snaps it to a multiple
            // of 15: 170 + 15 = 185 becomes -175, -11.67 steps round to -12, giving -180; 7 + 15 =
            // 22 gives 1.47 steps, so 15.
            double remainder = Math.IEEEremainder(angle + delta, 360); 
            double newAngle = Math.round(remainder/angleIncrement)* (int) angleIncrement;
            setAngleAndUpdatePalette(newAngle, false);
        }
    }

    private class CommitAction extends AbstractAction {

        public void actionPerformed(ActionEvent actionEvent) {
            hideChoiceWindow();
            // Only when item is set does the angle go out, and only then does it become the new
            // rollback value.
            if (item != null) {
                item.setActionCommand(Double.toString(angle));
                initialAngle = angle;
                item.fireAction();
            }
        }
    }

    private class ResetAction extends AbstractAction {

        public void actionPerformed(ActionEvent actionEvent) {
            // Making 0 the rollback value as well means a later hide keeps 0; the window stays
            // open.
            setAngleAndUpdatePalette(0.0, true);
        }
    }

    public class HideAction extends AbstractAction {

        public void actionPerformed(ActionEvent actionEvent) {
            // The angle returns to the rollback value before hiding, and nothing is fired.
            angle = initialAngle;
            hideChoiceWindow();
        }
    }

}
