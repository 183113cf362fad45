/*
 * Shows one row per unmatched data value, each with a combo box of candidate map values, and sends
 * the chosen pairs to the source info's changeAttributes call. The caller's map supplies each data
 * value's candidates, and every combo gets a localized no-match entry at index 0. Rows still set
 * to that entry are left out of the result. The dialog is modal, so the setVisible call in the
 * constructor blocks until one of the two actions hides it; cancelling shows the choice dialog
 * that was passed in again.
 */
package com.qualara.vis.map;

import com.qualara.vis.map.source.SourceInfo;
import com.qualara.vis.map.wizard.MapLocalization;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Attempt to resolve a group of mismatches
 * 
 */
public class MismatchDialog extends JDialog {
    
    /**
     * Localized no-match label, read in the constructor before build because every ChoiceSelector
     * inserts it and needsChange compares against it.
     */
    private String NO_MATCH;
    
    private Map<String, List<String>> misMatches;
    private List<ChoiceSelector> choices;
    private JDialog choiceDialog;
    private JCheckBox replaceSourceBox;
    private SourceInfo sourceInfo;
    
    public MismatchDialog(JFrame frame, JDialog choiceDialog, Map<String, List<String>> misMatches, 
            SourceInfo sourceInfo) {
        super(frame, getString("mismatchTitle"), true);
        
        this.choiceDialog = choiceDialog;
        this.misMatches = misMatches;
        this.sourceInfo = sourceInfo;
    
        NO_MATCH = getString("noMatch");
        
        build();
        
        pack();
        
        setVisible(true);
    }
    
    private static String getString(String key) {
        return MapLocalization.getLocalizedMessage(key);
    }
    
    private void build() {
        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        // The left and right constraint objects are shared by all rows and each addComponent call
        // advances its gridy, so the header labels take row 1 and the mismatch rows follow from
        // row 2 in both columns.
        GridBagConstraints gbcright = makeRight();
        GridBagConstraints gbcleft = makeLeft();
        GridBagConstraints gbccenter = makeCenter();
        
        // first row - Choice Updater
        JLabel updaterLabel = new JLabel(getString("mismatch"));
        gridbag.setConstraints(updaterLabel, gbccenter);
        panel.add(updaterLabel);
        
        JLabel dataValueLabel = new JLabel(getString("dataValue"));
        gridbag.setConstraints(dataValueLabel, gbcleft);
        panel.add(dataValueLabel);
        gbcleft.gridy++;
        JLabel mapValueLabel = new JLabel(getString("mapValue"));
        gridbag.setConstraints(mapValueLabel, gbcright);
        panel.add(mapValueLabel);
        gbcright.gridy++;
        choices = new ArrayList<ChoiceSelector>();
        // Rows appear in the key order of the given map.
        for (String dValue : misMatches.keySet()) {
            choices.add(new ChoiceSelector(dValue, misMatches.get(dValue), 
                    gbcleft, gbcright, gridbag, panel));
        }
        // All combos are widened to the widest preferred width so the right column lines up.
        int max = 0;
        for (ChoiceSelector selector : choices) {
            JComboBox combo = selector.getComboBox();
            max = Math.max(max, combo.getPreferredSize().width);
        }
        for (ChoiceSelector selector : choices) {
            JComponent component = selector.getComboBox();
            Dimension pd = component.getPreferredSize();
            component.setPreferredSize(new Dimension(max, pd.height));
        }
        // gbcleft.gridy already points one past the last row, so the button panel lands one
        // further row below.
        gbccenter.gridy = gbcleft.gridy + 1;
        JPanel bPanel = makeButtonPanel();
        gridbag.setConstraints(bPanel, gbccenter);
        panel.add(bPanel);
        getContentPane().add(panel);
    }
    
    private JPanel makeButtonPanel() {
        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        // The replace checkbox starts checked, and its state goes to changeAttributes as the
        // replace flag.
        replaceSourceBox = new JCheckBox(getString("replaceDataSource"), true);
        GridBagConstraints gbc = makeCenter();
        gbc.gridwidth = 3;
        gridbag.setConstraints(replaceSourceBox, gbc);
        panel.add(replaceSourceBox);
        JButton button = new JButton(new ChangeMapAction());
        gridbag.setConstraints(button, makeLeft());
        panel.add(button);
        button = new JButton(new CancelAction());
        gridbag.setConstraints(button, makeRight());
        panel.add(button);
        return panel;
    }
    
    /**
     * Returns null when every row is still on no-match; otherwise a 2 by n array where
     * result[0][i] is the selected map value and result[1][i] the data value of the i-th changed
     * row, e.g. data value NY with New York selected gives {{New York}, {NY}}.
     */
    private String[][] getChanges() {
        List<ChoiceSelector> changes = new ArrayList<>();
        for (ChoiceSelector selector : choices) {
           if (selector.needsChange()) {
                changes.add(selector);
           } 
        }
        if (changes.isEmpty()) {
            return null;
        }
        String[] to = new String[changes.size()];
        String[] from = new String[changes.size()];
        String[][] result = new String[2][];
        result[0] = from;
        result[1] = to;
        for (int i = 0; i < to.length; i++) {
            ChoiceSelector selector = changes.get(i);
            to[i] = selector.getTo();
            from[i] = selector.getFrom();
        }
        return result;
    }
    
    private GridBagConstraints makeCenter() {
        GridBagConstraints gbc = makeBaseConstraint();
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        return gbc;
    }
    
    private GridBagConstraints makeLeft() {
        GridBagConstraints gbc = makeBaseConstraint();
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        return gbc;
    }
    
    private GridBagConstraints makeRight() {
        GridBagConstraints gbc = makeBaseConstraint();
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        return gbc;
    }
    
    /**
     * Each helper starts from row 1, width 1 and 2/5 pixel insets; makeCenter then moves to row 0
     * and spans both columns.
     */
    private GridBagConstraints makeBaseConstraint() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(2, 5, 2, 5);
        return gbc;
    }
    
    private class ChangeMapAction extends AbstractAction {
        ChangeMapAction() {
            super("Change Map");
        }
        
        public void actionPerformed(ActionEvent ae) {
            boolean isReplace = MismatchDialog.this.replaceSourceBox.isSelected();
            // changes is null when no row was mapped and is passed on unchanged.
            String[][] changes = getChanges();
            MismatchDialog.this.sourceInfo.changeAttributes(changes, isReplace);
            MismatchDialog.this.setVisible(false);
        }
    }
    
    private class CancelAction extends AbstractAction {
        CancelAction() {
            super("Cancel");
        }
        
        public void actionPerformed(ActionEvent ae) {
            MismatchDialog.this.setVisible(false);
            // Cancel returns control to the choice dialog by showing it again.
            MismatchDialog.this.choiceDialog.setVisible(true);
        }
    }
    
    private class ChoiceSelector {
        private String dataValue;
        private JComboBox comboBox;
        
        private ChoiceSelector(String dataValue, List<String> mapValues, GridBagConstraints gbcfrom, 
                GridBagConstraints gbcto, GridBagLayout gridbag, JPanel panel) {
            this.dataValue = dataValue;
            JLabel label = new JLabel(dataValue);
            addComponent(gbcfrom, gridbag, panel, label);
            Vector<String> allValues = new Vector<>(mapValues);
            // No-match is always index 0, ahead of the candidates.
            allValues.add(0, NO_MATCH);
            comboBox = new JComboBox(allValues);
            // A single candidate (size 2 with no-match) is preselected since there is no choice to
            // make; none or several keep no-match, e.g. [A, B] stays on no-match while [A] selects
            // A.
            if (allValues.size() == 2) {
                comboBox.setSelectedIndex(1);
            } else {
                comboBox.setSelectedIndex(0);
            }
            addComponent(gbcto, gridbag, panel, comboBox);
        }
        
        private void addComponent(GridBagConstraints gbc, GridBagLayout gridbag, JPanel panel, JComponent component) {
            gridbag.setConstraints(component, gbc);
            panel.add(component);
            // Advancing the shared constraint here is what moves the next row down.
            gbc.gridy++;
        }
        
        String getTo() {
            return dataValue;
        }
        
        String getFrom() {
            return (String) comboBox.getSelectedItem();
        }
        
        JComboBox getComboBox() {
            return comboBox;
        }
        
        
        /**
         * A row counts as a change whenever its selection is anything other than the no-match
         * label.
         */
        boolean needsChange() {
            return !NO_MATCH.equals(getFrom());
        }
    }

}
