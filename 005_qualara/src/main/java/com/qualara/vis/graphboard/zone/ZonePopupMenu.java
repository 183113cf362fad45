/*
 * Builds a radio-button menu of the available variables that a zone would accept on its own;
 * choosing one assigns it to the zone. An entry shows the variable's name, or its label when the
 * "zone-label-priority" preference is true and the label is non-empty. The entry whose name
 * matches the first variable already on the zone starts selected, and a ButtonGroup keeps a single
 * choice. Each entry's MenuItemActionListener applies the drop through the controller.
 */
package com.qualara.vis.graphboard.zone;

import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.support.xml.AutoSlidePopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

public class ZonePopupMenu extends AutoSlidePopupMenu {

    public ZonePopupMenu(ZoneController zoneController, Zone zone) {
        ButtonGroup buttonGroup = new ButtonGroup();
        ZoneVariable[] zoneVariables = zoneController.getVariablesOnZone(zone);
        ZoneVariable onZoneVariable = null;
        if (zoneVariables.length > 0) {
            onZoneVariable = zoneVariables[0];
        }
        boolean useLabel = GraphboardPreferences.getBoolean("zone-label-priority", false);
        for (ZoneVariable zoneVariable : zoneController.getAvailableVariables()) {
            // Each variable is checked alone with no source zone, so an entry appears only if the
            // zone accepts that single variable.
            if (zone.canDrop(new ZoneVariable[]{zoneVariable}, null)) {
                String label = zoneVariable.getLabel();
                String name = zoneVariable.getName();
                if (useLabel && (label != null && label.length() > 0)) {
                    name = label;
                }
                JRadioButtonMenuItem radioButtonMenuItem = new JRadioButtonMenuItem(name, zoneVariable.getImageIcon(zoneVariable.getVariableType()));
                radioButtonMenuItem.addActionListener(new MenuItemActionListener(zoneController, zone, zoneVariable));
                add(radioButtonMenuItem);
                // Matching is by name, not identity, and only the first variable on the zone is
                // considered, so at most one entry starts selected.
                if (onZoneVariable != null && onZoneVariable.getName().equals(zoneVariable.getName())) {
                    radioButtonMenuItem.setSelected(true);
                }
                buttonGroup.add(radioButtonMenuItem);
            }
        }
    }

    private static final class MenuItemActionListener implements ActionListener {
        private Zone hostZone;
        private ZoneVariable variable;
        private ZoneController zoneController;

        private MenuItemActionListener(ZoneController zoneController, Zone hostZone, ZoneVariable variable) {
            this.hostZone = hostZone;
            this.variable = variable;
            this.zoneController = zoneController;
        }

        /**
         * The chosen variable is dropped with doDrop and the resulting action is applied by the
         * controller; a null variable clears the zone instead.
         */
        public void actionPerformed(ActionEvent e) {
            if (variable == null) {
                zoneController.applyAction(hostZone.doClear());
            } else {
                zoneController.applyAction(hostZone.doDrop(new ZoneVariable[]{variable}));
            }
        }
    }
}
