/*
 * Lets the user choose whether small categories are collapsed into one named category, below what
 * percentage, and under what name. The constructor builds a checkbox and a percent field whose
 * document runs through a shared PercentDocumentFilter, then leaves all of them disabled until
 * setCheckBoxEnabled is called. Checkbox and percent-field actions both reach actionPerformed,
 * which forwards them to the listener given at construction and then enables the name and percent
 * fields to match the checkbox. getFraction, getNewCategory and isCollapsed read the current
 * choice back, and setValue loads one in.
 */
package com.qualara.vis.graphboard.palette.categories;

import com.qualara.vis.graphboard.LocaleChangeListener;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.util.StringUtilities;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

class CollapsePanel extends JPanel implements ActionListener, LocaleChangeListener {
    private JCheckBox collapseCheckBox;
    private JFormattedTextField collapseTextField;
    private JTextField collapseNameField;
    
    private static final String DEFAULTNAME = "Other";
    /**
     * Held as a percent, not a fraction: it is shown as "5", and getFraction's fallback of .05 is
     * the same value divided by 100.
     */
    private static final double DEFAULTPERCENT = 5;
    
    private Locale locale = Locale.US; 
    /**
     * Built for Locale.US and never replaced, so parsing in getFraction and formatting in setValue
     * both use a dot as the decimal separator, which matches the filter's pattern.
     */
    private NumberFormat format = NumberFormat.getInstance(locale);
    /**
     * Static, so every panel shares one instance; the filter keeps no fields, so each call depends
     * only on the document it is handed.
     */
    private static final DocumentFilter FILTER = new PercentDocumentFilter();
    private ActionListener listener;
    
    CollapsePanel(ActionListener listener) {
        this.listener = listener;
        final FlowLayout layout = new FlowLayout();
        layout.setAlignment(FlowLayout.LEFT);
        setLayout(layout);
        collapseCheckBox = new JCheckBox();
        collapseCheckBox.setSelected(false);
        add(collapseCheckBox);
        JLabel collapseLabel = new JLabel(PaletteInternationalization.getLocalizedMessage("collapseLabel"));
        add(collapseLabel);
        collapseTextField = new JFormattedTextField(format);
        ((AbstractDocument)collapseTextField.getDocument()).setDocumentFilter(FILTER);
        // The filter is installed before this text is set, so even the default value passes
        // through its check.
        collapseTextField.setText(format.format(DEFAULTPERCENT));
        collapseTextField.setColumns(4);
        collapseTextField.setHorizontalAlignment(JTextField.RIGHT);
        add(collapseTextField);

        collapseNameField = new JTextField(DEFAULTNAME);
       
        // Only setCheckBoxEnabled turns the checkbox and percent field on; the name field is
        // enabled only from actionPerformed.
        collapseCheckBox.setEnabled(false);
        collapseNameField.setEnabled(false);
        collapseTextField.setEnabled(false);
        collapseCheckBox.addActionListener(this);
        // A text field fires an action when Enter is pressed, so that also reaches the outer
        // listener.
        collapseTextField.addActionListener(this);
    }

    /**
     * Returns the percent field as a fraction: "25" gives 0.25. If the US format cannot parse the
     * text, StringUtilities.parseDouble is tried instead. A result below 0 or above 1 is replaced
     * by 0.05, the default 5 percent.
     */
    public double getFraction() {
        double ret = 0;
        try {
            ret = format.parse(collapseTextField.getText()).doubleValue() / 100;
        } catch (ParseException exc) {
            ret = StringUtilities.parseDouble(collapseTextField.getText()) / 100;
        }
        if (ret < 0 || ret > 1) {
            ret = .05;
        }
        return ret;
    }

    /**
     * Uses the name field's text, or DEFAULTNAME when that text is empty.
     */
    public Category getNewCategory() {
        if (collapseNameField.getText() != null && collapseNameField.getText().length() != 0) {
            return new Category(collapseNameField.getText());
        } else {
            return new Category(DEFAULTNAME);
        }
    }

    public boolean isCollapsed() {
        return collapseCheckBox.isSelected();
    }

    /**
     * Leaves the name field alone; it changes state only in actionPerformed.
     */
    public void setCheckBoxEnabled(boolean enable) {
        collapseCheckBox.setEnabled(enable);
        collapseTextField.setEnabled(enable);
    }

    /**
     * collapseValue is a fraction from 0 to 1 shown as a percent, so 0.25 becomes "25"; any other
     * value shows the 5 percent default, and null leaves the field unchanged. A null otherCategory
     * keeps the current name. Text set here still passes through FILTER. setSelected fires no
     * ActionEvent, so field enablement is not updated here.
     */
    public void setValue(Double collapseValue, Category otherCategory, boolean collapsible) {
        if (collapseValue != null) {
            if (collapseValue >= 0 && collapseValue <= 1) {
                collapseTextField.setText(format.format(collapseValue * 100));
            } else {
                collapseTextField.setText(format.format(DEFAULTPERCENT));
            }
        }

        if (otherCategory != null) {
            collapseNameField.setText(otherCategory.getValue());
        }

        collapseCheckBox.setSelected(collapsible);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // forward the event to the listener
        listener.actionPerformed(event);
        
        // enable or disable the components
        collapseNameField.setEnabled(collapseCheckBox.isSelected());
        // Runs after the listener has been told, so the fields follow the checkbox whether the
        // event came from the checkbox or from the percent field.
        collapseTextField.setEnabled(collapseCheckBox.isSelected());
    }

    /**
     * Locale change listener
     */
    @Override
    public void localeChanges(final Locale newLocale) {
        // Nothing changes: the number format keeps US conventions, because the percent field
        // accepts only a dot as the decimal separator, and the text already shown stays the same.
    }
    
    /**
     * Accepts only text that is a valid percentage.
     */
    private static class PercentDocumentFilter extends DocumentFilter {
        /**
         * Judges the whole text as it would be after an edit. Empty text passes, so the field can
         * be cleared while typing; otherwise it must be digits with at most one dot, with no sign
         * and no leading dot ("12.5" passes, ".5" and "-3" do not). Values below 0.0001 are
         * refused, so "0" on its own cannot be entered.
         */
        boolean checkValue(String newStr) {
            if (newStr == null) {
                return false;
            }
            if (newStr.length() == 0) {
                return true;
            }
            boolean retValue = newStr.matches("\\d+\\.?\\d*");
            if (!retValue) {
                // Not a number
                return false;
            }

            try {
               double d = StringUtilities.parseDouble(newStr);
               // must be at least .0001 to be set
               if(d < .0001){
            	   return false;
               }
               // Passes any value below 100 and values less than 0.0001 above it: 50 gives 100 -
               // 50 = 50, above .0001, while 150 gives -50 and 50, failing both tests, so the
               // method reaches the final false.
               if(100 - d > .0001 || d - 100 < .0001){
            	   return true;
               }
            } catch (NumberFormatException ex) {
                return false;
            }
            return false;
        }

        /**
         * Each edit method rebuilds the text the document would hold after the change and passes
         * the change on only when checkValue accepts it; a refused edit is dropped without any
         * message. Deleting everything leaves "", which is accepted.
         */
        @Override
        public void remove(FilterBypass fb, int offs, int length) throws BadLocationException {
            String currentText = fb.getDocument().getText(0, fb.getDocument().getLength());
            String beforeOffset = currentText.substring(0, offs);
            String afterOffset = currentText.substring(offs + length);
            String newStr = beforeOffset + afterOffset;
            if (checkValue(newStr)) {
                super.remove(fb, offs, length);
            }
        }

        /**
         * Typing "9" at the end of "25" would give "259", which is above 100, so the keystroke is
         * discarded.
         */
        @Override
        public void insertString(FilterBypass fb, int offs, String str, AttributeSet a) throws BadLocationException {

            String currentText = fb.getDocument().getText(0, fb.getDocument().getLength());
            String beforeOffset = currentText.substring(0, offs);
            String afterOffset = currentText.substring(offs);
            String newStr = beforeOffset + str + afterOffset;
            if (checkValue(newStr)) {
                super.insertString(fb, offs, str, a);
            }
        }

        @Override
        public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet a) throws BadLocationException {
            if (length == 0) {
                // Nothing is replaced, so this is a plain insertion.
                insertString(fb, offs, str, a);
            } else {
                // Typing over a selection arrives here: replacing the "5" in "25" with "0" checks
                // "20", which passes.
                String currentText = fb.getDocument().getText(0, fb.getDocument().getLength());
                String beforeOffset = currentText.substring(0, offs);
                String afterOffset = currentText.substring(offs + length);
                String newStr = beforeOffset + str + afterOffset;
                if (checkValue(newStr)) {
                    fb.replace(offs, length, str, a);
                }
            }
         }        
         
     }
}
