package com.qualara.charteditor.component;

import com.qualara.charteditor.uimodel.DefaultIconSelectionModel;
import com.qualara.charteditor.util.ResUtil;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ChangeListener;

/**
 * A combo box of the fill patterns, shown by their images ("pattern0.gif" ...). The pattern
 * chosen is kept in a DefaultIconSelectionModel whose listeners hear each change. With the blank
 * icon on, no pattern is shown as chosen (a mixed selection).
 */
public class PatternPickerCombo extends JComboBox {

    /** The number of patterns. */
    public static final int kPatternCount = 30;

    private final DefaultIconSelectionModel mSelection = new DefaultIconSelectionModel();
    private boolean mBlank = false;

    public PatternPickerCombo() {
        for (int i = 0; i < kPatternCount; i++) {
            // Item i is the Integer i, so an index is also its pattern number.
            addItem(Integer.valueOf(i));
        }
        setRenderer(new PatternRenderer());
        addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                // Only the SELECTED event counts, so each choice reaches the model once and not
                // again for the item deselected. A real choice ends the blank state.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    mBlank = false;
                    mSelection.setSelectedIndex(getSelectedIndex());
                }
            }
        });
    }

    /** Hears each change of the pattern chosen; the event's source is the selection model. */
    public void addSelChangeListener(final ChangeListener l) {
        mSelection.addChangeListener(l);
    }

    /** The pattern chosen, or -1 when none is shown. */
    public int getSelectedImageIndex() {
        // Gives -1 while blank, although the combo box still holds its index.
        return mBlank ? -1 : getSelectedIndex();
    }

    /** Shows no pattern as chosen, or the one chosen again. */
    public void setBlankIcon(final boolean blank) {
        mBlank = blank;
        // Repainting redraws the shown cell with or without its pattern.
        repaint();
    }

    private static Icon patternIcon(final int i) {
        final URL url = ResUtil.getImageResource("pattern" + i + ".gif");
        // A missing image gives no icon, and the renderer then shows the number instead.
        return (url != null) ? new ImageIcon(url) : null;
    }

    /** Shows each pattern by its image. */
    private class PatternRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                final boolean selected, final boolean focus) {
            // An empty value is passed so the label starts with no text. The text is set below.
            final JLabel label = (JLabel) super.getListCellRendererComponent(list, "", index, selected, focus);
            // Index -1 is the combo box's own display cell. Blanking hides the pattern only there,
            // and the popup list still shows every pattern.
            final boolean blank = mBlank && index < 0;
            label.setIcon((blank || value == null) ? null : patternIcon(((Integer) value).intValue()));
            // A space rather than an empty text keeps the cell from collapsing in height.
            label.setText((blank || label.getIcon() != null) ? " " : String.valueOf(value));
            return label;
        }
    }
}
