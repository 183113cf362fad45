/*
 * Shows a non-modal dialog where the user pairs one of a source's variables with the map key.
 * Pressing OK sends the selected variable to chooseVariable, which asks a MapSourceMatcher for
 * mismatches. showMismatchDialog then either confirms the match and requests a data source change,
 * or stores the variable and opens a MismatchDialog. The layout places each component with shared
 * GridBag constraints whose row addToPanel advances.
 */
package com.qualara.vis.map;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.map.source.MapSourceMatcher;
import com.qualara.vis.map.source.SourceInfo;
import com.qualara.vis.map.wizard.MapLocalization;
import com.qualara.vis.specification.data.DataSpecification;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A dialog for matching the variables from a source with the map key of a
 * map file.
 * 
 */
public class DataSourceMatchDialog extends JDialog {
    private JComboBox variableChooser;
    private JScrollPane scrollPane;
    private MapSourceMatcher matcher;
    private Source source;
    private DataSpecification dataSpec;
    private SourceInfo sourceInfo;
    private JFrame frame;

    /**
     * Initializes a new instance of the DataSourceMatchDialog class
     * 
     * @param frame
     *            The parent frame
     * @param source
     *            A source
     * @param dataSpec
     *            The data specification
     * @param sourceInfo
     *            SourceInfo instance with map model and key names
     */
    public DataSourceMatchDialog(JFrame frame, Source source, DataSpecification dataSpec, SourceInfo sourceInfo) {
        // The false flag makes the dialog non-modal, so the setVisible(true) call at the end of
        // the constructor returns at once while the dialog stays open.
        super(frame, MapLocalization.getLocalizedMessage("matchDialog"), false);
        this.frame = frame;
        this.dataSpec = dataSpec;
        final String[] variables = source.getVariables();
        this.source = source;
        this.sourceInfo = sourceInfo;
        // sourceInfo must already be assigned here, because building the panel reads the map key
        // from it.
        scrollPane = new JScrollPane(makeViewportPanel(variables));
        this.getContentPane().add(scrollPane);
        // The matcher is built from the map model's key attributes and is only used once OK is
        // pressed, so creating it after the panel causes no problem.
        matcher = new MapSourceMatcher((sourceInfo.getMapModel().getSmzModel().getAttributesForMapKey()));
        pack();
        setVisible(true);
    }

    /**
     * A VisualizationException from the matcher is swallowed, so the dialog stays open and no
     * message appears.
     */
    private void chooseVariable(String variable) {
        try {
            final Map<String, List<String>> mismatches = matcher.getMismatches(source, variable);
            showMismatchDialog(mismatches, variable);
        } catch (VisualizationException ignore) {
            // ignore
        }
    }

    /**
     * Called after the "ok" button is clicked. Asks for confirmation when there
     * are no mismatches, otherwise shows the mismatches.
     */
    private void showMismatchDialog(Map<String, List<String>> mismatches, String variable) {
        final String mapKeyName = sourceInfo.getMapModel().getSmzModel().getMapKeyName();
        // A null map means the matcher reported no mismatches; answering No leaves this dialog
        // visible so another variable can be picked.
        if (mismatches == null) {
            final int response = JOptionPane.showConfirmDialog(this, MapLocalization.getLocalizedMessage("matchMessage", new String[] { variable, mapKeyName }), MapLocalization.getLocalizedMessage("mismatches"),JOptionPane.YES_NO_OPTION);
            if (response == JOptionPane.YES_OPTION) {
                sourceInfo.setSourceKeyAndUseExternalDataSource(dataSpec, variable, true);
                setVisible(false);
                sourceInfo.requestDataSourceChange();
            }
        } else {
            // When there are mismatches, the variable is still stored but with the flag false.
            // This dialog is then hidden and passed to MismatchDialog together with the parent
            // frame.
            sourceInfo.setSourceKeyAndUseExternalDataSource(dataSpec, variable, false);
            setVisible(false);
            new MismatchDialog(frame, this, mismatches, sourceInfo);
        }
    }

    private JPanel makeViewportPanel(String[] variables) {

        variableChooser = new JComboBox(variables);

        final JPanel panel = new JPanel();
        final GridBagLayout gbl = new GridBagLayout();
        panel.setLayout(gbl);

        // left and right both start at row 1 and each addToPanel call advances them in step. Row 1
        // therefore holds the headings, row 2 the map key beside the variable chooser, and row 3
        // the OK and Cancel buttons. The title is added first with relative placement and spans
        // both columns above them.
        final GridBagConstraints left = makeLeft();
        final GridBagConstraints right = makeRight();
        final GridBagConstraints centered = makeCenter();

        String mapKey = sourceInfo.getMapKey();
        
        addToPanel(panel, gbl, centered, new JLabel(MapLocalization.getLocalizedMessage("dataColumn")));
        addToPanel(panel, gbl, left, new JLabel(MapLocalization.getLocalizedMessage("mapKey")));
        addToPanel(panel, gbl, right, new JLabel(MapLocalization.getLocalizedMessage("dataKey")));
        addToPanel(panel, gbl, left, new JLabel(mapKey));
        addToPanel(panel, gbl, right, variableChooser);
        addToPanel(panel, gbl, left, new JButton(new ChooseVariableAction()));
        addToPanel(panel, gbl, right, new JButton(new CancelAction()));
        return panel;
    }

    private class ChooseVariableAction extends AbstractAction {
        ChooseVariableAction() {
            super(MapLocalization.getLocalizedMessage("ok"));
        }

        public void actionPerformed(ActionEvent e) {
            chooseVariable((String) variableChooser.getSelectedItem());
        }
    }

    private class CancelAction extends AbstractAction {
        CancelAction() {
            super(MapLocalization.getLocalizedMessage("cancel"));
        }

        public void actionPerformed(ActionEvent e) {
            // Only hides the dialog; sourceInfo keeps its earlier key setting.
            setVisible(false);
        }
    }

    private GridBagConstraints makeCenter() {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 2;
        return constraints;
    }

    /**
     * Left cells anchor EAST and right cells anchor WEST, so the two columns meet in the middle.
     * The equal weightx of one half splits spare width evenly, and the outer inset of 10 is wider
     * than the inner 4.
     */
    private GridBagConstraints makeLeft() {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(2, 10, 2, 4);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.weightx = 1.0 / 2.0;
        return constraints;
    }

    private GridBagConstraints makeRight() {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(2, 4, 2, 10);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0 / 2.0;
        return constraints;
    }

    private void addToPanel(JPanel panel, GridBagLayout gbl, GridBagConstraints constraints, JComponent component) {
        gbl.setConstraints(component, constraints);
        panel.add(component);
        // Incrementing gridy moves the next component placed with this same constraints object one
        // row down. GridBagLayout stores its own copy in setConstraints, so the component just
        // added keeps its row.
        constraints.gridy++;
    }
}
