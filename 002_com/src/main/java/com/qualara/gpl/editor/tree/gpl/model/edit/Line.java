/*
 * Lays out one labelled row as a horizontal Box. The left component is fixed at 150x30 and is
 * followed by a 5-pixel gap. The right component stretches to fill the rest of the width. The row
 * is capped at 30 pixels high, so stacked rows keep their height.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/** Left-two-right line (one row) in an entry table. */
abstract class Line extends Box {

    final JComponent one;
    final JComponent two;

    Line(final JComponent one0, final JComponent two0) {

        super(BoxLayout.X_AXIS);

        this.one = one0;
        this.two = two0;

        final Dimension dim = new Dimension(150, 30);
        one0.setMinimumSize(dim);
        one0.setPreferredSize(dim);

        add(one0);
        add(createHorizontalStrut(5));
        add(two0);

        setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));

        // The right component's preferred width is only 1, so its width comes from the free space
        // in the row rather than from its content.
        two0.setPreferredSize(new Dimension(1, 30));
        two0.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));

    }

}
