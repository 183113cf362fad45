// Replacement for com.sun.java.swing.plaf.windows.WindowsBorders, part of the Windows look and
// feel that only the Windows builds of the JDK hold. Only the members the project calls.
package com.sun.java.swing.plaf.windows;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

/**
 * Borders of the Windows look and feel.
 */
public class WindowsBorders {

    /**
     * The border of a toolbar: an etched grip on the leading edge of a floatable toolbar.
     */
    public static class ToolBarBorder extends AbstractBorder implements UIResource, SwingConstants {

        protected Color highlight;
        protected Color shadow;

        public ToolBarBorder(Color highlight, Color shadow) {
            this.highlight = highlight;
            this.shadow = shadow;
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (!(c instanceof JToolBar) || !((JToolBar) c).isFloatable()) {
                return;
            }
            JToolBar toolBar = (JToolBar) c;
            if (toolBar.getOrientation() == HORIZONTAL) {
                int gx = toolBar.getComponentOrientation().isLeftToRight() ? x + 3 : x + width - 6;
                grip(g, gx, y + 3, 3, height - 6);
            } else {
                grip(g, x + 3, y + 3, width - 6, 3);
            }
        }

        private void grip(Graphics g, int x, int y, int width, int height) {
            g.setColor(highlight != null ? highlight : Color.white);
            g.drawLine(x, y, x + width - 1, y);
            g.drawLine(x, y, x, y + height - 1);
            g.setColor(shadow != null ? shadow : Color.gray);
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }

        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        public Insets getBorderInsets(Component c, Insets insets) {
            insets.top = insets.left = insets.bottom = insets.right = 1;
            if (c instanceof JToolBar && ((JToolBar) c).isFloatable()) {
                if (((JToolBar) c).getOrientation() == HORIZONTAL) {
                    if (c.getComponentOrientation().isLeftToRight()) {
                        insets.left = 9;
                    } else {
                        insets.right = 9;
                    }
                } else {
                    insets.top = 9;
                }
            }
            return insets;
        }
    }
}
