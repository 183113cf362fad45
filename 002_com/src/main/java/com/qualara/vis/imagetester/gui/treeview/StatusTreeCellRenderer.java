/*
 * Draws each test row with an icon chosen by the test's result and with the test's name as its
 * text; other rows keep the default look and their own labels. The icons are loaded once from the
 * classpath in the constructor and looked up by result each time a row is painted, and several
 * results share the same image.
 */
package com.qualara.vis.imagetester.gui.treeview;

import com.qualara.vis.imagetester.tests.Result;
import com.qualara.vis.imagetester.tests.Test;
import com.qualara.vis.util.Log;

import java.awt.Component;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class StatusTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * Maps each result to its icon; a value is null if its image was not found, and a result with
	 * no entry gets no icon either.
	 */
	private final HashMap iconMap = new HashMap();

	public StatusTreeCellRenderer() {
		iconMap.put(Result.FAIL, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/fail.gif")); //$NON-NLS-1$
		// PASS_GPL_ONLY uses the fail image, so it looks like a failure in the tree.
		iconMap.put(Result.PASS_GPL_ONLY, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/fail.gif")); //$NON-NLS-1$
		iconMap.put(Result.PASS, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/pass.gif")); //$NON-NLS-1$
		iconMap.put(Result.UNKNOWN_UNTESTED, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/untested.gif")); //$NON-NLS-1$
		iconMap.put(Result.UNKNOWN_INVALID_CHARTXML, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/invalid.gif")); //$NON-NLS-1$
		iconMap.put(Result.VISUALIZATION_ENGINE_GENERATED, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/invalid.gif")); //$NON-NLS-1$
		iconMap.put(Result.UNKNOWN_NEEDS_USER_INSPECTION, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/userInspection.gif")); //$NON-NLS-1$
		iconMap.put(Result.UNKNOWN_XML_SAME_IMAGE_CHANGED, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/userInspection.gif")); //$NON-NLS-1$
		iconMap.put(Result.ERROR, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/exception.gif")); //$NON-NLS-1$
		iconMap.put(Result.MISMATCHED_VISUALIZATION_SPECIFICATION, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/exception.gif")); //$NON-NLS-1$
		iconMap.put(Result.UNKNOWN_VISUALIZATION_ENGINE_EXCEPTION, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/exception.gif")); //$NON-NLS-1$
		iconMap.put(Result.UNSUPPORTED, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/invalid.gif")); //$NON-NLS-1$
		iconMap.put(Result.UNPARSEABLE_GPL, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/invalid.gif")); //$NON-NLS-1$
		iconMap.put(Result.UNTRANSLATEABLE_GPL, createImageIcon("/com/qualara/vis/imagetester/gui/treeview/images/invalid.gif")); //$NON-NLS-1$
	}
	
	/**
	 * Resolves the path against the classpath; a missing resource logs a warning and yields null
	 * instead of stopping construction.
	 */
	private static Icon createImageIcon(String path) {
		URL imgURL = StatusTreeCellRenderer.class.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			Log.warning("Couldn't find file: " + path); //$NON-NLS-1$
			return null;
		}
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// DefaultTreeCellRenderer returns itself here, so the setIcon and setText calls below
		// change the returned component.
		Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof AcceptanceTestTreeNode){
			Test test = ((AcceptanceTestTreeNode)value).getTest();
			// This runs on every repaint of the row, so a changed result shows on the next repaint
			// without any change to the map.
			setIcon((Icon)iconMap.get(test.getResult()));
			setText(test.getTestName());
		}
		return component;
	}
}
