package com.qualara.vis.specification.label;

import com.qualara.vis.specification.AbstractSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TextSpecification extends AbstractSpecification {

	private static final String POSITION = "position";
	private static final String TEXT = "text";
	private static final String USES_REFERENCE = "usesReference";
	private static final String DEFINES_REFERENCE = "definesReference";

	/**
	 * The text is kept as an attribute in memory even though XML output writes it as element
	 * content.
	 */
	public TextSpecification(String text){
		setText(text);
	}

	/**
	 * Sets whether the text should be superscripted or subscripted.  This only applies to text parts of a description.
	 */
	public void setPosition(TextPositionType type){
		setAttribute(POSITION, type);
	}

	public TextPositionType getPosition(){
		return getAttributeAsEnumerated(POSITION, TextPositionType.class);
	}

	/** Sets the String value of the text part */
	public void setText(String text){
		setAttribute(TEXT, text);
	}

    /**
     * Returns the text specified by this part
     * @return
     */
    public String getText(){
        return getAttributeAsString(TEXT);
    }

	/**
	 * This reference indicates which definition of the parent group this value refers to.
	 * This is used predominately in conjunction with specifying the labels that should be used for a set of colorspans.
	 * @param reference
	 */
	public void setUsesReference(String reference){
		setAttribute(USES_REFERENCE, reference);
	}

	public String getUsesReference(){
		return getAttributeAsString(USES_REFERENCE);
	}

	/** This reference indicates the definition with which the parent group is being associated.
	* This is used predominately in conjunction with specifying the labels that should be used for a set of colorspans.
	* @param reference
	*/
	public void setDefinesReference(String reference){
		setAttribute(DEFINES_REFERENCE, reference);
	}

	public String getDefinesReference(){
		return getAttributeAsString(DEFINES_REFERENCE);
	}

	@Override
	protected Element addToParent(Node parentNode, Document document){
		Element el = super.addToParent(parentNode, document);
		String text = getText();
		if(text != null){
			el.appendChild(document.createTextNode(text));
			el.removeAttribute(TEXT);
		}
		return el;
	}

}
