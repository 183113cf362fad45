package com.qualara.vis.graphboard.menu.view;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.menu.WorkbenchMenu;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.graphboard.palette.GraphboardToolBar.Behavior;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * <p>
 * The View Menu.
 * </p>
 */
public class ViewMenu extends WorkbenchMenu implements NviznModelEventListener
{
	private JMenuItem edit, explore;
	
	/**
	 * Create a new View Menu.
	 * @param gb the owning Graphboard
	 * @param toolbuilder the template builder
	 */
	public ViewMenu(Graphboard gb, WorkbenchTemplateBuilder toolbuilder)
	{
		super("view",  KeyEvent.VK_V, gb, toolbuilder);
		// The menu listens for model events so the mode items follow edit-mode and specification
		// changes.
		gb.getModel().addListener(this);
	}

	@Override
	protected void build()
	{
		GraphboardSwingActions actions = graphboard.getSwingActions();
		
		// Both mode items start disabled and unselected; updateState and updateSelection set them
		// once model events arrive.
		edit = makeMenuItem(actions.EDIT_MODE, ActionInternationalization.getLocalizedMessage("editMode"),
			true, KeyEvent.VK_E, 0, 0);
		explore = makeMenuItem(actions.INTERACTIVE_MODE, ActionInternationalization.getLocalizedMessage("exploreMode"),
				true, KeyEvent.VK_X, 0, 0);
		add(edit);
		add(explore);
		
		final JMenu palettesMenu = makePalettesMenu();
		// The palettes menu is enabled only while the model holds a visualization specification; a
		// failure to read it disables the menu.
		graphboard.getModel().addListener(new NviznModelEventListener() {
			public void modelChanged(NviznModelEvent e) {
				if(e.getType() == NviznModelEvent.SPECIFICATION_CHANGED) { 
					// palette menu is dependent upon their being some default spec
					try {
						palettesMenu.setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
					} catch(NviznModelException ex) {
						palettesMenu.setEnabled(false);
					}
				}
			}}
		);
		palettesMenu.setMnemonic(KeyEvent.VK_P);
		add(palettesMenu);
	}
	
	private JMenu makePalettesMenu() {
		JMenu palettes = new JMenu(GraphboardInternationalization.getLocalizedMessage("palettes"));
		for(GraphboardToolBar p : graphboard.getPalettes()) {
			// Palettes marked UNAVAILABLE when the menu is built get no entry, and they are not
			// added later if their availability changes.
			if(p.getAvailability() != Behavior.UNAVAILABLE) {
				palettes.add(p.getCheckBoxMenuItem());
			}
		}
		// The menu starts disabled and is enabled by the specification listener in build.
		palettes.setEnabled(false); // prime for later use
		
		return palettes;
	}
	
	/**
	 * Make a Menu Item. The item starts out disabled.
	 * 
	 * @param a Action.
	 * @param s Name.
	 * @param b Unused.
	 * @param charCode The mnemonic for the menu item, or 0 for none.
	 * @param saveCode The key code for the menu item accelerator, or 0 for none.
	 * @param saveCode2 Modifiers added to the menu shortcut modifier of the accelerator.
	 * @return the new menu item
	 */
	private JMenuItem makeMenuItem(Action a, String s, boolean b, 
	    int charCode, int saveCode, int saveCode2)
	{
		JMenuItem item = new JRadioButtonMenuItem(a);
		if (s != null)
			item.setText(s);
		if (charCode != 0)
			item.setMnemonic(charCode);
		// The accelerator is the platform menu shortcut plus saveCode2; for example saveCode2 of 0
		// gives the bare menu-shortcut modifier.
		if (saveCode != 0)
			item.setAccelerator(KeyStroke.getKeyStroke(saveCode,
					GraphboardSwingActions.MENU_SHORTCUT + saveCode2));
		// Items stay disabled until updateState finds a visualization.
		item.setEnabled(false);
		return item;
	}
	
	/**
	 * Update the View Menu items to reflect the current state of 
	 * the active application view.
	 */
	private void updateSelection() {
		edit.setSelected(graphboard.isEditEnabled());
		// Edit and explore are always opposite, so exactly one shows as selected.
		explore.setSelected(!graphboard.isEditEnabled());
	}
	
	/**
	 * Enable the mode items if the Visualisation Component has a 
	 * visualization.
	 */
	private void updateState() {
    	boolean result = 
    		(graphboard.getVisualizationComponent().getVisualization() != null);
		edit.setEnabled(result);
		explore.setEnabled(result);
	}
	
	public void modelChanged(NviznModelEvent ev) {
		if(ev.getType() == NviznModelEvent.EDIT_MODE_CHANGED) {
			updateSelection();
		} else if(ev.getType() == NviznModelEvent.SPECIFICATION_CHANGED 
			   || ev.getType() == NviznModelEvent.SPECIFICATION_CHANGE_FAILED) {
			updateState();
		}
	}
}
