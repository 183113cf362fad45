/*
 * Lets the user pick a rotation angle in degrees by clicking or dragging on a drawn clock face, or
 * with the arrow keys. Each paint rebuilds the ring, ticks and pointer from the current window
 * size, then turns the pointer to the stored angle, where 0 points up and angles grow clockwise.
 * Presses, drags and arrow keys only move the pointer and repaint. The angle reaches the attached
 * item as its action command, which is fired when the mouse is released or the commit action runs.
 * The hide action restores the saved initial angle, and commit makes the current angle the new
 * initial one.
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

/**
 * This window edits the rotation of a static element. When the value changes,
 * an action is fired so listeners can respond to the change. This window does
 * not effect edit actions directly.
 */
public class RotationChoiceWindow extends DrawnChoiceWindow {
    /**
     * Colors come from the graphboard preferences and fall back to the given defaults.
     */
    private Paint clockPaint = GraphboardPreferences.getColor("rotation-choice-clock-color", Color.black);
    private Paint pointerPaint = GraphboardPreferences.getColor("rotation-choice-pointer-color", new Color(0x3F72A3));

    /**
     * The angle increment the clock is rotated when using the arrows.
     */
    private final static double angleIncrement = 15;

    /**
     * Rebuilt by setupShapes at the start of every paint so they follow the current window size;
     * they are null until the first paint.
     */
    private Shape[] minorTicks, majorTicks;
    private Shape circle, pointer;

    /**
     * Degrees, with 0 pointing up and values growing clockwise; mouse input gives values in (-90,
     * 270], and arrow keys give multiples of 15 in [-180, 180].
     */
    private double angle;
    /**
     * Save the initial angle for escape key,
     * and to restore it on window dismissal.
     */
    private double initialAngle;
    /**
     * Padding in pixels between the widget and the outer
     * edge of the client area of the window.
     */
    private final static int PAD = 10;

    /**
     * Creates a rotation choice window.
     *
     * @param g
     *            the parent graphboard
     */
    public RotationChoiceWindow(final Graphboard g) {
        super(g);
        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // A press jumps the pointer to the clicked direction but leaves initialAngle
                // alone, so hiding can still undo it.
                isChanged = true;
                setAngleAndUpdatePalette(calculateAngle(e.getPoint()), false);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // The release point is applied first so the fired angle matches where the button
                // was let go.
                handleMouseDrag(e);
                hideChoiceWindow();
                // The angle is only published when an item is attached; otherwise the window just
                // closes.
                if (RotationChoiceWindow.this.item != null) {
                    item.setActionCommand(Double.toString(angle));
                    item.fireAction();
                }
            }
        });
        setToolTipText(PaletteInternationalization.getLocalizedMessage("rotationWindowToolTip"));
        addKeyBindings();
    }

    /**
     * Sets the angle of the clock and repaints it.
     *
     * @param a
     *            the angle to set the clock with
     * @param updateInitial
     *            whether the angle also becomes the initial angle
     */
    public void setAngleAndUpdatePalette(double a, boolean updateInitial) {
        angle = a;
        // Drags and arrow keys pass false so the hide action can still restore the earlier value;
        // the method only repaints and never notifies the item.
        if (updateInitial) {
            initialAngle = a;
        }
        repaint();
    }

    @Override
    protected Action getCommitAction() {
        return new CommitAction();
    }

    @Override
    protected Action getHideAction() {
        return new HideAction();
    }

    @Override
    protected Action getResetAction() {
        return new ResetAction();
    }

    @Override
    protected void handleMouseDrag(MouseEvent e) {
        double a = calculateAngle(e.getPoint());
        // Moves under 0.02 degrees are ignored, so tiny motion causes no repaint.
        if (Math.abs(a - angle) > .02) {
            setAngleAndUpdatePalette(a, false);
        }
    }

    @Override
    protected void paintChoice(Graphics2D g) {
        setupShapes();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(clockPaint);
        g.setStroke(new BasicStroke(2.0f));
        for (int i = 0; i < minorTicks.length; ++i) {
            g.draw(minorTicks[i]);
        }
        for (int i = 0; i < majorTicks.length; ++i) {
            g.draw(majorTicks[i]);
        }
        g.draw(circle);
        g.setPaint(pointerPaint);
        // The pointer is filled last so it sits on top of the ticks and ring.
        g.fill(getRotatedPointer());
    }

    private void addKeyBindings() {
        // Down and right turn clockwise by 15 degrees, and up and left turn counterclockwise; each
        // UiHelper call registers an arrow key in the input map and returns the key bound here.
        RotateAction clockwise = new RotateAction("clockwise rotation", angleIncrement);
        RotateAction counterclockwise = new RotateAction("counterclockwise rotation", -angleIncrement);
        ActionMap map = getActionMap();
        map.put(UiHelper.addDownKeyToInputMap(this), clockwise);
        map.put(UiHelper.addRightKeyToInputMap(this), clockwise);
        map.put(UiHelper.addUpKeyToInputMap(this), counterclockwise);
        map.put(UiHelper.addLeftKeyToInputMap(this), counterclockwise);
    }

    private double calculateAngle(Point p) {
        // With y growing downward, atan2 gives 0 for a point right of centre and -PI/2 for a point
        // above it, so adding PI/2 puts 0 at the top and turns clockwise. Example: straight right
        // gives 90, straight below 180, straight left 270, and upper-left points give values
        // between -90 and 0.
        float dx = p.x - this.getWidth() / 2;
        return Math.toDegrees(Math.atan2(p.y - this.getHeight() / 2, dx) + Math.PI / 2);
    }

    private Shape makePointer(float r) {
        // Arrowhead of length r along +x, with back corners at (-r/6, ±r/6) and a notch back to
        // the origin, which serves as the pivot.
        float r3 = r / 6f;
        GeneralPath shape = new GeneralPath();
        shape.moveTo(-r3, -r3);
        shape.lineTo(r, 0);
        shape.lineTo(-r3, r3);
        shape.lineTo(0, 0);
        shape.closePath();
        return shape;
    }

    private Shape getRotatedPointer() {
        AffineTransform t = AffineTransform.getTranslateInstance(getWidth() / 2, getHeight() / 2);
        // Subtracting PI/2 turns the +x arrow so that angle 0 points up, matching calculateAngle.
        t.rotate(Math.toRadians(angle) - Math.PI / 2);
        return t.createTransformedShape(pointer);
    }

    private Shape makeTick(double angle, float r1, float r2, float cx, float cy) {
        // Radial segment from radius r1 - r2 out to r1 at the given angle in radians.
        float dr = r1 - r2;
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        return new Line2D.Double(cx + cos * dr, cy + sin * dr, cx + cos * r1, cy + sin * r1);
    }

    private void setupShapes() {
        // Example: a 120 by 100 window gives d = 80, centre (60, 50) and r1 = 40, so major ticks
        // span radius 30 to 40 and minor ticks 35 to 40.
        int d = Math.min(getWidth(), getHeight()) - PAD * 2;
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        float r1 = d / 2f;
        float r2 = r1 / 4f;
        // TODO - do we need to scale with r1 too large or too small?
        float r3 = r1 / 8f;
        // Twelve minor ticks every 30 degrees and four major ticks every 90 degrees; the minor
        // ticks at multiples of 90 lie under the major ones.
        int nMinor = 12;
        int nMajor = 4;
        minorTicks = new Shape[nMinor];
        majorTicks = new Shape[nMajor];
        circle = new Ellipse2D.Float(cx - r1, cy - r1, d, d);
        double majorStep = 2 * Math.PI / nMajor;
        for (int i = 0; i < majorTicks.length; ++i) {
            majorTicks[i] = makeTick(i * majorStep, r1, r2, cx, cy);
        }
        double minorStep = 2 * Math.PI / nMinor;
        for (int i = 0; i < minorTicks.length; ++i) {
            minorTicks[i] = makeTick(i * minorStep, r1, r3, cx, cy);
        }
        pointer = makePointer(r1);
    }

    public class HideAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Restores the saved angle without firing anything, which drops any uncommitted
            // change.
            angle = initialAngle;
            hideChoiceWindow();
        }
    }

    private class ResetAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Resets to 0 and makes 0 the new initial angle; nothing is fired.
            setAngleAndUpdatePalette(0, true);
        }
    }

    private class CommitAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            hideChoiceWindow();
						// propagate chosen angle
            if (item != null) {
                item.setActionCommand(Double.toString(angle));
								// Storing the committed angle as initial means a later hide keeps
								// it instead of reverting.
								initialAngle = angle;
                item.fireAction();
            }
        }
    }

    private class RotateAction extends AbstractAction {
        private final double delta;

        private RotateAction(String n, double delta) {
            super(n);
            this.delta = delta;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // IEEEremainder wraps the sum into [-180, 180], and the result is then snapped to the
            // nearest 15-degree step. Example: 175 + 15 = 190 wraps to -170, and -170 / 15 =
            // -11.33 rounds to -11, giving -165; 100 + 15 = 115 gives 7.67, which rounds to 8,
            // giving 120.
            double a = Math.IEEEremainder(angle + delta, 360);
            int n = (int) Math.round(a / angleIncrement);
            setAngleAndUpdatePalette(n * angleIncrement, false);
        }
    }
}
