package com.qualara.vis.specification.element;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.style.FillStyle;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.SizeableFillStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolStyle;

/**
 * Render a schema specification for {@link CaseGroupsSpecification case groups}.
 * 
 * @see ElementType#SCHEMA
 */
public final class SchemaSpecification extends ElementSpecification {
    /**
     * These keys name the sub-part styles of a schema. Each key must appear in PARTS to be
     * accepted by the superclass.
     */
    private static final String HINGE_STYLE = "hinge";
    private static final String FENCE_STYLE = "fence";
    private static final String OUTLIER_STYLE = "outlier";
    private static final String EXTREME_STYLE = "extreme";
    private static final String MEDIAN_LINE = "median";
    /**
     * The list passed to the superclass must include every key used by getStyle and setStyle
     * below.
     */
    private static final String[] PARTS = new String[] { FENCE_STYLE, HINGE_STYLE, OUTLIER_STYLE, EXTREME_STYLE,
            MEDIAN_LINE };


    public SchemaSpecification() {
        // Registers the five part names. Without them the per-part style accessors would have no
        // declared parts.
        super(PARTS);

    }


    /**
     * sets the style of the element
     * 
     * @param style The FillStyle to be set
     */
    public void setStyle(FillStyle style) {
        // A FillStyle that is not also a StyleSpecification cannot be stored, so it is rejected.
        // Null clears the main style.
        if (style != null && !(style instanceof StyleSpecification)) {
            throw new SpecificationException("Given specification " + style + " is not of the type"
                    + StyleSpecification.class.getSimpleName() + ".");
        }
        setMainStyle((StyleSpecification) style);
    }


    /**
     * gets the style of the element
     * 
     * @return FillStyle, or null if none is set
     */
    public FillStyle getStyle() {
        // Returns the main style. This is separate from the per-part styles below.
        return getMainStyle();
    }


    /**
     * Returns the style for the fence, or null if not set
     * 
     * @return A SizeableFillStyle containing the fence style
     */
    public SizeableFillStyle getFenceStyle() {
        // The return type is inferred from the declared return type, so the stored fence style
        // must be a SizeableFillStyle.
        return getStyle(FENCE_STYLE);
    }


    /**
     * Sets the style for the hinge
     * 
     * @param hingeStyle The HingeStyle
     */
    public void setHingeStyle(SizeableFillStyle hingeStyle) {
        // Rejects any style that is not also a StyleSpecification. Null clears the hinge style.
        if (hingeStyle != null && !(hingeStyle instanceof StyleSpecification)) {
            throw new SpecificationException("Given specification " + hingeStyle + " is not of the type"
                    + StyleSpecification.class.getSimpleName() + ".");
        }
        setStyle(HINGE_STYLE, (StyleSpecification) hingeStyle);
    }


    /**
     * Returns the style for the hinge, or null if not set
     * 
     * @return A SizeableFillStyle containing the hinge style
     */
    public SizeableFillStyle getHingeStyle() {
        // The stored hinge style must be a SizeableFillStyle, or the return fails with a cast
        // error.
        return getStyle(HINGE_STYLE);
    }


    /**
     * Sets the style for the fence
     * 
     * @param fenceStyle The FenceStyle
     */
    public void setFenceStyle(SizeableFillStyle fenceStyle) {
        // Rejects any style that is not also a StyleSpecification. Null clears the fence style.
        if (fenceStyle != null && !(fenceStyle instanceof StyleSpecification)) {
            throw new SpecificationException("Given specification " + fenceStyle + " is not of the type"
                    + StyleSpecification.class.getSimpleName() + ".");
        }
        setStyle(FENCE_STYLE, (StyleSpecification) fenceStyle);
    }


    /**
     * Returns the style for the outlier, or null if not set
     * 
     * @return The style specification (a SymbolStyle) containing the outlier style
     */
    public StyleSpecification getOutlierStyle() {
        return getStyle(OUTLIER_STYLE);
    }


    /**
     * Sets the style for the outlier
     * 
     * @param outlierStyle The OutlierStyle
     */
    public void setOutlierStyle(SymbolStyle outlierStyle) {
        // Rejects any style that is not also a StyleSpecification. Null clears the outlier style.
        if (outlierStyle != null && !(outlierStyle instanceof StyleSpecification)) {
            throw new SpecificationException("Given specification " + outlierStyle + " is not of the type"
                    + StyleSpecification.class.getSimpleName() + ".");
        }
        setStyle(OUTLIER_STYLE, (StyleSpecification) outlierStyle);
    }


    /**
     * Returns the style for the extreme, or null if not set
     * 
     * @return The style specification (a SymbolStyle) containing the extreme style
     */
    public StyleSpecification getExtremeStyle() {
        return getStyle(EXTREME_STYLE);
    }


    /**
     * Sets the style for the extreme
     * 
     * @param extremeStyle The ExtremeStyle
     */
    public void setExtremeStyle(SymbolStyle extremeStyle) {
        // Rejects any style that is not also a StyleSpecification. Null clears the extreme style.
        if (extremeStyle != null && !(extremeStyle instanceof StyleSpecification)) {
            throw new SpecificationException("Given specification " + extremeStyle + " is not of the type"
                    + StyleSpecification.class.getSimpleName() + ".");
        }
        setStyle(EXTREME_STYLE, (StyleSpecification) extremeStyle);
    }


    /**
     * Returns the style for the median line, or null if not set
     * 
     * @return A LineStyle containing the median line style
     */
    public LineStyle getMedianLineStyle() {
        // The stored median style must be a LineStyle.
        return getStyle(MEDIAN_LINE);
    }


    /**
     * Sets the style for the median line
     * 
     * @param medianLineStyle The MedianLineStyle
     */
    public void setMedianLineStyle(LineStyle medianLineStyle) {
        // Rejects any style that is not also a StyleSpecification. Null clears the median line
        // style.
        if (medianLineStyle != null && !(medianLineStyle instanceof StyleSpecification)) {
            throw new SpecificationException("Given specification " + medianLineStyle + " is not of the type"
                    + StyleSpecification.class.getSimpleName() + ".");
        }
        setStyle(MEDIAN_LINE, (StyleSpecification) medianLineStyle);
    }
}
