package com.qualara.charteditor.component;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Nine buttons in three rows and columns, for the place of a text in its frame: top left (0)
 * to bottom right (8).
 */
public class IconPositionsPanel extends JPanel {

    private static final String[] kHorizontal = { "negative", "center", "positive" };
    /**
     * Reversed so that row 0, the top row, is "positive". A place is row * 3 + column.
     */
    private static final String[] kVertical = { "positive", "center", "negative" };

    private final JToggleButton[] mButtons = new JToggleButton[9];

    public IconPositionsPanel(final ActionListener listener) {
        super(new GridLayout(3, 3, 2, 2));
        // The group keeps at most one place chosen.
        final ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < mButtons.length; i++) {
            mButtons[i] = new JToggleButton();
            // The action command is the place as text, "0" to "8".
            mButtons[i].setActionCommand(String.valueOf(i));
            mButtons[i].addActionListener(listener);
            group.add(mButtons[i]);
            add(mButtons[i]);
        }
    }

    /** The place chosen, 0 to 8, or -1. */
    public int getPositionIndex() {
        for (int i = 0; i < mButtons.length; i++) {
            if (mButtons[i].isSelected()) {
                return i;
            }
        }
        // Stays -1 until a place is chosen or set.
        return -1;
    }

    public void setPositionIndex(final int index) {
        // An index outside 0 to 8 is ignored and the previous choice kept.
        if (index >= 0 && index < mButtons.length) {
            mButtons[index].setSelected(true);
        }
    }

    /**
     * The place of a text whose label location is given as VizML writes it ("negative",
     * "center", "positive"); a missing value counts as "center".
     */
    public static int convertToPositionIndex(final String horizontal, final String vertical) {
        // Horizontal "positive" with vertical "negative" gives 2 * 3 + 2 = 8, bottom right. Two
        // nulls give 1 * 3 + 1 = 4, the center.
        return indexOf(kVertical, vertical) * 3 + indexOf(kHorizontal, horizontal);
    }

    /** The horizontal label location of the place. */
    public static String getHorizontal(final int index) {
        // Only 0 to 8 are accepted; -1 or 9 throws.
        return kHorizontal[index % 3];
    }

    /** The vertical label location of the place. */
    public static String getVertical(final int index) {
        return kVertical[index / 3];
    }

    private static int indexOf(final String[] values, final String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        // Unknown or null values, compared with case, count as "center".
        return 1;
    }
}
