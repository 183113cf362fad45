package com.qualara.vis.specification.domain;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.specification.AbstractSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Specification for a fixed number of categories.
 *
 * @see CategoricalDomainSpecification
 */
public class FixedCategorySpecification extends AbstractSpecification {

    private static final String CATEGORIES = "categories";
    private static final String REMOVE = "remove";

    /**
     * Constructor for the class
     */
    public FixedCategorySpecification() {
        // The no-argument form gives an empty category array rather than no categories attribute.
        this(new String[0]);
    }

    /**
     * Constructor for the class
     * @param categories  the categories to set for this specification
     */
    public FixedCategorySpecification(final String[] categories) {
        //category lists carry no id attribute
        removeAttribute("id");

        setCategories(categories);
    }

    /**
     * {@inheritDoc}
     */
    protected String makeName() {
        // Sets the element name used for this specification in the XML.
        return "categories";
    }

    /**
     * Set the categories to use with this fixed category specification.
     * @param categories  the list of categories to set
     */
    public void setCategories(final String[] categories) {
        setAttribute(CATEGORIES, categories);
    }

    /**
     * Get the categories currently set for this specification
     * @return String[] list of categories
     */
    public String[] getCategories() {
        return getAttributeAsStringArray(CATEGORIES);
    }

    /**
     * {@inheritDoc}
     */
    protected Element addToParent(final Node d, final Document document) {
        // The element is built first so that the categories can then be moved from an attribute
        // into element content.
        final Element element = super.addToParent(d, document);
        //add categories as string content
        convertAttributeToContent(element, document, CATEGORIES);
        return element;
    }

    /**
     * {@inheritDoc}
     */
    public void makeFromXml(final Element e) throws VisualizationSpecificationException {
        super.makeFromXml(e);
        // Reverses the writer by reading element content back into the categories attribute, so
        // getCategories works after parsing.
        convertContentToAttribute(e, CATEGORIES);
    }

    /**
     * Set the remove flag for these categories.
     */
    public void setRemove(final Boolean remove) {
        setAttribute(REMOVE, remove);
    }

    /**
     * Get the flag indicating if these categories are removed.
     * @return true if to remove, else they will be added on
     */
    public Boolean getRemove() {
        // Null means unset; true drops these categories and false adds them.
        return getAttributeAsBoolean(REMOVE);
    }
}
