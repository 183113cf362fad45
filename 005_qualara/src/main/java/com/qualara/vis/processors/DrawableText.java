package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.Length;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.view.styles.LabelLocation;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Level;

/**
 * The base class for all drawable text
 * <p/>
 * Each DrawableText object is drawn in a continuous color with a single font and style
 */
public class DrawableText {
    /**
     * A null angle gives 1. For angle 0, cos is 1, giving 0; for π, cos is -1, giving 2; for π/2,
     * cos is 0, giving 1. The ±0.4 band is about 66° either side of a right angle.
     */
    public static int getVerticalAlignmentValue(PositionedText text) {
        Double angle = text.getRelativePositionAngle();
        int vAlignment = 1;
        if (angle != null) {
            if (Math.cos((double) angle) > 0.4)
                vAlignment = 0;
            else if (Math.cos((double) angle) < -0.4)
                vAlignment = 2;
        }
        return vAlignment;
    }

    private final LabelLocation labelLocation;
    private final BoxDecoration decoration;

    // The shape this text is attached to, if any
    private Shape shapeAttachedTo;
    private boolean fixed;

    protected final PositionedText text;

    private boolean drawConnectingLine;
    private Length minConnectingLineLength;
    private Point2D shapeAttachmentPoint;
    private AString[] compositeText;

    public DrawableText(PositionedText text) {
        shapeAttachedTo = null;
        fixed = true;
        labelLocation = null;
        decoration = text.getContext().getDecoration();

        this.text = text;

        if (Log.getLevel().intValue() <= Level.FINER.intValue())
            Log.finest(text.toString());
    }

    /**
     * An explicit user alignment always wins. Otherwise, for angle π/2, sin is 1, giving RIGHT;
     * for -π/2 it gives LEFT; for 0 or no angle it gives CENTER.
     */
    public TextAlignment getAlignment() {
        TextAlignment userAlignment = text.getContext().getAlignment();
        if (userAlignment != null) return userAlignment;
        TextAlignment horiziontalAlign = TextAlignment.CENTER;
        Double angle = text.getRelativePositionAngle();
        if (angle != null) {
            if (Math.sin((double) angle) > 0.4)
                horiziontalAlign = TextAlignment.RIGHT;
            else if (Math.sin((double) angle) < -0.4)
                horiziontalAlign = TextAlignment.LEFT;
        }
        return horiziontalAlign;
    }

    public Point2D getAnchorPoint() {
        if (labelLocation == null) return null;
        return labelLocation.getAnchorPoint(getBoundary(BoundaryOption.VISIBLE).getBounds2D());

    }

    /**
     * Returns the fraction [0, 1] of the text which was clipped off.
     * 0 means that no text was clipped off; 1 means the entire text was clipped off.
     */
    public double getClippedFraction() {
        // For example, 7 visible of 10 characters gives 0.3. Empty text gives 0.0/0.0, which is
        // NaN.
        return 1 - (double)text.getVisibleCharacterCount() / (double)text.getTextAsString().length();
    }

    /**
     * The line connecting the shape attachment point to the nearest attachment point on the text boundary.
     */
    public Shape getConnectingLine() {
        if (!drawConnectingLine || shapeAttachedTo == null)
            return null;

        Rectangle2D textBounds = getBoundary(BoundaryOption.VISIBLE).getBounds2D();
        if (textBounds == null)
            return null;

        // 0-area bounds
        if (!((textBounds.getWidth() * textBounds.getHeight()) > 0.0))
            return null;
        // The attachment point is snapped onto the text box near the shape point; see getAttach.
        Point2D pntText = getAttachmentPoint(shapeAttachmentPoint, textBounds);

        // Only draw a connecting line if they are not overlapping
        if (shapeAttachedTo.contains(pntText) ||
                textBounds.contains(shapeAttachmentPoint) ||
                !(shapeAttachmentPoint.distance(pntText) >= minConnectingLineLength.getValueInPixels(100.0f)))
            return null;

        return new Line2D.Double(pntText, shapeAttachmentPoint);
    }

    /**
     * The decoration that should appear behind this text.
     */
    public BoxDecoration getDecoration() {
        return decoration;
    }

    /**
     * Returns the Font used by this DrawableText.
     */
    public Font getFont() {
        return text.getContext().getFont();
    }

    public LabelLocation getLabelLocation() {
        return labelLocation;
    }

    public Point2D getLocation() {
        Rectangle2D bound2D = text.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
        return new Point2D.Double(bound2D.getX(), bound2D.getY());
    } // getLocation

    public PositionedText getPositionedText() {
        return text;
    }

    public Shape getShapeAttachedTo() {
        return shapeAttachedTo;
    }

    public AttributedCharacterIterator getText() {
        return text.getText();
    }

    public double getTextAngle() {
        return text.getTextAngle();
    }

    public int getVerticalAlignmentValue() {
        return getVerticalAlignmentValue(text);
    }

    /**
     * Returns true if this text is breaking.
     */
    public boolean isBreaking() {
        return text.isBreaking();
    }

    /**
     * Returns true if the text must be broken within words
     */
    public boolean isBreakingWithinWords() {
        return text.isBreakingWithinWords();
    }

    /**
     * Returns whether the DrawableText should be treated as an object that should never be moved. The default is true.
     */
    public boolean isFixed() {
        return fixed;
    }

    /**
     * Sets whether the DrawableText should be treated as an object that should never be moved. The default is true.
     */
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setCompositeText(AString[] compositeText) {
        this.compositeText = compositeText;
    }

    public void attachToShape(Shape shapeAttachedTo, boolean drawConnectingLine, Length minConnectingLineLength, Point2D attachmentPoint) {
        this.shapeAttachedTo = shapeAttachedTo;
        this.drawConnectingLine = drawConnectingLine;
        // With no minimum given, any non-overlapping distance is enough to draw the line.
        this.minConnectingLineLength = minConnectingLineLength == null ? Length.ZERO : minConnectingLineLength;
        this.shapeAttachmentPoint = attachmentPoint;
    }

    /**
     * Stores the text in info before drawing. The connecting line is drawn first with info
     * cleared, and info is restored before the text so only the text is tracked under it.
     */
    public void draw(GraphicsProcessor proc, ItemInfo info) {
        if (info != null)
            info.setTextInformation(text);

        Color originalColor = proc.getColor();

        // Draw the connecting line
        Shape s = getConnectingLine();
        if (info != null && s != null)
            info.put(ItemInfo.SHAPE_KEY, new Shape[]{s});
        if (s != null) {
            // the connecting line is drawn without the ItemInfo
            proc.setInfo(null);
            proc.setStroke(getDecoration().getBorderStroke());
            proc.setPaint(getDecoration().getConnectingLineColor());
            proc.draw(s);
        }

        proc.setInfo(info);
        text.draw(proc, originalColor);
    }

    /**
     * Draw the box decoration.
     *
     * @param proc The graphics processor on which to draw the decoration.
     * @param info The ItemInfo to associate with this decoration.
     * @param decorationBounds Boundaries of the decoration, not including the connecting line.
     */
    public void drawDecoration(GraphicsProcessor proc, ItemInfo info, Shape decorationBounds) {
        // The HashSet drops a connecting line equal to the bounds, and the order of shapes in the
        // array is not defined.
        Shape attachmentLine = getConnectingLine();

        // Draw the shape
        if (info != null && decorationBounds != null) {
            Collection<Shape> c = new HashSet<Shape>();
            c.add(decorationBounds);
            if (attachmentLine != null)
                c.add(attachmentLine);
            Shape shapes[] = new Shape[c.size()];
            c.toArray(shapes);
            info.put(ItemInfo.SHAPE_KEY, shapes);

            // Set background and border color
            if (decoration.isVisible()) {
                info.put(ItemInfo.BACKGROUND_COLOR_KEY,
                        NamedColor.getMainColor(decoration.getFillPaint()));

                if (decoration.getBorderColors() != null)
                    info.put(ItemInfo.BORDER_COLOR_KEY, decoration.getBorderColors());
                if (decoration.getBorders() != null)
                    info.put(ItemInfo.BORDER_DRAW_KEY, decoration.getBorders());
            }
        }

        if (!decoration.isVisible())
            return;

        proc.setInfo(null);     // these draw operations shouldn't be tracked separately
        Color originalColor = proc.getColor();
        Shape s = getBoundary(BoundaryOption.VISIBLE);
        if (s != null) {
            proc.setPaint(decoration.getFillPaint());
            proc.setPattern(decoration.getPatternIndex(), decoration.getBorderColor());
            proc.fill(s);
            // Pattern is reset so the border stroke and any later fills are not patterned.
            proc.setPattern(0, null);
            proc.setPaint(decoration.getBorderColor());
            proc.setStroke(decoration.getBorderStroke());
            proc.draw(s);
            proc.setPaint(originalColor);
        }
        if (attachmentLine != null) {
            proc.setStroke(decoration.getBorderStroke());
            proc.setPaint(decoration.getConnectingLineColor());
            proc.draw(attachmentLine);
        }
        proc.setInfo(info);
    }

    public Shape getBoundary(BoundaryOption option) {
        return text.getBoundary(option);
    }    // getBoundary

    /**
     * For pieces of length 3 and 4, indices 0–2 give 0 and 3–6 give 1. Any index past the end
     * gives the last piece; no composite text gives 0.
     */
    public int getCompositeIndexAt(int index) {
        if (compositeText == null)
            return 0;
        int i = 0, sum = 0;
        for (; i < compositeText.length; i++) {
            sum += compositeText[i].length();
            if (index < sum)
                return i;
        }
        return compositeText.length - 1;
    }

    /**
     * Get the start index of a composite piece.  If "skip" is true, one extra character is counted
     * after each preceding piece.
     *
     * @param index
     * @param skip
     * @return int > -1
     */
    public int getCompositeStart(int index, boolean skip) {
        if (compositeText == null)
            return 0;
        int sum = 0;
        // For lengths 3 and 4, index 1 gives 4 with skip and 3 without. An index beyond the piece
        // count sums every piece.
        for (int i = 0; i < compositeText.length && i < index; i++)
            sum += (skip) ? compositeText[i].length() + 1 : compositeText[i].length();
        return sum;
    }

    public AttributedCharacterIterator getCompositeText(int index) {
        // Without composite text only index 0 is valid; any other index fails on the null array.
        if (compositeText == null && index == 0)
            return getText();
        return compositeText[index].getIterator();
    }

    public Shape getCompositeVisibleBoundary(int index) {
        // The start skips one separator per earlier piece, and the end stops before the separator
        // that follows. For lengths 3 and 4, index 1 spans [4, 8).
        return getSubstringBoundary(getCompositeStart(index, true), getCompositeStart(index + 1, false) + index, false);
    }

    public int pick(Point2D p) {
        return text.pick(p);
    }

    public void setLocation(float x, float y) {
        Rectangle2D bound2D = text.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
        // (x, y) is the top-left of the visible bounds, converted to a center because the text is
        // positioned by its center.
        text.centerAt(new Point2D.Double(x + bound2D.getWidth() / 2, y + bound2D.getHeight() / 2));
    } // setLocation

    public long size() {
        return text.getRunCount();
    }    // size

    public String toString() {
        return text.toString();
    }

    protected Shape getSubstringBoundary(int beginIndex, int endIndex, boolean onlyVisiblePoints) {
        Rectangle2D b = getUntransformedSubstringBoundary(beginIndex, endIndex, onlyVisiblePoints);
        // Unrotated text returns the rectangle itself. Otherwise it is rotated about the origin,
        // not about its own center.
        if (text.getTextAngle() == 0.0) return b;
        return AffineTransform.getRotateInstance(text.getTextAngle(), 0, 0).createTransformedShape(b);
    }

    /** Returns the untransformed boundary of the substring */
    protected Rectangle2D getUntransformedSubstringBoundary(int beginIndex, int endIndex, boolean onlyVisiblePoints) {
        return text.makeUntransformedBoundary(beginIndex, endIndex, onlyVisiblePoints);
    }

    /**
     * Snaps one coordinate to the box edge, quarter, center or three-quarter point, with 2 pixels
     * of slack past each edge. For min 0 and max 100: -10 gives 0, -1 gives 25, 50 gives 50, 90
     * gives 75, and 110 gives 100.
     */
    private double getAttach(double point, double min, double max) {
        if (point < min - 2)
            return min;
        else if (point < (3 * min + max) / 4)
            return (3 * min + max) / 4.0;
        else if (point > max + 2)
            return max;
        else if (point > (3 * max + min) / 4)
            return (3 * max + min) / 4.0;
        else
            return (min + max) / 2.0;

    }

    private Point2D getAttachmentPoint(Point2D point, Rectangle2D clipRect) {
        double x = getAttach(point.getX(), clipRect.getMinX(), clipRect.getMaxX());
        double y = getAttach(point.getY(), clipRect.getMinY(), clipRect.getMaxY());
        return new Point2D.Double(x, y);
    }

}    // DrawableText
