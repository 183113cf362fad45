package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Statistic specification for tree layout
 */
public class TreeLayoutStatisticSpecification extends StatisticSpecification
{

    private static final String METHOD = "method";  //$NON-NLS-1$
    private static final String SPACING = "spacing";//$NON-NLS-1$
    private static final String PADDING = "padding";//$NON-NLS-1$
    private static final String ADDCHILDSIZES = "addChildSizes"; //$NON-NLS-1$
    
    private static final String ITEM = "itemVariable"; //$NON-NLS-1$
    private static final String PARENT = "parent";      //$NON-NLS-1$
    private static final String SIZE = "sizeVariable";  //$NON-NLS-1$

    /**
     * The item, parent and size attributes hold variable references rather than plain values, so
     * they are passed to the superclass as reference attributes.
     */
    private static final Collection referenceAttributes = Arrays.asList(new String[]{
            ITEM,
            PARENT,
            SIZE,});
    
    public TreeLayoutStatisticSpecification()
    {
        // Both variables start null; the size variable is never set by any constructor.
        this(null,null);
    }
    
    public TreeLayoutStatisticSpecification(VariableSpecification item, VariableSpecification parent) {
        super(referenceAttributes);
        
        // Set after super so the reference attribute list is already in place when the attributes
        // are stored.
        setItemVariable(item);
        setParentVariable(parent);
    }
    
    /**
     * Set the item variable
     * @param item this variable will literally identify the category in labelling.
     */
    public void setItemVariable(VariableSpecification item) {
        setAttribute(ITEM ,item );
    }

    /**
     * @return the item variable
     */
    private VariableSpecification getItemVariable() {
        return (VariableSpecification)getAttributeAsSpecification(ITEM);
    }

    /**
     * Set the parent variable
     * @param parent Variable which establishes the parent/child relationship in the tree.  
     * Categories have a null parent.
     */
    public void setParentVariable(VariableSpecification parent) {
        setAttribute(PARENT, parent);
    }

    /**
     * @return parent variable
     */
    private VariableSpecification getParentVariable() {
        return (VariableSpecification)getAttributeAsSpecification(PARENT);
    }

    /**
     * Set the leaf node size variable.  For a categorical size variable, the size 
     * of leaf nodes will be determined based on how their category compares to leaf node
     * category count. The statistic defaults to count if size variable is missing.
     * @param size variable
     */
    public void setSizeVariable(VariableSpecification size) {
        setAttribute( SIZE, size);
    }

    /**
     * @return leaf node size variable
     */
    private VariableSpecification getSizeVariable() {
        return (VariableSpecification)getAttributeAsSpecification(SIZE);
    }

    /**
     * Set the tree layout method type
     * @param method
     */
    public void setMethod(TreeLayoutMethodType method) {
        setAttribute(METHOD, method);
    }

    /**
     * @return the tree layout method type
     */
    public TreeLayoutMethodType getMethod() {
        return getAttributeAsEnumerated(METHOD, TreeLayoutMethodType.class);
    }

    /**
     * Set the spacing between nodes. To layout nodes based on size of parent node
     * parent node size must be set
     * @param spacing
     */
    public void setSpacing(Length spacing) {
        setAttribute(SPACING, spacing);
    }

    /**
     * @return spacing length
     */
    public Length getSpacing() {
        return getAttributeAsLength(SPACING);
    }

    /**
     * Set the label padding length (distance between the lowest tick and item label).
     * @param padding length
     */
    public void setPadding(Length padding) {
        setAttribute(PADDING, padding);
    }

    /**
     * @return  the padding length
     */
    public Length getPadding() {
        return getAttributeAsLength(PADDING);
    }
    
    /**
     * Set if child node sizes should be added to the parent node
     * @param addChildSizes
     */
    public void setAddChildSizes(Boolean addChildSizes) {
        setAttribute(ADDCHILDSIZES, addChildSizes);
    }
    
    /**
     * @return the add child sizes flag
     */
    public Boolean getAddChildSizes() {
        return getAttributeAsBoolean(ADDCHILDSIZES);
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.qualara.vis.specification.statistic.StatisticSpecification#getStatisticVariables()
     */
    public VariableSpecification[] getStatisticVariables()
    {
        // Item and parent are always added, even when null, so the array has at least two entries
        // and may hold nulls; size is appended only when present, giving length 2 or 3.
        List list = new ArrayList();
        list.add(getItemVariable());
        list.add(getParentVariable());
        VariableSpecification sizeVariable = getSizeVariable();
        if (sizeVariable != null) {
            list.add(sizeVariable);
        }
        // Typed array so callers can use the result as VariableSpecification[] without casting
        // elements.
        return (VariableSpecification[])list.toArray(new VariableSpecification[list.size()]);
    }
}
