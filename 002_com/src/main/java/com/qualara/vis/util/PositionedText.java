package com.qualara.vis.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.StringWriter;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is a definition of a paragraph or lines of text that are displayed as a unit.  A PositionedText includes the text to be displayed with
 * font and other display attributes; the anchor position; and layout context information, including optional decoration.
 * <p>
 * The class encapsulates placing text within a boundary, taking into account the display attributes of the font (including
 * sub-scripted and superscripted characters).
 * <p>
 * The PositionedText can handle labels outside shapes (around), or inside them (within).
 * <p>
 * The drawing of the PositionedText can be rotated on the page by a given angle.  Layout options are given in the TextContext that was used
 * when creating the PositionedText.
 * <p>
 * The original parameters (shape, text angle, relative direction, max size, text) are kept so the PositionedText can be rebuilt with a new
 * TextContext.
 */
public class PositionedText {
    /**
     * The TextRun contains a single run of text on a line, and the information about where to draw it.
     */
    public static final class TextRun {

        private float x;
        private float y;
        private AttributedCharacterIterator iter;

        /**
         * Creates a TextRun out of a single run of text.  Note that it may contain subscripted or superscripted characters.
         * @param iterator  the text, with attributes specifying color, font, etc.
         * @param x         location of beginning of text on screen
         * @param y         baseline location of text on screen.
         */
        public TextRun(AttributedCharacterIterator iterator, float x, float y) {
            this.iter = iterator;
            // Moves the iterator to its first character, since callers may hand over an iterator
            // left at its end.
            iter.first();
            this.x = x;
            this.y = y;
        }

        /**
         * Returns the text in this run.
         * @return the characters of the run
         */
        public String getText() {
            StringBuilder b = new StringBuilder();
            for (char c = iter.first(); c != AttributedCharacterIterator.DONE; c = iter.next()) {
                b.append(c);
            }
            return b.toString();
        }

        /**
         * x coordinate of the location of the run of text.  Paired with y, this defines the bottom left corner of the string
         * @return  screen location assigned to the run
         */
        public float getX() {
            return x;
        }

        /**
         * y coordinate of the location of the run of text.  Paired with x this defines the bottom left corner of the string.  This value
         * is the coordinate for the baseline of the run.
         * @return  screen location assigned to the run
         */
        public float getY() {
            return y;
        }

        private void setLocation(double x, double y) {
            this.x = (float) x;
            this.y = (float) y;
        }

        /**
         * Gets the number of characters defined in this run.  Note that this includes all subscripted and superscripted characters.
         * @return number of chars in the run
         */
        public int length() {
            // Uses the begin and end indexes, so the count is right even when the iterator is a
            // window into longer text.
            return iter.getEndIndex() - iter.getBeginIndex();
        }

        /**
         * Gets the definition of the run, including all attributes of all characters in the run.  The begin and end indexes of the iterator
         * contain the characters in the run.
         * @return  AttributedCharacterIterator specifying the characters in the run and their attributes.
         */
        public AttributedCharacterIterator getIterator() {
            return iter;
        }

        /**
         * Does this run contain a character whose superscript attribute matches the one given?
         * @param scriptType   TextAttribute.SUPERSCRIPT_SUB or TextAttribute.SUPERSCRIPT_SUPER.
         * @return  true if the text contains a character with that superscript attribute.
         */
        public boolean containsSuperScript(Integer scriptType) {
            iter.first();
            // Steps from one superscript run to the next instead of one character at a time; the
            // iterator is left moved afterwards.
            while (iter.getIndex() < iter.getEndIndex()) {
                Object superscript = iter.getAttribute(TextAttribute.SUPERSCRIPT);
                if (scriptType.equals(superscript)) {
                    return true;
                }
                iter.setIndex(iter.getRunLimit(TextAttribute.SUPERSCRIPT));
            }
            return false;
        }
    }

    /**
     * Placement angles in radians, measured from north (up); null means centered.
     */
    public static final Double PLACE_CENTER = null;
    public static final Double PLACE_NORTH = 0.0;
    public static final Double PLACE_NE = Math.PI / 4.0;
    public static final Double PLACE_EAST = Math.PI / 2.0;
    public static final Double PLACE_SE = 3 * Math.PI / 4.0;
    public static final Double PLACE_SOUTH = Math.PI; // Also -Math.PI
    public static final Double PLACE_SW = - 3 * Math.PI / 4.0;
    public static final Double PLACE_WEST = - Math.PI / 2.0;
    public static final Double PLACE_NW = - Math.PI / 4.0;

    /**
     * The text to be displayed.  We assume the text has at least one font specified, so we store it as AttributedCharacterIterator
     */
    private final AttributedCharacterIterator text;

    /**
     * Angle to rotate text by before drawing, in radians.
     */
    private final double textAngle;
    /**
     * Relative position angle of the label, relative to the text angle, or null for a center alignment.
     */
    private final Double relativePositionAngle;

    /**
     * How text will be aligned in the display angle's frame.  For all but MIXED alignment, the text will be drawn flush left, flush right,
     * centered or decimal aligned.  For MIXED alignment, each line is right aligned if it is marked as a date or number, left aligned otherwise.
     */
    private final TextAlignment alignment;

    private TextContext context;

    /**
     * Cached boundary shapes, computed as needed.
     */
    private final Shape[] boundaries;

    /**
     * Does this text need vertical handling?  Here we mean characters that must be drawn vertical or rotated, as used in traditional
     * Japanese and some Asian fonts.
     */
    private final boolean verticalHandling;

    /**
     * The list of text runs that we have computed.  Each run is a piece of a line of text with its location; an ellipsis run is added when
     * the space is not sufficient to contain all the text.
     */
    private TextRun[] runs;

    /**
     * Does the text break into two or more lines?
     */
    private boolean isBreaking;

    /**
     * Does the text break within words?
     */
    private boolean isBreakingWithinWords;

    /**
     * Does the text break badly within words?
     */
    private boolean isBadBreakingWithinWords;

    /**
     * Number of characters displayed.
     */
    private int visibleCharacters;

    /**
     * The shape the decoration is drawn in; when null the logical boundary is used.
     */
    private Shape drawableBoundary;

    // Whether alignment is reported as opposite of reality.  Used for labels that are outside a shape; when we put
    // the text to the left of the shape we draw it right aligned, and vice versa.
    private boolean reportOppositeAlignment;

    private Shape shape;

    private boolean isWithinShape = false;
    private Dimension2D maxSize;
    private int numberOfLines;

    /**
     * Remakes a PositionedText using a new TextContext, probably because of a change in color or font size.
     */
    public static PositionedText rebuildPositionedTextByTextContext(PositionedText oldLabel, TextContext newContext) {
        if (oldLabel == null) {
            return null;
        }
        if (oldLabel.isWithinShape) {
            return makeWithinShape(oldLabel.text, newContext, oldLabel.textAngle, oldLabel.relativePositionAngle, oldLabel.shape);
        } else {
            return makeAroundShape(oldLabel.text, newContext, oldLabel.maxSize, oldLabel.textAngle, oldLabel.relativePositionAngle, oldLabel.shape);
        }
    }

    /**
     * Makes a positioned text that is placed within the given shape.
     * @param context
     * @param textAngle
     * @param shape
     * @return
     */
    public static PositionedText makeWithinShape(String text, TextContext context, double textAngle, Double relativePositionAngle, Shape shape) {
        return makeWithinShape(context.getAttributeIterator(text), context, textAngle, relativePositionAngle, shape);
    }

    /**
     * Makes a positioned text that is placed within the given shape.
     * @param context
     * @param textAngle
     * @param shape
     * @return
     */
    public static PositionedText makeWithinShape(AttributedCharacterIterator text, TextContext context, double textAngle, Double relativePositionAngle,
            Shape shape) {
        boolean needsVertical = needsVerticalHandling(text, textAngle, context);
        // Vertical text pointing downward is turned a half turn, so vertical layout only ever sees
        // a sine of zero or more.
        if (needsVertical && Math.sin(textAngle) < 0) {
            textAngle = Math.PI + textAngle;
        }
        PositionedText pText = placeInside(text, context, textAngle, relativePositionAngle, shape, false, needsVertical);
        pText.isWithinShape = true;
        pText.shape = shape;
        return pText;
    }

    /**
     * Makes a positioned text that is placed around the given shape, and will be within a given (untransformed) max size.  The text is
     * placed outside the shape when the relativePositionAngle is given, or centered on it when it is not.
     * @param context
     * @param textAngle
     * @param shape
     * @return
     */
    public static PositionedText makeAroundShape(String text, TextContext context, Dimension2D maxSize, double textAngle,
            Double relativePositionAngle, Shape shape) {
        return makeAroundShape(context.getAttributeIterator(text), context, maxSize, textAngle, relativePositionAngle, shape);
    }

    /**
     * Makes a positioned text that is placed around the given shape.
     * @param context
     * @param textAngle
     * @param shape
     * @return
     */
    public static PositionedText makeAroundShape(AttributedCharacterIterator text, TextContext context, Dimension2D maxSize, double textAngle,
            Double relativePositionAngle, Shape shape) {

        boolean needsVertical = needsVerticalHandling(text, textAngle, context);
        if (needsVertical && Math.sin(textAngle) < 0) {
            textAngle = Math.PI + textAngle;
        }

        if (maxSize == null) {
            // A maximum of 10000 by 10000 stands for no size limit when none is given.
            maxSize = new Dimension(10000, 10000);
        }

        /*
         * First, lay out the text within a rotated rectangle of the max size.  Then center the result on the shape, or place it outside the
         * shape in the given direction.
         */
        Rectangle2D.Double fitRect = new Rectangle2D.Double(0, 0, maxSize.getWidth(), maxSize.getHeight());
        AffineTransform t = AffineTransform.getRotateInstance(textAngle);
        Shape fitShape = t.createTransformedShape(fitRect);

        // The layout rectangle is treated as "outside" as far as relative direction goes.
        PositionedText result = placeInside(text, context, textAngle, relativePositionAngle, fitShape, true, needsVertical);

        if (relativePositionAngle == null) {
            Point2D center = RectangleUtilities.getCentroid(shape);
            result.centerAt(center);
        } else {
            Rectangle2D r = result.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D();
            // The quarter turn turns the north based placement angle into the direction used by
            // placeRotatedRectangleOutsideShape.
            Point2D center = RectangleUtilities.placeRotatedRectangleOutsideShape(r, textAngle, relativePositionAngle - Math.PI / 2.0, shape);
            result.centerAt(center);
        }
        result.shape = shape;
        result.isWithinShape = false;
        result.maxSize = maxSize;
        return result;
    }

    /**
     * This creates a text object and forces it into the given shape, using the given alignment with respect to the display angle.
     * @param text        The text to be drawn, as a character set
     * @param context     The object with font and alignment information
     * @param relativeAngle  the direction relative to the shape to place the positioned text
     * @param forOutsideAnotherShape true if the text is placed outside another shape, false if within the shape
     */
    private static PositionedText placeInside(AttributedCharacterIterator text, TextContext context, double textAngle, Double relativeAngle,
            Shape shape, boolean forOutsideAnotherShape, boolean needsVertical) {

        // The stored position angle is relative to the text angle.
        Double positionAngle = relativeAngle;
        if (relativeAngle != null) {
            // Placement angles are kept relative to the text, so a label rotated by the text angle
            // keeps its side; with text at Pi/2 and a placement of Pi, the stored angle is Pi/2.
            positionAngle = relativeAngle - textAngle;
        }

        // Unless set explicitly in the TextContext, the alignment is computed from the relative direction
        TextAlignment alignment = context.getAlignment();
        if (alignment == null) {
            alignment = getHorizontalAlignment(relativeAngle, textAngle, forOutsideAnotherShape);
        }

        PositionedText result = new PositionedText(text, context, textAngle, positionAngle, alignment);
        // Only computed alignments are reported opposite; alignments set in the TextContext are
        // reported as given.
        if (forOutsideAnotherShape && context.getAlignment() == null) {
            result.reportOppositeAlignment();
        }

        Rectangle2D rectangleInsideShape = null;
        // Angles within 0.01 radians of zero skip the inverse rotation.
        if (Math.abs(textAngle) < 0.01) {
            result.positionInside(shape, needsVertical);
        } else {
            // Lay out within the shape rotated back into the text frame.
            AffineTransform t = AffineTransform.getRotateInstance(-textAngle);
            result.positionInside(t.createTransformedShape(shape), needsVertical);
        }
        // The vertical fix uses the shape without the inverse rotation, unlike the layout above.
        if (needsVertical) {
            rectangleInsideShape = RectangleUtilities.getMaximalRectangleInside(shape);
            Rectangle2D inside = context.getDecoration().shrinkByMargin(rectangleInsideShape);
            result.fixTrueVerticalLocation(inside);
        }
        return result;
    }

    /**
     * Makes outside text be reported right aligned when it is left aligned, and vice versa.
     */
    private void reportOppositeAlignment() {
        reportOppositeAlignment = true;
    }

    static TextAlignment getHorizontalAlignment(Double relativePositionAngle, double textAngle, boolean forOutside) {
        if (relativePositionAngle == null) {
            return TextAlignment.CENTER;
        }
        // The sine is divided by sin(Pi/4), so at the diagonal directions v is about 1 and at east
        // or west about 1.41; the 0.49 bands place north and south in CENTER.
        double v = Math.sin(relativePositionAngle - textAngle) / Math.sin(Math.PI / 4);
        if (forOutside) {
            // For text outside a shape the sign is flipped so text east of the shape aligns left,
            // toward the shape; getAlignment flips the reported value back.
            v = -v;
        }
        // The sine is normalized by sin(Pi/4); the middle band maps to CENTER
        if (v > 0.49) {
            return TextAlignment.RIGHT;
        } else if (v < -0.49) {
            return TextAlignment.LEFT;
        } else {
            return TextAlignment.CENTER;
        }
    }

    /**
     * Is the text angle closer to vertical than to horizontal?
     * @param textAngle
     * @return
     */
    private static boolean mostlyVertical(double textAngle) {
        // 1 over the square root of 2 is cos(Pi/4), so angles beyond 45 degrees from horizontal,
        // either way, count as mostly vertical.
        return Math.abs(Math.cos(textAngle)) < 1 / Math.sqrt(2);
    }

    /**
     * Do we need to use special vertical character handling rules for this text?  True when the text is mostly vertical and either the
     * baseline is rotated or the text has characters that cannot simply be rotated.
     * @param text
     * @param textAngle
     * @param context
     * @return
     */
    private static boolean needsVerticalHandling(AttributedCharacterIterator text, double textAngle, TextContext context) {
        return mostlyVertical(textAngle) && (context.isBaselineRotated() || context.cannotRotateSimply(text));
    }

    /**
     * Note: Construction should be via static construction methods makeWithinShape and makeAroundShape.
     * @param iter      the text to position
     * @param context    context information, including font information
     * @param textAngle Angle to rotate text by before drawing.
     * @param relativePositionAngle     angle of the placement relative to the text angle, or null for centered
     */
    private PositionedText(AttributedCharacterIterator iter, TextContext context, double textAngle, Double relativePositionAngle,
            TextAlignment alignment) {
        // Empty text passes the assert; otherwise the first character must have a font attribute.
        assert iter.first() == AttributedCharacterIterator.DONE || iter.getAttribute(TextAttribute.FONT) != null : "Iter passed to PositionedText did not have a defined font ";
        this.text = iter;
        this.context = context;
        this.textAngle = textAngle;
        this.verticalHandling = needsVerticalHandling(iter, textAngle, context);
        this.relativePositionAngle = relativePositionAngle;
        this.alignment = alignment;
        this.boundaries = new Shape[4];
    }

    public TextAlignment getAlignment() {
        if (reportOppositeAlignment) {
            if (alignment == TextAlignment.LEFT) {
                return TextAlignment.RIGHT;
            }
            if (alignment == TextAlignment.RIGHT) {
                return TextAlignment.LEFT;
            }
        }
        return alignment;
    }

    public TextContext getContext() {
        return context;
    }

    /**
     * Distance between the highest and lowest baselines plus the font size.
     */
    public float getLogicalHeight() {
        // Needs at least one run; runs is filled at construction and, through the ellipsis
        // fallback, is never empty.
        float ymin = runs[0].getY();
        float ymax = ymin;
        for (int i = 1; i < runs.length; i++) {
            ymin = Math.min(ymin, runs[i].getY());
            ymax = Math.max(ymax, runs[i].getY());
        }
        return (ymax - ymin) + context.getFont().getSize2D();
    }

    public Double getRelativePositionAngle() {
        return relativePositionAngle;
    }

    public int getRunCount() {
        return runs.length;
    }

    public int getNumberOfLines() {
        return numberOfLines;
    }

    public String getTextAsString() {
        StringBuilder b = new StringBuilder();
        for (char c = text.first(); c != AttributedCharacterIterator.DONE; c = text.next()) {
            b.append(c);
        }
        return b.toString();
    }

    public AttributedCharacterIterator getText() {
        return text;
    }

    public double getTextAngle() {
        return textAngle;
    }

    public int getVisibleCharacterCount() {
        return visibleCharacters;
    }

    /**
     * Does this text contain words that are broken badly across lines?
     * @return
     */
    public boolean isBadBreakingWithinWords() {
        return isBadBreakingWithinWords;
    }

    /**
     * Does this text span more than one line?
     * @return
     */
    public boolean isBreaking() {
        return isBreaking;
    }

    /**
     * Does this text contain any words that are broken across lines?
     * @return
     */
    public boolean isBreakingWithinWords() {
        return isBreakingWithinWords;
    }

    public void setDrawableBoundary(Shape shape) {
        drawableBoundary = shape;
    }

    /**
     * Move this text layout so the center of its logical boundary is at the given point
     * @param p
     */
    public void centerAt(Point2D p) {
        // Both points are taken into the unrotated layout frame, each run is moved and the cached boundaries are cleared.
        Rectangle2D r = getBoundary(BoundaryOption.LOGICAL).getBounds2D();
        AffineTransform t = AffineTransform.getRotateInstance(-textAngle);
        // The move is done in the unrotated frame because runs are stored there and rotated only
        // when drawn.
        Point2D from = t.transform(new Point2D.Double(r.getCenterX(), r.getCenterY()), null);
        Point2D to = t.transform(p, null);

        double dx = to.getX() - from.getX();
        double dy = to.getY() - from.getY();

        for (TextRun run : runs) {
            run.setLocation(run.getX() + dx, run.getY() + dy);
        }
        // All four cached boundaries depend on run locations, so every move must clear them or
        // getBoundary returns stale shapes.
        boundaries[0] = null;
        boundaries[1] = null;
        boundaries[2] = null;
        boundaries[3] = null;

    }

    public Shape getDrawableBoundary() {
        return drawableBoundary;
    }

    /**
     * @param g         anything that implements TextDrawingProcessor, such as a drawing context or picker.
     * @param paint     paint for the text
     */
    public void draw(TextDrawingProcessor g, Paint paint) {
        BoxDecoration decoration = context.getDecoration();
        if (decoration.isVisible()) {
            drawDecoration(g, decoration);
        }

        // Rotate once for all the text pieces, since they keep the same locations relative to one another.
        if (textAngle != 0) {
            g.rotate(textAngle, 0, 0);
        }

        // set color of text
        g.setPaint(paint);

        g.setFont(this.context.getFont());

        // Measured once per draw, since every vertically drawn character uses the same square
        // cell.
        double maxCharHeight = context.getFont().getMaxCharBounds(context.getFontRenderContext()).getHeight();

        for (TextRun run : runs) {
            if (verticalHandling && this.context.isBaselineRotated()) {
                // Use the max char height so fonts with large built in leading do not overlap the next character
                drawHorizontalInVerticalCharacter(g, run.iter, run.x, run.y, maxCharHeight);
            } else if (verticalHandling && run.length() == 1 && this.context.cannotRotateSimply(run.getIterator().first())) {
                // In traditional vertical text some characters have to be drawn rotated.
                drawSpecialVerticalCharacter(g, run.iter, run.x, run.y);
            } else if (verticalHandling && this.context.getTwoCharacterVertical()) {
                // Two-character vertical runs are drawn horizontally within the column.
                drawHorizontalInVerticalCharacter(g, run.getIterator(), run.x, run.y, maxCharHeight);
            } else {
                // Else just draw the text as is.
                g.drawString(run.getIterator(), run.getX(), run.getY());
            }
        }

        if (textAngle != 0) {
            g.rotate(-textAngle, 0, 0);
        }
    }

    /**
     * Draws the background and border of a text object, if there is one.
     * @param g
     * @param decoration
     */
    private void drawDecoration(TextDrawingProcessor g, BoxDecoration decoration) {
        // Nothing to draw if fill and border are fully transparent, unless the processor needs invisible items.
        if (!g.needsInvisibles() && getColor(decoration.getFillPaint()).getAlpha() == 0 && decoration.getBorderColor().getAlpha() == 0
                && decoration.getBorderColors() == null) {
            return;
        }
        Shape boundary = drawableBoundary;
        if (boundary == null) {
            boundary = this.getBoundary(BoundaryOption.LOGICAL);
        }
        if (boundary == null) {
            return;
        }
        g.setPaint(decoration.getFillPaint());
        g.fill(boundary);
        g.setPaint(decoration.getBorderColor());
        BorderPainter.drawBorders(g, boundary, decoration.getBorderStroke(), decoration.getBorderColor(), decoration.getBorders(),
                decoration.getBorderColors(), decoration.getFillPaint());
        // Drawing the borders may leave a custom stroke on the processor; a default stroke is set
        // back for later drawing.
        g.setStroke(new BasicStroke());
    }

    private Color getColor(Paint paint) {
        if (paint instanceof Color) {
            return (Color) paint;
        } else {
            return Color.red; // shouldn't happen.
        }
    }

    /**
     * Gets the bounding shape of this text, rotated by the text angle.  Results are cached.
     * @param option
     *     UNTRANSFORMED - the box around the text runs, before rotation.
     *     LOGICAL - the text box expanded to the decoration border.
     *     VISIBLE - with a visible border, the box expanded to the border and the border stroke width.
     *     LOGICAL_WITH_MARGINS - the box expanded to the decoration margin.
     */
    public Shape getBoundary(BoundaryOption option) {
        // The untransformed box is the base for every other option and is computed first from all
        // runs; character positions 0 to Integer.MAX_VALUE cover every run.
        if (boundaries[BoundaryOption.UNTRANSFORMED.getIndex()] == null) {
            boundaries[BoundaryOption.UNTRANSFORMED.getIndex()] = makeUntransformedBoundary(0, Integer.MAX_VALUE);
        }
        int index = option.getIndex();
        if (boundaries[index] == null) {
            Rectangle2D boundary = (Rectangle2D) boundaries[BoundaryOption.UNTRANSFORMED.getIndex()];
            BoxDecoration decoration = context.getDecoration();

            if (option == BoundaryOption.LOGICAL) {
                boundary = decoration.expandToBorder(boundary);
            }

            if (option == BoundaryOption.VISIBLE && decoration.hasBorder() && decoration.isVisible()) {
                // If there is a visible border we add its width.
                boundary = decoration.expandToBorder(boundary);
                boundary = RectangleUtilities.expand(boundary, decoration.getBorderStroke().getLineWidth());
            } else if (option == BoundaryOption.LOGICAL_WITH_MARGINS) {
                boundary = decoration.expandToMargin(boundary);
            }

            // Only the rotated shapes are cached per option; callers needing a rectangle take
            // getBounds2D of the result.
            if (textAngle == 0) {
                boundaries[index] = boundary;
            } else {
                AffineTransform t = AffineTransform.getRotateInstance(textAngle);
                boundaries[index] = t.createTransformedShape(boundary);
            }
        }
        return boundaries[index];
    }

    /**
     * Compute the unrotated boundary for the runs covering the given character range.
     */
    public Rectangle2D makeUntransformedBoundary(int startIndex, int endIndex) {
        double xmin = Double.POSITIVE_INFINITY, xmax = Double.NEGATIVE_INFINITY;
        Rectangle2D maxCharBounds = context.getMaxCharBounds(this.text);

        double ymin, ymax;
        int index = 0;
        int firstIndex = -1;
        int lastIndex = -1;
        for (int i = 0; i < runs.length; i++) {
            TextRun run = runs[i];
            int runLength = run.length();
            // A run is included when its character range touches the requested range; with runs of
            // length 5 and 5, a start of 5 includes both, because the test includes the shared
            // end.
            if (startIndex <= (index + runLength) && endIndex >= index) {
                if (firstIndex < 0) {
                    firstIndex = i;
                }
                lastIndex = i;
                xmin = Math.min(xmin, run.getX());
                // With rotated baselines each run is a single character turned on its side, so its
                // x extent is the max character height, not its measured width.
                if (mostlyVertical(textAngle) && context.isBaselineRotated()) {
                    xmax = Math.max(xmax, run.getX() + maxCharBounds.getHeight());
                } else {
                    xmax = Math.max(xmax, run.getX() + context.measureWidth(run.getIterator()));
                }
            }
            index += runLength;
        }

        // The y locations of the runs are baselines; extend them by the max char bounds.
        double y1 = (runs[firstIndex]).getY();
        double y2 = (runs[lastIndex]).getY();
        // Run y values are baselines and maxCharBounds.getY() is negative, so ymin sits one
        // maximum ascent above the highest baseline.
        ymin = Math.min(y1, y2) + maxCharBounds.getY();
        ymax = Math.max(y1, y2) + maxCharBounds.getMaxY();

        // Superscripts on the first line or subscripts on the last line extend the y bounds
        boolean anySuper = false, anySub = false;
        for (TextRun run : this.runs) {
            // Exact float equality with the first run's y picks out runs on the first line; this
            // works because runs on one line share one y value.
            if (run.getY() == this.runs[0].getY() && run.containsSuperScript(TextAttribute.SUPERSCRIPT_SUPER)) {
                anySuper = true;
            }
            if (run.getY() == this.runs[this.runs.length - 1].getY() && run.containsSuperScript(TextAttribute.SUPERSCRIPT_SUB)) {
                anySub = true;
            }
        }
        // The sixth of the font size is the allowance for superscript raise; with 12 point type
        // the box grows by 2 units.
        if (anySuper) {
            // Superscripted text raised above the run
            ymin -= (context.getFont().getSize2D() / 6);
        }
        if (anySub) {
            // Subscripted text lowered below the run
            ymax += (context.getFont().getSize2D() / 6);
        }
        return new Rectangle2D.Double(xmin, ymin, xmax - xmin, ymax - ymin);
    }

    /**
     * Move this text layout by the given offset in X and Y, in our untransformed layout coordinate system
     * @param dx
     * @param dy
     */
    public void moveBy(double dx, double dy) {
        for (TextRun run : runs) {
            run.setLocation(run.getX() + dx, run.getY() + dy);
        }
        boundaries[0] = null;
        boundaries[1] = null;
        boundaries[2] = null;
        boundaries[3] = null;
    }

    /**
     * Finds the location within the text at the given point, by drawing the text into a picker.
     */
    public int pick(Point2D pickPoint) {
        PickPositionedText picker = new PickPositionedText(context.getFontRenderContext());
        picker.start(pickPoint);
        draw(picker, Color.black);
        return picker.getLocation();
    }

    /**
     * Prepare a debugging description of this PositionedText
     */
    @Override
    public String toString() {
        StringWriter w = new StringWriter();
        w.write(super.toString());
        w.write(" '");
        String testAsString = getTextAsString();
        if (testAsString.length() > 20) {
            w.write(testAsString.substring(0, 20) + "...");
        } else {
            w.write(testAsString);
        }
        w.write("'");
        if (textAngle != 0) {
            w.write(", " + r(textAngle) + "° text");
        }
        w.write(", " + this.alignment);
        if (relativePositionAngle == null) {
            w.write(", loc=center");
        } else {
            w.write(", loc=" + r(relativePositionAngle) + "°");
        }

        w.write(": " + runs.length + " runs");

        if (isBadBreakingWithinWords) {
            w.write(", breaksWordsBadly");
        } else if (isBreakingWithinWords) {
            w.write(", breaksWords");
        } else if (isBreaking) {
            w.write(", breaks");
        }

        if (visibleCharacters < testAsString.length()) {
            w.write(", " + visibleCharacters + "/" + testAsString.length() + " visible");
        }
        w.write(", context[" + context.toString() + "]");

        return w.getBuffer().toString();
    }

    TextRun[] getRuns() {
        return runs;
    }

    /**
     * Gets the vertical scheme: 0 == middle, -1 = top, 1= bottom.
     * @return
     */
    int getVerticalAlignment() {
        if (relativePositionAngle == null) {
            return 0;
        }
        // A negative cosine divided by sin(Pi/4): north gives about -1.41 for top, south +1.41 for
        // bottom, and east and west 0 for middle.
        double v = -Math.cos(relativePositionAngle) / Math.sin(Math.PI / 4);
        // The cosine is normalized by sin(Pi/4); the middle band maps to 0
        return v > 0.49 ? 1 : (v < -0.49 ? -1 : 0);
    }

    /**
     * Draw characters that are horizontal in vertical text, rotated a quarter turn about the center of a square of the given height.
     */
    private void drawHorizontalInVerticalCharacter(TextDrawingProcessor g, AttributedCharacterIterator text, float x, float y, double height) {

        GlyphVector glyphVector = context.getFont().createGlyphVector(context.getFontRenderContext(), text);
        Rectangle2D size = glyphVector.getLogicalBounds();
        // The cell is a square of the given height starting at the glyph's logical top left, and
        // the quarter turn is about its center.
        Rectangle2D bounds = new Rectangle2D.Double(x + size.getX(), y + size.getY(), height, height);
        float midX = (float) bounds.getCenterX();
        float midY = (float) bounds.getCenterY();
        // The reverse rotation after drawing keeps the processor transform unchanged for the
        // following runs.
        g.rotate(-Math.PI / 2, midX, midY);
        g.drawString(text, x, y);
        g.rotate(Math.PI / 2, midX, midY);
    }

    /**
     * Draw a character that needs special rotation in traditional vertical text.  The rotation method is one of:
     * <ul>
     * <li>1: no rotation
     * <li>2: rotated a quarter turn, aligned to the top of the cell (half width characters moved by the glyph width)
     * <li>3: rotated a quarter turn, aligned to the bottom of the cell
     * <li>0: rotated a quarter turn
     * <li>4: the glyph outline mirrored horizontally and filled
     * </ul>
     */
    private void drawSpecialVerticalCharacter(TextDrawingProcessor g, AttributedCharacterIterator character, float x, float y) {
        // The method code comes from the first character of the run; runs drawn here hold only one
        // character.
        byte method = context.getVerticalCharacterRotation().getRotationMethod(character.setIndex(character.getBeginIndex()));
        GlyphVector glyphVector = context.getFont().createGlyphVector(context.getFontRenderContext(), character);
        Rectangle2D glyphBounds = glyphVector.getVisualBounds();
        Rectangle2D size = glyphVector.getLogicalBounds();
        Rectangle2D bounds = new Rectangle2D.Double(x + size.getX(), y + size.getY(), size.getWidth(), size.getHeight());
        float midX = (float) bounds.getCenterX();
        float midY = (float) bounds.getCenterY();
        double RIGHTANGLE = Math.PI / 2;

        // EMF processors get a slightly smaller rotation angle.
        if (g.getClass().getName().contains("EMF")) {
            RIGHTANGLE = RIGHTANGLE - .00001;
        }
        if (method == 1) {
            g.drawString(character, x, y);
        } else if (method == 2) {
            g.rotate(-RIGHTANGLE, midX, midY);
            x = (float) (bounds.getMaxX() - glyphBounds.getMaxX());
            y = (float) (bounds.getMinY() - glyphBounds.getMinY());
            // A cell at least one and a half times taller than wide is treated as a half width
            // character and is moved down by the glyph width.
            if (bounds.getWidth() * 1.5 < bounds.getHeight()) {
                // Half width character
                y += glyphBounds.getWidth();
            }
            g.drawString(character, x, y);
            g.rotate(RIGHTANGLE, midX, midY);
        } else if (method == 3) {
            g.rotate(-RIGHTANGLE, midX, midY);
            x = (float) (bounds.getMaxX() - glyphBounds.getMaxX());
            y = (float) (bounds.getMaxY() - glyphBounds.getMinY() - glyphBounds.getHeight());
            g.drawString(character, x, y);
            g.rotate(RIGHTANGLE, midX, midY);
        } else if (method == 0) {
            g.rotate(-RIGHTANGLE, midX, midY);
            g.drawString(character, x, y);
            g.rotate(RIGHTANGLE, midX, midY);
        } else if (method == 4) {
            // Mirroring is scale(-1, 1) after a translation by the cell height, so the flipped
            // outline stays inside the cell instead of to the left of x.
            AffineTransform t = AffineTransform.getTranslateInstance(x + bounds.getHeight(), y);
            t.scale(-1, 1);
            g.fill(t.createTransformedShape(glyphVector.getOutline()));
        } else {
            throw new IllegalStateException("Bad method: " + method);
        }
    }

    /**
     * Move vertically handled text within the given rectangle according to the relative position angle.
     * @param inner
     */
    private void fixTrueVerticalLocation(Rectangle2D inner) {

        if (relativePositionAngle == null) {
            return;
        }
        // Unlike getVerticalAlignment, this uses the sine, because in vertical handling the
        // placement is measured along x.
        double v = -Math.sin(relativePositionAngle) / Math.sin(Math.PI / 4);
        // The sine is normalized by sin(Pi/4); the middle band maps to 0
        int angle = v > 0.49 ? 1 : (v < -0.49 ? -1 : 0);

        Rectangle2D b = getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D();
        // extra is negative when the text is taller than the rectangle, which moves it up or left
        // past the rectangle edge.
        double extra = inner.getHeight() - b.getHeight();
        if (angle == 0) {
            double topShouldBe = inner.getY() + extra / 2;
            // moveBy shifts x, not y, because vertical columns are stacked along y and the
            // position across the shape is along x in the layout frame.
            moveBy(topShouldBe - b.getY(), 0);
        } else if (angle == 1) {
            double topShouldBe = inner.getY() + extra;
            moveBy(topShouldBe - b.getY(), 0);
        } // and for angle == -1 we don't do anything.
    }

    private double getMaxHeight(double maxHeight, char c) {
        // Halfwidth forms take half the height.
        if (c >= 0xff61 && c <= 0xffdc) {
            maxHeight = maxHeight / 2;
        }
        return maxHeight;
    }

    /**
     * Can a given subset of the iterator be a run, or do we need to be finishing it up and start a new run here?
     * @param start    index for start of run
     * @param end      index for end of (possible) run
     * @return
     */
    private boolean isRun(int start, int end) {
        if (start == end) {
            return true;
        }
        // In two character vertical mode a run stops at two characters, so isRun(i, i + 1) is the
        // last call that returns true.
        if (context.getTwoCharacterVertical() && (end - start) > 1) {
            return false;
        }
        // A character that needs special rotation ends the run before it, so it is laid out on its
        // own.
        return !context.cannotRotateSimply(text.setIndex(end));
    }

    private LinkedList<TextRun> makeBasicRuns(Font font, float wrapWidth, double wrapHeight, float fontHeight, float ascent) {
        LinkedList<TextRun> runList = new LinkedList<TextRun>();

        // The line limit is the number of whole font sizes in the height plus one, so wrapping can
        // give at least one line more than fits; the ellipsis logic below trims the extra.
        TextWrapping wrapping = new TextWrapping(text, context, wrapWidth, (int) (wrapHeight / font.getSize2D()) + 1);

        isBreaking = wrapping.breaksAdded();
        isBreakingWithinWords = wrapping.breaksAddedWithinWords();
        isBadBreakingWithinWords = wrapping.badBreaksAddedWithinWords();

        float currentVerticalOffset = 0;
        AttributedCharacterIterator[] paragraphs = wrapping.getResultAsIterators();
        this.numberOfLines = paragraphs.length;
        // Now we have the lines separated by hard and soft breaks, lay them out according to the alignment.
        String ellipsis = context.getEllipsis();

        runLoop: for (AttributedCharacterIterator lineText : paragraphs) {

            // The 0.05 tolerance keeps a line whose bottom lands on wrapHeight apart from float
            // rounding; with font height 12 and wrap height 36, three lines fit and the fourth
            // does not.
            if (currentVerticalOffset + fontHeight < wrapHeight + 0.05) {
                makeHorizontalRunInside(lineText, currentVerticalOffset + ascent, wrapWidth, runList);
            } else {
                // The wrapped text goes off the rectangle, so add an ellipsis at the end of the previous line
                if (currentVerticalOffset != 0) {
                    // The list can still be empty here when an earlier line produced no runs; in
                    // that case a lone ellipsis is shown on this row instead.
                    if (runList.isEmpty()) {
                        makeHorizontalRunInside(context.getAttributeIterator(ellipsis), currentVerticalOffset + ascent, wrapWidth, runList);
                        break runLoop;
                    }
                    TextRun last = runList.removeLast();
                    int length = last.length();
                    AttributedCharacterIterator s = replaceEndWithString(last.iter, length, ellipsis);

                    // Shorten the line until it fits with the ellipsis
                    while (length > 0 && font.getStringBounds(s, 0, length + ellipsis.length(), context.getFontRenderContext()).getWidth() > wrapWidth) {
                        s = replaceEndWithString(last.iter, --length, ellipsis);
                    }
                    makeHorizontalRunInside(s, last.getY(), wrapWidth, runList);
                    // The ellipsis is counted as characters of the final run, so one is taken back
                    // here; this count assumes an ellipsis one character long.
                    visibleCharacters--;
                    break runLoop;
                } else {

                    // The first row is too big, just draw it, though.
                    makeHorizontalRunInside(lineText, currentVerticalOffset + ascent, wrapWidth, runList);
                    // These characters are subtracted here and added back when runs are counted,
                    // so an overflowing first line adds nothing to visibleCharacters.
                    visibleCharacters -= (lineText.getEndIndex() - lineText.getBeginIndex());
                }
            }
            currentVerticalOffset += fontHeight;
        }
        return runList;
    }

    /**
     * @param lineText  - text of the line
     * @param y         - baseline of the line
     * @param wrapWidth
     * @param list      - list the runs are added to
     */
    private void makeHorizontalRunInside(AttributedCharacterIterator lineText, float y, float wrapWidth, LinkedList<TextRun> list) {
        int runEnd;
        int end = lineText.getEndIndex();
        lineText.first();

        List<Float> lengths = new ArrayList<Float>();
        List<Integer> indices = new ArrayList<Integer>();

        int start = lineText.getIndex();
        // getRunLimit with no argument splits at every attribute change, so each font, color or
        // superscript segment becomes its own TextRun placed at the running x.
        runEnd = lineText.getRunLimit();
        float width = context.measureWidth(lineText, start, runEnd);
        float totalWidth = width;
        lengths.add(width);
        while (runEnd < end) {
            // indices holds the start of each run and lengths its width, in matching order; both
            // lists always have the same size after the final add below.
            indices.add(new Integer(start));
            start = runEnd;
            lineText.setIndex(runEnd);
            runEnd = lineText.getRunLimit();
            width = context.measureWidth(lineText, start, runEnd);
            totalWidth = totalWidth + width;
            lengths.add(width);
        }
        indices.add(new Integer(start));

        TextAlignment finalAlignment = alignment;
        if (alignment == TextAlignment.MIXED) {
            lineText.first();
            if (Boolean.TRUE.equals(lineText.getAttribute(TextAlignment.DATE_OR_NUMBER))) {
                finalAlignment = TextAlignment.RIGHT;
            } else {
                finalAlignment = TextAlignment.LEFT;
            }
        }
        // The starting x is computed from the total width of all runs, so alignment applies to the
        // whole line, not to each run.
        float x = getStartingX(finalAlignment, wrapWidth, totalWidth, lineText);

        int runs = lengths.size();
        if (runs == 1) {
            // The whole thing is a run
            list.add(new TextRun(lineText, x, y));
        } else {
            for (int i = 0; i < runs - 1; i++) {
                list.add(new TextRun(makeAciForRun(lineText, indices.get(i).intValue(), indices.get(i + 1)), x, y));
                x = x + lengths.get(i).floatValue();
            }
            // A null end tells makeAciForRun to copy up to the end of the line text.
            list.add(new TextRun(makeAciForRun(lineText, indices.get(runs - 1).intValue(), null), x, y));
        }
    }

    /**
     * @param alignment
     * @param wrapWidth
     * @param totalWidth
     * @param lineText
     * @return
     */
    private float getStartingX(TextAlignment alignment, float wrapWidth, float totalWidth, AttributedCharacterIterator lineText) {
        float x = 0;
        if (alignment == TextAlignment.CENTER) {
            x = (wrapWidth - totalWidth) / 2;
        } else if (alignment == TextAlignment.RIGHT) {
            x = wrapWidth - totalWidth;
        } else if (alignment == TextAlignment.DECIMAL) {
            Float offset = context.getDecimalOffset();
            if (offset == null) {
                // With no decimal offset the decimal point is placed at the middle of the wrap
                // width; with one, it is placed that far from the right edge.
                x = wrapWidth / 2 - context.measureWidthToDecimal(lineText);
            } else {
                x = wrapWidth - context.measureWidthToDecimal(lineText) - offset;
            }
        }
        return x;
    }

    /**
     * Creates a set of runs for vertically handled text, laid out in columns.
     * @param wrapWidth
     * @param wrapHeight
     * @param fontHeight
     * @param ascent
     * @return
     */
    private LinkedList<TextRun> makeVerticalRuns(float wrapWidth, double wrapHeight, float fontHeight, float ascent) {
        LinkedList<TextRun> runList = new LinkedList<TextRun>();
        // Columns are spaced at a quarter more than the font size; with a 12 point font each new
        // column starts 15 units further down in the unrotated frame.
        float columnwidth = fontHeight * 5 / 4;
        Point2D loc = new Point2D.Double(0, 0);

        int i = 0;
        for (int textLength1 = text.getEndIndex(); i < textLength1;) {
            // The loc.getY() != 0 test lets the first column always be filled even when wrapHeight
            // is smaller than one font height.
            if (loc.getY() != 0 && loc.getY() + fontHeight > wrapHeight) {
                // Got at least one column.  Stop here before we overflow.
                break;
            }
            char c = text.setIndex(i);
            if ((c == '\n' || c == '\r') && !context.getIgnoreNewLines()) {
                newColumn(loc, columnwidth);
                i++;
                char next = text.setIndex(i);
                if (i < textLength1) {
                    // A CR followed by LF, or LF followed by CR, is one break; two equal
                    // characters in a row, such as two LFs, give two new columns.
                    if ((next == '\r' || next == '\n') && next != c) {
                        // Skip over a CR LF pair.
                        i++;
                    }
                }
                continue;
            }

            if (context.cannotRotateSimply(c)) {
                double rotatedVerticalExtent = getMaxHeight(fontHeight, c);
                if (loc.getX() + rotatedVerticalExtent > wrapWidth) {
                    newColumn(loc, columnwidth);
                    continue;
                }
                runList.add(new TextRun(new SubAttributedCharacterIterator(text, i, i + 1), (float) loc.getX(), (float) loc.getY() + ascent));
                moveWithinColumn(loc, rotatedVerticalExtent);
                i++;
            } else if (!context.isBaselineRotated()) {
                // Collect the longest run starting at i that fits in the column.
                int j = i;
                float len = 0;
                AttributedCharacterIterator layout = null;
                boolean needNewColumn = false;
                // Grows the run one character at a time while isRun allows it; each trial is
                // measured from i, so len always holds the width of the whole candidate run, not
                // just the newest character.
                while (j < text.getEndIndex() && isRun(i, j)) {
                    AttributedCharacterIterator trial = new SubAttributedCharacterIterator(text, i, j + 1);
                    if (context.getTwoCharacterVertical()) {
                        len = fontHeight;
                    } else {
                        len = context.measureWidth(trial);
                    }
                    // The trial that overflows is not kept, so layout stays at the last run that
                    // fit; when even one character overflows, layout stays null and only a new
                    // column is started.
                    if (loc.getX() + len > wrapWidth) {
                        needNewColumn = true;
                        break;
                    }
                    layout = trial;
                    j++;
                }
                if (layout != null) {
                    runList.add(new TextRun(layout, (float) loc.getX(), (float) loc.getY() + ascent));
                    moveWithinColumn(loc, len);
                }
                if (needNewColumn) {
                    newColumn(loc, columnwidth);
                    // Stops once the new column would start past wrapHeight, leaving i short of
                    // the text end so the ellipsis handling below runs.
                    if (loc.getY() + fontHeight > wrapHeight) {
                        break;
                    }
                }
                // When layout is null and a new column was started, j equals i, so the same
                // character is tried again at the top of the new column.
                i = j;
            } else {
                AttributedCharacterIterator layout = new SubAttributedCharacterIterator(text, i, i + 1);
                if (loc.getX() + fontHeight > wrapWidth) {
                    newColumn(loc, columnwidth);
                    if (loc.getY() + fontHeight > wrapHeight) {
                        break;
                    }
                    continue;
                }
                runList.add(new TextRun(layout, (float) loc.getX(), (float) loc.getY() + ascent));
                moveWithinColumn(loc, fontHeight);
                i++;
            }
        }
        // An empty run list always gets a single ellipsis run, so runs is never empty after
        // vertical layout, and visibleCharacters drops by one so the ellipsis itself is not
        // counted as text.
        if (runList.isEmpty()) {
            // Nothing fits, so show just the ellipsis.
            AttributedCharacterIterator ellipsisIter = context.getAttributeIterator(context.getEllipsis());
            runList.add(new TextRun(ellipsisIter, (float) loc.getX(), (float) loc.getY() + ascent));
            visibleCharacters--;
        } else if (i < text.getEndIndex()) {
            // Text was cut off; end the last run with an ellipsis.
            AttributedCharacterIterator ellipsisIter = context.getAttributeIterator(context.getEllipsis());
            TextRun last = runList.removeLast();
            double ellipisSize = context.measureWidth(ellipsisIter);
            float runLength = context.measureWidth(last.getIterator());
            // A run of one character cannot be shortened, so the ellipsis either replaces it or is
            // dropped.
            if (last.length() != 1) {

                // Replace the end of the run with the ellipsis, keeping as many characters as fit in the run's length.
                AttributedCharacterIterator lastText = last.getIterator();
                int length = last.length();
                // Tries shorter prefixes until the prefix plus the ellipsis is no wider than the
                // original run, with a 0.05 tolerance; if none fits, lastText keeps the whole run
                // with no ellipsis.
                for (int j = length - 1; j >= 0; j--) {
                    AttributedCharacterIterator trial = replaceEndWithString(lastText, j, context.getEllipsis());
                    if (context.measureWidth(trial) <= runLength + 0.05) {
                        lastText = trial;
                        break;
                    }
                }
                runList.add(new TextRun(lastText, last.x, last.y));

            } else {
                if (ellipisSize <= runLength + 0.05) {
                    // If the ellipsis fits in the place of the character, show it to indicate truncation
                    runList.add(new TextRun(ellipsisIter, last.x, last.y));
                } else {
                    runList.add(last);
                }
                visibleCharacters--;
            }
        }
        this.numberOfLines = runList.size();
        return runList;
    }

    /**
     * Move all runs into the given rectangle, placing them vertically according to the vertical alignment.  This must be computed after
     * all runs have been built, to know how tall the text is.
     * @param inside   - rectangle to move the runs into
     * @param descent  - distance from the last baseline to the bottom of the text
     */
    private void modifyLocationsVerticallyToMoveInside(Rectangle2D inside, float descent) {
        int vAlign = getVerticalAlignment();

        // This is the last (lowest) baseline, plus the offset to the bottom of the row.
        double lowest = runs[runs.length - 1].getY() + descent;
        // Vertical alignment is worked out after all runs exist, because the free space depends on
        // the lowest baseline plus descent; with an inside height of 50 and lowest bottom at 30,
        // centered text moves down by 10.
        double extraSpace = inside.getHeight() - lowest;

        for (TextRun run : runs) {
            // A negative value means top aligned, so runs are only shifted by the rectangle
            // origin.
            if (vAlign < 0) {
                run.setLocation(run.getX() + inside.getX(), run.getY() + inside.getY());
            } else if (vAlign == 0) {
                run.setLocation(run.getX() + inside.getX(), run.getY() + inside.getY() + extraSpace / 2);
            } else {
                run.setLocation(run.getX() + inside.getX(), run.getY() + inside.getY() + extraSpace);
            }
        }
    }

    /**
     * Move the location along the column by the given extent.
     * @param loc      - current x, y location
     * @param extent   - width or height of next thing you want to add to the column
     */
    private void moveWithinColumn(Point2D loc, double extent) {
        loc.setLocation(loc.getX() + extent, loc.getY());
    }

    /**
     * Start the next column by moving the location.
     * @param loc    - current x, y location
     */
    private void newColumn(Point2D loc, float columnwidth) {
        loc.setLocation(0, loc.getY() + columnwidth);
    }

    /**
     * Lays out the text within the maximal rectangle inside the given shape, shrunk by the decoration margin.
     */
    private Rectangle2D positionInside(Shape shape, boolean needsVertical) {
        Rectangle2D rectangleInsideShape = RectangleUtilities.getMaximalRectangleInside(shape);
        Rectangle2D inside = context.getDecoration().shrinkByMargin(rectangleInsideShape);
        Font font = context.getFont();
        Rectangle2D maxCharBounds = context.getMaxCharBounds();
        float ascent = (float) -maxCharBounds.getY();
        float fontHeight = context.getFont().getSize2D();

        float wrapWidth = (float) inside.getWidth();
        double wrapHeight = inside.getHeight();

        // Reset here because the run builders only decrease it for ellipses and overflow; the
        // positive count is added afterwards from the run lengths.
        visibleCharacters = 0;

        LinkedList<TextRun> runList;
        if (needsVertical) {
            runList = makeVerticalRuns(wrapWidth, wrapHeight, fontHeight, ascent);
        } else {
            runList = makeBasicRuns(font, wrapWidth, wrapHeight, fontHeight, ascent);
        }
        // Runs must be filled before the visible count and the vertical move below, since both
        // read this array.
        runs = runList.toArray(new TextRun[runList.size()]);

        for (TextRun run : runs) {
            visibleCharacters += run.length();
        }
        // Descent is font size minus ascent; with size 12 and ascent 9 the last baseline needs 3
        // more units below it.
        modifyLocationsVerticallyToMoveInside(inside, fontHeight - ascent);

        // Vertically handled text is laid out top to bottom in y, and reverseOrder mirrors the
        // columns when no character needs special rotation.
        if (needsVertical && !context.cannotRotateSimply(this.text)) {
            reverseOrder(runs);
        }

        return inside;
    }

    /**
     * Convert radians to rounded degrees
     */
    private int r(double value) {
        return (int) Math.round(value * 180 / Math.PI);
    }

    /**
     * Keep the first length characters of the iterator and append the given string, using the attributes of the first character.
     */
    private AttributedCharacterIterator replaceEndWithString(AttributedCharacterIterator iter, int length, String newEnd) {
        // All the new text, including the appended string, takes the attributes of the first
        // character, so mixed fonts or scripts later in the run are lost.
        iter.first();
        Map attributes = iter.getAttributes();
        StringBuilder b = new StringBuilder();

        for (int i = 0; i < length; i++) {
            b.append(iter.current());
            iter.next();
        }

        b.append(newEnd);
        return new AString(b.toString(), attributes).getIterator();
    }

    private void reverseOrder(TextRun[] runs) {
        float y1 = runs[0].getY();
        float y2 = runs[runs.length - 1].getY();
        // A single column, or first and last runs on one y, needs no mirroring.
        if (y1 == y2) {
            return;
        }

        // Mirror the runs between the first and last y positions.
        for (TextRun run : runs) {
            // Each y is reflected about the midpoint of y1 and y2; with y1 10 and y2 40, a run at
            // 25 stays and one at 10 moves to 40.
            run.setLocation(run.getX(), (y1 + y2) - run.getY());
        }
    }

    public void setContext(TextContext context) {
        this.context = context;
    }

    /**
     * Makes an iterator for the characters from start up to end (or to the end of the text when end is null), with the attributes at start.
     */
    private AttributedCharacterIterator makeAciForRun(AttributedCharacterIterator iterator, int start, Integer end) {
        StringBuilder builder = new StringBuilder();
        // The attributes are read at start only, so the new run takes one attribute set for all
        // its characters; this matches runs split at attribute changes.
        char c = iterator.setIndex(start);
        Map attributes = iterator.getAttributes();
        if (end == null) {
            for (; c != AttributedCharacterIterator.DONE; c = iterator.next()) {
                builder.append(c);
            }
        } else {
            builder.append(c);
            // Characters are read with next(), so the iterator must not be moved between setIndex
            // and this loop.
            for (int i = start + 1, last = end.intValue(); i < last; i++) {
                builder.append(iterator.next());
            }
        }
        AString aString = new AString(builder.toString(), attributes);
        return aString.getIterator();
    }
}
