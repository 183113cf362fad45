package com.qualara.vis.specification.label;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

public class DescriptionSpecification extends AbstractSpecification {

	public DescriptionSpecification(String name){
		setName(name);
	}

	/**
	 * A null name is rejected here, including from the constructor, so every instance always
	 * carries a name.
	 */
	public void setName(String name){
		if(name == null){
			throw new SpecificationException("Must specify a valid name");
		}
		setAttribute("name", name);
	}

	public String getName(){
		return getAttributeAsString("name");
	}

	/**
	 * Passing null removes the current format child; a non-null format is added as a
	 * child rather than stored as an attribute, so getFormat finds it by class.
	 */
	public void setFormat(FormatSpecification format){
		if(format == null){
			remove(getFormat());
		}else{
			add(format);
		}
	}

	public FormatSpecification getFormat(){
		return getChild(FormatSpecification.class);
	}

}
