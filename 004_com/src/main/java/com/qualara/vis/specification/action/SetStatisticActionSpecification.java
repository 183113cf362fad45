package com.qualara.vis.specification.action;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.util.Copyright;

/**
 * Used to set a
 * {@link com.qualara.vis.specification.statistic.Statistic #statistic} on an
 * {@link com.qualara.vis.specification.element.ElementSpecification #element} .
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SetStatisticActionSpecification extends GraphContextualActionSpecification {

	private static final String SMOOTH_KEY = "smooth";
	private static final String ELEMENT_TYPE_KEY = "element";
	private static final String ELEMENT_INDEX_KEY = "index";

	/**
	 * Constructs a new SetStatisticActionSpecification with no parent
	 */
	public SetStatisticActionSpecification() {
		// The base constructor takes a description and a reference string; neither one changes how
		// the attributes below are stored.
		super("Used to set an statistic on an element.",
				"http://www.vendor.example/visualization/specification/deployment.html#setStatisiticSpecification");
	}

	/**
	 * Sets the smoother to apply to the element specified by this action. This
	 * assumes that the smoother is appropriate for the currently specified
	 * element.
	 * 
	 * @param smoothType
	 *            the type of smoother to apply
	 */
	public void setSmoother(SmoothMethodType smoothType) {
		// No check ties the smoother to the element type; a smoother that does not suit the
		// element is stored as given.
		setAttribute(SMOOTH_KEY, smoothType);
	}

	/**
	 * Sets the element to which this action is to apply. The index is used
	 * because it may be necessary for this action to be applied to more than
	 * one element in any given chart specification.
	 * 
	 * @param elementType
	 *            the type of element to which this action is to apply
	 * @param index
	 *            the index of the element to which this action is to be applied
	 *            amongst all of the ElementSpecifications of this type in the
	 *            graph. This needs to take into account any root parents since
	 *            graph specifications can have them.
	 * @throws BadParameterException
	 *             if index is below 1
	 */
	public void setElement(ElementType elementType, int index)
			throws BadParameterException {
		// Index 0 is rejected here, so the element index is 1-based; the first element of the
		// given type is index 1.
		if (index < 1) {
			throw new BadParameterException("index below 1 is not allowed. index", String.valueOf(index));
		}
		// The index and the type are stored as two independent attributes, so a caller reading
		// them back should treat the pair as one setting made by this method.
		setAttribute(ELEMENT_INDEX_KEY, index);
		setAttribute(ELEMENT_TYPE_KEY, elementType);
	}

	/**
	 * Gets the element index from this SetStatisticActionSpecification
	 * 
	 * @return the element index or null if not set
	 */
	public Integer getElementIndex() {
		// Returns null, not 0, when setElement has never been called, because the getter yields an
		// Integer.
		return getAttributeAsInt(ELEMENT_INDEX_KEY);
	}

	/**
	 * Gets the smooth type from this SetStatisticActionSpecification
	 * 
	 * @return the smooth type or null if not set
	 */
	public SmoothMethodType getSmoother() {
		return getAttributeAsEnumerated(SMOOTH_KEY,
				SmoothMethodType.class);
	}

	/**
	 * Gets the element type from this SetStatisticActionSpecification
	 * 
	 * @return the element type or null if not set
	 */
	public ElementType getElement() {
		return getAttributeAsEnumerated(ELEMENT_TYPE_KEY,
				ElementType.class);
	}

}
