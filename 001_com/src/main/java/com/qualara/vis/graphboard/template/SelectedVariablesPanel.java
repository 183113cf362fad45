/*
 * Builds the part of a template panel that shows the variables chosen for a graph: a title, a
 * scrollable list of the ordered selected variables, and a summary label with its combo box.
 * Components go into a caller-supplied container through a shared GridBagLayout and
 * GridBagConstraints, and each step moves gbc.gridy on, so the call order in build sets the row
 * order. The panel then listens to the TemplateModel, refilling the list when the template or the
 * selected variables change and repainting it when a variable type changes. A nested renderer
 * draws type icons and, when a preference is on, variable labels in place of names.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.graphboard.zone.view.TypeIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

final class SelectedVariablesPanel implements TemplateModelListener {

    private TemplateModel model;

    private JList variablesInGraph; // list


    //	=========================================================================
    //	                           Constructors
    //	=========================================================================
    SelectedVariablesPanel(final TemplateModel m, final JComponent com, final GridBagLayout gbl, final GridBagConstraints gbc) {
        model = m;

        // Building must come before listener registration, because templateModelChanged uses
        // variablesInGraph, which only exists after addVariablesInGraphList has run.
        build(com, gbl, gbc);

        model.addTemplateModelListener(this);
    }


    //	=========================================================================
    //	                         TemplateModelListener
    //	=========================================================================
    public final void templateModelChanged(final TemplateModelEvent ev) {
        // Both this check and the next trigger the same refill, so an event that carries both
        // flags rebuilds the list twice.
        if (ev.isSelectedTemplateChanged()) {
            populateVariables();
        }

        if (ev.isSelectedVariablesChanged()) {
            populateVariables();
        }

        // A type change leaves the list data as it is, but icons come from TypeIcons per variable,
        // so the list only needs relayout and repaint.
        if (ev.isVariableTypeChanged()) {
            variablesInGraph.invalidate();
            variablesInGraph.revalidate();
            variablesInGraph.repaint();
        }
    }


    //	=========================================================================
    //	                             Private
    //	=========================================================================
    private void build(final JComponent com, final GridBagLayout gbl, final GridBagConstraints gbc) {
        addTitle(com, gbl, gbc);
        addVariablesInGraphList(com, gbl, gbc);
        addSummaryCombo(com, gbl, gbc);

        populateVariables();
    }

    private void addSummaryCombo(final JComponent com, final GridBagLayout gbl, final GridBagConstraints gbc) {

        // The label sits in the current column and the combo in the next one; gbc.gridx is left
        // incremented, so the caller's constraints are changed after this returns.
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 5, 5, 5);

        final String summaryString = TemplateInternationalization.getLocalizedString("summary") + ":";
        final JLabel label = new JLabel(summaryString);

        gbl.setConstraints(label, gbc);
        com.add(label);

        final SummaryCombo summaryCombo = new SummaryCombo(model);
        TemplateHelper.setMnemonicOnLabelForComponent(label, summaryCombo, "summaryMnemonic", 'u', model.getLocale());
        gbc.gridx++;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbl.setConstraints(summaryCombo, gbc);
        com.add(summaryCombo);
    }


    private void addVariablesInGraphList(final JComponent com, final GridBagLayout gbl, final GridBagConstraints gbc) {
        variablesInGraph = new JList();
        variablesInGraph.setOpaque(false);
        variablesInGraph.setFocusable(false);
        // A fully transparent background together with setOpaque(false) lets the container's own
        // background show through behind the list.
        variablesInGraph.setBackground(new Color(0, 0, 0, 0));
        variablesInGraph.setCellRenderer(new ZoneVariableRenderer());

        variablesInGraph.setAlignmentY(0.0f);

        gbl.setConstraints(variablesInGraph, gbc);
        com.add(variablesInGraph);

        gbc.gridy++;
        gbc.fill = GridBagConstraints.BOTH;
        // The caller's weighty is saved so that only the scroll pane row gets 0.20 of the spare
        // vertical space; it is restored below before the next row is laid out.
        final double savedWeighty = gbc.weighty;
        gbc.weighty = 0.20;
        gbc.insets = new Insets(0, 0, 0, 0);
        final JScrollPane variablesInGraphScrollPane = new JScrollPane(variablesInGraph,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        variablesInGraphScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        variablesInGraphScrollPane.setBorder(BorderFactory.createEmptyBorder());
        gbl.setConstraints(variablesInGraphScrollPane, gbc);
        com.add(variablesInGraphScrollPane);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = savedWeighty;
        // Moves to the row after the scroll pane, where addSummaryCombo places the summary
        // controls.
        gbc.gridy++;
    }

    private void populateVariables() {
        final ZoneVariable[] orderedSelectedVariables = model.getOrderedSelectedVariables();
        variablesInGraph.setListData(orderedSelectedVariables);
        // The foreground is reset to black on every refill, whatever it was before.
        final Color selectedVarsInGraphColor = Color.black;
        variablesInGraph.setForeground(selectedVarsInGraphColor);
    }


    private void addTitle(final JComponent com, final GridBagLayout gbl, final GridBagConstraints gbc) {
        // The separator passed into the "graphOf" message is " :" for French, which puts a space
        // before the colon, and ":" otherwise; == compares identity, so only the Locale.FRENCH
        // instance itself matches.
        final String string = TemplateInternationalization.getLocalizedMessage("graphOf", new Object[]{model.getLocale() == Locale.FRENCH ? " :" : ":"});
        final JLabel title = new JLabel(string);
        gbc.insets = new Insets(5, 10, 5, 10);
        gbl.setConstraints(title, gbc);
        com.add(title);

        gbc.gridy++;
    }


    // Class: ZoneVariableRenderer
    private static final class ZoneVariableRenderer extends DefaultListCellRenderer {
        public final Component getListCellRendererComponent(
                final JList list,
                final Object value,
                final int index,
                final boolean isSelected,
                final boolean cellHasFocus) {
            // Passing false for isSelected means cells never draw the selection highlight,
            // whatever the list's selection state is.
            final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, false, cellHasFocus);

            if (value instanceof ZoneVariable) {
                final ZoneVariable zoneVar = (ZoneVariable) value;
                // Graphboard fields are drawn without an icon; all other variables get the icon
                // that TypeIcons returns for them.
                if (zoneVar.isGraphboardField()) {
                    label.setIcon(null);
                } else {
                    final Icon zoneVariableIcon = TypeIcons.getImageIcon(zoneVar);
                    label.setIcon(zoneVariableIcon);
                }
                // show the variable label instead of the variable name, if the
                // variable has a label and the label priority preference is on
                String text;
                if (zoneVar instanceof ZoneVariableV) {
                    text = ((ZoneVariableV) zoneVar).getLabel();
                } else {
                    text = null;
                }
                // The preference is read on every cell render, so changing it takes effect at the
                // next repaint. When it is off, or the label is null or empty, the text stays as
                // set by the superclass call, which is the value's toString().
                boolean variableLabelPriorityPreferenceOn = GraphboardPreferences.getBoolean("zone-label-priority", false);
                if ((text != null) && (text.length() > 0) && variableLabelPriorityPreferenceOn) {
                    // In bidirectional mode the label text goes through
                    // Graphboard.prepareStringForBidiRendering before it is shown.
                    if (Graphboard.isBtdRtlOrLtr()) {
                        label.setText(Graphboard.prepareStringForBidiRendering(text));
                    } else {
                        label.setText(text);
                    }
                }

            }
            return label;
        }
    }
}
