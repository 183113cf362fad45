package com.qualara.charteditor.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Drawing helpers of the chart editor, the units sizes are shown in, and the licence question
 * for the repository.
 */
public final class DrawUtil {

    /** Unit types, as the chart size palette numbers them: points, inches, centimeters; and pixels. */
    public static final int POINTS = 0;
    public static final int INCHES = 1;
    public static final int CENTIMETERS = 2;
    public static final int PIXELS = 3;

    /**
     * Static, so it is shared by all editors in the JVM; the default is points.
     */
    private static int sUserUnitType = POINTS;

    private DrawUtil() {
    }

    /** Is the repository (PES) licensed? The host's licence service answers. */
    public static boolean isPesLicensed() {
        return HostLicense.isLicensed("pes");
    }

    /** The unit the user sees sizes in. */
    public static int getUserUnitType() {
        return sUserUnitType;
    }

    public static void setUserUnitType(final int unitType) {
        sUserUnitType = unitType;
    }

    private static float pixelsPerUnit(final int unitType) {
        // The screen resolution in dots per inch, read again on every call.
        final float dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        switch (unitType) {
        case INCHES:
            return dpi;
        case CENTIMETERS:
            // 2.54 cm to the inch and 72 points to the inch. At 96 dpi, 72 pt gives 96 px.
            return dpi / 2.54f;
        case POINTS:
            return dpi / 72f;
        // PIXELS, and any unknown unit number, counts as one pixel per unit.
        default:
            return 1f;
        }
    }

    /** The value in the unit as pixels. */
    public static int convertToPx(final float value, final int unitType) {
        return Math.round(value * pixelsPerUnit(unitType));
    }

    /** Converts the value from one unit to another. */
    public static float convertToUserValue(final float value, final int fromUnit, final int toUnit) {
        // Converts through pixels, so the dpi cancels between physical units (1 inch gives 2.54 cm
        // or 72 pt). A result to or from PIXELS depends on the screen.
        return value * pixelsPerUnit(fromUnit) / pixelsPerUnit(toUnit);
    }

    /** The two hex digits of a colour component. */
    public static String hex(final int value) {
        // Only the low 8 bits are kept, so 256 gives "00" and -1 gives "FF". A single digit is
        // padded: 10 gives "0A".
        final String s = Integer.toHexString(value & 0xff).toUpperCase();
        return (s.length() < 2) ? "0" + s : s;
    }

    /** The rectangle with a positive width and height spanning the same area. */
    public static Rectangle normalizedRectangle(final int x, final int y, final int width, final int height) {
        // Negative sizes flip the corner, e.g. (10, 10, -4, 6) gives (6, 10, 4, 6).
        return new Rectangle(Math.min(x, x + width), Math.min(y, y + height), Math.abs(width), Math.abs(height));
    }

    public static void fillRect(final Graphics g, final Color color, final Rectangle r) {
        final Color old = g.getColor();
        g.setColor(color);
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(old);
    }

    /** Draws the icon's image scaled into the rectangle. */
    public static void fillImage(final Graphics g, final Icon icon, final Rectangle r, final ImageObserver observer) {
        if (icon instanceof ImageIcon) {
            g.drawImage(((ImageIcon) icon).getImage(), r.x, r.y, r.width, r.height, observer);
        } else if (icon != null) {
            // Other icons are painted at their own size at the corner, not scaled, and with no
            // component.
            icon.paintIcon(null, g, r.x, r.y);
        }
    }

    /** Draws the focus rectangle of the look and feel (or the colour given) around the area. */
    public static void paintFocus(final Graphics g, final Color focusColor, final JComponent c, final Rectangle r) {
        final Color color = (focusColor != null) ? focusColor : UIManager.getColor("Table.focusCellHighlightBorder");
        // Drawn on a copy so the stroke and colour do not stay on the caller's graphics; the copy
        // is disposed after.
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor((color != null) ? color : c.getForeground());
        g2.setStroke(new java.awt.BasicStroke(1f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER, 1f,
                new float[] { 1f, 1f }, 0f));
        // One less than the size keeps the dotted outline inside r.
        g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        g2.dispose();
    }
}
