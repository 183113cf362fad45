package com.qualara.vis.processors.table;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.style.BorderStyleType;

import java.awt.Color;
import java.awt.Rectangle;
import java.text.AttributedCharacterIterator;
import java.util.Date;

/**
 * One cell or label of the exported table grid. Colours and border values are already resolved, so
 * callers do not read the styles themselves.
 */
public interface TableItem {
    public TableItemType getType();

    /** 
     * returns the Specification that was used to generate the item
     * @return the Specification used to generate the item
     */
    public Specification getSpecification();
    
    /**
     * @return a Rectangle representing in terms of grid cells the number of 
     * horizontal grid cells spanned, and the number of vertical grid cells spanned. That is, a height of 1 implies no vertical spanning,
     * a height of 2 implies spanning of two grid cells vertically. 
     */
    public Rectangle getGridCellsSpanned();
    
    /**
     * The resolved fill colour of the item, compared by RGB and alpha in the tests.
     */
    public Color getBackGroundColor();
    
    /** Returns the **resolved** text color.
     */
    public Color getTextColor();
    
    /** Returns the **resolved** border colors, in the order: left, top, right, bottom
     */
    public Color[] getBorderColors();
    
    
    /** Returns the **resolved** border types, in the order: left, top, right, bottom
     */
    public BorderStyleType[] getBorderTypes();
    
    /** Returns the padding that needs to be applied to the table item on all 4 sides.
     */
    public float[] getPadding();
    
    
    /** 
     * @return Returns the metadata of the Facet which this item comes from
     * for example, for column headers, the return value holds the
     * contents of each of the nested header levels
     */
    public String[] getFacet();
    
    /** 
     * @return An iterator over the text to be displayed in the grid cell
     */
    public AttributedCharacterIterator getContents();

    /**
     * When true, getContentsAsNumber and getFormat carry the cell value and its number format.
     */
    public boolean isNumeric();

    public boolean isDate();

    /**
     * This is meaningful only when isNumeric is true.
     */
    public double getContentsAsNumber();

    public FormatSpecification getFormat();

    public int getHorizontalAlignment();

    public int getVerticalAlignment();

    /**
     * This is meaningful only when isDate is true.
     */
    public Date getContentsAsDate();

}
