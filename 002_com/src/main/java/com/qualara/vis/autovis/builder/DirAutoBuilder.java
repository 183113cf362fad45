package com.qualara.vis.autovis.builder;

import java.io.File;
import java.util.ArrayList;

/**
 * Displays all files in a folder and all subdirectories as a tree.
 * Folders have no labels; files are labelled by their extension.
 */
public class DirAutoBuilder extends TreeAutoBuilder {
	private final File dir;
	private int index;

	/**
	 * The constructor only keeps the directory; nothing is read until the lists are built.
	 */
	public DirAutoBuilder(File dir) throws Exception {
		this.dir = dir;
	}

	@Override
	protected void makeLists(ArrayList<TreeAutoBuilder.Node> nodes, ArrayList<TreeAutoBuilder.Edge> edges) {
		// dir is a directory
		File subFiles[] = dir.listFiles();
		for (int i = 0; i < subFiles.length; i++) {
			// Top-level entries get parent -1, so they have no incoming edge and become roots of
			// the tree.
			addInto(subFiles[i], nodes, edges, - 1);
		}
	}

	private void addInto(File in, ArrayList nodes, ArrayList edges, int parent) {
		String name = in.getName();
		String kind = "????";
		if (in.isDirectory()) kind = ""; // no label on folders
		// Only a three-letter extension counts, so "a.txt" gives "txt", while "a.jpeg" keeps the
		// "????" label. A folder with such an extension takes the extension label too.
		if (name.length() > 4 && name.charAt(name.length() - 4) == '.') {
			kind = name.substring(name.length() - 3);
		}
		// The index follows the order in which nodes are visited, and it must match the node's
		// position in the list, since edges refer to nodes by index.
		Node node = new Node(name, kind, index++);
		nodes.add(node);
		if (parent >= 0) {
			edges.add(new Edge(parent, node.index));
		}

		File subFiles[] = in.listFiles();
		// listFiles returns null for plain files, and that ends the recursion.
		if (subFiles == null) return;
		for (int i = 0; i < subFiles.length; i++) {
			addInto(subFiles[i], nodes, edges, node.index);
		}
	}
}
