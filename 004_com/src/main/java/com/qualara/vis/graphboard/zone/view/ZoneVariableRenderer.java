/*
 * Shared list cell renderer that shows a ZoneVariableV with its type icon and display name; other
 * values keep the default label.
 */
package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.zone.model.ZoneVariableV;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class ZoneVariableRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 0;
	/**
	 * A single instance serves every list; it is handed out by getCellRenderer, and the private
	 * constructor stops others from being made.
	 */
	private static final ZoneVariableRenderer instance = new ZoneVariableRenderer();

	public static ListCellRenderer getCellRenderer() {
		return instance;
	}

	private ZoneVariableRenderer() {

	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The default renderer sets colours and selection state first; only the icon and text are
		// replaced after it.
		JLabel component = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if (value instanceof ZoneVariableV) {
			ZoneVariableV var = (ZoneVariableV)value;
			component.setIcon(TypeIcons.getImageIcon(var));
			component.setText(var.getDisplayName());
		}
		
		return component;
	}
}
