package com.qualara.vis.autovis.builder;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Displays the entries of a zip archive as a tree of folders and files, labelled like the files of
 * a folder: files by their extension, folders not at all.
 */
public class ZipAutoBuilder extends TreeAutoBuilder {
	private final File file;

	public ZipAutoBuilder(File file) throws Exception {
		this.file = file;
	}

	@Override
	protected void makeLists(ArrayList<Node> nodes, ArrayList<Edge> edges) throws Exception {
		// the index of the node for each folder path, so that every folder is listed once
		final Map<String, Integer> folders = new HashMap<String, Integer>();
		final ZipFile zip = new ZipFile(file);
		try {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				final ZipEntry entry = entries.nextElement();
				String path = entry.getName();
				// Folder entries end in a slash. It is dropped so that "a/b/" and the "a/b" taken
				// from "a/b/c.txt" are the same key.
				if (path.endsWith("/")) {
					path = path.substring(0, path.length() - 1);
				}
				final int index = addPath(path, entry.isDirectory(), nodes, edges, folders);
				if (entry.isDirectory()) {
					// Recorded after the add so that later entries inside this folder find it and
					// do not list it again.
					folders.put(path, index);
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * Returns the index of the node for the path. Missing parent folders are made on the way up,
	 * whether or not the archive lists them, so entries may come in any order.
	 */
	private int addPath(String path, boolean isFolder, ArrayList<Node> nodes, ArrayList<Edge> edges, Map<String, Integer> folders) {
		if (isFolder && folders.containsKey(path)) {
			return folders.get(path);
		}
		final int slash = path.lastIndexOf('/');
		int parent = -1;
		// A path with no slash, or with one only at position 0, gets no parent and becomes a root.
		if (slash > 0) {
			final String parentPath = path.substring(0, slash);
			parent = addPath(parentPath, true, nodes, edges, folders);
			folders.put(parentPath, parent);
		}
		final String name = path.substring(slash + 1);
		String kind = "";
		if (!isFolder) {
			// only a three-letter extension counts, as for the files of a folder
			kind = name.length() > 4 && name.charAt(name.length() - 4) == '.' ? name.substring(name.length() - 3) : "????";
		}
		final Node node = new Node(name, kind, nodes.size());
		nodes.add(node);
		if (parent >= 0) {
			edges.add(new Edge(parent, node.index));
		}
		return node.index;
	}
}
