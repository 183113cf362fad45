package com.qualara.vis.processors.table;

/**
 * The type of the cell within a grid. A cell may represent things other than a
 * plain data cell.
 */
public enum TableItemType
{
	/**
	 * TITLE, SUB_TITLE and SUB_SUB_TITLE count as titles, and the three FOOTNOTE kinds count as
	 * footnotes, in TextTableUtilities.
	 */
	DATA, COLUMN_HEADER, ROW_HEADER, TITLE, SUB_TITLE, SUB_SUB_TITLE, FOOTNOTE, SUB_FOOTNOTE, SUB_SUB_FOOTNOTE, LAYER_LABEL, CORNER_LABEL, LINE, TABLE
}
