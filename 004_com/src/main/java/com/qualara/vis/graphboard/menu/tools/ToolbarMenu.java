/*
 * Builds a "Palette Availability" menu with one submenu for each palette the graphboard reports.
 * Each submenu holds four mutually exclusive radio buttons, one per Behavior value. Picking a
 * button calls setAvailability on that palette. The list is built once in the constructor, so
 * palettes added later are not shown.
 */
package com.qualara.vis.graphboard.menu.tools;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.graphboard.palette.GraphboardToolBar.Behavior;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class ToolbarMenu extends JMenu {
	/**
	 * Binds one palette to one Behavior; its label is the behavior's toString text.
	 */
	class PaletteStateAction extends AbstractAction
	{
		private GraphboardToolBar palette = null;
		private Behavior behavior = null;
		
		PaletteStateAction(GraphboardToolBar palette, Behavior behavior)
		{
			super(behavior.toString());
			this.palette = palette;
			this.behavior = behavior;
		}
		
		public void actionPerformed(ActionEvent e) {
			this.palette.setAvailability(behavior);
		}
	}
	
	private Graphboard gb = null;
	
	public ToolbarMenu(Graphboard graphboard) {
		super("Palette Availability"); //$NON-NLS-1$
		this.gb = graphboard;
		this.setMnemonic(KeyEvent.VK_U);
		this.build();
	}

	protected void build() {
		// Runs only from the constructor, taking a snapshot of the palettes at that moment.
		for (GraphboardToolBar palette : gb.getPalettes())
		{
			addMenuItemForPalette(palette);
		}
	}
	
	private void addMenuItemForPalette(GraphboardToolBar palette)
	{
		// The palette's current availability is read once here and used only to pre-select one
		// button.
		Behavior behavior = palette.getAvailability();
		JMenu paletteMenu = new JMenu(palette.getName());
		// Each palette gets its own group, so the choices exclude one another within a palette but
		// not across palettes.
		ButtonGroup group = new ButtonGroup();
		addItem(palette, paletteMenu, behavior, Behavior.ALWAYS_AVAILABLE, group);
		addItem(palette, paletteMenu, behavior, Behavior.ONLY_IN_EDIT_MODE, group);
		addItem(palette, paletteMenu, behavior, Behavior.ONLY_IN_EXPLORATORY_MODE, group);
		addItem(palette, paletteMenu, behavior, Behavior.UNAVAILABLE, group);
		add(paletteMenu);
	}
	
	private void addItem(GraphboardToolBar palette, JMenu paletteMenu,
			Behavior behavior, Behavior addBehavior, ButtonGroup group)
	{
		// Pressing the button applies addBehavior to the palette through PaletteStateAction.
		JRadioButton button = new JRadioButton(new PaletteStateAction(palette, addBehavior));
		group.add(button);
		paletteMenu.add(button);
		// This is an identity comparison: the button whose behavior is the current one starts
		// selected, and if none matches, no button is selected.
		if (behavior == addBehavior)
		{
			button.setSelected(true);
		}
	}

}
