package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.Graphboard;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A ListCellRenderer for Templates in a JList
 * 
 * If Graphboard.isBtdRtlOrLtr, then the text is prepared for bidi rendering
 */
public class TooNewListCellRenderer extends JLabel implements ListCellRenderer {

    private JComboBox combo;

    /**
     * Create a TooNewListCellRenderer for a JComboBox which shows a tooltip
     * when a label is wider than the combo box.
     * @param combo the ComboBox 
     */
    public TooNewListCellRenderer(JComboBox combo) {
        super();
        this.combo = combo;
    }

    /**
     * When value is null, the text is emptied; the tooltip and color from the previous cell are
     * left in place.
     */
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        if (value != null) {
            String text = value.toString();
            if (Graphboard.isBtdRtlOrLtr() && text != null && text.length() > 0) {
                text = Graphboard.prepareStringForBidiRendering(text);
            }

            setText(text);

            // The 20-pixel margin makes up for the arrow button and insets. For example, in a
            // 200px-wide combo any label wider than 180px gets a tooltip.
            if (list.getFontMetrics(list.getFont()).stringWidth(text) > combo.getSize().width - 20) {
                list.setToolTipText(text);
            } else {
                list.setToolTipText(null);
            }

            if (value instanceof BuildableTemplate) {
                // Templates flagged as too new are greyed out. Other values keep whatever
                // foreground was last set.
                setForeground(((BuildableTemplate)value).isTemplateTooNew()? Color.gray : SystemColor.controlText);
            }
        } else {
            setText("");
        }

        return this;
    }
}
