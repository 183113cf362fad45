/*
 * Shows the editor's tree as a keyboard-navigable tree map panel in a dialog. A second renderer is
 * given the editor's tree model and the tree state info taken from the editor's renderer, and its
 * coordinate map lays out the panel. Arrow keys in the panel move the active node in that state
 * info, then the editor refreshes its windows and the panel takes focus back.
 * updateAccessibleTreeMap re-renders the current model and feeds the new layout to the panel.
 */
package com.qualara.treemodeleditor;

import com.qualara.modelviewer.treeviewer.core.external.ATreeRendererFactory;
import com.qualara.modelviewer.treeviewer.core.external.ICoordinateMap;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeRenderer;
import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;
import com.qualara.modelviewer.treeviewer.panel.external.AAccessibleTreeMapPanel;
import com.qualara.modelviewer.treeviewer.panel.external.AAccessibleTreeMapPanelFactory;
import com.qualara.modelviewer.treeviewer.panel.external.ATreePanelRenderer;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.ITreeNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

public class AccessibleTreeDlg extends JDialog {

    private TreeEditor mEditor = null;
    
    private AAccessibleTreeMapPanel mTreeMap = null;
	
	/**
	 * Taken from the editor's renderer rather than created here; both the key listener and
	 * updateAccessibleTreeMap read and change it.
	 */
	private ITreeStateInfo mTreeStateInfo = null;
	
	private ITreeRenderer mRenderer = null;
	
	public AccessibleTreeDlg(Frame parent, String title, boolean modal, TreeEditor editor) {
		super(parent, title, modal);

		mEditor = editor;
		
		mTreeStateInfo = mEditor.getModelRenderer().getTreeStateInfo();

		// A separate renderer, used only to compute the coordinate map for the panel, built with
		// the editor's output and numeric locales.
		mRenderer = ATreeRendererFactory.createTreeRenderer(null,
					editor.getDisplayData().getOutputLocale(),
					editor.getDisplayData().getNumericLocale());		
			
		ITreeModel treeModel = mEditor.getTreeModel();
		mRenderer.setTreeModel(treeModel);
		mRenderer.setTreeStateInfo(mTreeStateInfo);
		mRenderer.getTreeDisplaySettings().setViewType(ITreeDisplaySettings.VIEW_TABLE_AND_CHART);
		// The returned image is discarded; the render comes before getCoordinateMap so the map
		// reflects the model and state just set.
		mRenderer.getImage();

		ICoordinateMap coordinateMap = mRenderer.getCoordinateMap();

		// Keyboard navigation starts at node id 0.
		mTreeStateInfo.setActiveNode(0);

		mTreeMap = AAccessibleTreeMapPanelFactory.create(new Dimension(400, 200), 
														 coordinateMap, 
													 	 treeModel, 
													 	 mTreeStateInfo, 
													 	 mRenderer.getTreeDisplaySettings());  
		
	    ITreeDisplaySettings displaySettings = 
	    	mEditor.getModelRenderer().getTreeDisplaySettings(); // get the editor's tree display settings	
	
		// The cast requires the editor's background paint to be a Color; any other Paint throws
		// ClassCastException here.
		mTreeMap.getTreeMapDisplaySettings().setTreeBackgroundColor((Color) displaySettings.getTreeBkndPaint());
		mTreeMap.getTreeMapDisplaySettings().setNodeBackgroundColor(SystemColor.menu);
		mTreeMap.getTreeMapDisplaySettings().setForegroundColor(displaySettings.getTreeColor());
		mTreeMap.getTreeMapDisplaySettings().setFont(displaySettings.getFont());
		mTreeMap.setPreferredSize(new Dimension(440, 300));
		mTreeMap.addKeyListenerToAllNodes(new ClientKeyListener(mTreeMap));
	
		getContentPane().add(mTreeMap);		
				
		pack();	
	}
	
	/**
	 * Update the tree map
	 */
	public void updateAccessibleTreeMap() {

		// Returns quietly until both the panel and the editor's renderer exist.
		if (mTreeMap == null || mEditor.getModelRenderer() == null)
			return;

		try {
			ATreePanelRenderer renderer = mEditor.getModelRenderer();
			mRenderer.setTreeModel(mEditor.getTreeModel());
			// Re-render first so the coordinate map passed below matches the current model.
			mRenderer.getImage();

			// Unlike the constructor, this passes the editor renderer's display settings, not this
			// dialog's renderer's.
			mTreeMap.updateTree(
				mRenderer.getCoordinateMap(),
				mEditor.getTreeModel(),
				mTreeStateInfo,
				renderer.getTreeDisplaySettings());

			mTreeMap.redraw();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ClientKeyListener extends KeyAdapter {
		AAccessibleTreeMapPanel treeMap = null;

		ClientKeyListener(AAccessibleTreeMapPanel map) {
			treeMap = map;
		}

		/**
		 * The active node is looked up by id in the editor's current model; each arrow sets a new
		 * active id only when the target node exists, otherwise the state is left as it was.
		 */
		public void keyPressed(KeyEvent e) {
			int keyCode = e.getKeyCode();
			String s = "Other key";
			ITreeNode activeNode = mEditor.getTreeModel().getTreeNode(mTreeStateInfo
					.getActiveNode());
			ITreeNode newActiveNode = null;
			// Finds the active node among its parent's children with equals and moves to the next
			// one. With three children and the active node at index 1, index 2 becomes active; at
			// index 2 nothing changes, as there is no wrap-around.
			if (keyCode == KeyEvent.VK_RIGHT) {
				s = "Right arrow";
				// If parent has more children, select next child
				if (activeNode != null) {
					ITreeNode parentNode = activeNode.getParent();
					if (parentNode != null) {
						int numChildren = parentNode.getNumChildren();
						for (int i = 0; i < numChildren; i++) {
							if (parentNode.getChild(i).equals(activeNode)) {
								if (i < (numChildren - 1)) {
									newActiveNode = parentNode.getChild(i + 1);
								}
								break;
							}
						}
						if (newActiveNode != null) {
							int id = newActiveNode.getId();
							mTreeStateInfo.setActiveNode(id);
						}
					}
				}
			} else if (keyCode == KeyEvent.VK_LEFT) {
				s = "Left arrow";
				if (activeNode != null) {
					ITreeNode parentNode = activeNode.getParent();
					if (parentNode != null) {
						// Loop through siblings for current node
						int numChildren = parentNode.getNumChildren();
						for (int i = 0; i < numChildren; i++) {
							if (parentNode.getChild(i).equals(activeNode)) {
								if (i > 0)
									newActiveNode = parentNode.getChild(i - 1);
								break;
							}
						}
						if (newActiveNode != null) {
							int id = newActiveNode.getId();
							mTreeStateInfo.setActiveNode(id);
						}
					}
				}
			} else if (keyCode == KeyEvent.VK_UP) {
				// The root has no parent, so Up on the root leaves it active.
				s = "Up arrow";
				if (activeNode != null) {
					ITreeNode parentNode = activeNode.getParent();
					if (parentNode != null) {
						int id = parentNode.getId();
						mTreeStateInfo.setActiveNode(id);
					}
				}
			} else if (keyCode == KeyEvent.VK_DOWN) {
				// Down always goes to the first child; a leaf stays active.
				s = "Down arrow";
				if (activeNode != null) {
					ITreeNode child = null;
					if (activeNode.getNumChildren() > 0) {
						child = activeNode.getChild(0);
					}
					if (child != null) {
						int id = child.getId();
						mTreeStateInfo.setActiveNode(id);
					}
				}
			} else {
				s = "Other key";
			}

			if (treeMap == null)
				System.out.println("tree map == null");

			// Runs for every key, arrows or not, and focus is then requested back to the panel so
			// later keys reach this listener.
			mEditor.updateWindows(AccessibleTreeDlg.this);

			if (treeMap != null) {
				treeMap.requestFocus();
				treeMap.repaint();
			}
		}
	}
}
