/*
 * Adds a "graph of" title, a read-only list of the selected variables and a summary label with its
 * combo to a caller-owned panel. The panel is filled through the caller's GridBagLayout and shared
 * constraints, and each add step advances gridy for the next one. The class is not a component
 * itself; it listens to the template model. It reloads the list when the template or the selected
 * variables change, and re-lays out and repaints it when a variable type changes.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.graphboard.zone.view.TypeIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * 
 * The selected variables panel contains the variables in the graph section of
 * the dialog if a template is selected. The only other components in the panel
 * are the "Summary:" label and the summary functions drop-down.
 * 
 * 
 */
final class SelectedVariablesPanel implements TemplateModelListener {

	/**
	 * Renders each zone variable with its type icon, or none for graphboard fields. The label
	 * replaces the default text only when the "zone-label-priority" preference is true and the
	 * label is non-empty.
	 */
	private static final class ZoneVariableRenderer extends
			DefaultListCellRenderer {

		@Override
		public final Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// false is passed for isSelected, so rows never show a selection highlight.
			JLabel comp = (JLabel) super.getListCellRendererComponent(list,
					value, index, false, cellHasFocus);
			if (value instanceof ZoneVariable) {
				ZoneVariable var = (ZoneVariable) value;

				if (var.isGraphboardField()) {
					comp.setIcon(null);
				} else {
					comp.setIcon(TypeIcons.getImageIcon(var));
				}
				String label = var instanceof ZoneVariableV ? ((ZoneVariableV) var)
						.getLabel() : null;
				// The preference is read on every cell render, so a change takes effect at the
				// next repaint.
				boolean useAliasesOverNames = GraphboardPreferences.getBoolean(
						"zone-label-priority", false); //$NON-NLS-1$
				if (label != null && label.length() > 0 && useAliasesOverNames) {
					comp.setText(label);
				}
			}
			return comp;
		}
	}

	private TemplateModel model;
	private JList variablesInGraph;

	SelectedVariablesPanel(TemplateModel model, JComponent graphPanel,
			GridBagLayout layout, GridBagConstraints constraints) {
		this.model = model;
		build(graphPanel,layout,constraints);
		// Registered after build so that variablesInGraph already exists when the first event
		// arrives.
		model.addTemplateModelListener(this);
	}
	
	public final void templateModelChanged(TemplateModelEvent e) {
		if (e.isSelectedTemplateChanged()) {
			populateVariables();
		}
		// If both flags are set in one event, the list is simply populated twice.
		if (e.isSelectedVariablesChanged()) {
			populateVariables();
		}
		// A type change keeps the same list contents but changes the icons, so only layout and
		// painting are refreshed.
		if (e.isVariableTypeChanged()) {
			variablesInGraph.invalidate();
			variablesInGraph.revalidate();
			variablesInGraph.repaint();
		}
	}

	/**
	 * The order matters because each step reads the shared constraints and moves gridy on for the
	 * next.
	 */
	private void build(JComponent graphPanel, GridBagLayout layout, GridBagConstraints constraints) {
		addTitle(graphPanel, layout, constraints);
		addVariablesInGraphList(graphPanel, layout, constraints);
		addSummaryCombo(graphPanel, layout, constraints);
		populateVariables();
	}

	private void addSummaryCombo(JComponent graphPanel, GridBagLayout layout,
			GridBagConstraints constraints) {
		
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(5, 5, 5, 5);
		
		String summaryString = TemplateInternationalization.getLocalizedString("summary") + ":"; //$NON-NLS-1$ //$NON-NLS-2$
		JLabel summaryLabel = new JLabel(summaryString);
		layout.setConstraints(summaryLabel, constraints);
		graphPanel.add(summaryLabel);
		SummaryCombo summary = new SummaryCombo(model);
		TemplateHelper.setMnemonicOnLabelForComponent(summaryLabel, summary, "summaryMnemonic", 'u', model.getLocale());
		// The summary label and combo share one row, in adjacent columns; gridx is left advanced.
		constraints.gridx = constraints.gridx + 1;
		constraints.fill = GridBagConstraints.HORIZONTAL; 
		layout.setConstraints(summary, constraints);
		graphPanel.add(summary);
		
	}

	private void addVariablesInGraphList(JComponent graphPanel,
			GridBagLayout layout, GridBagConstraints constraints) {
		
		variablesInGraph = new JList();
		
		// A transparent list on a fully transparent background lets the panel show through; it is
		// not focusable.
		variablesInGraph.setOpaque(false);
		variablesInGraph.setFocusable(false);
		variablesInGraph.setBackground(new Color(0, 0, 0, 0));
  
		ZoneVariableRenderer renderer = new ZoneVariableRenderer();
		variablesInGraph.setCellRenderer(renderer);
		variablesInGraph.setAlignmentY(Component.TOP_ALIGNMENT);
		layout.setConstraints(variablesInGraph, constraints);
		graphPanel.add(variablesInGraph);
		
		constraints.gridy = constraints.gridy + 1;
		constraints.fill = GridBagConstraints.BOTH;
		// weighty is raised to 0.2 only for the scroll pane so that it takes vertical space, then
		// restored with fill and gridy moved to the next row.
		double oldWeighty = constraints.weighty;
		constraints.weighty = 0.2;
		constraints.insets = new Insets(0, 0, 0, 0);
		JScrollPane scrollPane = new JScrollPane(variablesInGraph,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		layout.setConstraints(scrollPane , constraints);
		graphPanel.add(scrollPane);
	
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = oldWeighty;
		constraints.gridy = constraints.gridy + 1;
	}

	private void populateVariables() {
		
		// For a single-variable template the array has one slot per required variable, with null
		// for roles not yet filled.
		ZoneVariable[] selectedVariables = model.getOrderedSelectedVariables();
		variablesInGraph.setListData(selectedVariables);
		Color color = Color.black;
	
		variablesInGraph.setForeground(color);
	}

	private void addTitle(JComponent graphPanel, GridBagLayout layout,
			GridBagConstraints constraints) {
		String to = TemplateInternationalization.getLocalizedMessage("graphOf", new Object[]{":"});  //$NON-NLS-1$//$NON-NLS-2$
		JLabel label = new JLabel(to); 
		constraints.insets = new Insets(5, 10, 5, 10);
		layout.setConstraints(label, constraints);
		graphPanel.add(label);
		constraints.gridy = constraints.gridy + 1;
	}

}
