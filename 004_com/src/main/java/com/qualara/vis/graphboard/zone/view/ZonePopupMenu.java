/*
 * Popup of radio items, one for each variable that the host zone's container offers and the host
 * zone can copy. Choosing an item drops that variable into the host zone and applies the resulting
 * action through the controller. The item equal to the zone's current value starts selected, and
 * one button group holds all items, so at most one is selected. Item text uses labels only when
 * the label-priority preference is on.
 */
package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.zone.model.ZoneModel;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.support.xml.AutoSlidePopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JRadioButtonMenuItem;

final class ZonePopupMenu extends AutoSlidePopupMenu {

	/**
	 * Read once, when the class is initialised, with false passed as the default.
	 */
	private final static boolean usingLabel = GraphboardPreferences.getBoolean(
			"zone-label-priority", false);

	private static final long serialVersionUID = 0;
	
    private final ZoneController zoneController;
	
    private final ZoneModel hostZone;

	ZonePopupMenu(ZoneController zoneController, ZoneModel hostZone) {
		super();
		assert(zoneController != null);
        this.zoneController = zoneController;
		assert(hostZone != null);
		this.hostZone = hostZone;
		ButtonGroup buttonGroup = new ButtonGroup();
		// The button group keeps selection exclusive across the items added here.
		for (ZoneVariable var : hostZone.getZoneModelContainer().getAvailableValues()) {
			if (!isValid(var))
				continue;
			JRadioButtonMenuItem item = buildItem(var);
			add(item);
			buttonGroup.add(item);
		}
	}

	/**
	 * Variables that the host zone cannot copy are left out of the menu.
	 */
	private boolean isValid(ZoneVariable var) {
		return this.hostZone.canCopy(var);
	}

	private JRadioButtonMenuItem buildItem(ZoneVariable var) {
		assert(var != null);
		String text = getText(var);
		ImageIcon icon = TypeIcons.getImageIcon(var);
		JRadioButtonMenuItem item =  new JRadioButtonMenuItem(text, icon);
		item.addActionListener(new MenuItemActionListener(var));
		if (isSelected(var))
			item.setSelected(true);
		return item;
	}

	/**
	 * An empty zone (null value) leaves every item unselected.
	 */
	private boolean isSelected(ZoneVariable var) {
		ZoneVariable value = hostZone.getValue();
		if (value == null)
			return false;
		return var.equals(value);
	}

	/**
	 * Example: with the preference on, a ZoneVariableV whose label is non-empty shows that label;
	 * a null or empty label, or any other variable class, falls back to getName(). With the
	 * preference off, getName() is always used.
	 */
	private static String getText(ZoneVariable var) {
		assert(var != null);
		if (!usingLabel) {
			return var.getName();
		}
		else {
			if (var instanceof ZoneVariableV) {
				String label = ((ZoneVariableV)var).getLabel();
				if (label != null && label.length() > 0)
					return label;
				return var.getName();
			}
			else {
				return var.getName();
			}
		}
	}

	/**
	 * Holds one item's variable; the host zone and controller are read from the enclosing menu
	 * when the item is clicked.
	 */
	private final class MenuItemActionListener implements ActionListener {
		private final ZoneVariable value;

		private MenuItemActionListener(ZoneVariable value) {
			this.value = value;
		}

		public void actionPerformed(ActionEvent actionEvent) {
            SpecificationAction action = hostZone.dropVariable(value);
            zoneController.applyAction(action);
		}
	}

}
