package com.qualara.vis.specification;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.util.XmlSerialization;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class provides a utility interface for a converter to use
 * to build up specifications.
 * It hides all of the details of exactly how these specifications are built.
 * 
 */
public class SpecificationConverter
{
    //so we can build new elements
    private static final Document DOCUMENT =
        new XmlSerialization().makeDocument();

    /**
     * Build a specification from these attributes.
     */
    public static Specification make(
            final String type, final String id,
            final Map attributes) throws VisualizationSpecificationException
    {
        // Every specification is built from an element named "style", whatever its type. The
        // attributes then go on as plain strings.
        final Element e = DOCUMENT.createElement("style");
        for (final Iterator iterator = attributes.keySet().iterator();
                iterator.hasNext();
            )
        {
            final String key = (String) iterator.next();
            // The map must hold String values. Any other value type throws ClassCastException
            // here.
            final String value = (String) attributes.get(key);
            e.setAttribute(key, value);
        }
        
        // The factory picks the class from the type string and the element. makeFromXml then fills
        // its attributes from the same element.
        AbstractSpecification spec = Specifications.getInstance().make(
                type, e);
        spec.makeFromXml(e);
        // The id is set last, so it overrides any id found among the attributes.
        spec.setId(id);
        
        return spec;

    }

    /**
     * get the attributes for this specification
     * @param spec
     * @return
     */
    public static Map getAttributes(final AbstractSpecification spec)
    {
        // Only the keys of the stringified map are used. Each value is fetched again through
        // getAttributeAsString.
        final Map attributes = spec.getAttributesStringified();
        final  Map result = new HashMap(attributes.size());
        for (final Iterator iterator = attributes.keySet().iterator();
                iterator.hasNext();
            )
        {
            final String key = (String) iterator.next();

            result.put(key, spec.getAttributeAsString(key));
        }
        return result;
    }

    /**
     * Get the children of this specification of the specified type.
     * @param spec 
     * @return
     */
    public static Object[] getChilderenOfType(
            final AbstractSpecification spec,
            final Class target)
    {
        return spec.getChildrenAsArray(target);
    }

    /**
     * Set the id even if the attribute is exclusive.
     * @param spec
     * @param id
     */
    public static void setId(
            final AbstractSpecification spec,
            final String id)
    {
        spec.setId(id);
        
    }

    /**
     * Set an attribute.
     * @param spec
     * @param key
     * @param value
     */
    public static void setAttribute(
            final AbstractSpecification spec,
            final String key,
            final String value)
    {
        spec.setAttribute(key, value);        
    }

    /**
     * Set an attribute that is a specification or array of specifications.
     * @param spec
     * @param key
     * @param value
     */
    public static void setAttribute(
            final AbstractSpecification spec,
            final String key,
            final Specification value)
    {
        spec.setAttribute(key, value);        
    }


    
    /**
     * Add this specification as a child of the parent.
     * @param parent
     * @param child
     */
    public static void add(
            final AbstractSpecification parent,
            final AbstractSpecification child)
    {
        // A null parent or child makes this a no-op instead of an error.
        if (parent == null || child == null)
        {
            return;
        }
        parent.add(child);
        
    }

    /**
     * Set an attribute that is a reference to a specification.
     * @param refSpec
     * @param name
     * @param spec
     */
    public static void setAttribute(
            final ReferenceSpecification refSpec,
            final String name,
            final AbstractSpecification spec)
    {
        refSpec.setSpecification(name, spec);
    }

    /**
     * Add this specification to the parent node.
     * @param spec
     * @param node
     * @param doc
     */
    public static void addToParent(
            final AbstractSpecification spec,
            final Node node, final Document doc)
    {
        spec.addToParent(node, doc);
    }

    /**
     * set the parent wothout calling add
     * @param base 
     * @param parent
     */
    public static void setParentWithoutAdding(
            final AbstractSpecification base,
            final AbstractSpecification parent)
    {
        // This writes the parent field directly, so the parent's child list does not gain this
        // specification.
        base.parent = parent;
    }
}
