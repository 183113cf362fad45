/*
 * Lays out the template editing area on one GridBagLayout: the template combo in column 0, a
 * spacer in column 2, a RequiredVariablesPanel built against the same layout, optional aesthetics
 * in columns 4 and 5, and paneling and animation along the bottom row. Each relevant model event
 * clears the panel and rebuilds the grid through rebuild. The subpanels are created once in
 * buildComponents and reused, while the required-variables panel is replaced each time. Row counts
 * from the required and optional parts decide where the filler and the bottom row go.
 */
package com.qualara.vis.graphboard.template;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class TemplateDetailPanel extends JPanel implements TemplateModelListener
{
	private TemplateModel                model;
	private boolean                      isBuilt;
	private OptionalAestheticsPanel      optionalAesthetics;
	private PanelAndAnimationPanel       panelingAndAnimation;
	private TemplateComboPanel           templateCombo;
	private RequiredVariablesPanel       requiredVariablesPanel;

	TemplateDetailPanel(TemplateModel model)
	{
		this.model = model;
		model.addTemplateModelListener(this);
		buildComponents();
	}

	public void templateModelChanged(TemplateModelEvent e)
	{
		// Only one branch runs: template population is checked first, then a field-set change,
		// then a selection change or reset.
		boolean triggerRepaint = false;
		if (e.isTemplatePopulated())
		{
			// With fake variables the grid is rebuilt first, so populateFields works on the new
			// layout.
			if (e.allowsFakeVariables())
				rebuild();
			optionalAesthetics.populateFields(e);
			triggerRepaint = true;
		}
		else if (e.isFieldSetChanged())
		{
			optionalAesthetics.setFieldSet(model.getFieldSet());
			rebuild();
			triggerRepaint = true;
		}
		else if (e.isSelectedTemplateChanged() || e.isModelReset())
		{
			rebuild();
			triggerRepaint = true;
		}
		
		if (triggerRepaint)
		{
			invalidate();
			revalidate();
			repaint();
		}
	}
	
	private void rebuild()
	{
		// The isBuilt guard keeps the subpanels from being re-created; for TemplateComboPanel,
		// re-creating would register another model listener.
		if (!isBuilt)
			buildComponents();
		
		removeAll();
		
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		addSpacerInRequiredVariables(gbl);

		// The old panel's model listeners are removed so the discarded panel stops reacting to
		// model events.
		if (requiredVariablesPanel != null)
			requiredVariablesPanel.removeModelListeners();
		
		requiredVariablesPanel = new RequiredVariablesPanel(model, this, gbl);
		int requiredRows = requiredVariablesPanel.getCount();
		int optionalRows = optionalAesthetics.rebuild(this, gbl);

		int glueMin = 4;
		// The grid is at least 4 rows tall. For example, 2 required and 6 optional rows give 6:
		// the filler starts at row 2 with height 4, the aesthetics span rows 0 to 6, and paneling
		// sits on row 7. When required rows reach the total, as with 5 and 3, the filler is one
		// row high at row 5.
		int blueGlue = Math.max(Math.max(requiredRows, optionalRows), glueMin);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = requiredRows;
		gbc.gridheight = blueGlue > requiredRows ? blueGlue - requiredRows : 1;
		TemplateHelper.addFiller(this, gbl, gbc);

		GridBagConstraints cons = new GridBagConstraints();
		cons.gridy = 0;
		cons.gridx = 4;
		cons.gridheight = blueGlue + 1;
		cons.gridwidth = 2;
		cons.weightx = 1.0d;
		cons.weighty = 1.0d;
		cons.anchor = GridBagConstraints.NORTHEAST;
		cons.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(optionalAesthetics, cons);
		add(optionalAesthetics);

		addTemplateCombo(gbl, blueGlue);
		
		addPanelingAndAnimation(gbl, blueGlue);
		
		invalidate();
		revalidate();
		repaint();
	}
	
	private void addSpacerInRequiredVariables(GridBagLayout gbl)	
	{
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 2;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.insets = new Insets(4, 10, 0, 2);	
		// Its height matches optionalAesthetics' border height, which lines up the top of the
		// required-variables column with the aesthetics content.
		Component arigid = Box.createRigidArea(new Dimension(20, optionalAesthetics.getBorderHeight()));
		gbl.setConstraints(arigid, cons);
		add(arigid);
	}
	
	private void addPanelingAndAnimation(GridBagLayout gbl, int gluesize)
	{
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		// One row below the rows 0 to gluesize that the optional aesthetics span.
		cons.gridy =  gluesize+1;
		cons.gridwidth = 6;
		
		cons.anchor = GridBagConstraints.SOUTHWEST;
		cons.fill = GridBagConstraints.HORIZONTAL;
		
		gbl.setConstraints(panelingAndAnimation, cons);
		add(panelingAndAnimation);
	}
	
	private void buildComponents()
	{
		templateCombo = new TemplateComboPanel(model);
	
		optionalAesthetics = new OptionalAestheticsPanel(model);
		panelingAndAnimation = new PanelAndAnimationPanel(model);
		isBuilt = true;
	}
	
	private void addTemplateCombo(GridBagLayout gbl, int gluesize)
	{
		GridBagConstraints cons = new GridBagConstraints ();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.gridheight = gluesize;

		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.weighty = 1.0;
		
		// The label and the combo share column 0; the label sits at row 0 and the combo starts at
		// row 1, and both span gluesize rows.
		JLabel comboLabel = new JLabel(TemplateInternationalization.UiBundle.getString("templateComboTitle"));
		TemplateHelper.setMnemonicOnLabelForComponent(comboLabel, templateCombo, "graphMnemonic", 'g', model.getLocale());
		gbl.setConstraints(comboLabel, cons);
		add(comboLabel);
		cons.gridy++;
		gbl.setConstraints(templateCombo, cons);
		add(templateCombo);
		// Replaces the label target set by setMnemonicOnLabelForComponent, so the mnemonic moves
		// focus to the inner combo box rather than its wrapping panel.
		comboLabel.setLabelFor(templateCombo.getTemplateComob());
		
	}
}
