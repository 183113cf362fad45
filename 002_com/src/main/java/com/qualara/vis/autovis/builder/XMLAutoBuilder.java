/*
 * Walks the element tree of an XML document depth first, parents before children, with one node
 * per element and one edge to each child element. The tag serves as both the node's name and its
 * kind.
 */
package com.qualara.vis.autovis.builder;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Displays the elements of an XML document as a tree, labelled by their tag names.
 */
public class XMLAutoBuilder extends TreeAutoBuilder {
	private final Document document;

	public XMLAutoBuilder(Document document) throws Exception {
		this.document = document;
	}

	@Override
	protected void makeLists(ArrayList<Node> nodes, ArrayList<Edge> edges) {
		addInto(document.getDocumentElement(), nodes, edges, -1);
	}

	private void addInto(Element element, ArrayList<Node> nodes, ArrayList<Edge> edges, int parent) {
		final String tag = element.getTagName();
		// The index is read before the add, so it equals the node's position in the list; the root
		// gets parent -1 and therefore no edge.
		final int index = nodes.size();
		nodes.add(new Node(tag, tag, index));
		if (parent >= 0) {
			edges.add(new Edge(parent, index));
		}
		for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				addInto((Element) child, nodes, edges, index);
			}
		}
	}
}
