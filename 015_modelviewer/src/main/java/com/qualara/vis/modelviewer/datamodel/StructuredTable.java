package com.qualara.vis.modelviewer.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a structured table in a model (i.e. a table that may contain other
 * structured or simple table as children). It may alternatively contain attribute values.
 */
public class StructuredTable extends TableBaseNode
{
        /**
         * Stays null until the first child is added.
         */
        private List<TableBaseNode> childList; // may be null

        /**
         * A table without structured children has level 1; each nesting adds one, so a child of
         * level 2 gives its parent 3.
         */
        private int maxLevel = 1;
        
        /**
         * Creates a structured table with a given name and no parent.
         *
         * @param structuredTableName The table's name.
         */
        public StructuredTable( String structuredTableName ) {

                super(structuredTableName);
                // A new table has no parent until add() on another table sets it.
                setParentNode(null);
        }

        public int getMaxLevel() {

                return maxLevel;
        }

        /**
         * Returns the list of children (simple and structured tables).
         * May alternatively return a list of attribute values.
         */
        public List<TableBaseNode> getChildList() {

                return childList;
        }

        /**
         * Returns the value that is associated to a given attribute name.
         * Returns null if no child with the given name exists.
         *
         * @param name The table or attribute name.
         *
         * @return The attribute's value (as a String).
         */
        public String getAttributeValueByName( String name ) {

                TableBaseNode attributeBase = getTableBaseNodeByName(name);
                // The cast fails if the named child is a table rather than an attribute.
                return attributeBase == null ? null : ((StructuredTableAttribute)attributeBase).getValue();
        }

        /**
         * Returns the structured table with a certain name that is child of this table.
         * Returns null if the given name does not exist.
         *
         * @param structuredTableName The structured table's name.
         *
         * @return The structured table.
         */
        public StructuredTable getStructuredTableByName( String structuredTableName ) {

                TableBaseNode tableBase = getTableBaseNodeByName(structuredTableName);
                return tableBase == null ? null : (StructuredTable)tableBase;
        }

        /**
         * Returns the simple table with a certain name that is child of this table.
         * Returns null if the given name does not exist.
         *
         * @param simpleTableName The simple table's name.
         *
         * @return The simple table.
         */
        public SimpleTable getSimpleTableByName( String simpleTableName ) {
                
                TableBaseNode tableBase = getTableBaseNodeByName(simpleTableName);
                return tableBase == null ? null : (SimpleTable)tableBase;
        }

	/**
	 * maxLevel is updated only here, so later additions inside a child do not raise this table's
	 * level.
	 */
	public void add( TableBaseNode tableBaseNode ) {
		
		addChild(tableBaseNode);
		
                if (tableBaseNode instanceof StructuredTable) {
                	
                        StructuredTable strTable = (StructuredTable)tableBaseNode;
                        maxLevel = Math.max(maxLevel, strTable.getMaxLevel() + 1);
                }
        }

        
        private void addChild( TableBaseNode tableBaseNode ) {

                if (null == childList)
                        childList = new ArrayList<TableBaseNode>();

                // Adding a node reparents it to this table, but it stays in any list it is already
                // in.
                tableBaseNode.setParentNode(this);

                childList.add(tableBaseNode);
        }

        /**
         * Returns the first child with a matching name, so later duplicates are never found.
         */
        private TableBaseNode getTableBaseNodeByName( String tableBaseNodeName ) {
                
                if (null == childList || childList.size() == 0 || tableBaseNodeName == null)
                        return null;
                
                for (TableBaseNode child: childList) {
                	
                        if (tableBaseNodeName.equals(child.getName()))
                                return child;
                }

                return null;
        }
}
