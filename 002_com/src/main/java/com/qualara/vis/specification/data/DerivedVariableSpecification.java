/*
 * Describes a variable defined by a value string plus an optional list of value map entries held
 * as children. It hands an empty collection of reference attributes to its parent constructor.
 * When written to XML, it appends the value map entries after whatever the parent writes.
 */
package com.qualara.vis.specification.data;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DerivedVariableSpecification extends VariableSpecification {

	/**
	 * A shared empty list, so every instance passes the same empty collection of reference
	 * attributes to the parent.
	 */
	private static final Collection referenceAttributes = Collections.EMPTY_LIST;
	private static final String VALUE = "value";

	public DerivedVariableSpecification(){
		this(null,null);
	}
	
	public DerivedVariableSpecification(String value){
		this(value,null);
	}
	
	public DerivedVariableSpecification(String value, boolean isCategorical){
		this(value,Boolean.valueOf(isCategorical));
	}
	
	/**
	 * Every public constructor ends here. A null categorical flag, as passed by the two shorter
	 * constructors, leaves that setting unset rather than false.
	 */
	private DerivedVariableSpecification(String value, Boolean categorical){
		super(referenceAttributes);
		setValue(value);
		setCategorical(categorical);
	}
	
	public void addValueMap(ValueMapEntrySpecification entry){
		add(entry);
	}
	
	public ValueMapEntrySpecification[] getValueMapChildren(){
		return getChildrenAsArray(ValueMapEntrySpecification.class);
	}

	public void setValue(String value){
		setAttribute(VALUE, value);
	}
	
	public String getValue(){
		return getAttributeAsString(VALUE);
	}

	/**
	 * The parent's children are written first, and the value map entries are appended after them
	 * within the same element.
	 */
	protected void addChildren(Element element, Document document) {
		super.addChildren(element, document);
		addChildren(getMatchingChildren(ValueMapEntrySpecification.class), element, document);
	}
	
	
}
