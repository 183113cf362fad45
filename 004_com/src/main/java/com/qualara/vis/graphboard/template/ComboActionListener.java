package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.template.TemplateVariable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

/**
 * Listens for action events on a combo box selection. Only if the field associated with that
 * combo truly changes are the changed roles broadcast to the model.
 */
class ComboActionListener implements ActionListener {
	private TemplateModel model;
	private TemplateVariable templateVar;
	private BuildableTemplate template;
	private FieldComboBoxModel comboModel;
	private Object selectedItem;
	private Object source;
	private boolean isBuilt;

	/**
	 * Create an ActionListener for the passed combo box that will broadcast role changes to the
	 * passed model.
	 * @param model the model to notify
	 * @param comboModel the model of the combo box
	 */
	ComboActionListener( TemplateModel model, TemplateVariable templateVar, BuildableTemplate buildableTemplate, FieldComboBoxModel comboModel, Object source ) {
		this.model = model;
		this.templateVar = templateVar;
		this.template = buildableTemplate;
		this.comboModel = comboModel;
		this.source = source;
	}

	public void setBuilt( boolean isBuilt ) {
		this.isBuilt = isBuilt;
	}

	/**
	 * Events fired while the combo is being filled are ignored until setBuilt(true).
	 */
	public void actionPerformed( ActionEvent evt ) {
		// ignore events until built
		if (!this.isBuilt) return;
		
		Object newSelected = this.comboModel.getSelectedItem();
		Object oldSelected = this.selectedItem;
		// Compared by reference, so only a truly new selection updates the roles and the model.
		if (newSelected != this.selectedItem) {
			this.selectedItem = newSelected;
			ZoneVariable selectedItem = (ZoneVariable) newSelected;
			Set<ZoneVariable> fields = this.template.setRequired( this.templateVar, selectedItem );
			this.model.setSelectedVariables( fields, this.source, this.template );
			// if the data key is changed, notify listeners
			if (this.templateVar.getName().equals( "Data_Key" ) && oldSelected != null) {
				this.model.notifyModelListeners( new TemplateModelEvent( null, TemplateModelEvent.Type.DATA_KEY_CHANGED_DETAILTAB ) );
			}
		}
	}
}
