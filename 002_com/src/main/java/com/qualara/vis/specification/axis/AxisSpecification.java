package com.qualara.vis.specification.axis;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.ZOrderedVisualSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Top-level specification for an Axis.  
 * 
 * An Axis is made up of several different children.  They tell about:
 * 		How to layout the Axis label along the axis
 * 		What to do with the major ticks
 * 		What to do with the minor ticks
 * 		What kind of transforms are applied to the axis (things like linear)
 *      		What the transform parameters are
 * Axis can also specify the following independent attributes.
 * 		combineAxisLabels: Whether to try combining the labels of multiple quadrants
 * 		opposite: Whether to place the Axis on the opposite side (true) or not (false)
 * 		maxSize: The maximum size the axis is allowed to take up
 * 		repeat type: The kind of repeated labels - never or always
 * 
 *
 */
public class AxisSpecification extends ZOrderedVisualSpecification {

	private static final String COMBINE_AXIS_LABELS = "combineAxisLabels";
	private static final String TRANSFORM = "transform";
	private static final String OPPOSITE = "opposite";
	private static final String MAX_SIZE = "maxSize";
	private static final String REPEAT = "repeat";	
	
	public AxisSpecification() {
	}
		
	/**
	 * Passing true seeds one default major tick child; the no-argument constructor adds none.
	 */
	public AxisSpecification(boolean withMajorTicks) {
		if(withMajorTicks)
			setMajorTickChild(new MajorTicksSpecification());
	}
	
	/**
	 * Set the child which tells us what to do with major tick labels
	 * 
	 * @param spec the major tick labels spec.  
	 */
	public void setMajorTickChild(MajorTicksSpecification spec) {
		// Removing first keeps at most one major tick child, since getChild returns only one
		// match.
		remove(getMajorTickChild());
		add(spec);
	}
	
	/**
	 * Get the child which tells us what to do with major tick labels
	 * 
	 * @return the major tick labels spec.
	 */
	public MajorTicksSpecification getMajorTickChild() {
		return getChild(MajorTicksSpecification.class);
	}

	/**
	 * Set the child which tells us what to do with minor tick labels
	 * 
	 * @param spec the minor tick labels spec.
	 */
	public void setMinorTickChild(MinorTicksSpecification spec) {
		// Removing first keeps at most one minor tick child.
		remove(getMinorTickChild());
		add(spec);
	}
	
	/**
	 * Get the child which tells us what to do with minor tick labels
	 * 
	 * @return the minor tick labels spec.
	 */
	public MinorTicksSpecification getMinorTickChild() {
		return getChild(MinorTicksSpecification.class);
	}
	
	/**
	 * Set the transform in the document
	 * 
	 * @param transform the transform to record in the document.
	 */
	public void setTransform(AxisTransformType transform) {
		setAttribute(TRANSFORM, transform);
	}

	/**
	 * Add a transform parameter specification child to the document
	 * 
	 * @param spec the transform parameter spec to add.
	 */
	public void addTransformParameters(AxisTransformParameterSpecification spec) {
		// Unlike the single-child setters, this appends, so repeated calls accumulate several
		// parameter children.
		add(spec);
	}
	
	/**
	 * Get the transform in the document
	 * 
	 * @return the transform in the document.
	 */
	public AxisTransformType getTransform() {
		return getAttributeAsEnumerated(TRANSFORM, AxisTransformType.class);
	}
	
	/**
	 * Get the transform parameter specs the document.
	 * 
	 * @return the transform parameter specs in the document.
	 */
	public List getTransformParameters() {
		return getMatchingChildren(AxisTransformParameterSpecification.class);
	}

	/**
	 * Set the combine of the axis labels in the document
	 * 
	 * @param combine true indicates to try to combiner the axis labels - false
	 *        indicates to not even try to combine.
	 */
	public void setCombineAxisLabels(Boolean combine) {
		setAttribute(COMBINE_AXIS_LABELS, combine);
	}
	
	/**
	 * Get the combineAxisLabels of the document
	 * 
	 * @return the combineAxisLabels value in the document.
	 */
	public Boolean getCombineAxisLabels() {
		return getAttributeAsBoolean(COMBINE_AXIS_LABELS);
	}

	/**
	 * Set whether to put the axis on the opposite side.
	 * 
	 * @param opposite the opposite value to record in the document.
	 */
	public void setOpposite(Boolean opposite) {
		setAttribute(OPPOSITE, opposite);
	}
	
	/**
	 * Get the opposite value in the document
	 * 
	 * @return the opposite value in the document.
	 */
	public Boolean getOpposite() {
		return getAttributeAsBoolean(OPPOSITE);
	}

	/**
	 * Set the maximum size of the axis in the document
	 * 
	 * @param maxSize the maxSize to record in the document.
	 */
	public void setMaxSize(Length maxSize) {
		setAttribute(MAX_SIZE, maxSize);
	}
	
	/**
	 * Get the maxSize value in the document
	 * 
	 * @return the maxSize in the document.
	 */
	public Length getMaxSize() {
		return getAttributeAsLength(MAX_SIZE);
	}

	/**
	 * Set the repeat method for the axis.
	 * 
	 * @param repeat the repeat type to record in the document.
	 */
	public void setRepeatMethod(AxisRepeatType repeat) {
		setAttribute(REPEAT, repeat);
	}
	
	/**
	 * Get the repeatMethod 
	 * 
	 * @return the repeatMethod in the document.
	 */
	public AxisRepeatType getRepeatMethod() {
		return getAttributeAsEnumerated(REPEAT, AxisRepeatType.class);
	}

	/**
	 * Set the label in the document
	 * 
	 * @param label the label to record in the document.
	 */
	public void setLabel(LabelSpecification label) {
		// Replaces any existing label so getLabel stays unambiguous.
		remove(getLabel());
		add(label);
	}
	
	/**
	 * Set the label in the document.  Use the passed in string to
	 * build the label object.
	 * 
	 * @param labelText the text to stick in the label object.
	 */
	public void setLabel(String labelText) {
		// Delegates so that any existing label is replaced.
		setLabel(new LabelSpecification(labelText));
	}
	
	/**
	 * Get the label of the document
	 * 
	 * @return the label in the document.
	 */
	public LabelSpecification getLabel() {
		return getChild(LabelSpecification.class);
	}


	/**
	 * Set the base line style for this axis.
	 * 
	 * @param spec The line style for this axis; must be a StyleSpecification.
	 */
	public void setStyle(LineStyle spec) {
		// Null passes the check and is handed to setMainStyle; any LineStyle that is not a
		// StyleSpecification is rejected before the cast could fail.
		if(spec != null && !(spec instanceof StyleSpecification)) {
			throw new SpecificationException("Given specification " + spec + " is not of the type" + StyleSpecification.class.getSimpleName() + ".");
		}
		setMainStyle((StyleSpecification)spec);
	}

    /**
     * Add the children, if any, to the given element.
     * 
     * @param element element to add children to
     * @param document used for creating child nodes
     */
    protected void addChildren(Element element,
        Document document) {
        // Children are written in this fixed order: label, major ticks, minor ticks, then
        // transform parameters.
        addChildren(getMatchingChildren(LabelSpecification.class), element, document);
        addChildren(getMatchingChildren(MajorTicksSpecification.class), element, document);
        addChildren(getMatchingChildren(MinorTicksSpecification.class), element, document);
        addChildren(getMatchingChildren(AxisTransformParameterSpecification.class), element, document);
        return;
    }

	/**
	 * Get the base line style for this axis. 
	 * 
	 * @return the base line style specification for this axis
	 */
	public LineStyle getStyle() {
		return getMainStyle();
	}
}
