package com.qualara.treemodeleditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the editor: grid bag placement, colors as "#AARRGGBB" text and node id lists as
 * text.
 */
public class TreeViewUtil {

    /**
     * Adds a component to a container with a grid bag layout.
     *
     * @param insets the insets, or null for none
     */
    public static void addUsingGBL(Container container, Component component, GridBagConstraints gbc,
                                   int x, int y, int width, int height, int anchor, Insets insets) {
        addUsingGBL(container, component, gbc, x, y, width, height, anchor, insets, 0, 0);
    }

    /**
     * Adds a component to a container with a grid bag layout, with internal padding.
     */
    public static void addUsingGBL(Container container, Component component, GridBagConstraints gbc,
                                   int x, int y, int width, int height, int anchor, Insets insets,
                                   int ipadx, int ipady) {
        // Sets every placement field, so one constraints object can be reused for each component.
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.anchor = anchor;
        // Null gives zero insets rather than those of the previous component.
        gbc.insets = insets != null ? insets : new Insets(0, 0, 0, 0);
        gbc.ipadx = ipadx;
        gbc.ipady = ipady;
        container.add(component, gbc);
    }

    /**
     * Kept apart from addUsingGBL: the fill and weights stay on the constraints for later calls
     * until set again.
     */
    public static void setGBCFillWeight(GridBagConstraints gbc, int fill, double weightx, double weighty) {
        gbc.fill = fill;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
    }

    /**
     * @return the value as two upper case hex digits
     */
    public static String hex(int value) {
        // Only the low eight bits count: 10 gives "0A", 300 gives "2C".
        String text = Integer.toHexString(value & 0xFF).toUpperCase();
        return text.length() < 2 ? "0" + text : text;
    }

    /**
     * @return the color as "#AARRGGBB"
     */
    public static String getColorValue(Color color) {
        return "#" + hex(color.getAlpha()) + hex(color.getRed()) + hex(color.getGreen()) + hex(color.getBlue());
    }

    /**
     * @param value a color as "#AARRGGBB", or "#RRGGBB" for an opaque one
     * @return the color
     */
    public static Color makeARGBColor(String value) {
        // Throws NumberFormatException for text that is not hex, and NullPointerException for
        // null.
        String digits = value.trim();
        if (digits.startsWith("#")) {
            digits = digits.substring(1);
        }
        long argb = Long.parseLong(digits, 16);
        // Six digits or fewer get alpha FF: "#FF0000" is opaque red, while "#80FF0000" keeps alpha
        // 80.
        if (digits.length() <= 6) {
            argb |= 0xFF000000L;
        }
        return new Color((int) argb, true);
    }

    /**
     * @param list node ids separated by spaces or commas
     * @return the ids
     */
    public static int[] parseNodeIds(String list) {
        // Empty or blank text gives an empty array; leading separators give empty parts, skipped
        // below.
        String[] parts = list.trim().split("[\\s,]+");
        List ids = new ArrayList();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() > 0) {
                // Throws NumberFormatException for a part that is not an integer.
                ids.add(Integer.valueOf(parts[i]));
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) ids.get(i)).intValue();
        }
        return result;
    }

    /**
     * @return the ids separated by spaces
     */
    public static String toNodeList(int[] ids) {
        StringBuffer list = new StringBuffer();
        // Null or empty gives an empty string; the output can be read back by parseNodeIds.
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (i > 0) {
                list.append(' ');
            }
            list.append(ids[i]);
        }
        return list.toString();
    }
}
