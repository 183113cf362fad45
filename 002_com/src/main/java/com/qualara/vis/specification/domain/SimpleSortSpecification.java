/*
 * Stores a simple sort for a categorical domain. It keeps a SortMethodType under "method" and an
 * optional category order under "CategoryOrder", and registers sourceVariable as its only
 * reference attribute. makeFromXml moves categoryOrder child elements into that attribute before
 * the base class reads the rest. addToParent does the reverse, writing the order as categoryOrder
 * child text rather than as an XML attribute.
 */
package com.qualara.vis.specification.domain;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimpleSortSpecification extends SortSpecification {
	
	private static final String METHOD = "method";
	private static final String CATEGORY_ORDER = "CategoryOrder";
	private static final String SOURCE_VARIABLE = "sourceVariable";
	
	public SimpleSortSpecification(SortMethodType sortMethodType) {
		super(Collections.singleton(SOURCE_VARIABLE));
		setSortMethod(sortMethodType);
	}
	
	public SimpleSortSpecification() {
		// With no argument, the sort method starts as DATA.
		this(SortMethodType.DATA);
	}

	protected String makeName() {
		return "simpleSort";
	}

	public SortMethodType getSortMethod() {
		return getAttributeAsEnumerated(METHOD, SortMethodType.class);
	}
	
	public void setSortMethod(SortMethodType sortMethodType) {
		setAttribute(METHOD, sortMethodType);
	}
	
	public void setCategoryOrder(String[] order) {
		setAttribute(CATEGORY_ORDER, order);
	}
	
	/**
	 * @return the variable whose values decide the order, or null when the categories are sorted
	 *         by their own values
	 */
	public VariableSpecification getSourceVariable() {
		return (VariableSpecification) getAttributeAsSpecification(SOURCE_VARIABLE);
	}

	public String[] getCategoryOrder() {
		return getAttributeAsStringArray(CATEGORY_ORDER);
	}
	
	public void makeFromXml(Element e) throws VisualizationSpecificationException{
		
		NodeList categoryOrders = e.getElementsByTagName("categoryOrder");
		
		for(int i = 0; i < categoryOrders.getLength(); i++){
			
			Node oldChild = categoryOrders.item(i);
			NodeList childNodes = oldChild.getChildNodes();
			
			for(int j = 0; j < childNodes.getLength(); j++){
				
				Node node = childNodes.item(j);
				
				// Each text node's value replaces the attribute, so the last one read wins. The
				// order stays one semicolon-separated string, such as "A;C;B", which
				// getCategoryOrder splits when read.
				if(node.getNodeType() == Node.TEXT_NODE){
					
					setAttribute(CATEGORY_ORDER, node.getNodeValue());
				}
			}

			// Removed so that the base class's parsing does not see the categoryOrder element.
			e.removeChild(oldChild);
		}

		super.makeFromXml(e);
	}

	protected Element addToParent(Node d, Document document){
		
		Element element = super.addToParent(d, document);
		String content= getAttributeAsString(CATEGORY_ORDER);
		if(content != null){
			Element categoryOrder = document.createElement("categoryOrder");
			categoryOrder.appendChild(document.createTextNode(content));
			// Drops any CategoryOrder attribute the base class wrote, so the order appears only
			// once, as child text such as "Marxist;Catholic;Islamic".
			element.removeAttribute(CATEGORY_ORDER);
			element.appendChild(categoryOrder);
		}

		return element;
	}
}
