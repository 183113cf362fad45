package com.qualara.treemodeleditor.toolbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A flow layout for a panel of toolbars. When it wraps, its preferred size has the height of
 * all the rows the components take at the width of the container, so the toolbars of a narrow
 * window stay visible.
 */
public class MyFlowLayout extends FlowLayout {

    private final boolean mWrap;

    /**
     * @param wrap true to size the container for all rows, false for one row as FlowLayout does
     */
    public MyFlowLayout(int align, int hgap, int vgap, boolean wrap) {
        super(align, hgap, vgap);
        mWrap = wrap;
    }

    public Dimension preferredLayoutSize(Container target) {
        return mWrap ? wrappedSize(target, true) : super.preferredLayoutSize(target);
    }

    public Dimension minimumLayoutSize(Container target) {
        return mWrap ? wrappedSize(target, false) : super.minimumLayoutSize(target);
    }

    /**
     * Example: width 300, no insets, gaps 5, two toolbars 150 by 25: maxWidth 290, the second
     * wraps; size 160 by 65.
     */
    private Dimension wrappedSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            int width = target.getWidth();
            // Before the first layout the width is unknown, so rows cannot be counted.
            if (width <= 0) {
                // not laid out yet: one row
                return preferred ? super.preferredLayoutSize(target) : super.minimumLayoutSize(target);
            }
            Insets insets = target.getInsets();
            // The gaps at both ends count, as FlowLayout leaves one at each side of a row.
            int maxWidth = width - insets.left - insets.right - 2 * getHgap();
            int rowWidth = 0;
            int rowHeight = 0;
            int totalWidth = 0;
            int totalHeight = getVgap();
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component c = target.getComponent(i);
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                // A component wider than a row still takes an empty row of its own instead of
                // wrapping forever.
                if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxWidth) {
                    totalWidth = Math.max(totalWidth, rowWidth);
                    totalHeight += rowHeight + getVgap();
                    rowWidth = 0;
                    rowHeight = 0;
                }
                rowWidth += (rowWidth > 0 ? getHgap() : 0) + d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            totalWidth = Math.max(totalWidth, rowWidth);
            totalHeight += rowHeight + getVgap();
            // The end gaps are added back; the height already holds a vertical gap above, between
            // and below the rows.
            return new Dimension(totalWidth + insets.left + insets.right + 2 * getHgap(),
                                 totalHeight + insets.top + insets.bottom);
        }
    }
}
