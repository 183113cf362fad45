package com.qualara.vis.specification.action;

import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.util.Copyright;

/**
 * Used to signify that a title should be added
 * to the visualization.
 * 
 * 
 */
@Copyright(
        "\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Example Corp\r\n" + 
        "\r\n" + 
        "Example Corp Products: Visualization Platform\r\n" + 
        "\r\n" + 
        "(C) Copyright Example Corp. 2003, 2011\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
        "\r\n"
        )
public class SetGraphTitleActionSpecification extends GraphContextualActionSpecification {

    /**
     * The string for the title
     */
    private static final String TEXT = "text";
    /**
     * Indicates if this label is a foot note. True
     * indicates that it is a foot note, false
     * indicates that it is a main title.
     */
    private static final String ISFOOTNOTE = "isFootNote";
	
    /** The label purpose type of this title or footnote. */
    private static final String TYPE = "type";

	/**
	 * Leaves text, footnote flag and type all unset.
	 */
	public SetGraphTitleActionSpecification() {
        // The strings are passed up and discarded.
        super("Title Action Specification",
               "http://www.vendor.example/visualization/specification/deployment.html#title");
	}

    /**
     * Constructor
     * @param theText the title string
     */
    public SetGraphTitleActionSpecification(String theText) {
    	// Chains to the no-argument constructor before setting any attribute.
    	this();
        this.setText(theText);
    }

	/**
	 * Sets the label purpose type but leaves the footnote flag unset, so getIsFootNote returns
	 * null.
	 */
	public SetGraphTitleActionSpecification(String theText, LabelPurposeType labelType) {
    	// The superclass must be set up before attributes are written.
    	this();
        this.setText(theText);
        // Null is stored as given.
        this.setTitleFootnoteType(labelType);
	}
    
    /**
     * Constructor
     * @param theText the title string
     * @param foot indicates if this is a foot note, true
     *        indicates that it is a foot note, false indicates
     *        that this is a main title.
     */
    public SetGraphTitleActionSpecification(String theText, boolean foot) {
        // Sets the text first, then the footnote flag; the label purpose type stays unset.
        this(theText);
        // The primitive is boxed so the flag is never null on this path.
        this.setFootNote(new Boolean(foot));
    }
    
    /********************** Functional Methods **********************/

    /**
     * Sets the string for the Title
     * @param theText the label string
     */
    public void setText(String theText) {
        // Null is stored as given.
        this.setAttribute(TEXT, theText);
    }


    /**
     * Gets the label string for the label
     * @return the label string
     */
    public String getText() {
        // Returns null when unset.
        return this.getAttributeAsString(TEXT);
    }

    /**
     * Set whether this is a foot note or main title.
     * True indicates that it is a foot note and false indicates that it is a title.
     * @param footNote indicates whether this is foot note or not.
     */
    public void setFootNote(Boolean footNote) {
        // Null is allowed and leaves the title/footnote state unknown.
        this.setAttribute(ISFOOTNOTE, footNote);
    }
    
    /**
     * Get whether this is a foot note or main title.
     * True indicates that it is a foot note, and 
     * false indicates that it is a title.
     * May be null if it was not set.
     * @return Boolean indicating if this is a foot note or not.
     */
    public Boolean getIsFootNote() {
        // Three states: true, false, or null when never set.
        return this.getAttributeAsBoolean(ISFOOTNOTE);
    }
    
    
    /** 
     * Set the type of this title or footnote. 
     * @param type the label purpose type
     */
    public void setTitleFootnoteType(LabelPurposeType type) {
    	// Independent of the footnote flag; both can be set and nothing keeps them consistent.
    	setAttribute(TYPE, type);
    }
    
    /** 
     * Get the type of this title or footnote. 
     * @return the label purpose type
     */
    public LabelPurposeType getTitleFootnoteType() {
    	// Returns null when no type was set.
    	return getAttributeAsEnumerated(TYPE, LabelPurposeType.class);    	
    }
}
