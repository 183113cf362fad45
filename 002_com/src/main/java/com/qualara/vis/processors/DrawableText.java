/*
 * Wraps a PositionedText together with what is drawn around it. That includes a box decoration
 * taken from the text's context, an optional shape the label is attached to with a connecting
 * line, and an optional split of the text into composite pieces. drawDecoration fills and outlines
 * the visible boundary and draws the connecting line. draw draws the connecting line and then the
 * text. Both methods record shapes and colors into the ItemInfo they are given. Alignment and the
 * text-side end of the connecting line are derived from the text's relative position angle and its
 * bounds. No connecting line can appear until attachToShape has been called.
 */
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

public class DrawableText {

    // 0, 1 or 2 depending on the cosine of the relative position angle (1 when there is no angle)
    public static int getVerticalAlignmentValue(PositionedText text) {
        // Example: angle 0 gives cos 1, above 0.4, so 0. Angle pi gives cos -1, so 2. Angle pi/2
        // gives cos 0, so 1.
        Double angle = text.getRelativePositionAngle();
        if (angle != null) {
            if (Math.cos(angle) > 0.4) {
                return 0;
            } else if (Math.cos(angle) < -0.4) {
                return 2;
            }
        }
        return 1;
    }

    private final LabelLocation labelLocation;

    private final BoxDecoration decoration;

    protected final PositionedText text;

    private Shape shapeAttachedTo = null;

    private boolean fixed = true;

    private boolean drawConnectingLine;

    private Length minConnectingLineLength;

    private Point2D shapeAttachmentPoint;

    private AString[] compositeText;

    public DrawableText(PositionedText text) {
        // The field is final and set to null here, so getLabelLocation and getAnchorPoint return
        // null for every instance.
        labelLocation = null;
        this.decoration = text.getContext().getDecoration();
        this.text = text;
        // The text is logged only at level FINER or more detailed, which avoids building its
        // string otherwise.
        if (Log.getLevel().intValue() <= Level.FINER.intValue()) {
            Log.finest("PositionedDrawableText", "<init>", text.toString());
        }
    }

    public TextAlignment getAlignment() {
        // An alignment set on the context takes priority. Otherwise the sine of the angle decides:
        // pi/2 gives sin 1, so RIGHT; -pi/2 gives LEFT; 0 gives CENTER.
        TextAlignment alignment = text.getContext().getAlignment();
        if (alignment != null) {
            return alignment;
        }
        Double angle = text.getRelativePositionAngle();
        if (angle != null) {
            if (Math.sin(angle) > 0.4) {
                return TextAlignment.RIGHT;
            } else if (Math.sin(angle) < -0.4) {
                return TextAlignment.LEFT;
            }
        }
        return TextAlignment.CENTER;
    }

    public Point2D getAnchorPoint() {
        if (labelLocation == null) {
            return null;
        }
        return labelLocation.getAnchorPoint(getBoundary(BoundaryOption.VISIBLE).getBounds2D());

    }

    public double getClippedFraction() {
        // Fraction of characters that are not visible. For example, 8 visible out of 10 gives 0.2.
        return 1.0 - (double) text.getVisibleCharacterCount() / text.getTextAsString().length();
    }

    public Shape getConnectingLine() {
        // A line needs both the connecting-line flag and a shape, and both are set by
        // attachToShape.
        if (drawConnectingLine && shapeAttachedTo != null) {
            Rectangle2D textBounds = getBoundary(BoundaryOption.VISIBLE).getBounds2D();
            if (textBounds == null) {
                return null;
            }
            Rectangle2D shapeBounds = shapeAttachedTo.getBounds2D();
            // A shape less than 0.1 wide or high gets no line.
            if (Math.abs(shapeBounds.getHeight()) < 0.1 || Math.abs(shapeBounds.getWidth()) < 0.1) {
                return null;
            }
            // A text box with no positive area gets no line.
            if (textBounds.getWidth() * textBounds.getHeight() > 0) {
                // The text end is the snapped point on the text box nearest the shape point. The
                // line is dropped if either end lies inside the other's area, or if the ends are
                // closer than the minimum length converted to pixels.
                Point2D textAttachmentPoint = getAttachmentPoint(shapeAttachmentPoint, textBounds);
                if (shapeAttachedTo.contains(textAttachmentPoint) || textBounds.contains(shapeAttachmentPoint)
                        || shapeAttachmentPoint.distance(textAttachmentPoint) < minConnectingLineLength.getValueInPixels(100f)) {
                    return null;
                }
                return new Line2D.Double(textAttachmentPoint, shapeAttachmentPoint);
            }
        }
        return null;
    }

    public BoxDecoration getDecoration() {
        return decoration;
    }

    public Font getFont() {
        return text.getContext().getFont();
    }

    public LabelLocation getLabelLocation() {
        return labelLocation;
    }

    public Point2D getLocation() {
        Rectangle2D bounds2D = text.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
        return new Point2D.Double(bounds2D.getX(), bounds2D.getY());
    }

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

    public boolean isBreaking() {
        return text.isBreaking();
    }

    public boolean isBreakingWithinWords() {
        return text.isBreakingWithinWords();
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setCompositeText(AString[] compositeText) {
        this.compositeText = compositeText;
    }

    public void attachToShape(Shape shape, boolean connectingLine, Length minConnectingLineLength, Point2D shapeAttachmentPoint) {
        this.shapeAttachedTo = shape;
        this.drawConnectingLine = connectingLine;
        // A null minimum becomes Length.ZERO, so getConnectingLine can always call
        // getValueInPixels on it.
        this.minConnectingLineLength = (minConnectingLineLength == null ? Length.ZERO : minConnectingLineLength);
        this.shapeAttachmentPoint = shapeAttachmentPoint;
    }

    public void draw(GraphicsProcessor g, ItemInfo info) {
        if (info != null) {
            info.setTextInformation(text);
        }
        // The processor's color is captured before the line drawing changes the paint, and it is
        // then passed to text.draw.
        Color color = g.getColor();
        Shape line = getConnectingLine();
        if (info != null && line != null) {
            info.put(ItemInfo.SHAPE_KEY, new Shape[] {line});
        }
        if (line != null) {
            // Info is set to null for the line and restored before the text is drawn, so only the
            // text draw carries the item info.
            g.setInfo(null);
            g.setStroke(getDecoration().getBorderStroke());
            g.setPaint(getDecoration().getConnectingLineColor());
            g.draw(line);
        }
        g.setInfo(info);
        text.draw(g, color);
    }

    public void drawDecoration(GraphicsProcessor g, ItemInfo info, Shape visibleBoundary) {
        Shape line = getConnectingLine();
        if (info != null && visibleBoundary != null) {
            // A set stores the boundary and the line without duplicates. The array order follows
            // the HashSet, not insertion order.
            Collection<Shape> set = new HashSet<Shape>();
            set.add(visibleBoundary);
            if (line != null) {
                set.add(line);
            }
            Shape shapes[] = set.toArray(new Shape[set.size()]);
            info.put(ItemInfo.SHAPE_KEY, shapes);
            // Background color and border settings are recorded only when the decoration is
            // visible.
            if (decoration.isVisible()) {
                info.put(ItemInfo.BACKGROUND_COLOR_KEY, NamedColor.getMainColor(decoration.getFillPaint()));
                if (decoration.getBorderColors() != null) {
                    info.put(ItemInfo.BORDER_COLOR_KEY, decoration.getBorderColors());
                }
                if (decoration.getBorders() != null) {
                    info.put(ItemInfo.BORDER_DRAW_KEY, decoration.getBorders());
                }
            }
        }
        // An invisible decoration still has its shapes recorded above, but nothing is drawn for
        // it.
        if (!decoration.isVisible()) {
            return;
        }
        g.setInfo(null);
        Color mainColor = g.getColor();
        Shape bounds = getBoundary(BoundaryOption.VISIBLE);
        if (bounds != null) {
            g.setPaint(decoration.getFillPaint());
            // The pattern is reset to 0 with no color straight after the fill, so the border is
            // drawn without the pattern.
            g.setPattern(decoration.getPatternIndex(), decoration.getBorderColor());
            g.fill(bounds);
            g.setPattern(0, null);
            g.setPaint(decoration.getBorderColor());
            g.setStroke(decoration.getBorderStroke());
            g.draw(bounds);
            g.setPaint(mainColor);
        }
        if (line != null) {
            g.setStroke(decoration.getBorderStroke());
            g.setPaint(decoration.getConnectingLineColor());
            g.draw(line);
        }
        g.setInfo(info);

    }

    public Shape getBoundary(BoundaryOption option) {
        return text.getBoundary(option);
    }

    public int getCompositeIndexAt(int charPosition) {
        // Without composite text, every position is in piece 0.
        if (compositeText == null) {
            return 0;
        }
        // Keeps a running sum of piece lengths. With pieces of length 3 and 4: position 2 is in
        // piece 0, position 5 is in piece 1, and position 9, past the end, falls back to the last
        // piece, 1.
        int total = 0;
        for (int i = 0; i < compositeText.length; i++) {
            total += compositeText[i].length();
            if (charPosition < total) {
                return i;
            }
        }
        return compositeText.length - 1;
    }

    public int getCompositeStart(int index) {
        if (compositeText == null) {
            return 0;
        }
        int total = 0;
        // A piece starts at the sum of the earlier piece lengths. Pieces of length 3 and 4 give
        // starts 0, 3 and 7 for indexes 0, 1 and 2, and any higher index also gives the total, 7.
        for (int i = 0; i < compositeText.length && i < index; i++) {
            total += compositeText[i].length();
        }
        return total;
    }

    public AttributedCharacterIterator getCompositeText(int index) {
        // Without composite text only index 0 works. Any other index reaches the array access
        // below on null and throws NullPointerException.
        if (compositeText == null && index == 0) {
            return getText();
        }
        return compositeText[index].getIterator();
    }

    public Shape getCompositeVisibleBoundary(int index) {
        // A piece ends where the next one starts. For the last piece, getCompositeStart(index + 1)
        // returns the total length.
        int start = getCompositeStart(index);
        int end = getCompositeStart(index + 1);
        return getSubstringBoundary(start, end);
    }

    public int pick(Point2D pickPoint) {
        return text.pick(pickPoint);
    }

    public void setLocation(float x, float y) {
        Rectangle2D bounds = text.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
        // (x, y) is treated as the new top-left corner, so the text is centered half the current
        // width and height away. For example, x 10 with width 40 puts the center at x 30.
        text.centerAt(new Point2D.Double(x + bounds.getWidth() / 2, y + bounds.getHeight() / 2));
    }

    public long size() {
        return text.getRunCount();
    }

    @Override
    public String toString() {
        return text.toString();
    }

    protected Shape getSubstringBoundary(int start, int end) {
        Rectangle2D r = getUntransformedSubstringBoundary(start, end);
        // The boundary is rotated about the origin (0, 0) by the text angle. The rotation is
        // skipped when the angle is 0.
        if (text.getTextAngle() == 0) {
            return r;
        } else {
            return AffineTransform.getRotateInstance(text.getTextAngle(), 0, 0).createTransformedShape(r);
        }
    }

    protected Rectangle2D getUntransformedSubstringBoundary(int start, int end) {
        return text.makeUntransformedBoundary(start, end);
    }

    // Snaps a coordinate to the edge, a quarter point or the middle of the [min, max] span
    private double getAttach(double v, double min, double max) {
        // Trace with min 0 and max 100: v -5 gives 0, v 10 gives 25, v 105 gives 100, v 90 gives
        // 75, v 50 gives 50. A value up to 2 outside an edge snaps to the quarter point, not the
        // edge, so -1 gives 25.
        if (v < min - 2) {
            return min;
        }
        if (v < (3 * min + max) / 4) {
            return (3 * min + max) / 4;
        }
        if (v > max + 2) {
            return max;
        }
        if (v > (3 * max + min) / 4) {
            return (3 * max + min) / 4;
        }
        return (min + max) / 2;

    }

    private Point2D getAttachmentPoint(Point2D pt, Rectangle2D b) {
        // Each axis is snapped on its own, so the point lands on a corner, an edge, a quarter
        // point or the center of the box.
        double x = getAttach(pt.getX(), b.getMinX(), b.getMaxX());
        double y = getAttach(pt.getY(), b.getMinY(), b.getMaxY());
        return new Point2D.Double(x, y);

    }

}
