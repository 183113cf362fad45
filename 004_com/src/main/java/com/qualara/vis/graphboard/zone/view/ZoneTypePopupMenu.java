/*
 * Popup listing the declared types that a ZoneVariableV may take for its intrinsic storage type,
 * with the current declared type marked. Choosing an item sets the variable's type, repaints the
 * owning list, and then refreshes the NviznModel's hit information. With no model, it instead
 * updates the field type and notifies the template model. Each item's action carries the variable,
 * its target type and these collaborators. The menu is built once, from the constructor.
 */
package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.template.TemplateModel;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.support.xml.AutoSlidePopupMenu;
import com.qualara.vis.util.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public final class ZoneTypePopupMenu extends AutoSlidePopupMenu {

	/**
	 * Action behind one radio item; its icon comes from the variable combined with the target
	 * type.
	 */
	private static final class ZoneVariableVTypeAction extends AbstractAction {

		private final ZoneVariableV zoneVariable;

		/**
		 * Full VariableType to assign, derived when the item is made.
		 */
		private final VariableType declared;

		private final JComponent parentList;

		private final NviznModel model;
		
		private final TemplateModel templateModel;

		private ZoneVariableVTypeAction(String name, ZoneVariableV zoneVariable, VariableType declared, JComponent parentList, NviznModel model, TemplateModel templateModel) {
			super(name, TypeIcons.getImageIcon(zoneVariable, declared));
			this.zoneVariable = zoneVariable;
			this.declared = declared;
			this.parentList = parentList;
			this.model = model;
			this.templateModel = templateModel;
		}

		public void actionPerformed(ActionEvent e) {
			assert(zoneVariable != null);

			if(declared.equals(zoneVariable.getVariableType().getDeclared()))
				return;
					
			zoneVariable.setVariableType(declared);
			
			// The owning list is repainted so that its cells pick up the new type.
			parentList.repaint();
			// The NviznModel takes precedence: its current hit item is reapplied at the ALL
			// selection level. The template path runs only without a model, and only for
			// graphboard fields.
			if (model!=null) {
				HitInfo hitItem = model.getHitItem();
				model.setHitInformation(hitItem, ElementSelectionLevel.ALL);
			} else if (templateModel!=null && zoneVariable.isGraphboardField()){
				zoneVariable.updateCommonFieldType();
				templateModel.variableTypeChanged(zoneVariable);
			}
		}
	}

	private final ZoneVariableV zoneVar;

	private final JList parentList;
	
	private final NviznModel model;
	
	private final TemplateModel templateModel;

	public ZoneTypePopupMenu(final ZoneVariableV var, JList parentList, NviznModel model, TemplateModel templateModel) {
		super();
		this.zoneVar = var;
		this.parentList = parentList;
		this.model = model;
		this.templateModel=templateModel;
		buildMenu();
	}

	private void buildMenu() {
		// Clears earlier items so that a rebuild does not duplicate them; a null variable leaves
		// the menu empty.
		removeAll();
		if (zoneVar == null)
			return;
		VariableType varType = zoneVar.getVariableType();
		VariableType.DeclaredType declared = varType.getDeclared();

		// Choices depend on the intrinsic type. A multiple-response STRING offers only
		// CATEGORICAL, and any other STRING offers FLAG, CATEGORICAL and ORDERED. DOUBLE adds
		// NUMERIC to those three, and DATE offers ORDERED, NUMERIC and CATEGORICAL. Any other
		// intrinsic type is logged and adds no items.
		switch (varType.getIntrinsic()) {
			case STRING:
				if(zoneVar.isMultipleResponse())
					add(makeMenuItem(zoneVar, VariableType.DeclaredType.CATEGORICAL,
							     VariableType.DeclaredType.CATEGORICAL.equals(declared)));
				else{
					add(makeMenuItem(zoneVar, VariableType.DeclaredType.FLAG, VariableType.DeclaredType.FLAG.equals(declared)));
					add(makeMenuItem(zoneVar, VariableType.DeclaredType.CATEGORICAL, VariableType.DeclaredType.CATEGORICAL.equals(declared)));
					add(makeMenuItem(zoneVar, VariableType.DeclaredType.ORDERED, VariableType.DeclaredType.ORDERED.equals(declared)));
				}
				break;
			case DOUBLE:
				add(makeMenuItem(zoneVar, VariableType.DeclaredType.FLAG, VariableType.DeclaredType.FLAG.equals(declared)));
				add(makeMenuItem(zoneVar, VariableType.DeclaredType.CATEGORICAL, VariableType.DeclaredType.CATEGORICAL.equals(declared)));
				add(makeMenuItem(zoneVar, VariableType.DeclaredType.ORDERED, VariableType.DeclaredType.ORDERED.equals(declared)));
				add(makeMenuItem(zoneVar, VariableType.DeclaredType.NUMERIC, VariableType.DeclaredType.NUMERIC.equals(declared)));
				break;
			case DATE:
				add(makeMenuItem(zoneVar, VariableType.DeclaredType.ORDERED, VariableType.DeclaredType.ORDERED.equals(declared)));
				add(makeMenuItem(zoneVar, VariableType.DeclaredType.NUMERIC, VariableType.DeclaredType.NUMERIC.equals(declared)));
				add(makeMenuItem(zoneVar, VariableType.DeclaredType.CATEGORICAL, VariableType.DeclaredType.CATEGORICAL.equals(declared)));
				break;
			default:
				Log.warning("Unrecognized VariableType.IntrinsicType "+varType.getIntrinsic().toString());
		}
	}


	/**
	 * Text is the localized name of the declared type. The action receives
	 * VariableType.getInstance built from the variable's current type and the chosen declared
	 * type; isSelected marks the declared type now in use.
	 */
	private JMenuItem makeMenuItem(ZoneVariableV zoneVariableV, VariableType.DeclaredType declared, boolean isSelected) {
		String typeString = StatisticInternationalization.getLocalizedDeclaredVariableType(declared);
		VariableType vType = VariableType.getInstance(zoneVariableV.getVariableType(), declared);
		JMenuItem menuItem = new JRadioButtonMenuItem(new ZoneVariableVTypeAction(typeString, zoneVariableV, vType, this.parentList, this.model, this.templateModel));
		menuItem.setSelected(isSelected);
		return menuItem;
	}
}
