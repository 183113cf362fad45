/*
 * Provides an editable combo box that sets the font size of the text under the cursor, either from
 * a preset list or from a typed length. Each locale change rebuilds the number formatter and the
 * preset list, then rewires the editor text field with a fresh verifier and text-entry action.
 * Picking a preset fires the palette action with that preset's command (e.g. "12pt"), while typed
 * text is parsed into a Length and sent as the command instead. Model changes enable or disable
 * the combo and sync its shown value from the current style, with isChangeInternal set so that
 * programmatic selection does not re-fire the action. originalValue holds the command seen when
 * focus was gained, so that focus loss fires only on a change.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.LocaleChangeListener;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.property.PropertyPane;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.LengthField;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class FontSizeItem extends PaletteFontItem implements LocaleChangeListener, ItemListener, FocusListener {

    /**
     * Preset entry: value is matched against style sizes, localizedName is what the combo shows,
     * and englishName is the raw preference text used to build the command.
     */
    private class SizeItem {

        private int value;

        private String localizedName;

        private String englishName;

        public SizeItem(int value, String localizedName, String englishName) {
            this.value = value;
            this.localizedName = localizedName;
            this.englishName = englishName;
        }

        public String getActionCommand() {
            // For example, the preference entry "12" always gives the command "12pt", whatever the
            // locale or defaultUnitType.
            return englishName + "pt";
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return localizedName;
        }

    }

    private NumberFormat formatter;

    private Locale locale = Locale.US;

    /**
     * Appended to typed numbers that have no unit, and used to convert style font sizes for
     * display and preset matching.
     */
    private UnitType defaultUnitType = UnitType.PT;

    private SizeItem[] sizes;

    private JTextField editor;

    private TextEntryAction textEntryAction;

    public FontSizeItem(Action action, Graphboard graphboard, String tooltip) {
        super("font", action, null, graphboard);
        graphboard.addinputLocaleChangeListener(this);
        build(tooltip);
        // Needed because build installs no model; this first call creates the formatter, the
        // presets and the editor wiring.
        localeChanges(graphboard.getLocale());
    }

    private void build(String tooltip) {
        combo = new JComboBox<>();
        combo.setEditable(true);
        combo.setToolTipText(tooltip);
        combo.setPreferredSize(new Dimension(80, ITEM_HEIGHT));
        combo.addItemListener(this);
        combo.addFocusListener(this);
        addCommonKeyBindingsOnCombo(combo, this);
        // The "replace" binding on the combo itself fires the selected preset.
        combo.getActionMap().put("replace", new ReplaceAction());
    }

    public void setDefaultUnitType(UnitType defaultUnitType) {
        this.defaultUnitType = defaultUnitType;
    }

    public void localeChanges(Locale locale) {

        // Create a formatter based on the new locale.
        this.locale = locale;
        formatter = DecimalFormat.getNumberInstance(this.locale);
        // Whole sizes format without a fraction, e.g. 12 shows as "12", not "12.0".
        formatter.setMinimumFractionDigits(0);

        // Construct the default sizes.
        sizes = makeSizes();
        combo.setModel(new DefaultComboBoxModel<>(sizes));

        Component comp = combo.getEditor().getEditorComponent();
        // If the editor is not a JTextField, no verifier or text-entry action is installed.
        if (comp instanceof JTextField == false) return;

        editor = (JTextField)comp;
        editor.setColumns(6);
        LengthVerifier verifier = new LengthVerifier();
        editor.setInputVerifier(verifier);
        
        // The editor component can be the same instance across locale changes, so the old action
        // is detached first; otherwise two actions would fire on one Enter.
        if (textEntryAction != null) {
        	editor.removeFocusListener(textEntryAction);
        	editor.removeActionListener(textEntryAction);
        }
        
        textEntryAction = new TextEntryAction(verifier);
        editor.addFocusListener(textEntryAction);
        editor.addActionListener(textEntryAction);
        addCommonKeyBindingsOnCombo(editor, this);
        editor.getActionMap().put("replace", textEntryAction);  
        
    }

    /**
     * Returns null for null, blank or "auto" text, and throws if the text cannot be parsed, which
     * LengthVerifier relies on.
     */
    private Length textToLength(String text) throws NumberFormatException {

        if (text == null) return null;
        text = text.trim().toLowerCase();
        if (text.length() == 0 || text.equals(LengthField.AUTO.toLowerCase())) return null;

        if (formatter instanceof DecimalFormat) {
            DecimalFormat df = (DecimalFormat)formatter;
            // Order matters: in a German locale "1.234,5" first loses its grouping '.' to give
            // "1234,5", then ',' becomes '.' to give "1234.5"; converting first would strip the
            // real decimal point.
            text = text.replace(df.getDecimalFormatSymbols().getGroupingSeparator() + "", "");   // 9,123.456 -> 9123.456
            text = text.replace(df.getDecimalFormatSymbols().getDecimalSeparator() + "", ".");   // 9.123,456 -> 9123.456
            text = text.replace(df.getDecimalFormatSymbols().getPercent() + "", "%");             // localized percent sign -> %
        }

        String[] lengths = BoundedLength.parseBundleLengthText(text);
        String newText = "";
        for (int i = 0; i < lengths.length; i++) {
            // Parsed parts are processed until the first null entry.
            if (null == lengths[i]) break;
            char lastChar = lengths[i].charAt(lengths[i].length() - 1);

            // A part ending in a digit or '.' has no unit, so "12" gets defaultUnitType's text
            // appended, while "12mm" or "50%" is kept as it is.
            if (Character.isDigit(lastChar) || '.' == lastChar) {
                lengths[i] = lengths[i] + defaultUnitType.toString();
            }
            newText += lengths[i];
            if (i != lengths.length - 1) {
                newText += ";";
            }
        }

        return BoundedLength.makeLength(newText);

    }

    // //
    // ItemListener
    // //

    @SuppressWarnings("unused")
    public void itemStateChanged(ItemEvent e) {
    	
        // Ignores deselection events and the events that setFontAttributeAndUpdateButton causes
        // itself.
        if (isChangeInternal || e.getStateChange() != ItemEvent.SELECTED) return;

        Object item = combo.getSelectedItem();
        // Typed text is selected as a String, not a SizeItem, so it is left to TextEntryAction.
        if (!(item instanceof SizeItem)) {
            return;
        }
        setActionCommand(((SizeItem)item).getActionCommand());
        // While isNavigating is set the selection only updates the command; the flag is cleared
        // after each selection event.
        if (!isNavigating) {
            fireAction();
        }

        isNavigating = false;

    }

    // //
    // FocusListener
    // //

    public void focusGained(FocusEvent e) {
        originalValue = getActionCommand();
    }

    public void focusLost(FocusEvent e) {
        // Fires only when the command differs from the value captured in focusGained.
        if (originalValue == null && getActionCommand() != null || !originalValue.equals(getActionCommand())) {
            fireAction();
        }
    }

    // //
    // Palette Changes
    // //

    @Override
    public void modelChanged(NviznModelEvent event) {
        HitInfo hitItem = model.getHitItem();
        // The combo is disabled unless the hit item is text; otherwise the display is synced and
        // the snapshot reset, so the sync is not mistaken for a user edit.
        if (isNotText(hitItem)) {
            combo.setEnabled(false);
        } else {
            combo.setEnabled(true);
            updateButton(hitItem);
            originalValue = getActionCommand();
        }
        if (action instanceof StatefulAction) {
            ((StatefulAction)action).setActive(combo.isEnabled());
        }
    }

    @Override
    protected void setFontAttributeAndUpdateButton(StyleSpecification style) {

        // Set so that setSelectedItem below does not fire the action through itemStateChanged; it
        // is cleared on both exit paths.
        isChangeInternal = true;

        if (style == null || style.getFontSize() == null) {

            // No font size in the style means the field shows "auto".
            if (editor != null) editor.setText(LengthField.AUTO);

            setActionCommand(PropertyPane.VALUE_AUTO);

        } else {

            Length value = style.getFontSize();
            if (value != null) {
                // The size is rounded to compare against the integer presets: 12.4 pt becomes 12
                // and matches the "12" preset, while 12.6 becomes 13 and matches none.
                int intValue = (int)Math.round(value.getValueInUnits(this.defaultUnitType, 100f));

                for (int i = 0; i < sizes.length; i++) {

                    if (intValue == sizes[i].getValue()) {
                        combo.setSelectedItem(sizes[i]);
                        setActionCommand(sizes[i].getActionCommand());
                        isChangeInternal = false;
                        return;
                    }

                }

                // With no preset match, the selection is cleared, the command becomes the Length's
                // text and the editor shows the value formatted for the locale.
                combo.setSelectedItem(null);
                setActionCommand(value.toString());
                editor.setText(formatter.format(value.getValueInUnits(this.defaultUnitType, 100f)));

            }

        }

        // Only the "auto" and no-match paths reach this; a preset match returns early.
        combo.setEnabled(true);
        isChangeInternal = false;

    }

    // //
    // PaletteItem
    // //

    @Override
    public JComponent getMainButton() {
        return combo;
    }

    @Override
    public String getActionCommand() {
        return combo.getActionCommand();
    }

    @Override
    public void setActionCommand(String command) {
        combo.setActionCommand(command);
    }

    @Override
    protected BufferedImage createImage() {
        return null;
    }

    // //
    // Actions
    // //

    @Override
    public void fireAction() {
        // Updated before firing so that a later focus loss does not fire the same value again.
        originalValue = getActionCommand();
        action.actionPerformed(new ActionEvent(this, 0, getActionCommand()));
    }

    private SizeItem[] makeSizes() {
        // The preference is a comma-separated list of integers; an entry such as "10.5" or " 12"
        // makes Integer.parseInt throw.
        String fontSizes = GraphboardPreferences.getString("palette-font-sizes", "8,10,12,14,16,18,20,24,32,48");
        String[] sizesAsString = fontSizes.split(",");
        SizeItem[] sizes = new SizeItem[sizesAsString.length];
        for (int i = 0; i < sizesAsString.length; i++) {
            int intValue = Integer.parseInt(sizesAsString[i]);
            sizes[i] = new SizeItem(intValue, formatter.format(intValue), sizesAsString[i]);
        }
        return sizes;
    }

    // //

    private class ReplaceAction extends AbstractAction {

        /**
         * Fires the selected preset on the "replace" key binding; typed text is ignored here.
         */
        public void actionPerformed(ActionEvent e) {
            Object item = combo.getSelectedItem();
            if (!(item instanceof SizeItem)) {
                return;
            }
            setActionCommand(((SizeItem)item).getActionCommand());
            fireAction();
        }

    }

    private class LengthVerifier extends InputVerifier {

        @Override
        public boolean verify(JComponent input) {
            // Any exception while parsing marks the input invalid; blank and "auto" parse to null
            // and pass.
            try {
                textToLength(((JTextComponent)input).getText());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean shouldYieldFocus(JComponent input) {
            boolean ok = super.shouldYieldFocus(input);
            // Beeps when the verifier refuses to let focus leave the editor.
            if (!ok) Toolkit.getDefaultToolkit().beep();
            return ok;
        }

    }

    /**
     * Handles Enter, through the action listener, and focus loss on the editor text field, sending
     * the parsed typed length to the palette action.
     */
    private class TextEntryAction extends AbstractAction implements FocusListener {

        LengthVerifier verifier;

        TextEntryAction(LengthVerifier verifier) {
            this.verifier = verifier;
        }

        public void actionPerformed(ActionEvent e) {
            if(!verifier.verify(editor)) return;

            Length value = textToLength(editor.getText());
            // Blank or "auto" input sends nothing.
            if (null == value) { return; }

            // The combo's own command is not changed here, so the snapshot is reset to the current
            // command afterwards.
            action.actionPerformed(new ActionEvent(editor, 0, value.toString()));
            originalValue = getActionCommand();
        }

        public void focusGained(FocusEvent e) {
            originalValue = getActionCommand();
        }

        public void focusLost(FocusEvent e) {
            if (originalValue == null && getActionCommand() != null || !originalValue.equals(getActionCommand())) {
                // The null event is safe because actionPerformed never reads its argument.
                this.actionPerformed(null);
            }
        }

    }

}
