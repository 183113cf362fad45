/*
 * Draws one zone of a drag-and-drop board onto a Graphics2D and tracks the zone's rectangle on
 * screen, while the drop rules, title and content come from the wrapped zone model. Painting goes
 * through draw. It asks this zone's model whether it may swap with the target's model or, with no
 * target, copy the given variable. It then paints the shadow, an optional dashed focus outline, an
 * optional glow, the gradient box, the text and the close box, in that order so later layers cover
 * earlier ones. The location is the only mutable state: offset replaces it, and getCloseBox and
 * every paint step read it.
 */
package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.zone.model.ZoneModel;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.util.G2DTextDrawer;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.RectangleUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Encapsulates the GUI code for drawing and moving zones. The state for each zone is stored in a ZoneModel.
 * 
 * The basic zone is a shaded box with its title shown above it. The optional content field is rendered within the
 * box.
 */
public abstract class Zone<ZM extends ZoneModel> {
    /**
     * Current screen bounds; offset assigns a new rectangle rather than changing this object.
     */
    private Rectangle2D location;
    /**
     * Rotation handed to the content text layout; the subclasses shown all pass HORIZONTAL.
     */
    private final double angle;
    private final ZM zoneModel;

    static final double HORIZONTAL = 0.0;
    /**
     * The shadow is built from four translucent fills, each with alpha 15 of 255, shifted 4 pixels
     * right and down; where the fills overlap the alpha adds up, so the shadow is darker there.
     */
    private static final int SHADOW_MULTIPLES = 4;
    private static final int SHADOW_DENSITY = 15;
    private static final float SHADOW_OFFSET = 4;

    //
    // BOX COLORING
    //
    private static final Color TEXT_COLOR =
            GraphboardPreferences.getColor("dropzone-text-color", Color.red);
    private static final Color BACKGROUND_BEGIN_COLOR =
            GraphboardPreferences.getColor("dropzone-background-begin-color", ColorNaming.toColor("#ffe07c"));
    private static final Color BACKGROUND_END_COLOR =
            GraphboardPreferences.getColor("dropzone-background-end-color", ColorNaming.toColor("#ffeba2"));
    private static final Color HIGHLIGHT_BEGIN_COLOR =
            GraphboardPreferences.getColor("dropzone-highlight-begin-color", ColorNaming.toColor("#a7cf87"));
    private static final Color HIGHLIGHT_END_COLOR =
            GraphboardPreferences.getColor("dropzone-highlight-end-color", ColorNaming.toColor("#8aac6e"));
    private static final Color DENY_BEGIN_COLOR =
            GraphboardPreferences.getColor("dropzone-deny-begin-color", ColorNaming.toColor("#9c9e9a"));
    private static final Color DENY_END_COLOR =
            GraphboardPreferences.getColor("dropzone-deny-end-color", ColorNaming.toColor("#646662"));

    /**
     * The null checks run only when assertions are enabled.
     */
    public Zone(final Rectangle2D bounds, final double angle, final ZM zoneModel) {
        assert bounds != null;
        location = bounds;
        this.angle = angle;
        assert zoneModel != null;
        this.zoneModel = zoneModel;
    }

    public final ZM getZoneModel() {
        return zoneModel;
    }

    final Rectangle2D getLocation() {
        return location;
    }

    /**
     * Returns null when the model forbids removal. Otherwise it returns a square whose side is
     * half the shorter edge, inset 3 pixels from the top-right corner; for a 100x40 zone the side
     * is 20 and the square starts at maxX-23, minY+3.
     */
    final Rectangle2D getCloseBox() {
        if (!zoneModel.isOkToRemove()) {
            return null;
        }

        double size = Math.min(location.getHeight(), location.getWidth()) / 2.0;
        return new Rectangle2D.Double(location.getMaxX() - size - 3.0, location.getMinY() + 3.0, size, size);
    }

    @Override
    public final String toString() {
        return zoneModel.toString();
    }

    /**
     * Adds the indicated values to this zone's current location.
     */
    final void offset(int x, int y) {
        // Shifts by whole pixels and keeps the size: a zone at (10,20) offset by (5,-3) moves to
        // (15,17).
        location =
                new Rectangle2D.Double(x + location.getX(), y + location.getY(), location.getWidth(), location
                        .getHeight());
    }

    public final boolean contains(final Point point) {
        return location.contains(point);
    }

    /**
     * dragged and target may be null. The drop check uses this zone's own model, so even zones not
     * being dragged show the allowed or denied colours.
     */
    final void draw(final Graphics2D graphics, final Zone<?> dragged, final Zone<?> target,
            final ZoneVariable variable) {
        final boolean isDragging = this == dragged;
        final boolean isOkDrop = canDrop(zoneModel, target == null ? null : target.getZoneModel(), variable);
        final boolean isTarget = this == target;

        // Shadow first and box after focus and glow, so the box covers the inner half of the
        // outline strokes.
        drawShadow(graphics, location);
        if (isTarget) {
            drawFocus(graphics, location);
        }
        if (isDragging && isOkDrop) {
            drawGlow(graphics, location);
        }
        // The dragging flag picks the strong colours: highlight green when the drop is allowed,
        // solid red when it is denied. Zones not being dragged get the normal or grey colours.
        drawBox(graphics, location, isDragging, isOkDrop);

        final String content = zoneModel.getContent();
        drawText(graphics, location, zoneModel.getTitle(), content, angle);
        // getCloseBox can still return null here when removal is not allowed, and drawClose then
        // draws nothing.
        if (content != null) {
            drawClose(graphics, getCloseBox());
        }
    }

    /**
     * With a target the question is whether the two models can swap; without one it is whether the
     * source can copy the variable, which may itself be null.
     */
    private static boolean canDrop(final ZoneModel source, final ZoneModel target, final ZoneVariable variable) {
        assert source != null;
        boolean result;
        if (target != null) {
            result = source.canSwap(target);
        } else {
            result = source.canCopy(variable);
        }
        return result;
    }

    private static void drawShadow(final Graphics2D graphics, final Rectangle2D bounds) {
        graphics.setColor(new Color(0, 0, 0, SHADOW_DENSITY));

        Rectangle2D offsetBounds =
                new Rectangle2D.Double(bounds.getX() + SHADOW_OFFSET, bounds.getY() + SHADOW_OFFSET, bounds.getWidth(),
                        bounds.getHeight());

        for (int i = 0; i < SHADOW_MULTIPLES; i++) {
            // Float division gives offsets 0, 1, 2 and 3, so each pass fills a slightly larger
            // shape around the shifted bounds.
            float offset = i * SHADOW_OFFSET / SHADOW_MULTIPLES;
            Shape expando = RectangleUtilities.expand(offsetBounds, offset);
            graphics.fill(expando);
        }
    }

    /**
     * Draws a focus indicator when an item is hovered over.
     */
    private static void drawFocus(final Graphics2D graphics, final Rectangle2D bounds) {
        graphics.setColor(Color.BLACK);

        // dashed outline
        Stroke oldStroke = graphics.getStroke();
        float[] dashes = { 5 };
        // A single dash value means equal runs of 5 on and 5 off, starting at phase 0.
        graphics.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, dashes, 0));
        graphics.draw(bounds);
        graphics.setStroke(oldStroke);
    }

    /**
     * Draws a glow when the zone is being moved.
     */
    private static void drawGlow(final Graphics2D graphics, final Rectangle2D bounds) {
        // Same hue as the normal background at alpha 100. The 12-pixel stroke is centred on the
        // border, so about 6 pixels spread outside the box.
        graphics.setColor(new Color(BACKGROUND_BEGIN_COLOR.getRed(), BACKGROUND_BEGIN_COLOR.getGreen(),
                BACKGROUND_BEGIN_COLOR.getBlue(), 100));
        final Stroke oldStroke = graphics.getStroke();
        graphics.setStroke(new BasicStroke(12f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        graphics.draw(bounds);
        graphics.setStroke(oldStroke);
    }

    /**
     * Draws a gradient box.
     */
    private static void drawBox(final Graphics2D graphics, final Rectangle2D bounds, final boolean isTarget,
            final boolean isOkDrop) {
        final Color beginColor;
        final Color endColor;
        // Allowed drops get highlight or normal gradients; denied drops get solid red or grey
        // gradients. The flag passed in is the dragging state from draw.
        if (isOkDrop) {
            beginColor = isTarget ? HIGHLIGHT_BEGIN_COLOR : BACKGROUND_BEGIN_COLOR;
            endColor = isTarget ? HIGHLIGHT_END_COLOR : BACKGROUND_END_COLOR;
        } else {
            beginColor = isTarget ? Color.red : DENY_BEGIN_COLOR;
            endColor = isTarget ? Color.red : DENY_END_COLOR;
        }

        // A vertical gradient: beginColor along the top edge fading to endColor at the bottom.
        final GradientPaint paint =
                new GradientPaint((float) bounds.getMinX(), (float) (bounds.getMinY()), beginColor, (float) bounds
                        .getMinX(), (float) (bounds.getMaxY()), endColor);
        graphics.setPaint(paint);

        graphics.fill(bounds);

        // The outline is drawn after the fill so it sits on top in the text colour.
        graphics.setColor(TEXT_COLOR);
        graphics.draw(bounds);
    }

    private static void drawText(final Graphics2D graphics, final Rectangle2D bounds, final String title,
            final String content, final double angle) {

        // Content is laid out to fit inside the bounds at the zone's angle, and is skipped when
        // null or empty.
        if (content != null && content.length() > 0) {
            PositionedText text =
                    PositionedText.makeWithinShape(content, ZoneController.TEXT_CONTEXT, angle, null, bounds);

            text.draw(new G2DTextDrawer(graphics), TEXT_COLOR);
        }

        // The title sits above the box. A half-transparent white strip 10 pixels high, from 11
        // pixels above the top and 4 pixels wider than the measured text, is filled under it. The
        // baseline is 2 pixels above the box.
        graphics.setFont(ZoneController.TITLE_FONT);
        final float width =
                (float) (graphics.getFont().getStringBounds(title, graphics.getFontRenderContext()).getWidth());

        graphics.setPaint(new Color(255, 255, 255, 127));
        graphics.fill(new Rectangle2D.Float((float) bounds.getX() + 1, (float) (bounds.getY() - 11), width + 4, 10));
        graphics.setPaint(Color.black);
        graphics.drawString(title, (float) bounds.getX() + 2, (float) (bounds.getY() - 2));
    }

    private static void drawClose(final Graphics2D graphics, final Rectangle2D closebox) {
        if (closebox == null) {
            return;
        }

        graphics.setColor(Color.white);
        graphics.fill(closebox);
        
        graphics.setPaint(Color.black);
        // Two thin diagonals inset 2 pixels form the X. The border is then drawn with a default
        // 1-pixel stroke, which stays set on the graphics afterwards.
        graphics.setStroke(new BasicStroke(.75f));
        graphics.draw(new Line2D.Double(closebox.getMinX() + 2, closebox.getMinY() + 2, closebox.getMaxX() - 2,
                closebox.getMaxY() - 2));
        graphics.draw(new Line2D.Double(closebox.getMaxX() - 2, closebox.getMinY() + 2, closebox.getMinX() + 2,
                closebox.getMaxY() - 2));
        graphics.setStroke(new BasicStroke());
        graphics.draw(closebox);
    }
}
