package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Length;

/**
 * FacetLayoutSpecification is responsible for facet layout of visualization graphs.
 */
public class FacetLayoutSpecification extends AbstractSpecification {
    /**
     * These are the attribute keys written to the XML. Renaming one changes the serialized format.
     */
    private static final String METHOD = "method";
    private static final String TOP_DOWN = "topDown";
    private static final String CELL_ASPECT_RATIO = "cellAspect";
    private static final String CELL_SIZE = "cellSize";


    /**
     * Constructor for FacetLayoutSpecification. Need to call setCellAspectRatio, setCellSize, and setCornerChild after
     * calling this constructor.
     */
    public FacetLayoutSpecification() {
    }


    /**
     * Returns aspect ratio for cell size, or null if not set
     * 
     * @return aspect ratio for cell size, or null if not set
     */
    public Double getCellAspectRatio() {
        return getAttributeAsDouble(CELL_ASPECT_RATIO);
    }


    /**
     * sets aspect ratio for cell size
     * 
     * @param cellAspectRatio aspect ratio for cell size
     */
    public void setCellAspectRatio(Double cellAspectRatio) {
        setAttribute(CELL_ASPECT_RATIO, cellAspectRatio);
    }


    /**
     * Gets the desired cell size, or null if not set
     * 
     * @return the cell size, or null if not set
     */
    public Length getCellSize() {
        return getAttributeAsLength(CELL_SIZE);
    }


    /**
     * Sets cell size, expressed as length
     * 
     * @param length cell size, expressed as length
     */
    public void setCellSize(Length length) {
        setAttribute(CELL_SIZE, length);
    }


    /**
     * Returns a list of Facet Level Specifications, or null if not set
     * 
     * @return A list of Facet Level Specifications
     */
    public FacetLevelSpecification[] getFacetLevels() {
        // Returns facet levels in the order they were added with addFacetLevel.
        return getChildrenAsArray(FacetLevelSpecification.class);
    }


    /**
     * Gets the corner child, or null if not set
     * 
     * @return the corner child
     */
    public TableLayoutSpecification getCornerChild() {
        // Only one corner child is kept. This returns the first TableLayoutSpecification child.
        return getChild(TableLayoutSpecification.class);
    }


    /**
     * Sets the corner child
     * 
     * @param spec the corner child to be set
     */
    public void setCornerChild(TableLayoutSpecification spec) {
        // The old corner is removed first so there is never more than one. Passing null removes
        // the old corner and then adds null.
        remove(getCornerChild());
        add(spec);
    }


    /**
     * Returns the method for packing cells into the corner space
     * 
     * @return A FacetMethodType, or null if not set
     */
    public FacetMethodType getMethod() {
        // Returns null when no method was set.
        return getAttributeAsEnumerated(METHOD, FacetMethodType.class);
    }


    /**
     * Sets the packing method for cells into the corner space
     * 
     * @param method packing method for cells into corner space
     */
    public void setMethod(FacetMethodType method) {
        setAttribute(METHOD, method);
    }


    /**
     * Returns a list of set cell properties, or null if not set
     * 
     * @return A list of set cell properties
     */
    public SetCellPropertiesSpecification[] getSetCellProperties() {
        return getChildrenAsArray(SetCellPropertiesSpecification.class);
    }

    /**
     * Direction to autoflow cells from upper-left. If left out, the default is true.
     * 
     * @return Boolean value of if cells should autoflow from top/down
     */
    public Boolean getTopDown() {
        // Returns null when the attribute is unset. The documented default of true is not applied
        // here.
        return getAttributeAsBoolean(TOP_DOWN);
    }

    /**
     * May be true or false. Try false for horizontally centered. If left out, the default is top/down = true.
     * 
     * @param topDown - Boolean value of if cells should autoflow from top/down
     */
    public void setTopDown(Boolean topDown) {
        setAttribute(TOP_DOWN, topDown);
    }

    /**
     * To specify the level at which repetitions occur, using the first, middle, or last label as a template.
     * 
     * @param facetLevel
     */
    public void addFacetLevel(FacetLevelSpecification facetLevel) {
        // Facet levels accumulate. There is no check for duplicates and no replacement of an
        // earlier level.
        add(facetLevel);
    }


    /**
     * addSetCellProperties
     * 
     * @param setCellPropertiesSpec
     */
    public void addSetCellProperties(SetCellPropertiesSpecification setCellPropertiesSpec) {
        // Cell properties accumulate in the order they are added.
        add(setCellPropertiesSpec);
    }
}
