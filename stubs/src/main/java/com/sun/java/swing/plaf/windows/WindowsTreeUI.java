// Replacement for com.sun.java.swing.plaf.windows.WindowsTreeUI, part of the Windows look and
// feel that only the Windows builds of the JDK hold. Only the members the project calls: the
// expand and collapse icons of tree nodes.
package com.sun.java.swing.plaf.windows;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Tree node icons: a small box with a minus (expanded) or a plus (collapsed).
 */
public class WindowsTreeUI {

    /**
     * The icon of an expanded node: a box with a minus.
     */
    public static class ExpandedIcon implements Icon {

        public void paintIcon(Component c, Graphics g, int x, int y) {
            int size = getIconWidth();
            g.setColor(Color.white);
            g.fillRect(x, y, size - 1, size - 1);
            g.setColor(Color.gray);
            g.drawRect(x, y, size - 1, size - 1);
            g.setColor(Color.black);
            g.drawLine(x + 2, y + size / 2, x + size - 3, y + size / 2);
        }

        public int getIconWidth() {
            return 9;
        }

        public int getIconHeight() {
            return 9;
        }
    }

    /**
     * The icon of a collapsed node: a box with a plus.
     */
    public static class CollapsedIcon extends ExpandedIcon {

        public void paintIcon(Component c, Graphics g, int x, int y) {
            super.paintIcon(c, g, x, y);
            int size = getIconWidth();
            g.drawLine(x + size / 2, y + 2, x + size / 2, y + size - 3);
        }
    }
}
