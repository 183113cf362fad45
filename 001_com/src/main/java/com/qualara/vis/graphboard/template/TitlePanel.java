/*
 * Lets the user edit the title, subtitle and footnote of the model's current template, or leave
 * them to the template's defaults. The constructor builds the grid of radio buttons and text
 * areas, syncs with the model in update(), and then listens for model events. Choosing a radio
 * button runs ToggleAction, which sets isUseDefault and calls update(); that method either adopts
 * the template as-is or copies the typed text into it. Each edit in a text area is written to the
 * shared template through a document listener. The isInitializing flag blocks those writes while
 * the panel changes the text itself.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.specification.LabelPurposeType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.TextAttribute;
import java.text.Bidi;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel that displays an editable set of title, subtitle, and footnote
 * areas
 *
 */
public class TitlePanel extends JPanel implements TemplateModelListener {

    private BuildableTemplate template;
    private TemplateModel model;
    private JTextArea titleArea;
    private JTextArea subTitleArea;
    private JTextArea footnoteArea;
    /**
     * While true, document changes are not copied into the template, so text the panel sets itself
     * never overwrites stored titles.
     */
    private boolean isInitializing;
    /**
     * Mirrors the selected radio button; the template's custom-titles flag is always set to its
     * negation in update().
     */
    private boolean isUseDefault = true;
    private Color origBgColor;
    /**
     * Alpha is zero, so in default mode the text areas get a fully transparent background;
     * origBgColor restores the normal one.
     */
    private Color bgColor = new Color(0,0,0,0);
    private String editableTooltip;
    private String titleTooltip;
    private String subTitleTooltip;
    private String footnoteTooltip;
    private JRadioButton defaultTitleButton;
    private JRadioButton userInputButton;
    /**
     * Attached only when Graphboard.getBTD() returns 0; it picks the document's run direction from
     * the first character typed.
     */
    private KeyListener processKeyEvent = new KeyListener() {
        public void keyPressed(KeyEvent e) {
            if (Graphboard.getBTD() == 0 && e.getSource() instanceof JTextArea) {
                JTextArea component = (JTextArea) e.getSource();

                // Only a key pressed while the caret is at the very start decides the direction,
                // so later keys never flip it.
                if (component.getCaretPosition() == 0) {
                    //Use the first character to determine the direction to use for the rest of the text.
                    String firstChar = Character.toString(e.getKeyChar());
                    // With a single character, a left-to-right default means characters with no
                    // strong direction count as left-to-right.
                    Bidi bidi = new Bidi(firstChar, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
                    // For example, a Hebrew letter gives right-to-left, while a Latin letter or a
                    // digit (no strong direction, so the left-to-right default applies) gives
                    // left-to-right.
                    if (bidi.isRightToLeft()) {
                        component.getDocument().putProperty(
                                TextAttribute.RUN_DIRECTION, 
                                TextAttribute.RUN_DIRECTION_RTL);
                    } else {
                        component.getDocument().putProperty(
                                TextAttribute.RUN_DIRECTION, 
                                TextAttribute.RUN_DIRECTION_LTR);
                    }
                }
            }
        }
        public void keyReleased(KeyEvent e) {};
        public void keyTyped(KeyEvent e) {};
    };

    /**
     * Creates a panel which displays the title, subtitle and footnote areas
     * @param model
     */
    public TitlePanel(TemplateModel model) {
        // Must be stored before build(), because the mnemonic lookups in addButtonPanel and
        // addTextPanel read model.getLocale().
        this.model = model;
        TitledBorder titledBorder = BorderFactory.
           createTitledBorder(getInternationalized("titlePanelTitle"));
        this.setBorder(BorderFactory.createCompoundBorder(
                       BorderFactory.createEmptyBorder(4,4,4,4), titledBorder));
        // build() must come before update(), which touches the text areas; the listener is
        // registered last, so no event arrives before the components exist.
        build();
        update();
        model.addTemplateModelListener(this);
    }


    private void build() {
        titleTooltip = getInternationalized("titleToolTip");
        subTitleTooltip = getInternationalized("subTitleToolTip");
        footnoteTooltip = getInternationalized("footnoteToolTip");
        editableTooltip = getInternationalized("editableTooltip");

        GridBagLayout gbl = new GridBagLayout();
        // One constraints object is reused and mutated for every component; addTextPanel advances
        // gridy after each row.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(5, 5, 5, 5),
                                                        0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;


        setLayout(gbl);
        addButtonPanel(gbl, gbc);
        // Row 0 holds the radio panel; text rows start at 1, with width 1 so the label and the
        // scroll pane each take one column.
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        // Each call fills the current row and then increments gridy, so the title lands on row 1,
        // the subtitle on row 2 and the footnote on row 3.
        titleArea = addTextPanel(LabelPurposeType.TITLE, "title", titleTooltip,
                                 "titleMnemonic", 't', gbl, gbc);
        subTitleArea = addTextPanel(LabelPurposeType.SUB_TITLE, "subTitle", subTitleTooltip,
                                 "subtitleMnemonic", 's', gbl, gbc);
        footnoteArea = addTextPanel(LabelPurposeType.FOOTNOTE, "footnote", footnoteTooltip,
                                 "footnoteMnemonic", 'f', gbl, gbc);
                
        if (Graphboard.getBTD() == 0) {
            registerKeyListener(titleArea);
            registerKeyListener(subTitleArea);
            registerKeyListener(footnoteArea);
        }

        // Captured here, before update() can give the areas the transparent default-mode
        // background.
        origBgColor = titleArea.getBackground();
        JPanel filler = new JPanel();

        // gridy is still 4 after the three rows, so the filler sits below them across both columns
        // and takes all extra height (weighty 1.0), keeping the rows at the top.
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.weighty = 1.0;

        gbl.setConstraints(filler, gbc);
        this.add(filler);
        this.add(Box.createVerticalGlue());
    }

    /**
     * Resets the panel by clearing all text and returning to an uninitialized state
     */
    public void reset() {
        // Guards the clear below, so emptying the areas does not write empty titles anywhere.
        isInitializing = true;
        template = null;
        // setSelected does not fire the button's action, so isUseDefault is set by hand to match.
        defaultTitleButton.setSelected(true);
        isUseDefault = true;
        clearAll();
        updateTextAreas();
        isInitializing = false;
    }

    // Add the default/user titles radio buttons
    private void addButtonPanel(GridBagLayout gbl, GridBagConstraints gbc) {

        // Spans both the label and text columns.
        gbc.gridwidth = 2;

        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
        ButtonGroup bG = new ButtonGroup();
        // The ButtonGroup keeps the two choices exclusive; each button's ToggleAction carries its
        // own mode.
        defaultTitleButton = new JRadioButton(new ToggleAction(true, getInternationalized("defaultTitles")));
        defaultTitleButton.setSelected(true);
        defaultTitleButton.setMnemonic(
                TemplateHelper.getMnemonic("defaultTitleMnemonic", 'd', model.getLocale()));
        bG.add(defaultTitleButton);
        userInputButton = new JRadioButton(new ToggleAction(false, getInternationalized("userTitles")));
        userInputButton.setMnemonic(
                TemplateHelper.getMnemonic("userTitleMnemonic", 'c', model.getLocale()));
        bG.add(userInputButton);
        radioPanel.add(Box.createRigidArea(new Dimension(10,10)));
        radioPanel.add(defaultTitleButton);
        radioPanel.add(Box.createRigidArea(new Dimension(10,20)));
        radioPanel.add(userInputButton);

        gbl.setConstraints(radioPanel, gbc);
        add(radioPanel);
    }


    /**
     * Adds one label and scroll-pane row at gbc.gridy and returns the area, leaving gridy on the
     * next free row.
     */
    private JTextArea addTextPanel(LabelPurposeType key, String rbKey, String tooltip,
                                   String mnemonicKey, char defaultMnemonic,
                                   GridBagLayout gbl, GridBagConstraints gbc) {
        String label = getInternationalized(rbKey);
        JPanel horizPanel = new JPanel();
        horizPanel.setLayout(new BoxLayout(horizPanel, BoxLayout.X_AXIS));
        JLabel headerLabel = new JLabel(label);
        horizPanel.add(headerLabel);
        horizPanel.add(Box.createHorizontalGlue());

        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbl.setConstraints(horizPanel, gbc);
        add(horizPanel);
        JTextArea textArea = new JTextArea();
        // Copies every edit of this area into the template under the given key.
        textArea.getDocument().addDocumentListener(new TitleDocumentListener(key, textArea));
        // When this check passes, the direction is fixed up front: RTL if getBTD() returns 1, LTR
        // for any other value.
        if (Graphboard.isBtdRtlOrLtr()) {
            if (Graphboard.getBTD() == 1) {
                textArea.getDocument().putProperty(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
            } else {
                textArea.getDocument().putProperty(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
            }
        }
        JScrollPane scrollPane = new JScrollPane(textArea);
        // Both preferred and current size are set to 240 by 60.
        scrollPane.setPreferredSize(new Dimension(240, 60));
        scrollPane.setSize(new Dimension(240, 60));

        TemplateHelper.setMnemonicOnLabelForComponent(headerLabel, textArea, mnemonicKey,
                                                      defaultMnemonic, model.getLocale());
        gbc.gridx = 1;
        gbc.weightx = 0.3;
        gbl.setConstraints(scrollPane, gbc);
        add(scrollPane);

        scrollPane.setToolTipText(tooltip);
        textArea.setToolTipText(tooltip);
        gbc.gridy++;
        return textArea;
    }

    private void registerKeyListener(JTextArea txtArea) {
        txtArea.addKeyListener(processKeyEvent);
    }

    private void update() {
        // Default mode takes the model's template without writing to it; the areas are only
        // cleared when there is no template.
        if (isUseDefault) {
           template = model.getTemplate();
           if (template == null) {
              clearAll();
           }
           isInitializing = true;
           updateTextAreas();
           isInitializing = false;
        } else {
           // Custom mode empties the template's title map, then writes the three areas' current
           // text back, so the stored titles match what is shown.
           BuildableTemplate t = model.getTemplate();
           if (t != null) {
               t.getTitleMap().clear();
               template = t;
               setTextInTemplate(LabelPurposeType.TITLE, titleArea);
               setTextInTemplate(LabelPurposeType.SUB_TITLE, subTitleArea);
               setTextInTemplate(LabelPurposeType.FOOTNOTE, footnoteArea);
           } else {
               template = t;
           }
           updateTextAreas();
        }
        // Keeps the template's flag in step with the radio choice; it is skipped when there is no
        // template.
        if (template != null) {
            template.setUseCustomTitles(!isUseDefault);
        }
        // Forces a fresh layout and paint after the editability and colors change.
        this.invalidate();
        this.validate();
        this.repaint();
    }

    private void updateTextAreas() {
        updateTextArea(titleArea, titleTooltip);
        updateTextArea(subTitleArea, subTitleTooltip);
        updateTextArea(footnoteArea, footnoteTooltip);
    }

    private void setTextInTemplate(LabelPurposeType key, JTextArea textArea) {
        if (template != null & !isInitializing) {
            template.setTitle(key, textArea.getText());
        }
    }

    private void updateTextArea(JTextArea textArea, String tooltip) {
        // In default mode the areas are disabled, read-only and transparent, and show
        // editableTooltip instead of their own tooltip.
        textArea.setEditable(!isUseDefault);
        textArea.setEnabled(!isUseDefault);
        textArea.setBackground(isUseDefault ? bgColor : origBgColor);
        textArea.setToolTipText(isUseDefault ? editableTooltip : tooltip);
    }

    private void clearAll() {
        setText(titleArea, null);
        setText(subTitleArea, null);
        setText(footnoteArea, null);
    }

    private void setText(JTextArea textArea, String text) {
        textArea.setText(text == null ? "" : text);
    }

    /**
     * A reset is handled first. If the same event also reports populated titles, the panel is then
     * refilled, so the two can combine.
     */
    public void templateModelChanged(TemplateModelEvent e) {
        if (e.isModelReset()) {
            reset();
        }
        if (e.isTitlesPopulated()) {
            populateFromTemplate();
        } else if (e.isSelectedTemplateChanged()) {
            update();
        }
    }

    /**
     * Loads the template's titles and mode into the panel with isInitializing set, so the
     * listeners do not echo the text back. A null template only clears the areas and leaves the
     * radio state as it was.
     */
    private void populateFromTemplate() {
        template = model.getTemplate();
        if (template == null) {
            clearAll();
        } else {
            isInitializing = true;
            isUseDefault = !template.isUseCustomTitles();
            if (isUseDefault) {
                defaultTitleButton.setSelected(true);
            } else {
                userInputButton.setSelected(true);
            }
            clearAll();
            // Keyed by LabelPurposeType; a missing entry yields null, which setText turns into an
            // empty area.
            Map titles = template.getTitleMap();
            setText(titleArea, (String)titles.get(LabelPurposeType.TITLE));
            setText(subTitleArea, (String)titles.get(LabelPurposeType.SUB_TITLE));
            setText(footnoteArea, (String)titles.get(LabelPurposeType.FOOTNOTE));
            updateTextAreas();

            isInitializing = false;
        }
    }

    /**
     * One instance per text area, bound to that area's title key.
     */
    private class TitleDocumentListener implements DocumentListener {
        JTextArea textArea;
        LabelPurposeType key;

        private TitleDocumentListener(LabelPurposeType key, JTextArea textArea) {
            this.key = key;
            this.textArea = textArea;
        }

        public void insertUpdate(DocumentEvent e) {
            setTextInTemplate();
        }

        public void removeUpdate(DocumentEvent e) {
            setTextInTemplate();
        }

        public void changedUpdate(DocumentEvent e) {
            setTextInTemplate();
        }

        /**
         * Uses the same guard as the outer method: no template, or text set by the panel itself,
         * means no write.
         */
        private void setTextInTemplate() {
            if (template != null & !isInitializing) {
                template.setTitle(key, textArea.getText());
            }
        }
    }

    private class ToggleAction extends AbstractAction {

        boolean isDefault;

        private ToggleAction(boolean isDefault, String title) {
            super(title);
            this.isDefault = isDefault;
        }

        public void actionPerformed(ActionEvent e) {
            // Picking defaults resets the template's titles before update(). Picking custom lets
            // update() replace the title map with the areas' text.
            isUseDefault = isDefault;
            if (isDefault && template != null) {
               template.resetTitles();
            }
            update();
        }
    }

    /**
     * All labels, tooltips and mnemonic keys go through this one lookup.
     */
    private String getInternationalized(String key) {
        return ActionInternationalization.getLocalizedMessage(key);
    }
}
