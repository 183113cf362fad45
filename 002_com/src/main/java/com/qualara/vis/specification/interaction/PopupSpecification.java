/*
 * Describes a popup interaction: a target element and a style kept as reference attributes, plus a
 * box-plot part and an output template kept as plain attributes. Token mappings are stored as
 * children, not attributes. The one-variable constructor adds one mapping for that variable under
 * token value "1" and sets the template "$[1]$".
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.aesthetic.BoxPlotPartType;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PopupSpecification extends InteractionSpecification {
	private static final String STYLE = "style";
	private static final String TARGET = "target";
	private static final String TEMPLATE = "tokenTemplate";
	private static final String PART = "part";
	private static final String DEFAULT_TOKEN_VALUE = "1";
	private static final String DEFAULT_OUTPUT_TEMPLATE = "$[1]$";
	/**
	 * Only TARGET and STYLE are references; PART and TEMPLATE are stored as plain values.
	 */
	private static final Collection referenceAttributes = Arrays.asList(
			new String[] { TARGET, STYLE });

	
	public PopupSpecification() {
		super(referenceAttributes);
	}

	public PopupSpecification(VariableSpecification variable) {
		// this() runs first so the reference attribute names are registered before the mapping and
		// template are stored.
		this();
		this.addTokenMapping(new TokenMappingSpecification(variable, DEFAULT_TOKEN_VALUE));
		this.setOutputTemplate(DEFAULT_OUTPUT_TEMPLATE);
	}

	public void setTarget(ElementSpecification targetElement) {
		this.setAttribute(TARGET, targetElement);
	}

	public ElementSpecification getTarget() {
		return (ElementSpecification) this.getAttributeAsSpecification(TARGET);
	}

	/**
	 * Shows the popup on one part of a box plot only.
	 */
	public void setPart(BoxPlotPartType part) {
		setAttribute(PART, part);
	}

	public StyleSpecification getStyle() {
		return (StyleSpecification) this.getAttributeAsSpecification(STYLE);
	}

	public void setStyle(StyleSpecification style) {
		this.setAttribute(STYLE, style);
	}
	
	public void addTokenMapping (TokenMappingSpecification tokenMappingSpecification) {
		// Each call adds one more child, so mappings accumulate and are never replaced.
		this.add(tokenMappingSpecification);
	}
	
	public void setOutputTemplate(String outputTemplate) {
		this.setAttribute(TEMPLATE, outputTemplate);
	}
	
	public String getOutputTemplate() {
		return this.getAttributeAsString(TEMPLATE);
	}
	
	public TokenMappingSpecification[] getTokenMappings() {
		// Mappings are found by filtering the children by class; the tests expect the first one
		// added to come back at index 0.
		List children = this.getMatchingChildren(TokenMappingSpecification.class);
		return (TokenMappingSpecification[]) children
				.toArray(new TokenMappingSpecification[children.size()]);
	}
}
