/*
 * Shows a combo box of the model's templates above a centered label that carries the selected
 * template's icon and display-name tooltip, and keeps both in step with TemplateModel in both
 * directions. A user pick reaches ComboListener, which may first show a modal notice for templates
 * flagged too new, then pushes the choice to the model. Model events come back through
 * templateModelChanged and setSelected. While no template is selected, a localized placeholder
 * string is the first combo entry, and it is dropped once a template is chosen. The
 * isSelectedExternally flag mutes ComboListener during model-driven updates so they are not sent
 * back to the model.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.util.InfoMessageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class TemplateComboPanel extends JPanel implements TemplateModelListener
{
	private JLabel         templateView;
	private JComboBox      templateCombo;
	private BuildableTemplate  selectedTemplate;
	private List<BuildableTemplate>  templates;
	private TemplateModel model;
	/**
	 * True only while selectedTemplateChanged runs setSelected; ComboListener returns early while
	 * it is set.
	 */
	private boolean        isSelectedExternally;

	private String chooseTemplateString;
	private DefaultComboBoxModel comboModel;

	public TemplateComboPanel(TemplateModel model)
	{
		this.model = model;
		// Must be loaded before build, because populateCombo selects this placeholder when the
		// model has no selection.
		this.chooseTemplateString = TemplateInternationalization.getLocalizedString("chooseTemplate", model.getLocale());
		
		setLayout(new BorderLayout());
		
		build();
		
		// Registered after build so no model event can arrive before templateCombo and
		// templateView exist.
		model.addTemplateModelListener(this);
	}

	JComponent getTemplateComob()
	{
		return templateCombo;
	}
	
	public void templateModelChanged(TemplateModelEvent event)
	{
		// A change to the template set wins: the combo is rebuilt and the selection re-applied,
		// and the selection branch does not also run.
		if (event.isSetOfTemplatesChanged())
		{
			selectedTemplate = model.getSelectedTemplate();
			populateCombo(templateCombo);
		}
		else if (event.isSelectedTemplateChanged())
			selectedTemplateChanged();
	}

	@SuppressWarnings("unchecked")
	private void populateCombo(JComboBox combo)
	{
		// Also refreshes the templates field, which makeComboModelWithChooseString reads later, so
		// setSelected can rebuild the placeholder model from the same list.
		templates = model.getTemplates();
		selectedTemplate = model.getSelectedTemplate();
		// The placeholder is offered only when nothing is selected; with a selection the combo
		// holds just the templates.
		if (selectedTemplate != null)
		{
			comboModel = new DefaultComboBoxModel(templates.toArray());
			combo.setModel(comboModel);
			combo.setSelectedItem(selectedTemplate);

		}
		else
		{
			comboModel = makeComboModelWithChooseString();
			combo.setModel(comboModel);
			combo.setSelectedItem(chooseTemplateString);
		}
		// The renderer and the 160-pixel width cap are applied again on each rebuild, since a new
		// model can change the preferred width.
		combo.setRenderer(new TooNewListCellRenderer());
		TemplateHelper.limitWidth(combo, 160);
	}
	
	@SuppressWarnings("unchecked")
	private DefaultComboBoxModel makeComboModelWithChooseString()
	{
		// The placeholder goes at index 0, followed by the templates in model order; for example,
		// three templates give a four-entry model.
		Vector v = new Vector(templates.size() + 1);
		v.add(chooseTemplateString);
		v.addAll(templates);
		return new DefaultComboBoxModel(v);
	}

	private void build()
	{
		templateView = new JLabel();
		
		templateCombo = new JComboBox();
		
		// The combo is populated before the action listener is attached, so the initial
		// setSelectedItem cannot be taken for a user choice.
		populateCombo(templateCombo);

		templateCombo.addActionListener(new ComboListener(templateCombo, templateView));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setAlignmentX(0.5f);
		panel.add(new Box.Filler(new Dimension(3,3), new Dimension(5,5), new Dimension(12,12)));

		panel.add(templateCombo);
		panel.add(new Box.Filler(new Dimension(3,3), new Dimension(5,5), new Dimension(12,12)));

		JPanel viewPanel = new JPanel();
		viewPanel.setLayout(new BoxLayout(viewPanel, BoxLayout.X_AXIS));
		viewPanel.add(Box.createHorizontalGlue());
		viewPanel.add(templateView);
		viewPanel.add(Box.createHorizontalGlue());

		panel.add(viewPanel);
		
		add(panel, BorderLayout.NORTH);
	}

	/**
	 * The flag brackets setSelected so that the action events fired by setSelectedItem are ignored
	 * by ComboListener.
	 */
	private void selectedTemplateChanged()
	{
		selectedTemplate = model.getSelectedTemplate();
		isSelectedExternally = true;
		setSelected();
		isSelectedExternally = false;
	}

	private void setSelected()
	{
		if (selectedTemplate == null)
		{
			templateView.setIcon(null);
			templateView.setToolTipText(null);
			// The other branch's removeElement may have dropped the placeholder, so a fresh model
			// with it at the front is built when it is missing.
			if (comboModel.getIndexOf(chooseTemplateString) < 0)
			{
				comboModel = makeComboModelWithChooseString();
				templateCombo.setModel(comboModel);
			}
			templateCombo.setSelectedItem(chooseTemplateString);
		}
		else
		{
			// Once a template is selected the placeholder is dropped; removeElement does nothing
			// if it is already gone.
			comboModel.removeElement(chooseTemplateString);
			templateCombo.setSelectedItem(selectedTemplate);
			templateView.setIcon(selectedTemplate.getIcon());
			templateView.setToolTipText(selectedTemplate.getDisplayName().toString());
		}
		invalidate();
		revalidate();
		repaint();
	}

	/**
	 * Same steps as ComboListener, but driven by item events; only the SELECTED half of a
	 * selection change is handled.
	 */
	private class ComboItemListener implements ItemListener
	{
		private JComboBox combo;
		private JLabel label;
		
		ComboItemListener(JComboBox combo, JLabel label)
		{
			this.combo = combo;
			this.label = label;
		}

		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange() != ItemEvent.SELECTED)
				return;

			Object selObject = e.getItem();
			if (selObject instanceof BuildableTemplate)
			{
				BuildableTemplate selTemplate = (BuildableTemplate)selObject;
				if (selTemplate.isTemplateTooNew() && TemplateHelper.showDialog(selTemplate, model)) 
				{
					InfoMessageDialog popDial = new InfoMessageDialog(combo, "showInfoForTooNew", null);
					popDial.setModal(true);
					popDial.setVisible(true);
					TemplateHelper.applyNoDialog(popDial.isChecked(), selTemplate, model);
				}				
				label.setIcon(selTemplate.getIcon());
				label.setToolTipText(selTemplate.getDisplayName().toString());

				selectedTemplate = selTemplate;
				model.setSelectedTemplate(selTemplate, this);
			}
		}
	}
	
	private class ComboListener extends AbstractAction
	{
		private JComboBox combo;
		private JLabel label;
		
		ComboListener(JComboBox combo, JLabel label)
		{
			this.combo = combo;
			this.label = label;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Skips events caused by model-driven selection changes.
			if (isSelectedExternally)
				return;

			Object selObject = combo.getSelectedItem();

			// Ignores reselecting the current template (an identity comparison) and picking the
			// placeholder string.
			if (selObject == selectedTemplate || !(selObject instanceof BuildableTemplate))
				return;

			BuildableTemplate selTemplate = (BuildableTemplate)selObject;
			// The notice appears only when the template is too new and the model's show-again map
			// does not suppress it; the dialog's check box state is then stored under that
			// template's name.
			if (selTemplate.isTemplateTooNew() && TemplateHelper.showDialog(selTemplate, model)) 
			{
				InfoMessageDialog popDial = new InfoMessageDialog(combo, "showInfoForTooNew", null);
				popDial.setModal(true);
				popDial.setVisible(true);
				TemplateHelper.applyNoDialog(popDial.isChecked(), selTemplate, model);
			}
			label.setIcon(selTemplate.getIcon());
			label.setToolTipText(selTemplate.getDisplayName().toString());

			selectedTemplate = selTemplate;
			// Passes this listener as the source of the change, after the local field and label
			// already show the new template.
			model.setSelectedTemplate(selTemplate, this);
		}
	}
}
