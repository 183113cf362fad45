package com.qualara.vis.modelviewer.datamodel;

/**
 * Common base of the nodes of a structured table tree: structured tables, simple tables and
 * attributes. Each node has a name and knows the table it was added to.
 */
public abstract class TableBaseNode
{
	private String name;

	/**
	 * The table this node was added to, or null for a root.
	 */
	private TableBaseNode parentNode;

	/**
	 * Leaves the name null until setName.
	 */
	protected TableBaseNode() {

	}

	protected TableBaseNode( String name ) {

		this.name = name;
	}

	public String getName() {

		return name;
	}

	public void setName( String name ) {

		this.name = name;
	}

	public TableBaseNode getParentNode() {

		return parentNode;
	}

	/**
	 * Set by the table the node is added to; nothing here keeps the parent's own list in step.
	 */
	public void setParentNode( TableBaseNode parentNode ) {

		this.parentNode = parentNode;
	}
}
