/*
 * Edits the font of the selected texts: family, size, style and colour, read from a
 * TextPaletteModel. mChanged holds one flag per control and is cleared by loadView. User actions
 * set a flag and mark the palette modified. getNewData writes only the flagged attributes, under
 * their style names, with the size suffixed by mFontSizeUnit.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.util.ColorDecoder;
import com.qualara.treemodeleditor.palette.ColorWellPanel;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The font of the selected texts: family, size, style and colour. Only what the user changed is
 * written.
 */
public class TextPaletteView extends PaletteView implements ActionListener {

    /**
     * Lists the font families installed on this machine.
     */
    private final JComboBox mFamily = new JComboBox(
            GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    private final JComboBox mSize = new JComboBox(TextPalette.TEXT_SIZES);
    /**
     * The style entries follow the TextPalette index constants (NORMAL_IDX, BOLD_IDX and so on);
     * the list ends with an empty entry.
     */
    private final JComboBox mStyle = new JComboBox(new String[] { UILocale.getLabel("TextPaletteNormal"),
        UILocale.getLabel("TextPaletteBold"), UILocale.getLabel("TextPaletteItalics"),
        UILocale.getLabel("TextPaletteBoldItalics"), "" });
    private final JButton mColor = new JButton(" ");
    /**
     * Slots: 0 family, 1 size, 2 style, 3 colour.
     */
    private final boolean[] mChanged = new boolean[4];
    private String mFontSizeUnit = "pt";
    private boolean mLoading = false;

    public TextPaletteView(final int paletteId, final ActionListener applyListener, final ColorWellPanel colorWell) {
        super(paletteId, applyListener);
        // Editable, so the user can type a size that is not in TEXT_SIZES.
        mSize.setEditable(true);
        setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        final String[] labels = { "TextPaletteFamily", "TextPaletteSize", "TextPaletteStyle", "TextPaletteColor" };
        final java.awt.Component[] fields = { mFamily, mSize, mStyle, mColor };
        for (int i = 0; i < labels.length; i++) {
            final JLabel label = new JLabel(UILocale.getLabel(labels[i]));
            label.setDisplayedMnemonic(UILocale.getAccessMnemonic(labels[i]));
            label.setLabelFor(fields[i]);
            addUsingGBL(this, label, gbc, 0, i, 1, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
            addUsingGBL(this, fields[i], gbc, 1, i, 1, 1, GridBagConstraints.WEST, new Insets(2, 5, 2, 5));
        }
        mFamily.addActionListener(this);
        mSize.addActionListener(this);
        mStyle.addActionListener(this);
        mColor.addActionListener(this);
    }

    /** Sets the view up before it is first shown. */
    public void initialize() {
        mSize.setSelectedItem("10");
    }

    /** The unit the font sizes are written in ("pt"). */
    public void setFontSizeUnit(final String unit) {
        mFontSizeUnit = unit;
    }

    private TextPaletteModel model() {
        return (TextPaletteModel) paletteModel;
    }

    public void loadView() {
        mLoading = true;
        final String family = model().getValue(TextPalette.TEXT_FONT_FAMILY);
        // A null family (mixed or unset) selects the empty string, leaving no family shown.
        mFamily.setSelectedItem((family != null) ? family : "");
        String size = model().getValue(TextPalette.TEXT_FONT_SIZE);
        if (size != null) {
            // Removes the trailing unit so only the number shows, for example "10.5pt" becomes
            // "10.5".
            size = size.replaceAll("[^0-9.,]+$", "");
        }
        mSize.setSelectedItem((size != null) ? size : "");
        final boolean bold = TextPalette.TEXT_FONT_BOLD.equals(model().getValue(TextPalette.TEXT_FONT_WEIGHT));
        final boolean italic = TextPalette.TEXT_FONT_ITALIC.equals(model().getValue("font-style"));
        // Weight and style combine into one entry: bold with italic gives BOLDITALIC_IDX, and
        // neither gives NORMAL_IDX.
        mStyle.setSelectedIndex(bold ? (italic ? TextPalette.BOLDITALIC_IDX : TextPalette.BOLD_IDX)
                : (italic ? TextPalette.ITALIC_IDX : TextPalette.NORMAL_IDX));
        final Color c = ColorDecoder.getColor(model().getValue(TextPalette.TEXT_FONT_COLOR));
        // A colour that cannot be decoded, or a null one, shows as black.
        mColor.setBackground((c != null) ? c : Color.black);
        for (int i = 0; i < mChanged.length; i++) {
            mChanged[i] = false;
        }
        mLoading = false;
    }

    /** The attributes the user changed, by their VizML names. */
    public HashMap getNewData() {
        final HashMap data = new HashMap();
        if (mChanged[0] && mFamily.getSelectedItem() != null) {
            data.put(TextPalette.TEXT_FONT_FAMILY, mFamily.getSelectedItem().toString());
        }
        if (mChanged[1] && mSize.getSelectedItem() != null && mSize.getSelectedItem().toString().length() > 0) {
            // The number is written back with the unit, for example "12" becomes "12pt".
            data.put(TextPalette.TEXT_FONT_SIZE, mSize.getSelectedItem().toString() + mFontSizeUnit);
        }
        if (mChanged[2]) {
            final int s = mStyle.getSelectedIndex();
            final boolean bold = s == TextPalette.BOLD_IDX || s == TextPalette.BOLDITALIC_IDX;
            final boolean italic = s == TextPalette.ITALIC_IDX || s == TextPalette.BOLDITALIC_IDX;
            // One style change writes both weight and font-style, so plain "Bold" also resets
            // italics to normal.
            data.put(TextPalette.TEXT_FONT_WEIGHT, bold ? TextPalette.TEXT_FONT_BOLD : "normal");
            data.put("font-style", italic ? TextPalette.TEXT_FONT_ITALIC : "normal");
        }
        if (mChanged[3]) {
            data.put(TextPalette.TEXT_FONT_COLOR, ColorDecoder.getColorValue(mColor.getBackground()));
        }
        return data;
    }

    /** The font size is a number above 0. */
    public boolean isValidPalette() {
        final String size = (mSize.getSelectedItem() != null) ? mSize.getSelectedItem().toString().trim() : "";
        try {
            // An empty size is allowed. "12" passes; "0" fails the check above 0; "12pt" fails the
            // pattern; "1.2.3" matches the pattern but makes parseDouble throw, so it fails too.
            return size.length() == 0 || (size.matches("[0-9.]+") && Double.parseDouble(size) > 0);
        } catch (final NumberFormatException e) {
            return false;
        }
    }

    public void actionPerformed(final ActionEvent e) {
        if (mLoading) {
            return;
        }
        if (e.getSource() == mColor) {
            final Color c = JColorChooser.showDialog(this, UILocale.getLabel("TextPaletteColor"), mColor.getBackground());
            // A cancelled chooser returns null, so the colour and the modified state stay as they
            // were.
            if (c == null) {
                return;
            }
            mColor.setBackground(c);
            mChanged[3] = true;
        } else {
            // Any other source is the family, size or style box; the style box takes slot 2.
            mChanged[e.getSource() == mFamily ? 0 : e.getSource() == mSize ? 1 : 2] = true;
        }
        setModifiedState(true);
    }
}
