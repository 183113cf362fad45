package com.qualara.vis.specification.label;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DescriptionGroupSpecification extends AbstractSpecification {

	/**
	 * "target" is listed as a reference attribute, so the superclass treats its value as a link to
	 * another specification rather than as a plain value.
	 */
	private final static Collection refAttrs = Collections.singleton("target");

	/**
	 * A null target is accepted, and the no-argument constructor relies on that.
	 */
	public DescriptionGroupSpecification(Specification target){
		super(refAttrs);
		setTarget(target);
	}

	public DescriptionGroupSpecification(){
		this(null);
	}

	/**
	 * Sets the target specifies which target the labels refer to.  The value of this parameter can be an OrganizationalAxisSpecification or FrameSpecchification
	 * @param target
	 */
	public void setTarget(Specification target){
		setAttribute("target", target);
	}

	/** Gets the seperator that is used when multiple descriptions occur
	 *
	 * @return
	 */
	public String getSeparator(){
		return getAttributeAsString("separator");
	}

	/**
	 * Sets the separator to use inbetween description values
	 * @param separator
	 */
	public void setSeparator(String separator){
		setAttribute("separator", separator);
	}

	/**
	 * Adds a DescriptionSpecification child to this object.
	 * @param spec
	 */
	public void addDescription(DescriptionSpecification spec){
		add(spec);
	}

	public void addText(TextSpecification spec){
		add(spec);
	}

	/**
	 * Only DescriptionSpecification children are returned, skipping any text children added
	 * through addText; the result is empty, never null, when there are none.
	 */
	public DescriptionSpecification[] getDescriptionSpecification(){
		List defs = getMatchingChildren(DescriptionSpecification.class);
		return (DescriptionSpecification[]) defs.toArray(new DescriptionSpecification[defs.size()]);
	}

	/**
	 * Returns the specification of the target object.
	 * In the case of a label for an axis this object will be of the type
	 * axis.
	 */
	public Specification getTarget(){
		return getAttributeAsSpecification("target");
	}

	/**
	 * Gets only the Text object children
	 * @return
	 */
	public TextSpecification[] getTextSpecification(){
		// The array is built from matching children in the order getMatchingChildren returns them,
		// and is empty when there are no text children.
		List textSpecs = getMatchingChildren(TextSpecification.class);
		return (TextSpecification[]) textSpecs.toArray(new TextSpecification[textSpecs.size()]);
	}

}
