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

/**
 * <p>Create the Toolbar item in the Tools menu.</p>
 */
public class ToolbarMenu extends JMenu
{
	private Graphboard graphboard;
	
	public ToolbarMenu(Graphboard gb) {
		super("Palette Availability");
		this.graphboard = gb;
		setMnemonic(KeyEvent.VK_U);
		build();
	}

	/**
	 * Create submenus for each palette in the Graphboard.
	 */
	protected void build()
	{	
		// One availability submenu per palette, listed in the order getPalettes returns them.
		for(GraphboardToolBar palette : graphboard.getPalettes()) {
			addMenuItemForPalette(palette);
		}
	}
	
	/**
	 * Add the Always Available, Editing only, Interactions only, and 
	 * Never States radio button submenu items to an "availability menu."
	 * @param palette the palette the submenu controls
	 */
	private void addMenuItemForPalette(GraphboardToolBar palette) {
		// The palette's availability is read once here, to preselect the matching item; later
		// changes made elsewhere are not reflected in the menu.
		GraphboardToolBar.Behavior state = palette.getAvailability();
		
		JMenu availabilityMenu = new JMenu(palette.getName());
		ButtonGroup modeSet = new ButtonGroup();
		// The four items share one ButtonGroup, so choosing one deselects the others; they appear
		// in this order.
		addItem(palette, availabilityMenu, state, Behavior.ALWAYS_AVAILABLE, modeSet);
		addItem(palette, availabilityMenu, state, Behavior.ONLY_IN_EDIT_MODE, modeSet);
		addItem(palette, availabilityMenu, state, Behavior.ONLY_IN_EXPLORATORY_MODE, modeSet);
		addItem(palette, availabilityMenu, state, Behavior.UNAVAILABLE, modeSet);
		
		add(availabilityMenu);
	}

	/**
	 * Add a single new radio button item for a palette that permits it be displayed whenever
	 * the workbench is in a particular mode.
	 * @param palette the palette the item controls
	 * @param paletteModeMenu the menu the item is added to
	 * @param state the palette's current availability
	 * @param lastState the availability the item selects
	 * @param paletteModeGroup the group the item belongs to
	 */
	private void addItem(GraphboardToolBar palette, JMenu paletteModeMenu, Behavior state, Behavior lastState,
			ButtonGroup paletteModeGroup) {
		JRadioButton button = new JRadioButton(new PaletteStateAction(palette, lastState));
		paletteModeGroup.add(button);
		paletteModeMenu.add(button);
		// Only the item matching the palette's current availability starts selected; if none
		// matches, no item in the group is selected.
		if(state == lastState)
			button.setSelected(true);
	}
	
	/**
	 * The action for the submemu items.
	 */
	class PaletteStateAction extends AbstractAction 
	{
		private GraphboardToolBar palette;
		private GraphboardToolBar.Behavior behavior;
		
		/**
		 * Create an action, named after the behavior, that sets the given
		 * availability on the palette.
		 * 
		 * @param palette the palette to change
		 * @param behavior the availability to set
		 */
		PaletteStateAction(GraphboardToolBar palette, Behavior behavior)
		{
			// The item text is the behavior's toString value, so renaming the enum constant
			// changes the menu label.
			super(behavior.toString());
			this.palette = palette;
			this.behavior = behavior;
		}
		
		/**
		 * Set availability of palette.
		 * @param e the triggering event
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Selecting an item applies its behavior to the palette immediately; there is no
			// confirmation or undo here.
			palette.setAvailability(behavior);
		}
	}	
}
