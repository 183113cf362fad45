package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.commoncode.fieldchooser.util.FieldFilter;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A group of spssComponents containing a Label and a combo box of
 * selectable variables. The combo box is sensitive to whether the
 * field should only contain categorical data
 */
class VariablePanel extends JPanel {
	
	private FieldComboBoxModel comboBoxModel;
	private ComboBoxTemplateField comboBox;
	private boolean isCategorical;
	private Box.Filler filler;
	private BuildableTemplate template;
	private String key;
	
	/**
	 * Constructs a VariablePanel with a label and a combo box for the
	 * aesthetic with the specified key.
	 * @param key the aesthetic key
	 * @param variableName the label text
	 * @param isCategorical true if only categorical fields are selectable
	 * @param filler the panel's filler if needed (null if none)
	 */
	VariablePanel(String key, String variableName, boolean isCategorical, Box.Filler filler) {
		// add a name and a combo
		this.isCategorical = isCategorical;
		this.filler = filler;
		this.key = key;
		setLayout(new BorderLayout());
		comboBoxModel = new FieldComboBoxModel();
		comboBox = buildComboBox(variableName, key, comboBoxModel);
		TemplateHelper.limitWidth(comboBox, 160);
		JLabel label = new JLabel(variableName);
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		labelPanel.add(label);
		labelPanel.add(Box.createHorizontalGlue());
		labelPanel.add(Box.createRigidArea(new Dimension(5,5)));
		add(labelPanel, BorderLayout.CENTER);
		add(comboBox, BorderLayout.EAST);
	}
	
	/**
	 * Adds the template to the panel, showing or hiding the panel
	 * according to whether the aesthetic exists in the template.
	 */
	void setTemplate(BuildableTemplate template) {
		this.template = template;
		if (template != null) {
			// Selecting the stored item fires the action listener, which writes the same value
			// back through setAesthetic only if it differs from the last selection seen.
			comboBox.setSelectedItem(template.getAestheticMap().get(key));
			boolean isOptional = template.hasAesthetic(key);
			// The panel is shown only when the template has this aesthetic; a null template hides
			// it.
			setVisible(isOptional);
		} else
			setVisible(false);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The filler follows the panel's visibility, so hidden panels leave no gap in the layout.
		if (filler != null)
			filler.setVisible(visible);
	}
	
	/**
	 * @return the preferred width of the combo box
	 */
	int getComboPreferredWidth() {
		return comboBox.getPreferredSize().width;
	}

	/**
	 * Sets the combo box width
	 * @param width the new width
	 */
	void setComboWidth(int width) {
		comboBox.setPreferredSize(
			new Dimension(width, comboBox.getPreferredSize().height));
	}

	
	/**
	 * Sets the specified <code>FieldSet</code> into the combo box.
	 * 
	 * @param fieldSet the field set to set
	 */
	void setFieldSet(FieldSet fieldSet) {
		// The filter is applied before the field set, so the model is built only from permitted
		// fields.
		FieldFilter filter = isCategorical ? 
			TemplateHelper.getCategoricalFieldFilter() : FieldFilter.createAllFieldFilter();
		comboBoxModel.setFieldFilter(filter);
		comboBoxModel.setFieldSet(fieldSet);
		comboBox.setModel(comboBoxModel);
	}
	
	/**
	 * Creates a field combo box with an ActionListener attached.
	 * @param name the name of the combo box
	 * @param key the key of the apesct the contorl represents (as uses in the hash map)
	 * @param model the combo box model
	 * @return the combo box
	 */
	private ComboBoxTemplateField buildComboBox(String name, String key, FieldComboBoxModel model) {
		model.setFieldFilter(FieldFilter.createAllFieldFilter());
		ComboBoxTemplateField control = new ComboBoxTemplateField(model, false);
		control.setName(name);
		control.addActionListener(new ComboActionListener(model));
		control.setMinimumSize(new Dimension(100, 20));
		return control;
	}
	
	/**
	 * @return the comboBox
	 */
	JComboBox getComboBox() {
		return comboBox;
	}


	//--- Nested Class
	
	/**
	 * Action listener for the VariablePanel
	 */
	private class ComboActionListener implements ActionListener {
		
		private FieldComboBoxModel comboModel;
		private Object selectedItem;
		
		ComboActionListener(FieldComboBoxModel model) {
			this.comboModel = model;
		}
		
		@Override
		public void actionPerformed(ActionEvent ex) {
			Object newSelection = comboModel.getSelectedItem();
			// Identity comparison skips repeated events for the same selection; only ZoneVariable
			// or null is written, and any other item is ignored without updating selectedItem.
			if (newSelection != selectedItem) {
				if (newSelection instanceof ZoneVariable || newSelection == null) {
					// Assumes setTemplate has supplied a template; a selection made with template
					// null throws.
					template.setAesthetic(key, (ZoneVariable)newSelection);
					selectedItem = newSelection;
				}
			}
		}		
	}
}
