/*
 * Models a label as a specification whose children are text parts, description groups and
 * alternate labels, alongside a main text style, an extra "textFrame" style part and a purpose
 * attribute. The add methods append children, and each array getter gathers the children of a
 * single class into a typed array. The style setters take the FrameStyle and TextStyle interfaces
 * but accept only objects that are also StyleSpecification, so they can be passed on to the
 * superclass style storage.
 */
package com.qualara.vis.specification.label;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.AlternateLabelSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.util.List;
import java.util.Locale;

public class LabelSpecification extends AbstractVisualSpecification {

	private static final String TEXT_FRAME_STYLE = "textFrame";
	private static final String PURPOSE = "purpose";
	/**
	 * Both constructors hand this one-entry array to the superclass, so "textFrame" is the only
	 * style part a label declares besides its main style.
	 */
	private static final String[] STYLE_PARTS = new String[] {TEXT_FRAME_STYLE};

	public LabelSpecification(String text){
		super(STYLE_PARTS);
		// The text constructor starts the label with a single TextSpecification child; the
		// no-argument constructor leaves the label with no text children.
		addText(new TextSpecification(text));
	}

	public LabelSpecification(){
		super(STYLE_PARTS);
	}

	public void addAlternateLabel(String text, Locale locale){
		this.add(new AlternateLabelSpecification(text, locale));
	}

	public void addAlternateLabel(AlternateLabelSpecification alt){
		this.add(alt);
	}

	public AlternateLabelSpecification[] getAlternateLabelSpecification(){
		// The list is copied into an array of the exact element type; if there are no alternate
		// labels, the result is an empty array rather than null.
		List list = getMatchingChildren(AlternateLabelSpecification.class);
		return (AlternateLabelSpecification[]) list.toArray(new AlternateLabelSpecification[list.size()]);
	}

	public void setTextFrameStyle(FrameStyle style){
		// A null style passes this check and is cast unchanged. A non-null style that is not a
		// StyleSpecification is rejected here with a SpecificationException, instead of failing
		// with a ClassCastException on the cast below.
		if(style != null && !(style instanceof StyleSpecification)){
			throw new SpecificationException("Given specification "+style+" is not of the type StyleSpecification.");
		}
		setStyle(TEXT_FRAME_STYLE,(StyleSpecification) style);
	}

	public FrameStyle getTextFrameStyle(){
		return super.getStyle(TEXT_FRAME_STYLE);
	}

	public TextStyle getStyle(){
		return getMainStyle();
	}

	public void setStyle(TextStyle style){
		// Same rule as the frame style: null is let through, and any other non-StyleSpecification
		// value is rejected before the cast.
		if(style != null && !(style instanceof StyleSpecification)){
			throw new SpecificationException("Given specification "+style+" is not of the type "+
					"StyleSpecification.");
		}
		setMainStyle((StyleSpecification) style);
	}

	/**
	 * Appends a DescriptionGroupSpecification to this label
	 */
	public void addDescriptionGroup(DescriptionGroupSpecification spec){
		add(spec);
	}

	/**
	 * Adds a text part child to this label
	 * @param spec
	 */
	public void addText(TextSpecification spec){
		add(spec);
	}

	/**
	 * Convenience method to add a text specification directly
	 * @param string
	 */
	public void addText(String string){
		add(new TextSpecification(string));
	}

	/**
	 * Gets all of the description groups in this specification.
	 * @return
	 */
	public DescriptionGroupSpecification[] getDescriptionGroupSpecification(){
		List groups = getMatchingChildren(DescriptionGroupSpecification.class);
		return (DescriptionGroupSpecification[]) groups.toArray(new DescriptionGroupSpecification[groups.size()]);
	}

	/**
	 * Gets all of the text in this label
	 * @return
	 */
	public TextSpecification[] getTextSpecifications(){
		List t = getMatchingChildren(TextSpecification.class);
		return (TextSpecification[]) t.toArray(new TextSpecification[t.size()]);
	}

	public void setLabelPurpose(LabelPurposeType type){
		// The purpose is stored under the "purpose" attribute and read back as a LabelPurposeType
		// by getLabelPurpose.
		setAttribute(PURPOSE, type);
	}

	public LabelPurposeType getLabelPurpose(){
		return getAttributeAsEnumerated(PURPOSE, LabelPurposeType.class);
	}

}
