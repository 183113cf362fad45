package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.commoncode.fieldchooser.model.FieldListModel;
import com.qualara.commoncode.fieldchooser.util.FieldFilter;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.view.ZoneVariableRenderer;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.template.TemplateVariable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Add the required variable choosers and listeners to the source panel.
 */

class RequiredVariablesPanel {
	/**
	 * Contain the base UI and event handling mechanisms for all templates.
	 */
	private TemplateModel model;
	
	/**
	 * The template to display
	 */
	private BuildableTemplate template;
	
	/**
	 * The summary statistic selector.
	 */
	private SummaryCombo summaryCombo;
	
	/**
	 * The map data key listener.
	 */
	private MapDataKeyListener mapDataKeyListener;
	
	/**
	 * The number of components added to the source list.
	 */
	private int count;
	
	/**
	 * Pass the resources necessary to build the required variables in the source panel.
	 * @param model Contain the base UI and event handling mechanisms for all templates.
	 * @param panel The panel to build
	 * @param layout The layout to build
	 */
	public RequiredVariablesPanel(final TemplateModel model,
				final JPanel panel,
				final GridBagLayout layout) {
		this.model = model;
		this.template = model.getSelectedTemplate();
		build(panel, layout);
	}
	
	/**
	 * Build the required variables and summary statistic choosers in the source panel.
	 * 
	 * @param panel The panel to build
	 * @param layout The layout for the panel
	 */
	private void build(final JPanel panel, final GridBagLayout layout) {
		GridBagConstraints comboConstraints = new GridBagConstraints();
		// Column 2 holds the choosers and column 1 holds the labels; both start at row 1 and move
		// down as variables are added.
		comboConstraints.gridx = 2;
		comboConstraints.gridy = 1;
		comboConstraints.weightx = 0.5;
		comboConstraints.insets = new Insets(4, 5, 0, 5);
		comboConstraints.fill = GridBagConstraints.HORIZONTAL;
		// With no selected template, only a filler is added and count stays 0.
		if (template == null) {
			TemplateHelper.addFiller(panel, layout, comboConstraints);
			return;
		}
		
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 1;
		labelConstraints.gridy = 1;
		labelConstraints.insets = new Insets(4, 10, 0, 0);
		
		TemplateVariable[] vars = template.getTemplate().getRequiredVariables();
		Map<TemplateVariable, MapStatisticInfo> mapStatisticMap = makeMapStatisticMap();
		SummaryType[] summaryTypes = template.getAllowedSummaryTypes();
		// A null or empty list of allowed summary types means no summary statistic row is added.
		boolean hasSummary = (summaryTypes != null
									&& summaryTypes.length > 0)
									? true : false;

		
		for (TemplateVariable templateVariable : vars) {
			JLabel label;
			LocalizedString ls = templateVariable.getDescription();
			ls.setLocale(model.getLocale());
			String tooltip = ls.getStringForLocale();
			
			if (templateVariable.getMultiMethod() == null) {
				ComboBoxTemplateField comboBox = getSingleVariableChooser(
							templateVariable,
							template.getRoles().get(templateVariable));
				String labelTitle;
				try {
					labelTitle = TemplateInternationalization.getLocalizedMessage(templateVariable.getLocalizedName().toString(), null);
				} catch (MissingResourceException e) {
					// An extracted template's variable names are the user's own: the raw name is the label.
					labelTitle = templateVariable.getName();
				}
				// This reads the last character of the label, so a localized name of length 0
				// would throw StringIndexOutOfBoundsException. For the French locale a space is
				// added before the colon unless the name already ends in whitespace or a
				// non-breaking space. The locale is compared by reference, so only the
				// Locale.FRENCH constant itself matches, not an equal Locale instance.
				char c = labelTitle.charAt(labelTitle.length() - 1);
				if (!Character.isWhitespace(c) && (c != '\u00A0') &&
						model.getLocale() == Locale.FRENCH ) {
					labelTitle += " ";
				}
				label = TemplateHelper.makeLabelPanel(labelTitle, ":", tooltip);
				TemplateHelper.limitWidth(comboBox, 160);
				
				// associate mnemonic
				label.setLabelFor(comboBox);
				
				layout.setConstraints(label, labelConstraints);
				panel.add(label);
				labelConstraints.gridy++;
				layout.setConstraints(comboBox, comboConstraints);
				
				panel.add(comboBox);
				comboConstraints.gridy++;
				MapStatisticInfo mapStatisticInfo =
					mapStatisticMap.get(templateVariable);
				if (mapStatisticInfo != null) {
					// Only the listener for the last map-statistic variable is kept in this field.
					// removeModelListeners can only detach that one, and earlier listeners stay
					// registered with the model.
					mapDataKeyListener = new MapDataKeyListener(comboBox, templateVariable);
					model.addTemplateModelListener(mapDataKeyListener);
				}
			} else {
				SelectionListTemplateField listField =
					getMultiVariableChooser(templateVariable);
				String description;
				try {
					// When no localized text exists, the raw variable name is used as the label.
					description = TemplateInternationalization.getLocalizedMessage(templateVariable.getName(), null);
				} catch (MissingResourceException e) {
					description = templateVariable.getName();
				}
				String labelText = description;
				label = TemplateHelper.makeLabelPanel(labelText, ":", tooltip);
				
				label.setLabelFor(listField);
				
				// A list chooser takes three rows in the chooser column. The label row moves ahead
				// by 1+3+2 = 6 and the chooser row follows it, so labels and choosers keep
				// sharing row numbers.
				labelConstraints.gridy++;
				layout.setConstraints(label, labelConstraints);
				panel.add(label);
				labelConstraints.gridy += 3;
				comboConstraints.gridheight = 3;
				layout.setConstraints(listField, comboConstraints);
				panel.add(listField);
				TemplateHelper.limitWidth(listField, 160);
				labelConstraints.gridy += 2;
				comboConstraints.gridheight = 1;
				comboConstraints.gridy = labelConstraints.gridy;
			}
		}
		
		if (hasSummary) {
			summaryCombo = new SummaryCombo(model);
			String labelTitle = TemplateInternationalization.getLocalizedString("summary_Statistic");
			JLabel label = TemplateHelper.makeLabelPanel(labelTitle, ":", null);
			
			// associate mnemonic
			TemplateHelper.setMnemonicOnLabelForComponent(label, summaryCombo, "summaryMnemonic", 'u', model.getLocale() );
								
			layout.setConstraints(label, labelConstraints);
			panel.add(label);
			layout.setConstraints(summaryCombo, comboConstraints);
			panel.add(summaryCombo);
			labelConstraints.gridy++;
		}
		// Example: two single choosers and a summary row move labelConstraints.gridy from 1 to 4,
		// so count is 5.
		count = labelConstraints.gridy + 1;
	}

	private Map<TemplateVariable, MapStatisticInfo> makeMapStatisticMap() {
		Map<TemplateVariable, MapStatisticInfo> mapStatisticMap =
			new HashMap<TemplateVariable, MapStatisticInfo>();
		MapStatisticInfo[] mapStatisticInfos =
			template.getMapStatisticInfos();
		if (mapStatisticInfos != null) {
			for (MapStatisticInfo mapStatisticInfosInfo : mapStatisticInfos) {
				mapStatisticMap.put(mapStatisticInfosInfo.getTemplateVariable(),
						mapStatisticInfosInfo);
			}
		}
		return mapStatisticMap;
	}
	
	void removeModelListeners() {
		// If no summary row or map key listener was created, this passes null to removeListener.
		model.removeListener(summaryCombo);
		model.removeListener(mapDataKeyListener);
	}
	
	/**
	 * The number of components added to the source list.
	 * @return The number of additional components.
	 */
	int getCount() {
		return count;
	}
	
	/**
	 * Create a variable chooser that allows selection of multiple variables.
	 * @param templateVariable The variable containing criteria for the chooser
	 * @return A selection list template field.
	 */
	private SelectionListTemplateField getMultiVariableChooser(
			final TemplateVariable templateVariable) {
		FieldListModel listModel = new FieldListModel();
		listModel.setFieldFilter(
				createVariableFieldFilter(templateVariable));
		listModel.setFieldSet(model.getFieldSet());
		SelectionListTemplateField listField =
			new SelectionListTemplateField(listModel, "", null);
		listField.setPreferredSize(new Dimension(150, 100));
		listField.setName(templateVariable.getName());
		listField.setSelectedValues(new ArrayList<Object>(model.getSelectedVariables()));
		JList list = listField.getListContainer();
		list.setCellRenderer(ZoneVariableRenderer.getCellRenderer());
		list.getModel().addListDataListener(
					new MultiVariableChangeListener(model,
							template,
							templateVariable,
							list,
							this));
		return listField;
	}

	private ComboBoxTemplateField getSingleVariableChooser(
			final TemplateVariable templateVariable, final ZoneVariable initialSelectedItem) {
		FieldComboBoxModel comboModel = new FieldComboBoxModel();
		comboModel.setFieldFilter(
				createVariableFieldFilter(templateVariable));
		comboModel.setFieldSet(model.getFieldSet());
		
		ComboBoxTemplateField comboBox =
			new ComboBoxTemplateField(comboModel, true);
		comboBox.setName(templateVariable.getName());
		comboBox.setMinimumSize(new Dimension(100,20));
		ComboActionListener comboBoxActionListener =
			new ComboActionListener(model,
					templateVariable,
					template,
					comboModel,
					this);
		comboBox.addActionListener(comboBoxActionListener);
		// The initial item is set while the listener is not yet marked built, and setBuilt(true)
		// comes only afterwards. This order lets ComboActionListener tell the initial selection
		// apart from a user change.
		comboModel.setSelectedItem(initialSelectedItem);
		comboBoxActionListener.setBuilt(true);
		return comboBox;
	}

	/**
	 * Create a field filter for this template variable.
	 * @param templateVariable The variable containing criteria for the filter
	 * @return The field filter
	 */
	public static FieldFilter createVariableFieldFilter(
			final TemplateVariable templateVariable) {
		FieldFilter fieldFilter;
		// A variable that may be only continuous gets the continuous filter, one that may be only
		// categorical gets the categorical filter, and any other case, both or neither, gets the
		// general non-statistic filter.
		if (!templateVariable.mayBeCategorical()
				&& templateVariable.mayBeContinuous()) {
			fieldFilter = TemplateHelper.getContinousAndNonStatisticFieldFilter();
		} else if (templateVariable.mayBeCategorical()
				&& !templateVariable.mayBeContinuous()) {
			fieldFilter = TemplateHelper.getCategoricalFieldFilter();
		} else {
			fieldFilter =
				TemplateHelper.getNonStatisticFieldFilter();
		}
		return fieldFilter;
	}
	
	/**
	 * Listen for changes to the Map Data Key.  At present, changes to the
	 * Map Data Key are not allowed.
	 */
	private class MapDataKeyListener implements TemplateModelListener {
		
		/**
		 * This is the combo that might change.
		 */
		private ComboBoxTemplateField combo;
		
		/**
		 * Corresponds to the combo variable.
		 */
		private TemplateVariable var;
		
		/**
		 * Construct a map data key listener that listens for changes.
		 * @param comboBox The combo box 
		 * @param templateVariable The associated template variable.
		 */
		MapDataKeyListener(final ComboBoxTemplateField comboBox,
				final TemplateVariable templateVariable) {
			combo = comboBox;
			var = templateVariable;
		}
		
		/**
		 * This listener checks whether the map data key has changed, and,
		 * if so, it replaces the chosen data key. At present, it is not
		 * possible to modify the data key in the combo box.
		 * 
		 * @param templateModelEvent The event containing details.
		 */
		public void templateModelChanged(TemplateModelEvent templateModelEvent) {
			// A change to the map data key is undone by putting back the variable that the
			// template's roles hold, so the combo always shows the stored key.
			if (templateModelEvent.isMapDataKeyChanged()) {
				ZoneVariable oldVar = template.getRoles().get(var);
				combo.getModel().setSelectedItem(oldVar);
			}
			
		}
		
	}
	
	
}
