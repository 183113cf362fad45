package com.qualara.charteditor.util;

import com.qualara.charteditor.UILocale;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

/**
 * Makes the controls the palettes share.
 */
public final class ControlUtil {

    /** The icons of categorical and scale variables. */
    public static final Icon sCatIcon = icon("catVar.gif");
    /**
     * Each icon is null when its image resource cannot be found, so class loading does not fail on
     * a missing image.
     */
    public static final Icon sScaleIcon = icon("scaleVar.gif");

    private ControlUtil() {
    }

    private static Icon icon(final String name) {
        final URL url = ResUtil.getImageResource(name);
        return (url != null) ? new ImageIcon(url) : null;
    }

    /** A button labelled by the key, with its mnemonic, sending its key as command. */
    public static JButton createButton(final String key, final ActionListener listener) {
        final JButton b = new JButton(UILocale.getLabel(key));
        b.setMnemonic(UILocale.getAccessMnemonic(key));
        // The key doubles as the action command, so one listener can tell the buttons apart by it.
        b.setActionCommand(key);
        b.addActionListener(listener);
        return b;
    }

    /** A check box with no text of its own (a label elsewhere names it). */
    public static NoLabelCheckBox createNoLabelCheckBox() {
        return new NoLabelCheckBox();
    }

    /** A label with the image that clicks its toggle button. */
    public static ClickableIconLabel createClickableIconLabel(final String imageName) {
        // The icon may be null when the image is missing; the label then shows nothing but still
        // clicks its button.
        return new ClickableIconLabel(icon(imageName));
    }

    /** A spinner whose changes the listener hears, Enter included. */
    public static KeySpinner createKeySpinner(final SpinnerModel model, final ChangeListener listener) {
        final KeySpinner s = new KeySpinner(model);
        s.addChangeListener(listener);
        return s;
    }

    /** Gives the panel a titled border and widens it to show the title. */
    public static void fitBorderTitle(final JComponent panel, final String title) {
        final TitledBorder border = BorderFactory.createTitledBorder(title);
        panel.setBorder(border);
        final FontMetrics fm = panel.getFontMetrics(panel.getFont());
        final Dimension d = panel.getPreferredSize();
        // 20 pixels are added to the title's width. A 100-pixel title makes the panel at least 120
        // wide. A panel that is already wider is left alone, and the height is never changed.
        final int width = fm.stringWidth(title) + 20;
        if (d.width < width) {
            panel.setPreferredSize(new Dimension(width, d.height));
        }
    }

    /**
     * Sets the widths of the table's columns (in characters) and its visible rows.
     */
    public static void setTableDimensions(final JTable table, final int[] columnChars, final int minRows,
            final int maxRows) {
        final FontMetrics fm = table.getFontMetrics(table.getFont());
        // Widths use 'W' as the unit character. If 'W' is 10 pixels wide, a column of 12
        // characters gets 120 pixels.
        final int charWidth = fm.charWidth('W');
        int total = 0;
        // Entries past the table's column count are ignored. Columns past the array keep their
        // width and are left out of the total.
        for (int i = 0; i < columnChars.length && i < table.getColumnModel().getColumnCount(); i++) {
            final int w = columnChars[i] * charWidth;
            table.getColumnModel().getColumn(i).setPreferredWidth(w);
            total += w;
        }
        // The visible rows are clamped to the range minRows to maxRows. With 2 to 8, a table of 20
        // rows shows 8 and an empty one shows 2. If minRows exceeds maxRows, minRows wins.
        final int rows = Math.max(minRows, Math.min(maxRows, table.getRowCount()));
        // The viewport height assumes every row has the table's single row height.
        table.setPreferredScrollableViewportSize(new Dimension(total, rows * table.getRowHeight()));
    }

    /**
     * A check box with no text.
     */
    public static class NoLabelCheckBox extends JCheckBox {
        public NoLabelCheckBox() {
            super();
            setText(null);
        }
    }

    /**
     * A label with an image; a click on it clicks the toggle button attached.
     */
    public static class ClickableIconLabel extends JLabel {

        private AbstractButton mButton = null;

        public ClickableIconLabel(final Icon icon) {
            super(icon);
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(final MouseEvent e) {
                    // A click does nothing while the label or its button is disabled, or before
                    // any button is attached.
                    if (isEnabled() && mButton != null && mButton.isEnabled()) {
                        mButton.doClick();
                    }
                }
            });
        }

        /**
         * Holds one button; attaching again replaces the previous one.
         */
        public void attachToggleButton(final AbstractButton button) {
            mButton = button;
        }
    }

    /**
     * A spinner that commits its text when Enter is pressed.
     */
    public static class KeySpinner extends JSpinner {

        public KeySpinner(final SpinnerModel model) {
            super(model);
            // Only the default editor exposes a text field, so other editors get no Enter
            // handling.
            if (getEditor() instanceof JSpinner.DefaultEditor) {
                ((JSpinner.DefaultEditor) getEditor()).getTextField().addKeyListener(new KeyAdapter() {
                    public void keyPressed(final KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                            try {
                                // Moves the typed text into the model. When the value changes, the
                                // listener given to createKeySpinner hears it.
                                commitEdit();
                            } catch (final java.text.ParseException ex) {
                                // the text stays as typed until it is valid
                            }
                        }
                    }
                });
            }
        }
    }
}
