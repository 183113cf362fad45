/*
 * Turns the nodes and edges that a subclass lists into a graph specification. Each node's index,
 * name and kind go into one embedded table and each edge's two ends into another. Both tables are
 * added as data, and a graph layout built from their variables becomes the frame. makeLists runs
 * on new, empty lists at each call to buildSpecification.
 */
package com.qualara.vis.autovis.builder;

import com.qualara.vis.autovis.graph.GraphBuilder;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;

import java.util.ArrayList;

/**
 * Shows a hierarchy as a node-link tree whose points are colored and labelled by their kind.
 * Subclasses list the nodes and the edges from parents to children.
 */
public abstract class TreeAutoBuilder extends AutoBuilder {

	/**
	 * Fills the lists. Edges refer to nodes by index, which must be the node's position in the
	 * list.
	 */
	protected abstract void makeLists(ArrayList<Node> nodes, ArrayList<Edge> edges) throws Exception;

	@Override
	public VisualizationSpecification buildSpecification() throws Exception {
		// The lists are made new on each call, so each build runs makeLists again and shares no
		// state with an earlier build.
		final ArrayList<Node> nodes = new ArrayList<Node>();
		final ArrayList<Edge> edges = new ArrayList<Edge>();
		makeLists(nodes, edges);

		final String[] id = new String[nodes.size()];
		final String[] name = new String[nodes.size()];
		final String[] kind = new String[nodes.size()];
		for (int i = 0; i < id.length; i++) {
			final Node node = nodes.get(i);
			// The id is the node's index as text, and edge ends are turned into text in the same
			// way, so an edge joins the nodes whose index equals its from and to values.
			id[i] = Integer.toString(node.index);
			name[i] = node.name;
			kind[i] = node.kind;
		}
		final String[] from = new String[edges.size()];
		final String[] to = new String[edges.size()];
		for (int i = 0; i < from.length; i++) {
			from[i] = Integer.toString(edges.get(i).from);
			to[i] = Integer.toString(edges.get(i).to);
		}

		final VisualizationSpecification spec = new VisualizationSpecification();
		final EmbeddedSourceSpecification nodeData = new EmbeddedSourceSpecification(
			new String[] {"id", "name", "kind"},
			new Object[] {id, name, kind});
		final EmbeddedSourceSpecification edgeData = new EmbeddedSourceSpecification(
			new String[] {"from", "to"},
			new Object[] {from, to});
		spec.addData(nodeData);
		spec.addData(edgeData);
		// Every column is wrapped with the flag set to true, and kindVar fills two argument
		// positions of the layout, next to the node key and the edge ends.
		final SourceVariableSpecification key = new SourceVariableSpecification("id", nodeData, true);
		final SourceVariableSpecification kindVar = new SourceVariableSpecification("kind", nodeData, true);
		final SourceVariableSpecification fromVar = new SourceVariableSpecification("from", edgeData, true);
		final SourceVariableSpecification toVar = new SourceVariableSpecification("to", edgeData, true);
		spec.addFrame(new GraphBuilder().makeGraphLayout(key, kindVar, kindVar, fromVar, toVar, null, false));
		spec.addVariable(fromVar);
		spec.addVariable(toVar);
		return spec;
	}

	/**
	 * The index becomes the node's id, the value that edges must use to refer to it.
	 */
	protected static class Node {
		final String name;
		final String kind;
		final int index;

		public Node(String name, String kind, int index) {
			this.name = name;
			this.kind = kind;
			this.index = index;
		}
	}

	protected static class Edge {
		final int from;
		final int to;

		/**
		 * The parent becomes the from column and the child the to column.
		 */
		public Edge(int parent, int child) {
			this.from = parent;
			this.to = child;
		}
	}
}
