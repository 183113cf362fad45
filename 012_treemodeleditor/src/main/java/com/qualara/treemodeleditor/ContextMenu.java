package com.qualara.treemodeleditor;

import com.qualara.treemodeleditor.actions.ActionMgr;
import com.qualara.treemodeleditor.actions.TreeRulesAction;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The tree model context menu.  This menu is displayed when the user clicks
 * the right mouse button inside the tree, or when the user presses the context 
 * menu button (or its equivalent combination of keys) on the keyboard. 
 */
public class ContextMenu extends JPopupMenu implements TreeMenuConstants,
PopupMenuListener {

	// A variety of static data
	protected static final int SHOW_CHILDREN = 0;
	
	/**
	 * The state values are returned by getCollapseState and tested in init and toggleNodeCollapse.
	 */
	protected static final int HIDE_CHILDREN = 1;
	
	protected static final int MIXED_CHILDREN = 2;
	
	// The Tree Editor
	protected TreeEditor mEditor = null;

	// The Mouse event that preceded the pull down of this menu
	protected MouseEvent mMouseEvent = null;
	
	public ContextMenu(TreeEditor editor, MouseEvent evt) {

		super();

		// Remember the tree editor
		mEditor = editor;

		// Remember the click that triggered the menu
		mMouseEvent = evt;

		// Do the rest of the initialization
		init();
	}

	public ContextMenu(TreeEditor editor, MouseEvent evt, String title) {

		super(title);

		// Remember the tree editor
		mEditor = editor;

		// Remember the click that triggered the menu
		mMouseEvent = evt;

		// Do the rest of the initialization
		init();
		
	}
	
	/**
	 * Perform additional initialization of the menu.
	 * 
	 */
	protected void init() {

		try {			
			// First the Summary Window
			ActionMgr mgr = mEditor.getActionMgr();
			JCheckBoxMenuItem summary_menu_item = new JCheckBoxMenuItem(mgr.getAction("SummWin_Menu_Item"));
			add(summary_menu_item);
			// Set the checkbox selected according to whether the window is open or not
			summary_menu_item.setSelected((mEditor.getSummaryWindow() != null));
			addSeparator();			
			
			//The Apply Rules menu item
			JMenuItem menu_item = new JMenuItem(new TreeRulesAction(mEditor, "Apply_Rules_Menu_Item"));
			add(menu_item);
			
			//Export Rules
			JMenuItem export_item = new JMenuItem(new TreeRulesAction(mEditor, "Export_Rules_Menu_Item"));
			add(export_item);
			addSeparator();
			
			// Now the toggle node expansion
			boolean enableExpand = getCollapseEnable();
			
			String expandText = null;

			// For a mixed selection the state is not HIDE_CHILDREN, so the menu shows
			// "Show_Children".
			if (getCollapseState() == HIDE_CHILDREN) {
				expandText = "Hide_Children";
			} else {
				expandText = "Show_Children";
			}

			// Create the menu item dynamically because the text changes depending on the selection
			AbstractAction expandAction = new AbstractAction(TreeResUtil.getString(expandText)) {

				public void actionPerformed(ActionEvent evt) {
					toggleNodeCollapse();
				}
			};
	
			JMenuItem expand_item = new JMenuItem(expandAction);
			
			add(expand_item);
		
			expand_item.setEnabled(enableExpand);
	
			// Listen for the popup menu events
			addPopupMenuListener(this);

			// Pop up where the user clicked
			//Need to take border offset into account
			Rectangle displayRect = mEditor.getModelRenderer().getViewRectangle();
			// The click is given in view coordinates, so the view rectangle's origin is subtracted
			// to place the menu relative to the renderer.
			show(mEditor.getModelRenderer(), mMouseEvent.getX() - displayRect.x, mMouseEvent.getY() - displayRect.y);

			// Grab the focus in case the user needs to make a
			// selection from the keyboard
			grabFocus();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private boolean getCollapseEnable() {
		boolean enableExpand = false;

		// Determine which node was selected and if it can be expanded or
		// collapsed
		int[] selectedIds = mEditor.getModelRenderer()
				.getTreeStateInfo().getSelectedNodeIds();

		// Only enabled for a single selected node
		if ((selectedIds != null) && (selectedIds.length == 1)) {
			enableExpand = mEditor.getModelRenderer().getTreeModel().getTreeNode(
					selectedIds[0]).getNumChildren() > 0;
		}

		return enableExpand;
	}

	private int getCollapseState() {
		int state = SHOW_CHILDREN;
		int show = 0;
		int hide = 0;
		int[] selectedIds = mEditor.getModelRenderer()
				.getTreeStateInfo().getSelectedNodeIds();

		// selectedIds is not null-checked here, unlike in getCollapseEnable. An empty selection
		// gives hide == 0, so the state is HIDE_CHILDREN.
		for (int i = 0; i < selectedIds.length; i++) {
			if (mEditor.getModelRenderer().getTreeStateInfo().isNodeCollapsed(
					selectedIds[i])) { // If node is currently collapsed
				hide++;
			} else { // If node is currently expanded
				show++;
			}
		}
		// All nodes expanded gives HIDE, all collapsed gives SHOW, and a mix gives MIXED. MIXED is
		// then handled like SHOW.
		if (hide == 0) { // All nodes are expanded currently
			state = HIDE_CHILDREN; 						//Set to hide
		} else if (show == 0) { // All nodes are collapsed currently
			state = SHOW_CHILDREN; 							//Set to show
		} else if (hide > 0 && show > 0) { 				// Some nodes are collapsed and some are expanded
			state = MIXED_CHILDREN;						//Set to show
		}
		
		return state;
	}

	/**
	 * Toggles the node expansion based on its current visibility
	 * 
	 */
	public void toggleNodeCollapse() {

		// Determine which node was selected and if it can be expanded or collapsed
		int[] selectedIds = mEditor.getModelRenderer().getTreeStateInfo().getSelectedNodeIds();

		int state = getCollapseState();			
			
		// Inverse to the representative state of the selected node(s)
		for(int n = 0; n < selectedIds.length; n++){
			// Only HIDE_CHILDREN collapses the nodes; a mixed selection is expanded entirely.
			if(state == HIDE_CHILDREN)
				mEditor.getModelRenderer().getTreeStateInfo().setNodeCollapsed(selectedIds[n], true);
			else//			mixed children state or all show children state
				mEditor.getModelRenderer().getTreeStateInfo().setNodeCollapsed(selectedIds[n], false);
		}
			
		// Update the Tree Panel Renderer
		mEditor.getModelRenderer().redraw();
    }
    
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Just a dummy implementation
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // Just a dummy implementation
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        // Just a dummy implementation
    }
}
