/*
 * Forms the shared base for nodes of a specification tree, each holding a map of string-named
 * attributes plus an ordered set of child nodes. Nodes are read from DOM elements by makeFromXml,
 * which builds children through a SpecificationFactory, and are written back by addToParent, which
 * toXml and toXmlElement drive. setAttribute, removeAttribute, add and remove look up the root
 * VisualizationSpecification through getTop and, when it has an undo manager, record an undoable
 * edit. Reference attributes hold ids, or ';' separated lists of ids, and these are resolved
 * against the root on demand. A static counter shared by all instances yields generated ids, and
 * it is pushed past any trailing number seen in an id.
 */
package com.qualara.vis.specification;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.DuplicateIdException;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.util.XmlSerialization;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Children live in one of two forms at a time: childrenAsArray for reading or childrenAsList for
 * changing, with the other field null. convertChildrenToArray and convertChildrenToList switch
 * between them, so code that touches the fields directly must handle both. A new node starts with
 * the array form set to NO_CHILDREN and the list null.
 */
public abstract class AbstractSpecification implements Specification, Cloneable
{
    /**
     * Writes numbers with at most eight fraction digits and no grouping, using '.' as the
     * separator whatever the default locale is. So 2.0 becomes "2", 1234.5 becomes "1234.5" and
     * 1/3 becomes "0.33333333".
     */
    private static final NumberFormat SERIALIZATION_FORMAT;
    static
    {
        DecimalFormat format = new DecimalFormat("0.########"); //$NON-NLS-1$
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(symbols);
        format.setGroupingUsed(false);
        SERIALIZATION_FORMAT = format;
    }

    /**
     * Shared empty array for the array form of a node without children; fresh nodes and clones
     * start from it.
     */
    protected static final AbstractSpecification[] NO_CHILDREN = new AbstractSpecification[0];

    /**
     * Provides access to the trailing number of the id. For example, given
     * "foo_123" will produce 123.
     * 
     * This method will be safe if passed a 0 length string, but will not check
     * to verify that the entire string is all number, leading number or
     * containing a separate instance of number - the last number in the string
     * is treated as the trailing number.
     * 
     * The value 0 would be treated a non-ideal id state.
     * 
     * @param idString the idString that might have an trailing number
     * @return the trailing number or 0;
     */

    static int extractTrailingNumber(String idString)
    {
        // idString must not be null, since length() is called on it before anything else.
        if (idString.length() == 0) // Guard
        {
            return 0;
        }
        int stop = idString.length();
        int curIndex = stop;
        // Walks left while digits remain: for "foo_123" the loop stops at index 4, so the
        // substring parsed below is "123".
        while (curIndex > 0 && Character.isDigit(idString.charAt(curIndex - 1)))
        {
            curIndex--;
        }
        // No trailing digits, as in "foo", leaves curIndex at the end and gives 0.
        if (curIndex == stop)
        {
            return 0;
        }
        // A run of digits too long for an int, such as eleven nines, makes parseInt throw, and
        // that is turned into 0 here.
        try
        {
            return Integer.parseInt(idString.substring(curIndex, stop));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Joins the values with ';' using Java's default double text, so {1.5, 2} becomes "1.5;2.0". A
     * null array gives null and an empty array gives the empty string.
     */
    protected static String parseDoubleArrayToString(double[] elements)
    {
        String returnValue = null;
        if (elements != null)
        {
            returnValue = ""; //$NON-NLS-1$
            if (elements.length > 0)
            {
                returnValue += elements[0];
            }
            for (int i = 1; i < elements.length; i++)
            {
                returnValue += ";" + elements[i]; //$NON-NLS-1$
            }
        }
        return returnValue;
    }

    /**
     * Joins with ';', so {3, 7} becomes "3;7". A null array gives null and an empty array gives
     * the empty string.
     */
    protected static String parseIntArrayToString(int[] elements)
    {
        String returnValue = null;
        if (elements != null)
        {
            returnValue = ""; //$NON-NLS-1$
            if (elements.length > 0)
            {
                returnValue += elements[0];
            }
            for (int i = 1; i < elements.length; i++)
            {
                returnValue += ";" + Integer.toString(elements[i]); //$NON-NLS-1$
            }
        }
        return returnValue;
    }

    /**
     * Splits on ';' and parses each piece with StringUtilities.parseDouble, while null gives null.
     * String.split drops trailing empty pieces, so "1;2;" yields two values.
     */
    protected static double[] parseStringToDoubleArray(String colRefs)
    {
        double[] refValues = null;
        if (colRefs != null)
        {
            String[] refs = colRefs.split(";"); //$NON-NLS-1$
            refValues = new double[refs.length];
            for (int i = 0; i < refs.length; i++)
            {
                refValues[i] = StringUtilities.parseDouble(refs[i]);
            }
        }
        return refValues;
    }

    /**
     * Splits on ';', so "3;7" gives {3, 7}. Any piece that is not an integer makes
     * Integer.parseInt throw NumberFormatException, and that includes the single empty piece
     * produced from "".
     */
    protected static int[] parseStringToIntArray(String colRefs)
    {
        int[] refValues = null;
        if (colRefs != null)
        {
            String[] refs = colRefs.split(";"); //$NON-NLS-1$
            refValues = new int[refs.length];
            for (int i = 0; i < refs.length; i++)
            {
                refValues[i] = Integer.parseInt(refs[i]);
            }
        }
        return refValues;
    }

    private static final String ID = "id"; //$NON-NLS-1$
    /**
     * Last number handed out by getNextID, shared by every instance. setId also raises it past the
     * trailing number of any id it is given.
     */
    private static long counter = 0;

    /**
     * Element name for XML output and the prefix of generated ids, set by makeName during
     * construction.
     */
    protected String xmlName;
    /**
     * Attribute values keyed by qualified name, including the "id" entry written by setId.
     */
    protected Map<String, Attribute> attributes = new HashMap<String, Attribute>();
    /**
     * Owning node, which is null for a detached node or a root; add, remove and copyChildren keep
     * it in step with the owner's children.
     */
    protected AbstractSpecification parent;
    protected AbstractSpecification[] childrenAsArray = NO_CHILDREN;
    protected List<AbstractSpecification> childrenAsList;

    /**
     * Names of attributes whose values are ids of other specifications. The specification getters
     * and setters reject any other name, and refersTo and the equivalence checks treat only these
     * attributes as references.
     */
    protected Collection<String> referenceAttributes;

    /**
     * Guards changes that must be seen as one step, such as replacing a child. Each copy gets its
     * own.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Declares no reference attributes and gives the node a generated id.
     */
    protected AbstractSpecification()
    {
        this(Collections.<String>emptySet());
    }

    protected AbstractSpecification(boolean addIdAttribute)
    {
        this(Collections.<String>emptySet(), addIdAttribute);
    }

    protected AbstractSpecification(Collection<String> referenceAttributes)
    {
        this(referenceAttributes, true);
    }

    /**
     * makeName is called here, before a subclass's own field initializers run, so an override must
     * not depend on subclass fields. With addIdAttribute set, the node gets an id such as "axis_5"
     * from the shared counter.
     */
    protected AbstractSpecification(Collection<String> referenceAttributes, boolean addIdAttribute)
    {
        this.referenceAttributes = referenceAttributes;
        xmlName = makeName();
        if (addIdAttribute)
        {
            setId(getNextID(this));
        }
    }

    /**
     * Switches storage to the array form and returns the stored array itself, not a copy. The same
     * NO_CHILDREN instance is returned for every childless node that never had a list.
     */
    public final Specification[] getChildren()
    {
        convertChildrenToArray();
        return childrenAsArray;
    }

    /**
     * Walks parent links up to the root. It returns null when that root is not a
     * VisualizationSpecification, which is how other methods recognise a node that is detached or
     * sits in an incomplete tree.
     */
    public final VisualizationSpecification getTop()
    {
        Specification top = this;
        while (top.getParent() != null)
        {
            top = top.getParent();
        }

        if (top instanceof VisualizationSpecification)
        {
            return (VisualizationSpecification) top;
        }
        else
        {
            return null;
        }
    }

    /*
     * Finds all of the true descendants in the specification of the given type,
     * not including this specification.
     */

    /**
     * The first extension child of this specification, or null.
     */
    public ExtensionSpecification getExtensionChild()
    {
        // Only direct children are searched, in child order.
        return getChild(ExtensionSpecification.class);
    }

    /**
     * Replaces the first extension child of this specification.
     */
    public void setExtensionChild(ExtensionSpecification extension)
    {
        // remove(null) returns false and add(null) does nothing, so passing null just drops the
        // current extension child. With no current child, the new one is simply appended. Both
        // steps may record undo edits.
        remove(getExtensionChild());
        add(extension);
    }

    /**
     * Looks the id up in the whole tree; null when this node is not in a visualization.
     */
    public Specification getSpecification(String id)
    {
        VisualizationSpecification top = getTop();
        return top == null ? null : top.getSpecification(id);
    }

    /**
     * Searches the whole tree; no references when this node is not in a visualization.
     */
    public Specification[] getReferencesTo(String id)
    {
        VisualizationSpecification top = getTop();
        return top == null ? new Specification[0] : top.getReferencesTo(id);
    }

    /**
     * Collects descendants in depth-first pre-order, excluding this node. The result array has the
     * requested class as its runtime component type, so it really is a T[].
     */
    public final <T extends Specification> T[] findTrueDescendantsOfType(Class<T> type)
    {
        Collection<T> content = new LinkedList<T>();
        addDescendentsMatchingType(content, type);
        @SuppressWarnings("unchecked")
        T[] asArray = content.toArray((T[]) Array.newInstance(type, content.size()));
        return asArray;
    }

    /**
     * Returns the stored Attribute itself, or null when the name is absent.
     */
    public final Attribute getAttribute(String qName)
    {
        return attributes.get(qName);
    }

    /**
     * Uses the default factory from Specifications.getInstance().
     */
    public void makeFromXml(Element source) throws VisualizationSpecificationException
    {
        makeFromXml(source, Specifications.getInstance());
    }

    /**
     * Copies every DOM attribute straight into the map, id included, with no undo edit and no id
     * check, adding to any attributes already present. A generated id from the constructor is
     * overwritten when the element carries its own.
     */
    public void makeFromXml(Element source, SpecificationFactory factory)
    throws VisualizationSpecificationException
    {
        NamedNodeMap attrs = source.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            Attr attr = (Attr) attrs.item(i);
            String localName = attr.getName();
            attributes.put(localName, new Attribute(attr.getValue()));
        }

        String id = getId();
        // Passing the loaded id back through setId raises the shared counter past its trailing
        // number, so ids generated later do not reuse that number.
        if (id != null)
        {
            setId(id);
        }
        NodeList children = source.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element child = (Element) node;
                // A subclass consumes an element by returning true from handleChild; any other
                // element becomes a child built by the factory. That child parses itself with the
                // default factory, not the one passed here. It is then attached through add, which
                // can record undo edits and auto-add references when this node is already in a
                // visualization.
                if (!handleChild(child))
                {
                    AbstractSpecification proxy = factory.make(child.getNodeName(), child);
                    proxy.makeFromXml(child);
                    add(proxy);
                }
            }
        }
    }

    /**
     * Serializes this node and its subtree to a string. An IOException from the writer is rethrown
     * unchecked as VisualizationRuntimeException.
     */
    public final String toXml()
    {
        XmlSerialization xml = new XmlSerialization();

        Element element = toXmlElement();

        StringWriter str = new StringWriter();

        try
        {
            xml.write(element, str);
        }
        catch (IOException ex)
        {
            throw new VisualizationRuntimeException(ex);
        }

        return str.toString();
    }

    public final Element toXmlElement()
    {
        XmlSerialization xml = new XmlSerialization();
        Document document = xml.makeDocument();

        // A temporary "fragment" wrapper gives addToParent something to append to. Its first child
        // is the element for this node, and that element stays owned by the new Document.
        Element root = document.createElement("fragment"); //$NON-NLS-1$
        addToParent(root, document);
        Node child = root.getFirstChild();
        if (child == null || !(child instanceof Element))
        {
            throw new VisualizationRuntimeException("Problem occurred trying to serialize code fragment.  " +
            "Unable to find representative DOM element.");
        }
        return (Element) child;
    }

    @Override
    public Object clone()
    {
        // Same as clone(false): the copy and its whole subtree get fresh ids.
        return clone(false);
    }

    @Override
    public final String toString()
    {
        // Output has the form idType[name=value,...]{childIdType,...}, for example
        // "axis[id=axis_3]{label}". Attribute order follows the HashMap and is not fixed, and
        // children are listed only by id type.
        StringBuilder toString = new StringBuilder();
        toString.append(getIdType());
        if (!attributes.isEmpty())
        {
            toString.append("[");

            boolean firstAttribute = true;

            for (String attribute : attributes.keySet())
            {
                if (!firstAttribute)
                {
                    toString.append(","); //$NON-NLS-1$
                }
                toString.append(attribute);
                toString.append("=");
                toString.append(getAttributeAsString(attribute));
                firstAttribute = false;
            }
            toString.append("]");
        }

        // Converts the child storage to array form as a side effect.
        convertChildrenToArray();
        if (childrenAsArray.length > 0)
        {
            boolean firstChild = true;
            toString.append("{");
            for (AbstractSpecification child : childrenAsArray)
            {
                if (!firstChild)
                {
                    toString.append(",");
                }
                toString.append(child.getIdType());
                firstChild = false;
            }
            toString.append("}");
        }

        return toString.toString();
    }

    /**
     * Provides access to the id of the specification.
     * 
     * @return the id or null if there is not an id set
     */
    public String getId()
    {
        return getAttributeAsString(ID);
    }

    /**
     * Provides access to the identifying string for the specification, which
     * is also used as its XML element name.
     * 
     * @return the identifying string
     */
    public String getIdType()
    {
        return xmlName;
    }

    public final Identifier getParentIdentifier()
    {
        return parent;
    }

    public final Specification getParent()
    {
        return parent;
    }

    /**
     * Depth-first search by identity (==), not by equals; this node itself does not count as its
     * own descendant.
     */
    public final boolean containsDescendent(Specification toFind)
    {
        for (Specification child : getChildren())
        {
            if (child == toFind)
            {
                return true;
            }
            else if (child.containsDescendent(toFind))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares with references followed (useFullSpecification true). The argument is cast to
     * AbstractSpecification, so any other Specification implementation causes a
     * ClassCastException, while null returns false.
     */
    public boolean equivalent(Specification comparison)
    {
        return equivalent2((AbstractSpecification) comparison, true);
    }

    /*
     * Finds all of the specifications, including this specification, which
     * are of the given type.
     */

    public final <T extends Specification> T[] findDescendantsOfType(Class<T> type)
    {
        Collection<T> content = new LinkedList<T>();
        // Unlike findTrueDescendantsOfType, this node comes first in the result when it matches.
        if (type.isInstance(this))
        {
            content.add(type.cast(this));
        }

        addDescendentsMatchingType(content, type);
        @SuppressWarnings("unchecked")
        T[] asArray = content.toArray((T[]) Array.newInstance(type, content.size()));
        return asArray;
    }

    /**
     * Removes the specification from the current specification.
     * 
     * Given that the removed specification is previously attached to this specification, the
     * specification parent is set to null.
     * 
     * @param toRemove The specification to remove.
     * @return true if the specification was removed, false otherwise.
     */

    public boolean remove(Specification toRemove)
    {
        // The storage moves to list form even when nothing is removed. List.remove matches by
        // equals and drops only the first match.
        if (toRemove != null)
        {

            convertChildrenToList(false);
            if (childrenAsList.remove(toRemove))
            {
                VisualizationSpecification top = getTop();
                if (top != null && top.getUndoManager() != null)
                {
                    // The copy keeps its ids so references to it still resolve after an undo.
                    AbstractSpecification removedCopy = ((AbstractSpecification) toRemove).clone(true);
                    top.getUndoManager().addUndoableEdit(new RemoveEdit(this, removedCopy));
                }
                ((AbstractSpecification) toRemove).parent = null;
                return true;
            }
        }
        return false;
    }

    /**
     * This node is checked first, so a node of the requested type returns itself. Otherwise the
     * result is the nearest matching ancestor, or null.
     */
    public final <T extends Specification> T findAncestorOfType(Class<T> type)
    {
        // Check and see if we're of the correct type

        if (type.isInstance(this))
        {
            return type.cast(this);
        }

        Specification ancestor = getParent();
        while (ancestor != null)
        {
            if (type.isInstance(ancestor))
            {
                return type.cast(ancestor);
            }
            ancestor = ancestor.getParent();
        }
        return null;
    }

    protected final void add(AbstractSpecification toAdd)
    {
        // Adding null or a node already among the children changes nothing except moving the
        // storage to list form.
        convertChildrenToList(true);
        if (toAdd != null && !childrenAsList.contains(toAdd))
        {
            // Handle add so that there is only one owner
            if (toAdd.parent != null)
            {
                // Already owned by this node: nothing to do.
                if (toAdd.parent == this)
                {
                    return;
                }
                else if (toAdd.parent instanceof VisualizationSpecification)
                {
                    // Otherwise the old owner gives the node up first, which may record a
                    // RemoveEdit in that tree's undo history. For a VisualizationSpecification
                    // owner, the parent link is also cleared here directly.
                    toAdd.parent.remove(toAdd);
                    toAdd.parent = null;
                }
                else
                {
                    toAdd.parent.remove(toAdd);
                }
            }
            // The child is linked and appended before the AddEdit is recorded.
            // autoAddReferencedSpecifications then runs whenever this node is inside a
            // visualization, with or without an undo manager.
            toAdd.parent = this;
            childrenAsList.add(toAdd);
            VisualizationSpecification top = getTop();
            if (top != null && top.getUndoManager() != null)
            {
                top.getUndoManager().addUndoableEdit(new AddEdit(this, toAdd));
            }
            if (top != null)
            {
                top.autoAddReferencedSpecifications(toAdd);
            }
        }
    }

    /**
     * Adds the attributes to the provided element.
     * 
     * @param element the element receiving the attributes
     */

    protected void addAttributes(Element element)
    {
        // Writes every attribute, id included, formatting numbers through SERIALIZATION_FORMAT so
        // the output does not depend on the default locale.
        for (String qName : attributes.keySet())
        {
            element.setAttribute(qName, getAttributeAsString(qName, SERIALIZATION_FORMAT));
        }
    }

    protected void addChildren(Element element, Document doc)
    {
        convertChildrenToList(false);
        // Holds the synchronized list's lock while iterating, as Collections.synchronizedList
        // requires for iteration, so adds and removes on other threads cannot interleave with
        // serialization.
        synchronized (childrenAsList)
        {
            addChildren(childrenAsList, element, doc);
        }
    }

    /**
     * Each child appends its own element, so elements appear in the order of the given list.
     */
    protected final void addChildren(List<? extends AbstractSpecification> children, Element element, Document doc)
    {
        for (AbstractSpecification child : children)
        {
            child.addToParent(element, doc);
        }
    }

    /*
     * Finds all specifications, including this specification, which reference
     * the specification with the id.
     */

    final List<? extends AbstractSpecification> getReferrers(String id)
    {
        // Scans this node and every descendant, and a node may count both as holder of the id and
        // as a referrer. If more than one node carries the id, DuplicateIdException is thrown
        // instead of returning the referrers gathered.
        assert id != null;
        int idCount = 0;

        List<AbstractSpecification> referrers = new ArrayList<AbstractSpecification>();

        for (AbstractSpecification descendant : findDescendantsOfType(AbstractSpecification.class))
        {
            if (id.equals(descendant.getId()))
            {
                idCount += 1;
            }
            if (descendant.refersTo(id))
            {
                referrers.add(descendant);
            }
        }

        if (idCount > 1)
        {
            throw new DuplicateIdException(id, idCount);
        }

        return referrers;
    }

    /**
     * For a stored value "a_1;b_2", both "a_1" and "b_2" count as referred to. Attributes not
     * named in referenceAttributes are ignored.
     */
    private boolean refersTo(String id)
    {
        assert id != null;

        for (String referenceAttribute : referenceAttributes)
        {
            Attribute attribute = attributes.get(referenceAttribute);
            // Each id of a ';' separated list counts.
            if (attribute != null && attribute.asString() != null
                && Arrays.asList(StringUtilities.toArray(attribute.asString(), ';', true)).contains(id))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The id is set first and then written again by addAttributes with the same value, since it
     * lives in the attribute map too. The element is appended to parent only after its attributes
     * and whole subtree are built.
     */
    protected Element addToParent(Node parent, Document document)
    {
        Element element = document.createElement(getIdType());
        if (getId() != null)
        {
            element.setAttribute(ID, getId());
        }

        addAttributes(element);
        addChildren(element, document);
        parent.appendChild(element);

        return element;
    }

    /**
     * super.clone is shallow, so the copy starts out sharing the attribute map, child storage,
     * lock and reference-name collection with this node. Each of these is replaced below before
     * the copy is returned.
     */
    protected AbstractSpecification clone(boolean sameLevel)
    {
        AbstractSpecification copy = null;
        try
        {
            copy = (AbstractSpecification) super.clone();
        }
        catch (CloneNotSupportedException exception)
        {
            throw new UnsupportedOperationException("Clone is not supported");
        }
        copy.childrenAsArray = NO_CHILDREN;
        copy.childrenAsList = null;
        copy.lock = new ReentrantReadWriteLock();

        // At this point copy.attributes is still this node's map, so copyAttributes reads this
        // node's id before installing a fresh map; the id is then set again just below.
        copy.copyAttributes(this);

        // With sameLevel the copy keeps this node's id, as remove needs for its undo snapshot.
        // Otherwise it takes the next counter value with the same prefix, so "axis_4" may become
        // "axis_12".
        if (sameLevel)
        {
            copy.setId(getId());
        }
        else
        {
            copy.setId(getNextID(copy));
        }

        copy.parent = null;
        // Children are cloned recursively with the same sameLevel flag and parented to the copy.
        copy.copyChildren(this, sameLevel);

        copy.referenceAttributes = new LinkedList<String>(referenceAttributes);

        return copy;
    }

    /**
     * Moves the value into a text node and removes the DOM attribute only, leaving the node's
     * attribute map untouched. Nothing happens when the attribute is absent.
     */
    protected final void convertAttributeToContent(Element element, Document document, String attributeName)
    {
        String value = getAttributeAsString(attributeName);
        if (value != null)
        {
            element.appendChild(document.createTextNode(value));
            element.removeAttribute(attributeName);
        }
    }

    /**
     * Each text child goes through setAttribute, so with several text nodes the last one wins and
     * each call may record an undo edit. An element without text leaves the attribute as it was.
     */
    protected final void convertContentToAttribute(Element element, String attributeName)
    {
        NodeList children = element.getChildNodes();
        for (int i = 0, n = children.getLength(); i < n; i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE)
            {
                setAttribute(attributeName, child.getNodeValue());
            }
        }
    }

    /**
     * Builds a new map of new Attribute objects. Plain values go through Attribute.clone, while
     * values holding a specification are rebuilt from their string form, so the copy must resolve
     * them again against its own tree. The source's id entry is skipped, and this node's id is
     * restored at the end.
     */
    protected final void copyAttributes(AbstractSpecification fromSpecification)
    {
        String id = getId();
        Map<String, Attribute> attributeCopy = new HashMap<String, Attribute>();

        for (Map.Entry<String, Attribute> entry : fromSpecification.getAttributes().entrySet())
        {
            if (entry.getKey().equals(ID))
            {
                continue;
            }

            Attribute copy;
            if (entry.getValue().isSpecification())
            {
                copy = new Attribute(entry.getValue().asString());
            }
            else
            {
                copy = (Attribute) entry.getValue().clone();
            }

            attributeCopy.put(entry.getKey(), copy);

        }
        attributes = attributeCopy;
        setId(id);
    }

    /**
     * Appends clones after any children already present. Reading the source with getChildren
     * switches the source to array form.
     */
    protected final void copyChildren(AbstractSpecification fromSpecification, boolean sameLevel)
    {
        convertChildrenToList(true);
        Specification[] children = fromSpecification.getChildren();
        for (Specification source : children)
        {
            AbstractSpecification copy = ((AbstractSpecification) source).clone(sameLevel);
            childrenAsList.add(copy);
            copy.parent = this;
        }
    }

    /**
     * Find a specification based on its id field. This method checks only in the local heirarchy.
     * This method will thrown an exception if duplicate ids are found.
     * 
     * @param id the id of the object with the specification
     * @return the specification with the id
     * @throws DuplicateIdException if multiple instances of the same id occur.
     */

    protected final Specification findChildSpecification(String id) throws DuplicateIdException
    {
        // Searches this node and all its descendants; the id must not be null.
        List<Specification> matches = getAllSpecificationsWithID(id);

        if (matches.size() == 1)
        {
            return matches.get(0);
        }
        else
        {
            if (matches.size() == 0)
            {
                return null;
            }
            else
            {
                throw new DuplicateIdException(id, matches.size());
            }
        }
    }

    private List<Specification> getAllSpecificationsWithID(String id)
    {
        AbstractSpecification[] specs = findDescendantsOfType(AbstractSpecification.class);

        ArrayList<Specification> result = new ArrayList<Specification>(10);

        for (AbstractSpecification spec : specs)
        {
            String specId = spec.getId();
            if (id.equals(specId))
            {
                result.add(spec);
            }
        }

        result.trimToSize();

        return result;
    }

    /**
     * The typed getters below return null when the attribute is absent and otherwise convert
     * through the stored Attribute.
     */
    protected final Boolean getAttributeAsBoolean(String qName)
    {
        Attribute attribute = getAttribute(qName);
        return (attribute == null) ? null : attribute.asBoolean();
    }

    protected final DataValue getAttributeAsDataValue(String qName)
    {
        Attribute attribute = getAttribute(qName);
        return (attribute == null) ? null : attribute.asDataValue();
    }

    protected final Date getAttributeAsDate(String qName)
    {
        Attribute attribute = getAttribute(qName);
        return (attribute == null) ? null : attribute.asDate();
    }

    protected final Double getAttributeAsDouble(String qName)
    {
        Attribute attribute = getAttribute(qName);
        return (attribute == null) ? null : attribute.asDouble();
    }

    /**
     * Looks the stored string up with EnumeratedType.get for the given type.
     */
    protected final <T extends EnumeratedType> T getAttributeAsEnumerated(String qName, Class<T> type)
    {
        Attribute attribute = getAttribute(qName);
        return (attribute == null) ? null : EnumeratedType.get(attribute.asString(), type);
    }

    protected final Float getAttributeAsFloat(String qName)
    {
        Attribute attribute = getAttribute(qName);
        if (attribute == null)
        {
            return null;
        }
        // The double is narrowed to float, so a value such as 0.1 loses precision.
        return Float.valueOf(attribute.asDouble().floatValue());
    }

    protected final Integer getAttributeAsInt(String qName)
    {
        Attribute attribute = getAttribute(qName);
        return (attribute == null) ? null : attribute.asInt();
    }

    protected final Length getAttributeAsLength(String qName)
    {
        Attribute attribute = getAttribute(qName);
        return (attribute == null) ? null : attribute.asLength();
    }

    /**
     * Only declared reference attributes may be read, otherwise UndeclaredReferenceException is
     * thrown. An id string is resolved against the root on first read and stored back as the
     * resolved object, and that store goes through setAttribute, so it can record an undo edit.
     * Resolution throws IllegalStateException outside a visualization and SpecificationException
     * for an unknown id.
     */
    protected final Specification getAttributeAsSpecification(String qName)
    {
        if (!referenceAttributes.contains(qName))
        {
            throw new UndeclaredReferenceException(this, qName);
        }

        Attribute attribute = getAttribute(qName);
        if (attribute == null)
        {
            return null;
        }
        else if (attribute.isSpecification())
        {
            return attribute.asSpecification();
        }
        else
        {
            AbstractSpecification specification = getReferencedSpecification(attribute.asString());
            setAttribute(qName, specification);
            return specification;
        }
    }

    /**
     * getId, toString and getAttributesStringified read through this method.
     */
    protected String getAttributeAsString(String qName)
    {
        Attribute attribute = getAttribute(qName);
        return (attribute == null) ? null : attribute.asString();
    }

    /**
     * Null and the empty string both give an empty array; otherwise the value is split on ';'.
     */
    protected final String[] getAttributeAsStringArray(String qName)
    {
        String rawString = getAttributeAsString(qName);
        if (rawString == null || rawString.length() == 0)
        {
            return new String[0];
        }
        return StringUtilities.toArray(rawString, ';', false);
    }

    /**
     * Returns the live map, not a copy.
     */
    protected final Map<String, Attribute> getAttributes()
    {
        return attributes;
    }

    /**
     * Keys are sorted and the LinkedHashMap keeps that order, so keys "y", "id" and "x" come out
     * as id, x, y.
     */
    protected final Map<String, String> getAttributesStringified()
    {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        List<String> keys = new LinkedList<String>(this.attributes.keySet());
        Collections.sort(keys);
        for (String key : keys)
        {
            attributes.put(key, getAttributeAsString(key));
        }

        return attributes;
    }

    /**
     * Reads whichever child form is current without converting it, iterating the list form under
     * its lock; only direct children are checked.
     */
    protected final <T extends AbstractSpecification> T getChild(Class<T> spec)
    {
        if (childrenAsArray == null)
        {
            synchronized (childrenAsList)
            {
                for (AbstractSpecification specBase : childrenAsList)
                {
                    if (spec.isInstance(specBase))
                    {
                        return spec.cast(specBase);
                    }
                }
            }
        }
        else
        {
            for (AbstractSpecification specBase : childrenAsArray)
            {
                if (spec.isInstance(specBase))
                {
                    return spec.cast(specBase);
                }
            }
        }
        return null;
    }

    /**
     * The array's runtime component type is the requested class, so it really is a T[].
     */
    protected final <T extends AbstractSpecification> T[] getChildrenAsArray(Class<T> type)
    {
        List<AbstractSpecification> content = getMatchingChildren(type);
        @SuppressWarnings("unchecked")
        T[] asArray = content.toArray((T[]) Array.newInstance(type, content.size()));
        return asArray;
    }

    /**
     * Returns a new ArrayList, so the caller may change it without affecting the children.
     */
    protected final List<AbstractSpecification> getMatchingChildren(Class<? extends AbstractSpecification> spec)
    {
        List<? extends AbstractSpecification> content = getMatchingChildrenOfType(spec);
        return new ArrayList<AbstractSpecification>(content);
    }

    /**
     * Direct children only, in child order, read from the current form without converting it.
     */
    protected final <T extends AbstractSpecification> List<T> getMatchingChildrenOfType(Class<T> spec)
    {
        List<T> content = new LinkedList<T>();
        if (childrenAsArray != null)
        {
            for (AbstractSpecification specBase : childrenAsArray)
            {
                if (spec.isInstance(specBase))
                {
                    content.add(spec.cast(specBase));
                }
            }
        }
        else
        {
            synchronized (childrenAsList)
            {
                for (AbstractSpecification specBase : childrenAsList)
                {
                    if (spec.isInstance(specBase))
                    {
                        content.add(spec.cast(specBase));
                    }
                }
            }
        }
        return content;
    }

    /**
     * The read-write lock of this specification.
     */
    protected final ReadWriteLock getLock()
    {
        return lock;
    }

    /**
     * Returns the stored collection itself.
     */
    protected final Collection getReferenceAttributes()
    {
        return referenceAttributes;
    }

    /**
     * The collection is stored as given; clone later copies it into a LinkedList.
     */
    protected final void setReferenceAttributes(Collection<String> referenceAttributes)
    {
        this.referenceAttributes = referenceAttributes;
    }

    /**
     * Hook for makeFromXml: return true when the subclass has dealt with the element itself, so no
     * child specification is built for it.
     */
    protected boolean handleChild(Element child)
    {
        return false;
    }

    /**
     * Takes the simple class name up to the last "Specification", or up to the last "Properties"
     * when "Specification" is absent, and lower-cases its first letter in Locale.US. So
     * AxisSpecification gives "axis" and LabelProperties gives "label", while a name containing
     * neither keeps the whole qualified name.
     */
    protected String makeName()
    {
        String name = getClass().getName();
        int lastDot = name.lastIndexOf('.');
        int lastSpecification = name.lastIndexOf("Specification"); //$NON-NLS-1$
        int lastProperties = name.lastIndexOf("Properties"); //$NON-NLS-1$
        if (lastProperties > 0 && lastSpecification < 0)
        {
            lastSpecification = lastProperties;
        }
        String shortName;
        if (lastDot < 0 || lastSpecification < 0)
        {
            shortName = name;
        }
        else
        {
            shortName = name.substring(lastDot + 1, lastSpecification);
        }

        return shortName.substring(0, 1).toLowerCase(Locale.US) + shortName.substring(1);
    }

    /**
     * 
     * @param qName the attribute name
     */

    protected final void removeAttribute(String qName)
    {
        // Removing a missing attribute is a no-op and records nothing. Unlike setAttribute, this
        // method does not refuse "id".
        Attribute oldValue = attributes.get(qName);
        if (oldValue == null)
        {
            return;
        }
        attributes.remove(qName);
        VisualizationSpecification top = getTop();
        if (top != null && top.getUndoManager() != null)
        {
            top.getUndoManager().addUndoableEdit(new RemoveAttributeEdit(this, qName, oldValue));
        }
    }

    /**
     * A null value removes the attribute rather than storing null; the other nullable overloads
     * below follow the same rule.
     */
    protected final void setAttribute(String qName, String value)
    {
        if (value == null)
        {
            removeAttribute(qName);
        }
        else
        {
            setAttribute(qName, new Attribute(value));
        }
    }

    /**
     * The primitive overloads always store a value.
     */
    protected final void setAttribute(String qName, double value)
    {
        setAttribute(qName, new Attribute(value));
    }

    protected final void setAttribute(String qName, boolean value)
    {
        setAttribute(qName, new Attribute(value));
    }

    protected final void setAttribute(String qName, int value)
    {
        setAttribute(qName, new Attribute(value));
    }

    /**
     * Stores the enumerated value's toString form.
     */
    protected final void setAttribute(String qName, EnumeratedType value)
    {
        if (value == null)
        {
            removeAttribute(qName);
        }
        else
        {
            setAttribute(qName, value.toString());
        }
    }

    protected final void setAttribute(String qName, Boolean value)
    {
        if (value == null)
        {
            removeAttribute(qName);
        }
        else
        {
            setAttribute(qName, new Attribute(value.booleanValue()));
        }
    }

    protected final void setAttribute(String qName, Double newValue)
    {
        if (newValue == null)
        {
            removeAttribute(qName);
        }
        else
        {
            setAttribute(qName, new Attribute(newValue.doubleValue()));
        }
    }

    protected final void setAttribute(String qName, Integer newValue)
    {
        if (newValue == null)
        {
            removeAttribute(qName);
        }
        else
        {
            setAttribute(qName, new Attribute(newValue.intValue()));
        }
    }

    protected final void setAttribute(String qName, DataValue value)
    {
        if (value == null)
        {
            removeAttribute(qName);
        }
        else
        {
            setAttribute(qName, new Attribute(value));
        }
    }

    protected final void setAttribute(String qName, Date value)
    {
        if (value == null)
        {
            removeAttribute(qName);
        }
        else
        {
            setAttribute(qName, new Attribute(value));
        }
    }

    /**
     * After the value is stored, a referenced node with no parent is handed to the root's autoAdd,
     * attaching it to the tree. When this node is not in a visualization, the target stays
     * unattached.
     */
    protected final void setAttribute(String qName, Specification specification)
    {
        if (specification == null)
        {
            removeAttribute(qName);
        }
        else
        {
            if (!referenceAttributes.contains(qName))
            {
                throw new UndeclaredReferenceException(this, qName);
            }
            setAttribute(qName, new Attribute(specification));
            if (specification.getParent() == null)
            {
                VisualizationSpecification top = getTop();
                if (top != null)
                {
                    top.autoAdd((AbstractSpecification) specification);
                }
            }
        }
    }

    /**
     * Stores only the ids joined with ';', so refs with ids "a_1" and "b_2" give "a_1;b_2". A null
     * or empty array removes the attribute, and the name must be a declared reference.
     */
    protected final void setAttribute(String qName, Specification[] refs)
    {
        if (refs == null || refs.length == 0)
        {
            removeAttribute(qName);
        }
        else
        {
            if (!referenceAttributes.contains(qName))
            {
                throw new UndeclaredReferenceException(this, qName);
            }
            String[] ids = new String[refs.length];
            for (int i = 0; i < ids.length; i++)
            {
                ids[i] = refs[i].getId();
            }
            setAttribute(qName, new Attribute(StringUtilities.fromArray(ids, ';')));
        }
    }

    /**
     * Joins the values with ';'; a null or empty array removes the attribute.
     */
    protected final void setAttribute(String qName, String[] values)
    {
        if (values == null || values.length == 0)
        {
            removeAttribute(qName);
        }
        else
        {
            setAttribute(qName, StringUtilities.fromArray(values, ';'));
        }
    }

    protected final void setAttribute(String qName, Length value)
    {
        if (value == null)
        {
            removeAttribute(qName);
        }
        else
        {
            setAttribute(qName, new Attribute(value));
        }
    }

    /**
     * The id can only change through setId, and "id" throws SpecificationException here. The
     * previous value, null when the attribute is new, goes into the SetAttributeEdit.
     */
    protected final void setAttribute(String qName, Attribute attribute)
    {
        if (qName.equals(ID))
        {
            throw new SpecificationException("Cannot set a specification's id"); //$NON-NLS-1$
        }
        Attribute oldValue = attributes.put(qName, attribute);
        VisualizationSpecification top = getTop();
        if (top != null && top.getUndoManager() != null)
        {
            top.getUndoManager().addUndoableEdit(new SetAttributeEdit(this, qName, oldValue, attribute));
        }
    }

    /**
     * Puts an attribute straight into the map, as makeFromXml does for parsed attributes: unlike
     * setAttribute it accepts "id" and records no undoable edit.
     */
    protected final void setAttributeInternal(String qName, Attribute attribute)
    {
        attributes.put(qName, attribute);
    }

    /**
     * Not recorded as an undo edit; a null id removes the attribute.
     */
    protected final void setId(String id)
    {
        if (id == null)
        {
            attributes.remove(ID);
        }
        else
        {
            /*
             * In general, a specified id's trailing number was likely
             * generated by the counter. If the trailing number is greater than
             * the current counter value, we should update the counter based on
             * that value.
             */
            int trailingNumber = extractTrailingNumber(id);
            // With counter at 3, the id "bar_7" sets counter to 8, so the next generated id ends
            // in 9. With counter already at 10, nothing changes.
            if (counter < trailingNumber)
            {
                counter = trailingNumber + 1;
            }
            attributes.put(ID, new Attribute(id));
        }
    }

    /**
     * Unlike getAttributeAsSpecification, nothing is cached. A stored object gives a one-element
     * array, while an id list is resolved through the root on every call. An unknown id throws
     * SpecificationException, and a node outside a visualization throws IllegalStateException.
     */
    final Specification[] getAttributeAsSpecifications(String qName)
    {
        if (!referenceAttributes.contains(qName))
        {
            throw new UndeclaredReferenceException(this, qName);
        }

        Attribute attribute = getAttribute(qName);
        if (attribute == null)
        {
            return null;
        }
        else if (attribute.isSpecification())
        {
            return new Specification[] { attribute.asSpecification() };
        }

        Specification top = this;
        while (top.getParent() != null)
        {
            top = top.getParent();
        }

        if (top instanceof VisualizationSpecification)
        {
            // The attribute holds a ';' separated list of ids to resolve
            String[] ids = StringUtilities.toArray(attribute.asString(), ';', true);
            Specification[] references = new Specification[ids.length];
            VisualizationSpecification root = (VisualizationSpecification) top;
            for (int i = 0; i < references.length; i++)
            {
                AbstractSpecification reference = (AbstractSpecification) root.getSpecification(ids[i]);
                if (reference == null)
                {
                    throw new SpecificationException("No specification defined for id '" + ids[i] + "'");
                }
                references[i] = reference;
            }
            return references;
        }
        else
        {
            throw new IllegalStateException("Attributes were defined by id, and this is not part of a " +
            "complete specification, so it cannot be converted to a reference");
        }
    }

    /**
     * Depth-first pre-order: each matching child is added before its own descendants. It reads
     * whichever child form is current without converting it, so a search changes no storage.
     */
    private <T extends Specification> void addDescendentsMatchingType(Collection<T> content, Class<T> type)
    {
        if (childrenAsArray != null)
        {
            for (AbstractSpecification child : childrenAsArray)
            {
                if (type.isInstance(child))
                {
                    content.add(type.cast(child));
                }
                child.addDescendentsMatchingType(content, type);
            }
        }
        else if (childrenAsList != null)
        {
            synchronized (childrenAsList)
            {
                for (AbstractSpecification child : childrenAsList)
                {
                    if (type.isInstance(child))
                    {
                        content.add(type.cast(child));
                    }
                    child.addDescendentsMatchingType(content, type);
                }
            }
        }
    }

    /**
     * Sizes are compared with the id entry included, so a node with an id never matches one
     * without, even though id values are skipped below.
     */
    private boolean areAttributesEquivalent(AbstractSpecification other, boolean includeDescendants)
    {
        if (attributes.size() != other.attributes.size())
        {
            return false;
        }

        VisualizationSpecification thisRoot = getTop();
        VisualizationSpecification otherRoot = other.getTop();

        for (String key : attributes.keySet())
        {
            if (key.equals(ID))
            {
                continue;
            }

            Attribute thisValue = attributes.get(key);
            Attribute otherValue = other.attributes.get(key);

            if (otherValue == null)
            {
                return false;
            }

            if (!thisValue.asString().equals(otherValue.asString()))
            {

                // Differing reference ids may still refer to equivalent
                // specifications, so compare the referenced specifications.

                if (referenceAttributes.contains(key))
                {
                    // Two detached nodes cannot resolve ids, so differing reference ids are
                    // accepted.
                    if (thisRoot == null && otherRoot == null)
                    {
                        /* Neither is part of a complete specification, so the references cannot be resolved */
                        continue;
                    }
                    // With includeDescendants false, differing reference ids are accepted without
                    // resolving them.
                    if (includeDescendants && !referenceSpecificationEquivalent(other, key))
                    {
                        return false;
                    }

                }
                else
                {
                    Logger.getLogger("spss.vis.speification").log(Level.FINE,
                    "Attribute " + key + " are not equivalent. This specification's attribute" +
                    " has value of " +
                    thisValue.asString() + ".  Other specification's attribute has value of " +
                    otherValue.asString() + ".");
                    return false;
                }
            }
            else if (referenceAttributes.contains(key) && thisRoot != otherRoot)
            {
                // Equal id strings in different trees may name different nodes, so they are
                // resolved and compared as well.
                if (includeDescendants && !referenceSpecificationEquivalent(other, key))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns a new list without ExtensionSpecification children, so callers may remove from it
     * freely; the storage is left in list form.
     */
    private List<Specification> getChilderenWithoutExtensionSpecifications()
    {
        convertChildrenToList(false);
        List<Specification> returnValue = new ArrayList<Specification>(childrenAsList.size());
        for (AbstractSpecification child : childrenAsList)
        {
            if (!(child instanceof ExtensionSpecification))
            {
                returnValue.add(child);
            }
        }
        return returnValue;
    }

    /**
     * Matching ignores order: each child here is paired with the first unmatched equivalent child
     * of the other node. So [A, B] matches [B', A'] when A is equivalent to A' and B to B'.
     */
    private boolean areChildrenEquivalent(AbstractSpecification other)
    {
        List<Specification> thisChildren = getChilderenWithoutExtensionSpecifications();
        List<Specification> otherChildren = other.getChilderenWithoutExtensionSpecifications();
        // Check lengths before evaluating each child
        if (otherChildren.size() != thisChildren.size())
        {
            return false;
        }

        for (Specification thisChild : thisChildren)
        {
            boolean equivalentChild = false;
            for (Specification otherChild : otherChildren)
            {
                if (otherChild.equivalent(thisChild))
                {
                    // The removal is followed at once by break, so the for-each never advances
                    // over the changed list; each other child can match only once.
                    otherChildren.remove(otherChild);
                    equivalentChild = true;
                    break;
                }
            }
            if (!equivalentChild)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Identical id strings pass at once. Otherwise both ids are resolved against their own roots,
     * which throws when a side is not in a visualization or an id is unknown.
     */
    private boolean checkEquivalence(String thisRef, String otherRef, AbstractSpecification otherSpecification)
    {
        // If references are the same, we can stop checking

        if (thisRef.equals(otherRef))
        {
            return true;
        }

        /* Resolve the references and compare the referenced specifications */

        AbstractSpecification thisSpecification = getReferencedSpecification(thisRef);
        AbstractSpecification remoteSpecification = otherSpecification.getReferencedSpecification(otherRef);

        // Are we working with top-level visualization specifications?
        if (thisSpecification instanceof VisualizationSpecification &&
        remoteSpecification instanceof VisualizationSpecification)
        {
            // Two references that each point at their own root count as equivalent without
            // comparing the roots. A remote reference to its root, when this one does not point at
            // its own root, is a mismatch.
            if (thisSpecification == getTop() && remoteSpecification == remoteSpecification.getTop())
            {
                return true;
            }
            else if (remoteSpecification == remoteSpecification.getTop())
            {
                return false;
            }
        }

        // With useFullSpecification false, the referenced nodes' attributes are compared without
        // resolving their own reference attributes.
        return thisSpecification.equivalent2(remoteSpecification, false);
    }

    /**
     * Relies on the rule that the list is non-null whenever the array is null.
     */
    private void convertChildrenToArray()
    {
        if (childrenAsArray != null)
        {
            return;
        }
        childrenAsArray = childrenAsList.toArray(new AbstractSpecification[childrenAsList.size()]);
        childrenAsList = null;
    }

    private void convertChildrenToList(boolean reserveChange)
    {
        if (childrenAsList != null)
        {
            return;
        }

        /*
         * If a change is expected, reserve room for a few additions.
         */
        childrenAsList = Collections.synchronizedList(new ArrayList<AbstractSpecification>(childrenAsArray.length
        + (reserveChange ? 4 : 0)));
        for (AbstractSpecification child : childrenAsArray)
        {
            childrenAsList.add(child);
        }
        // Clearing the array keeps exactly one form active.
        childrenAsArray = null;
    }

    /**
     * Classes must match exactly, so a subclass instance is never equivalent to an instance of its
     * superclass. Differences are only logged, at FINE level.
     */
    private boolean equivalent2(AbstractSpecification other, boolean useFullSpecification)
    {
        if (other == null)
        {
            return false;
        }

        if (getClass().equals(other.getClass()))
        {
            if (!areAttributesEquivalent(other, useFullSpecification))
            {
                Logger.getLogger("spss.vis.specification").log(Level.FINE,
                "Other specification's attribute are not equivalent.");
                return false;
            }

            if (!areChildrenEquivalent(other))
            {
                Logger.getLogger("spss.vis.specification").log(Level.FINE,
                "Other specification's children are not equivalent.");
                return false;
            }

        }
        else
        {
            Logger.getLogger("spss.vis.specification").log(Level.FINE,
            "Other specification has a different class.  This class is " +
            this.getClass() + " and" +
            "the other class is " + other.getClass());
            return false;
        }

        return true;
    }

    /**
     * Used for serialization, so numbers follow SERIALIZATION_FORMAT.
     */
    private String getAttributeAsString(String qName, NumberFormat format)
    {
        Attribute attribute = getAttribute(qName);
        return attribute == null ? null : attribute.asString(format);
    }

    /**
     * Pre-increments under the class lock, so with counter at 5 a node named "axis" gets "axis_6".
     */
    private static synchronized String getNextID(AbstractSpecification spec)
    {
        return spec.xmlName + "_" + ++counter;
    }

    /**
     * Resolves the id through the root VisualizationSpecification and never returns null. It
     * throws SpecificationException for an unknown id and IllegalStateException when this node is
     * not in a visualization.
     */
    private AbstractSpecification getReferencedSpecification(String idValue)
    {
        Specification top = this;
        while (top.getParent() != null)
        {
            top = top.getParent();
        }

        if (top instanceof VisualizationSpecification)
        {
            AbstractSpecification otherSpecification = (AbstractSpecification) ((VisualizationSpecification) top)
            .getSpecification(idValue);
            if (otherSpecification == null)
            {
                throw new SpecificationException("No specification defined for id '" + idValue + "'");
            }
            return otherSpecification;
        }
        else
        {
            throw new IllegalStateException("Attribute '" + idValue + "' was defined by id, and is not part of a " +
            "complete specification, so it cannot be converted to a reference");
        }
    }

    /**
     * Both attributes missing counts as equivalent, and one missing counts as different. Lists are
     * compared position by position, so "a_1;b_2" against "b_2;a_1" compares a_1 with b_2 and b_2
     * with a_1.
     */
    private boolean referenceSpecificationEquivalent(AbstractSpecification otherSpecification, String qName)
    {
        Attribute thisAttribute = getAttribute(qName);
        Attribute otherAttribute = otherSpecification.getAttribute(qName);

        if (thisAttribute == null && otherAttribute == null)
        {
            return true;
        }

        if (thisAttribute == null || otherAttribute == null)
        {
            return false;
        }

        String thisReferences = thisAttribute.asString();
        String otherReferences = otherAttribute.asString();

        String[] thisReferenceArray = StringUtilities.toArray(thisReferences, ';', true);
        String[] otherReferenceArray = StringUtilities.toArray(otherReferences, ';', true);

        if (thisReferenceArray.length != otherReferenceArray.length)
        {
            return false;
        }

        for (int i = 0; i < otherReferenceArray.length; i++)
        {
            if (!checkEquivalence(thisReferenceArray[i], otherReferenceArray[i], otherSpecification))
            {
                return false;
            }
        }

        return true;
    }
}
