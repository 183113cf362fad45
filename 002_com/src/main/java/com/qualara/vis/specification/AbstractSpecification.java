/*
 * Defines the base node of a specification tree, in which each node holds a map of named
 * attributes (including an "id"), a parent link and its children. makeFromXml builds a subtree
 * from DOM elements through a factory, and toXml, toXmlElement and addToParent write it back. add,
 * remove, setAttribute and removeAttribute record undo edits on the root's undo manager, but only
 * while the root is a VisualizationSpecification that has one. Reference attributes hold ids of
 * other nodes, and those ids are resolved through that root. A static counter shared by every
 * instance numbers the generated ids.
 */
package com.qualara.vis.specification;

import com.qualara.vis.Identifier;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractSpecification implements Specification, Cloneable {
   /**
    * Key of the id attribute. setAttribute(String, Attribute) rejects it, so only setId and
    * makeFromXml put it into the map.
    */
   private static final String ID = "id";
   /**
    * Passed to Attribute.asString when attributes are written to XML. Built in the static block
    * below: at most 8 fraction digits, '.' as separator whatever the default locale, and no
    * grouping. For example, 1234.5 gives "1234.5" and 0.1234567891 rounds to "0.12345679".
    */
   private static final NumberFormat SERIALIZATION_FORMAT;
   /**
    * Shared zero-length array marking the array form with no children. It is used as the initial
    * value and reset into clones; having no slots, it cannot be written into.
    */
   private static final AbstractSpecification[] NO_CHILDREN = new AbstractSpecification[0];
   /**
    * Returns the run of digits at the end of text as an int, or 0 when there is none. "bar_12"
    * gives 12, "bar" gives 0, and "" gives 0.
    */
   static int extractTrailingNumber(String text) {
      if (text.length() == 0) {
         return 0;
      }
      int endIndex = text.length();
      int startIndex = endIndex;
      // Walks back from the end while the previous character is a digit, so startIndex ends at the
      // first digit of the trailing run.
      while (startIndex > 0 && Character.isDigit(text.charAt(startIndex - 1))) {
         --startIndex;
      }
      if (startIndex == endIndex) {
         return 0;
      }
      // A digit run too large for an int, such as "x_99999999999", makes parseInt throw, and that
      // case is also mapped to 0.
      try {
         return Integer.parseInt(text.substring(startIndex, endIndex));
      } catch (NumberFormatException e) {
         return 0;
      }

   }
   /**
    * Joins the values with ';' using Java's default double text, so {1.5, 2} gives "1.5;2.0". A
    * null array gives null and an empty array gives "".
    */
   protected static String parseDoubleArrayToString(double[] array) {
      if (array == null)      return null;

      String result = "";
      if (array.length > 0) {
         result += "" + array[0];
      }
      for (int i = 1; i < array.length; i++) {
         result += ";" + array[i];
      }
      return result;
   }

   /**
    * Same layout for ints: {3, 4} gives "3;4". A null array gives null and an empty array gives
    * "".
    */
   protected static String parseIntArrayToString(int[] array) {
      if (array == null)      return null;
 
      String result = "";
      if (array.length > 0) {
         result += "" + array[0];
      }
      for (int i = 1; i < array.length; i++) {
         result += ";" + Integer.toString(array[i]);
      }
      return result;
   }
   /**
    * Reverse of the join: "1.5;2" gives {1.5, 2.0}. String.split drops trailing empty tokens, so
    * "1;2;" gives two values. "" splits into one empty token, on which parseDouble throws
    * NumberFormatException, as it does for any non-numeric token.
    */
   protected static double[] parseStringToDoubleArray(String fullString) {
      if (fullString == null)      return null;
 
      String[] stringArray = fullString.split(";");
      double[] result = new double[stringArray.length];
      for (int i = 0; i < stringArray.length; i++) {
         result[i] = Double.parseDouble(stringArray[i]);
      }
      return result;
   }

   /**
    * Int version: "3;4" gives {3, 4}. Trailing empty tokens are dropped, and an empty or
    * non-numeric token makes parseInt throw NumberFormatException.
    */
   protected static int[] parseStringToIntArray(String fullString) {
      if (fullString == null) {
          return null;
      }
      String[] stringArray = fullString.split(";");
      int[] result = new int[stringArray.length];
      for (int i = 0; i < stringArray.length; i++) {
          result[i] = Integer.parseInt(stringArray[i]);
      }
      return result;
   }

   /**
    * Shared by every instance and never lowered. getNextID increments it before use, and setId
    * raises it above the trailing number of any id it stores.
    */
   private static long counter = 0;
   /**
    * Set once by makeName in the constructor. It is both the XML element name written by
    * addToParent and the prefix of generated ids.
    */
   protected String xmlName;
   /**
    * Attribute name to value, including the "id" entry. getAttributes hands out this same map.
    */
   protected Map<String, Attribute> attributes = new HashMap();
   /**
    * Null for a root or a detached node. add and copyChildren set it, and remove and clone clear
    * it.
    */
   protected AbstractSpecification parent;
   /**
    * Names of attributes whose values refer to other specifications by id. Setting or reading such
    * an attribute as a Specification under any other name throws UndeclaredReferenceException.
    */
   protected Collection<String> referenceAttributes;
   // Children are kept either as a list (while being modified) or as an array; only one of them is non-null.
   private List<AbstractSpecification> childrenAsList;
   /**
    * Starting in array form with no children satisfies the one-non-null rule before any child is
    * added.
    */
   private AbstractSpecification[] childrenAsArray = NO_CHILDREN;

   static {
      DecimalFormat format = new DecimalFormat("0.########");
      DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
      // The symbols object is a copy, so it is set back on the format after the change.
      symbols.setDecimalSeparator('.');
      format.setDecimalFormatSymbols(symbols);
      format.setGroupingUsed(false);
      SERIALIZATION_FORMAT = format;
   }

   /**
    * No reference attributes, and an id is generated.
    */
   protected AbstractSpecification() {
      this(Collections.EMPTY_SET);
   }

   /**
    * When makeID is false, no id attribute is set and the counter is not advanced.
    */
   protected AbstractSpecification(boolean makeID) {
      this(Collections.EMPTY_SET, makeID);
   }

    protected AbstractSpecification(Collection referenceAttributes) {
        this(referenceAttributes, true);
    }

   /**
    * makeName runs before getNextID because the generated id is built from xmlName. For example,
    * class BarSpecification gets xmlName "bar", and with the counter at 4 it gets id "bar_5".
    * makeName is called from the constructor, so an override runs before the subclass's own fields
    * are initialized. The id goes through setId, so no undo edit is recorded.
    */
   protected AbstractSpecification(Collection referenceAttributes, boolean generateID) {
      this.referenceAttributes = referenceAttributes;
      xmlName = makeName();
      if (generateID) {
          setId(getNextID(this));
      }
   }

   /**
    * Switches this node to array form and returns the internal array itself. Writing into the
    * returned array changes this node's children.
    */
   public Specification[] getChildren() {
      convertChildrenToArray();
      return childrenAsArray;
   }

   /**
    * Follows parent links up to the root. The root is returned only when it is a
    * VisualizationSpecification, so a detached subtree gets null, and in that case undo recording
    * and autoAdd are skipped.
    */
   public final VisualizationSpecification getTop()  {
       AbstractSpecification result;
       for(result=this; result.parent!=null; result=result.parent)
           ;
       if ( result instanceof VisualizationSpecification ) {
           return (VisualizationSpecification)result;
       } else {
           return null;
       }
   }

   /**
    * Collects matching nodes below this one, excluding this node, in depth-first pre-order. The
    * array is created with targetClass as its component type, so callers can cast it to
    * targetClass[]. A class that is not an AbstractSpecification subtype makes the cast fail.
    */
   public Specification[] findTrueDescendantsOfType(Class targetClass) {
      LinkedList<Specification> result = new LinkedList();
      addDescendentsMatchingType(result, targetClass);
      return (AbstractSpecification[])((AbstractSpecification[])result.toArray((AbstractSpecification[])
                ((AbstractSpecification[])Array.newInstance(targetClass, result.size()))));
   }


   /**
    * Returns the stored Attribute, or null when the key is absent.
    */
   public Attribute getAttribute(String key) {
      return (Attribute)attributes.get(key);
   }

   /**
    * Uses the shared Specifications instance as the factory for child elements.
    */
   public void makeFromXml(Element element) throws VisualizationSpecificationException {
      makeFromXml(element, Specifications.getInstance());
   }

   /**
    * Copies every XML attribute as a string Attribute straight into the map. This bypasses
    * setAttribute, so "id" is accepted, no undo edits are recorded, and values read from XML
    * replace existing ones, including an id generated by the constructor. Child elements are
    * offered to handleChild first. Those it declines become new child specifications through the
    * factory and are attached with add.
    */
   public void makeFromXml(Element element, SpecificationFactory factory)
            throws VisualizationSpecificationException {
      NamedNodeMap attrs = element.getAttributes();
      for(int i = 0; i < attrs.getLength(); ++i) {
         Attr attr = (Attr)attrs.item(i);
         attributes.put(attr.getName(), new Attribute(attr.getValue()));
      }

      // Storing the id read from XML again through setId raises the shared counter past its
      // trailing number, so ids generated later do not reuse it.
      String id = getId();
      if (id != null) {
         setId(id);
      }

      NodeList childNodes = element.getChildNodes();

      for(int i = 0; i < childNodes.getLength(); ++i) {
         Node child = childNodes.item(i);
         // Text, comments and other node types are skipped.
         if (child.getNodeType() == Node.ELEMENT_NODE) {
            Element subElement = (Element)child;
            // A true result means the subclass consumed the element itself, and no child
            // specification is created for it.
            if (!handleChild(subElement)) {
               AbstractSpecification subSpec = (AbstractSpecification)factory.make(subElement.getNodeName(), subElement);
               // Calls the single-argument overload, which subclasses override to read their own
               // content or to choose their own factory (see ActionSpecification).
               subSpec.makeFromXml(subElement);
               // add sets the parent link, and under a complete tree it may record an AddEdit and
               // trigger autoAddReferencedSpecifications.
               this.add(subSpec);
            }
         }
      }

   }

   /**
    * Builds the element tree and writes it through XmlSerialization into a string. An IOException
    * is rethrown unchecked as VisualizationRuntimeException.
    */
   public String toXml() {
      XmlSerialization xmlser = new XmlSerialization();
      Element element = toXmlElement();
      StringWriter sw = new StringWriter();
      try {
              xmlser.write(element, sw);
      } catch (IOException e) {
          throw new VisualizationRuntimeException( e );
      }
      return sw.toString();
   }

   /**
    * addToParent needs a parent to append to, so a temporary "fragment" element in a new document
    * receives this node's element. That element is then taken back as the fragment's first child.
    */
   public Element toXmlElement() {
      XmlSerialization xmlser = new XmlSerialization();
      Document doc = xmlser.makeDocument();
      Element fragment = doc.createElement("fragment");
      addToParent(fragment, doc);
      Node thisElement = fragment.getFirstChild();
      if (thisElement != null && thisElement instanceof Element) {
         return (Element)thisElement;
      } else {
         throw new VisualizationRuntimeException("Problem occurred trying to serialize code fragment.  Unable to find representative DOM element.");
      }
   }

    /**
     * Deep copy in which this node and every cloned descendant get newly generated ids.
     */
    public Object clone() {
        return this.clone(false);
    }

   /**
    * The format is xmlName, then "[key=value,...]" when attributes exist, then "{childType,...}"
    * with child element names when children exist, for example "bar[id=bar_3,color=red]{baz,baz}".
    * Attribute order follows the HashMap. The call also switches this node to array form.
    */
   public String toString() {
      String result = this.getIdType();
      if (!this.attributes.isEmpty()) {
         result = result + "[";
         boolean first = true;

         String key;
         // The body appends the separating comma, and the update clause then appends key=value.
         // Each pass therefore adds ",key=value", with no comma on the first pass.
         for(Iterator keyIterator = this.attributes.keySet().iterator(); keyIterator.hasNext(); result = result + key + "=" + this.getAttributeAsString(key)) {
            key = (String)keyIterator.next();
            if (!first) {
               result = result + ",";
            }
            first = false;
         }

         result = result + "]";
      }

      this.convertChildrenToArray();
      if (this.childrenAsArray.length > 0) {
         boolean first = true;
         result = result + "{";
         AbstractSpecification[] children = this.childrenAsArray;
         int count = children.length;

         for(int i = 0; i < count; ++i) {
            AbstractSpecification child = children[i];
            if (!first) {
               result = result + ",";
            }

            result = result + child.getIdType();
            first = false;
         }

         result = result + "}";
      }

      return result;
   }

   /**
    * Null when the node has no id attribute.
    */
   public String getId() {
      return this.getAttributeAsString("id");
   }

   public String getIdType() {
      return this.xmlName;
   }

   public Identifier getParentIdentifier() {
      return this.parent;
   }

   public Specification getParent() {
      return this.parent;
   }

   /**
    * Depth-first search by identity (==) through all descendants, excluding this node. Each
    * visited node is switched to array form by getChildren.
    */
   public boolean containsDescendent(Specification specification) {
      Specification[] children = this.getChildren();
      int count = children.length;

      for(int i = 0; i < count; ++i) {
         Specification child = children[i];
         if (child == specification) {
            return true;
         }

         if (child.containsDescendent(specification)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Compares with references checked. An argument that is not an AbstractSpecification makes the
    * cast throw ClassCastException.
    */
   public boolean equivalent(Specification specification) {
      return this.equivalent2((AbstractSpecification) specification, true);
   }

   /**
    * Unlike findTrueDescendantsOfType, this node itself comes first in the result when it matches.
    */
   public final Specification[] findDescendantsOfType(Class aClass) {
      LinkedList result = new LinkedList();
      if (aClass.isInstance(this)) {
         result.add(this);
      }

      this.addDescendentsMatchingType(result, aClass);
      return (AbstractSpecification[])result.toArray((AbstractSpecification[]) Array.newInstance(aClass, result.size()));
   }



   /**
    * Matches by the list's equals, detaches the child and records a RemoveEdit holding a clone.
    * That clone keeps the child's id.
    */
   public boolean remove(Specification child) {
       if ( child==null ) {
           return false;
       }
       // Removal needs the list form. False adds no spare capacity, because nothing is being
       // appended.
       this.convertChildrenToList(false);
       if ( this.childrenAsList.remove(child) ) {
           // UndoManager
           VisualizationSpecification top = this.getTop();
           if ( top!=null && top.getUndoManager()!=null ) {
               // Cloning happens before parent is cleared. The cloned child keeps its ids so
               // references to it still resolve.
               AbstractSpecification clonedChild = ((AbstractSpecification)child).clone(true);
               top.getUndoManager().addUndoableEdit( new RemoveEdit( this, clonedChild ) );
           }

           ((AbstractSpecification) child).parent = null;
           return true;
       }
       return false;
   }

   /**
    * Checks this node first, then each ancestor up to the root, and returns the first instance of
    * aClass, or null.
    */
   public Specification findAncestorOfType(Class aClass) {
      if (aClass.isInstance(this)) {
         return this;
      } else {
         for(Specification ancestor = this.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            if (aClass.isInstance(ancestor)) {
               return ancestor;
            }
         }

         return null;
      }
   }

    /**
     * Appends spec and makes this node its parent. Nothing happens when spec is null, already in
     * the list (by equals), or already parented here. A spec held directly by the root
     * VisualizationSpecification is first removed from it, which records a RemoveEdit. A spec with
     * any other parent causes an IllegalStateException. The call always leaves the children in
     * list form.
     */
    final protected void add(AbstractSpecification spec) {
        convertChildrenToList(true);
        if (spec != null) {
            if (this.childrenAsList.contains(spec)) {
            } else {
                if (spec.parent != null) {
                    if (spec.parent == this) {
                        return;
                    } else {
                        // Only a node attached directly to the top VisualizationSpecification may
                        // be moved; re-parenting from any other node is refused.
                        if ((spec.parent instanceof VisualizationSpecification)) {
                            spec.parent.remove(spec);
                            spec.parent = null;
                        } else {
                            throw new IllegalStateException("Specification " + spec + " already has a parent");
                        }
                    }
                }

                spec.parent = this;
                childrenAsList.add(spec);
                // UndoManager
                VisualizationSpecification visSpec = this.getTop();
                if (visSpec != null && visSpec.getUndoManager() != null) {
                    visSpec.getUndoManager().addUndoableEdit(new AddEdit(this, spec));
                }

                // Runs under a complete tree even when no undo manager is set, so that
                // specifications the new child references are added automatically.
                if (visSpec != null) {
                    visSpec.autoAddReferencedSpecifications(spec);
                }
            }
        }
    }

   /**
    * Writes every attribute, "id" included, as text. Numbers are formatted with
    * SERIALIZATION_FORMAT, so output does not depend on the default locale.
    */
   protected void addAttributes(Element element) {
      Iterator i = this.attributes.keySet().iterator();

      while(i.hasNext()) {
		 String attrName = (String) i.next();
		 String attrValue = this.getAttributeAsString(attrName, SERIALIZATION_FORMAT);
         element.setAttribute(attrName, attrValue);
      }

   }

   /**
    * Switches to list form and writes the children in their current order.
    */
   protected void addChildren(Element element, Document document) {
      this.convertChildrenToList(false);
      this.addChildren(this.childrenAsList, element, document);
   }

   /**
    * Each child builds its own element and appends it to element. Subclasses can pass a chosen
    * list here to write only some children.
    */
   protected void addChildren(List<AbstractSpecification> children, Element element, Document document) {
      Iterator i = children.iterator();

      while(i.hasNext()) {
         AbstractSpecification child = (AbstractSpecification)i.next();
         child.addToParent(element, document);
      }

   }

    /**
     * Adds this node once for each reference attribute whose ';' separated ids include the id. It
     * then recurses into the children.
     */
    protected void addReferersToList(String id, List<AbstractSpecification> results) {
        Iterator i =  attributes.entrySet().iterator();

        while(i.hasNext()) {
            Entry entry = (Entry)i.next();
            Attribute attribute = (Attribute)entry.getValue();
            // Compares each id in the ';' list, so an id that is one item in the list matches.
            if (Arrays.asList(StringUtilities.toArray(attribute.asString(), ';', true)).contains(id) &&
                    referenceAttributes.contains(entry.getKey()) ) {
                results.add(this);
            }
        }

        // Descends in array form, switching this node's children to it.
        this.convertChildrenToArray();
        AbstractSpecification[] children = this.childrenAsArray;
        int len = children.length;

        for(int j = 0; j < len; ++j) {
            AbstractSpecification child = children[j];
            child.addReferersToList(id, results);
        }

    }

   /**
    * Creates an element named by xmlName and writes the id first. addAttributes writes it again
    * with the same value along with the rest. The children are nested next, and the finished
    * element is appended to parentNode last and returned.
    */
   protected Element addToParent(Node parentNode, Document document) {
      String idType = this.getIdType();
      Element element = document.createElement(idType);
      if (this.getId() != null) {
         element.setAttribute("id", this.getId());
      }

      this.addAttributes(element);
      this.addChildren(element, document);
      parentNode.appendChild(element);
      return element;
   }

   /**
    * Object.clone copies fields shallowly, so the child fields are reset here. Otherwise
    * copyChildren would reuse the original's list and add the clones to the original. Children are
    * cloned with the same sameID flag. When sameID is false, ids come from the shared counter with
    * the same prefix, since xmlName is copied. referenceAttributes is copied into a new list. No
    * undo edits are recorded.
    */
   protected AbstractSpecification clone(boolean sameID) {
       AbstractSpecification result;
       try {
           result = (AbstractSpecification)super.clone();
       } catch (CloneNotSupportedException e) {
           throw new UnsupportedOperationException("Clone is not supported");
       }

       result.childrenAsArray = NO_CHILDREN;
       result.childrenAsList = null;
       // copyAttributes reads the id from the map still shared with the original and then installs
       // a new map. The setId call that follows decides the clone's final id: the same one, or a
       // fresh one.
       result.copyAttributes(this);
       if (sameID) {
           result.setId(this.getId());
       } else {
           result.setId(this.getNextID(result));
       }

       result.parent = null;
       result.copyChildren(this, sameID);
       result.referenceAttributes = new LinkedList(this.referenceAttributes);
       return result;
   }

   /**
    * Moves an attribute's value into the element's text content and removes the XML attribute from
    * the element. This node's own attribute map is left unchanged. Nothing happens when the
    * attribute is absent.
    */
   protected void convertAttributeToContent(Element element, Document document, String attributeName) {
      String content = this.getAttributeAsString(attributeName);
      if (content != null) {
         element.appendChild(document.createTextNode(content));
         element.removeAttribute(attributeName);
      }

   }

   /**
    * Each text child is stored through setAttribute, so when several text nodes exist the last one
    * wins. An undo edit is recorded under a complete tree, and the name "id" is rejected with
    * SpecificationException.
    */
   protected void convertContentToAttribute(Element element, String attributeName) {
      NodeList childNodes = element.getChildNodes();
      int limit = childNodes.getLength();

      for(int i = 0; i < limit; ++i) {
         Node node = childNodes.item(i);
         if (node.getNodeType() == Node.TEXT_NODE) {
            this.setAttribute(attributeName, node.getNodeValue());
         }
      }

   }

   /**
    * Replaces this node's map with copies of original's attributes except "id", and this node's
    * current id is kept. Attributes holding a Specification object are stored by their string
    * form, so the copy is resolved by id again later. Other attributes are copied with
    * Attribute.clone.
    */
   protected void copyAttributes(AbstractSpecification original) {
      String id = this.getId();
      Map newAttributes = new HashMap();
      Iterator i = original.getAttributes().entrySet().iterator();

      while(i.hasNext()) {
         Entry entry = (Entry)i.next();
         if (!((String)entry.getKey()).equals("id")) {
            Attribute value = (Attribute)entry.getValue();
            if (value.isSpecification()) {
               newAttributes.put((String)entry.getKey(), new Attribute(value.asString()));
            } else {
               newAttributes.put((String)entry.getKey(), (Attribute)value.clone());
            }
         }
      }

      this.attributes = newAttributes;
      this.setId(id);
   }

   /**
    * Appends clones of original's children and sets their parent directly, not through add. This
    * records no AddEdit and triggers no autoAdd.
    */
   protected void copyChildren(AbstractSpecification original, boolean sameID) {
      this.convertChildrenToList(true);
      Specification[] otherChildren = original.getChildren();
      int count = otherChildren.length;

      for(int i = 0; i < count; ++i) {
    	  AbstractSpecification specification = (AbstractSpecification) otherChildren[i];
         AbstractSpecification childClone = specification.clone(sameID);
         this.childrenAsList.add(childClone);
         childClone.parent = this;
      }

   }

   /**
    * Depth-first search by id, with this node checked first. It reads whichever child form is
    * current without switching it. A null id throws NullPointerException.
    */
   protected Specification findChildSpecification(String id) {
      if (id.equals(this.getId())) {
         return this;
      } else {
         Specification result;
         if (this.childrenAsArray != null) {
            AbstractSpecification[] children = this.childrenAsArray;
            int count = children.length;

            for(int i = 0; i < count; ++i) {
               AbstractSpecification child = children[i];
               result = child.findChildSpecification(id);
               if (result != null) {
                  return result;
               }
            }
         } else if (this.childrenAsList != null) {
            Iterator it = this.childrenAsList.iterator();

            while(it.hasNext()) {
               AbstractSpecification child = (AbstractSpecification)it.next();
               result = child.findChildSpecification(id);
               if (result != null) {
                  return result;
               }
            }
         }

         return null;
      }
   }

   protected Boolean getAttributeAsBoolean(String name) {
      Attribute attribute = this.getAttribute(name);
      return attribute == null ? null : attribute.asBoolean();
   }

   protected DataValue getAttributeAsDataValue(String name) {
      Attribute attribute = this.getAttribute(name);
      return attribute == null ? null : attribute.asDataValue();
   }

   protected Date getAttributeAsDate(String name) {
      Attribute attribute = this.getAttribute(name);
      return attribute == null ? null : attribute.asDate();
   }

   protected Double getAttributeAsDouble(String name) {
      Attribute attribute = this.getAttribute(name);
      return attribute == null ? null : attribute.asDouble();
   }

   /**
    * The stored text is looked up with EnumeratedType.get for enumClass.
    */
   protected EnumeratedType getAttributeAsEnumerated(String name, Class enumClass) {
      Attribute attribute = this.getAttribute(name);
      return attribute == null ? null : EnumeratedType.get(attribute.asString(), enumClass);
   }

   protected Float getAttributeAsFloat(String name) {
      Attribute attribute = this.getAttribute(name);
      // Built from the double value, so the result is narrowed to float precision.
      return attribute == null ? null : new Float(attribute.asDouble());
   }

   protected Integer getAttributeAsInt(String name) {
      Attribute attribute = this.getAttribute(name);
      return attribute == null ? null : attribute.asInt();
   }

   protected Length getAttributeAsLength(String name) {
      Attribute attribute = this.getAttribute(name);
      return attribute==null ? null : attribute.asLength();
   }

   /**
    * The name must be declared as a reference, even when the attribute is absent. A value stored
    * as text is resolved as a single id through the root, and the object is then stored in its
    * place, which records a SetAttributeEdit under a complete tree. Resolution throws
    * SpecificationException for an unknown id, or IllegalStateException outside a
    * VisualizationSpecification tree.
    */
   protected Specification getAttributeAsSpecification(String name) {
      if (!this.referenceAttributes.contains(name)) {
         throw new UndeclaredReferenceException(this, name);
      } else {
         Attribute attribute = this.getAttribute(name);
         if (attribute == null) {
            return null;
         } else if (attribute.isSpecification()) {
            return attribute.asSpecification();
         } else {
            AbstractSpecification referencedSpecification = this.getReferencedSpecification(attribute.asString());
            this.setAttribute(name, (Specification)referencedSpecification);
            return referencedSpecification;
         }
      }
   }

   protected String getAttributeAsString(String name) {
      Attribute attribute = this.getAttribute(name);
      return attribute==null ? null : attribute.asString();
   }


   /**
    * A missing or empty value gives a zero-length array; otherwise the text is split on ';'.
    */
   protected String[] getAttributeAsStringArray(String name) {
        String text = this.getAttributeAsString(name);
        return (text == null || text.length() == 0) ? new String[0] : StringUtilities.toArray(text, ';', false);
   }

   /**
    * Returns the live map, so changes made through it skip the id check and undo recording.
    */
   protected Map<String, Attribute> getAttributes() {
      return this.attributes;
   }

   /**
    * A new map of the string forms; changing it does not affect this node.
    */
   protected Map<String, String> getAttributesStringified() {
      Map map = new HashMap();
      Iterator it = this.attributes.keySet().iterator();

      while(it.hasNext()) {
         String key = (String)it.next();
         map.put(key, this.getAttributeAsString(key));
      }

      return map;
   }

   /**
    * Returns the first child that is an instance of target, or null. It reads whichever form is
    * current without switching it.
    */
   protected AbstractSpecification getChild(Class target) {
        if ( childrenAsArray!=null ) {
            for (AbstractSpecification child : childrenAsArray) {
                if (target.isInstance(child)) {
                    return child;
                }
            }
        } else {
            for ( AbstractSpecification child : childrenAsList ) {
                if ( target.isInstance(child) ) {
                    return child;
                }
            }
        }
      return null;
   }

   /**
    * The array has target as its component type, so target must be an AbstractSpecification
    * subtype or the cast fails.
    */
   protected AbstractSpecification[] getChildrenAsArray(Class target) {
      List<AbstractSpecification> list = this.getMatchingChildren(target);
      return (AbstractSpecification[])list.toArray((AbstractSpecification[]) Array.newInstance(target, list.size()));
   }

   /**
    * Collects matching children in order, from whichever form is current.
    */
   protected List<AbstractSpecification> getMatchingChildren(Class target) {
       List<AbstractSpecification> result = new LinkedList();
       if ( childrenAsArray!=null ) {
           for ( AbstractSpecification child : childrenAsArray ) {
               if (target.isInstance(child)) {
                   result.add(child);
               }
           }
       } else {
               for ( AbstractSpecification child : childrenAsList ) {
               if (target.isInstance(child)) {
                   result.add(child);
               }
           }
       }
       return result;
   }

   /**
    * Returns the live collection. For nodes built with the no-collection constructors, this is
    * Collections.EMPTY_SET.
    */
   protected Collection getReferenceAttributes() {
      return this.referenceAttributes;
   }

   /**
    * Replaces the declared reference names. Attributes already stored are not checked against the
    * new set.
    */
   protected void setReferenceAttributes(Collection<String> referenceAttributes) {
      this.referenceAttributes = referenceAttributes;
   }

   /**
    * Hook for makeFromXml: return true to take over a child element so that no child specification
    * is created for it.
    */
   protected boolean handleChild(Element subElement) {
      return false;
   }

   /**
    * Takes the class name between the last '.' and the last "Specification", falling back to
    * "Properties", and lowercases the first letter. For example, "...BarSpecification" and
    * "...FooProperties" give "bar" and "foo". A name with neither suffix keeps the full name,
    * package included. A simple name that is exactly "Specification" leaves an empty string, and
    * substring(0, 1) then throws.
    */
   protected String makeName() {
      String base = this.getClass().getName();
      int dotIndex = base.lastIndexOf('.');
      int specIndex = base.lastIndexOf("Specification");
      int propsIndex = base.lastIndexOf("Properties");
      if (propsIndex > 0 && specIndex < 0) {
         specIndex = propsIndex;
      }

      String simpleName = dotIndex >= 0 && specIndex >= 0 ? base.substring(dotIndex + 1, specIndex) : base;
      return simpleName.substring(0, 1).toLowerCase(Locale.US) + simpleName.substring(1);
   }


   /**
    * An absent key changes nothing and records nothing. Unlike setAttribute, the key is not
    * checked against "id".
    */
   protected final void removeAttribute(String key) {
        Attribute oldValue = this.attributes.get(key);
        if ( oldValue == null ) {
            return;
        }

      this.attributes.remove(key);

      if ( getTop()!=null && getTop().getUndoManager()!=null ) {
           getTop().getUndoManager().addUndoableEdit( new RemoveAttributeEdit( this, key, oldValue ));
      }
   }

   /**
    * Null removes the attribute, which records a RemoveAttributeEdit if it existed.
    */
   protected final void setAttribute(String key, String value) {
      if (value == null) {
         this.removeAttribute(key);
      } else {
         this.setAttribute(key, new Attribute(value));
      }

   }

   protected final void setAttribute(String key, double value) {
      this.setAttribute(key, new Attribute(value));
   }

   protected final void setAttribute(String key, boolean value) {
      this.setAttribute(key, new Attribute(value));
   }

   protected final void setAttribute(String key, int value) {
      this.setAttribute(key, new Attribute(value));
   }

   /**
    * Stored as the value's toString text.
    */
   protected final void setAttribute(String key, EnumeratedType value) {
      if (value == null) {
         this.removeAttribute(key);
      } else {
         this.setAttribute(key, value.toString());
      }

   }

 protected final void setAttribute(String key, Boolean value) {
       if (value == null) {
           this.removeAttribute(key);
       } else {
           this.setAttribute(key, new Attribute(value.booleanValue()));
       }

   }

   protected final void setAttribute(String key, Double value) {
        if (value == null) {
            this.removeAttribute(key);
        } else {
            this.setAttribute(key, new Attribute(value.doubleValue()));
        }

   }

   protected final void setAttribute(String key, Integer value) {
       if (value == null) {
           this.removeAttribute(key);
       } else {
           this.setAttribute(key, new Attribute(value.intValue()));
       }

   }

   protected final void setAttribute(String key, DataValue dataValue) {
      if (dataValue == null) {
         this.removeAttribute(key);
      } else {
         this.setAttribute(key, (Attribute) (new Attribute(dataValue)));
      }

   }

   protected final void setAttribute(String key, Date date) {
      if (date == null) {
         this.removeAttribute(key);
      } else {
         this.setAttribute(key, new Attribute(date));
      }

   }

      /**
       * Null removes the attribute before the declaration check, so an undeclared key is accepted
       * in that case. A non-null value is stored as the object itself. When that object has no
       * parent and this node is under a complete tree, it is handed to the root's autoAdd.
       */
      protected final void setAttribute(String key, Specification specification) {
        if (specification == null) {
            this.removeAttribute(key);
        } else {
            if (!this.referenceAttributes.contains(key)) {
                throw new UndeclaredReferenceException(this, key);
            }
            Attribute value = new Attribute(specification);
            this.setAttribute(key,value);
            if ( specification.getParent()==null ) {
                VisualizationSpecification top = getTop();
                if ( top!=null ) {
                    top.autoAdd((AbstractSpecification) specification);
                }
            }
        }
    }

    /**
     * Stores the ids, not the objects, joined by StringUtilities.fromArray with ';'.
     * getAttributeAsSpecifications splits on the same separator and resolves each id again. A null
     * or empty array removes the attribute.
     */
    protected final void setAttribute(String key, Specification[] specifications) {
        if (specifications == null || specifications.length==0) {
            this.removeAttribute(key);
        } else {
            if (!this.referenceAttributes.contains(key)) {
                throw new UndeclaredReferenceException(this, key);
            }
            String[] names = new String[specifications.length];
            for (int i = 0; i < names.length; ++i) {
                names[i] = specifications[i].getId();
            }
            this.setAttribute(key, new Attribute(StringUtilities.fromArray(names, ';')));
        }
    }

	/**
	 * A null or empty array removes the attribute; otherwise the strings are joined with ';' and
	 * stored as text.
	 */
	protected final void setAttribute(String key, String[] strings) {
        if (strings == null || strings.length == 0) {
            this.removeAttribute(key);
        } else {
            this.setAttribute(key, StringUtilities.fromArray(strings, ';'));
        }
    }

	protected final void setAttribute(String key, Length length) {
      if ( length==null ) {
          this.removeAttribute(key);
      } else {
          this.setAttribute(key, new Attribute(length));
     }
    }

   /**
    * Every typed setter ends here. The id is refused, so ids change only through setId, which
    * records no undo edit. The SetAttributeEdit holds the previous value, which is null when the
    * key is new.
    */
   protected final void setAttribute(String key, Attribute value) {
    	if ( key.equals(ID) ) {
    		throw new SpecificationException("Cannot set a specification's id");
    	}
        Attribute oldValue = this.attributes.get(key);
      this.attributes.put(key, value);
      if ( getTop()!=null && getTop().getUndoManager()!=null ) {
           getTop().getUndoManager().addUndoableEdit( new SetAttributeEdit( this, key, oldValue, value ) );
      }

   }

   /**
    * Writes straight to the map with no undo edit. It also raises the counter past the id's
    * trailing number: with the counter at 3, "bar_7" sets it to 8, so the next generated id ends
    * in 9.
    */
   protected final void setId(String id) {
      if (id == null) {
         this.attributes.remove(ID);
      } else {
         int number = extractTrailingNumber(id);
         if (counter < number) {
            counter = number + 1;
         }

         this.attributes.put(ID, new Attribute(id));
      }

   }

   /**
    * Like getAttributeAsSpecification, but the text is split on ';' and each id is resolved
    * through the root. An object-held value comes back as a one-element array. The results are not
    * stored back into the attribute. An unknown id throws SpecificationException naming it.
    */
   Specification[] getAttributeAsSpecifications(String name) {
      if (!this.referenceAttributes.contains(name)) {
         throw new UndeclaredReferenceException(this, name);
      } else {
         Attribute attribute = this.getAttribute(name);
         if (attribute == null) {
            return null;
         } else if (attribute.isSpecification()) {
            return new Specification[]{attribute.asSpecification()};
         } else {
            Object top;
            for(top = this; ((Specification)top).getParent() != null; top = ((Specification)top).getParent()) {
               ;
            }

            if (top instanceof VisualizationSpecification) {
               String[] names = StringUtilities.toArray(attribute.asString(), ';', true);
               Specification[] result = new Specification[names.length];
               VisualizationSpecification topSpec = (VisualizationSpecification)top;

               for(int i = 0; i < result.length; ++i) {
                  AbstractSpecification spec = (AbstractSpecification)topSpec.getSpecification(names[i]);
                  if (spec == null) {
                     throw new SpecificationException("No specification defined for id \'" + names[i] + "\'");
                  }

                  result[i] = spec;
               }

               return result;
            } else {
               throw new IllegalStateException("Attributes were defined by id, and this is not part of a complete specification, so it cannot be converted to a reference");
            }
         }
      }
   }

   /**
    * Depth-first pre-order: each matching child is added before its own descendants. It reads
    * whichever form is current without switching it.
    */
   private void addDescendentsMatchingType(LinkedList<Specification> result, Class targetClass) {
      if (this.childrenAsArray != null) {
         AbstractSpecification[] children = this.childrenAsArray;
         int count = children.length;

         for(int i = 0; i < count; ++i) {
            AbstractSpecification child = children[i];
            if (targetClass.isInstance(child)) {
               result.add(child);
            }

            child.addDescendentsMatchingType(result, targetClass);
         }
      } else if (this.childrenAsList != null) {
         Iterator it = this.childrenAsList.iterator();

         while(it.hasNext()) {
            AbstractSpecification child = (AbstractSpecification)it.next();
            if (targetClass.isInstance(child)) {
               result.add(child);
            }

            child.addDescendentsMatchingType(result, targetClass);
         }
      }

   }

   /**
    * Requires equal map sizes, so a node with an id never matches one without. Id values
    * themselves are skipped. Values are compared as text. A differing non-reference value fails. A
    * differing reference value passes when both nodes are detached or checkReferences is false.
    * Otherwise the referenced specifications are compared. Equal reference text in two different
    * trees is still compared, since the same id may name different content.
    */
   private boolean areAttributesEquivalent(Specification other, boolean checkReferences) {
      AbstractSpecification otherSpec = (AbstractSpecification) other;
      if (this.attributes.size() != otherSpec.attributes.size()) {
         return false;
      } else {
         VisualizationSpecification myTop = this.getTop();
         VisualizationSpecification otherTop = otherSpec.getTop();
         Iterator it = this.attributes.keySet().iterator();

         while(it.hasNext()) {
            String key = (String)it.next();
            if (key.equals("id")) {
               continue;
            }

            Attribute attribute = (Attribute)this.attributes.get(key);
            Attribute otherAttribute = (Attribute)otherSpec.attributes.get(key);
            if (otherAttribute == null) {
               return false;
            }

            if (!attribute.asString().equals(otherAttribute.asString())) {
               if (!this.referenceAttributes.contains(key)) {
                Logger.getLogger("spss.vis.speification").log( Level.FINE,
                        "Attribute " + key + " are not equivalent. This specification's attribute " +
                        "has value of " + attribute.asString() + ".  Other specification's attribute " +
                        "has value of " + otherAttribute.asString() + ".");
                  return false;
               }

               // With neither node under a VisualizationSpecification, ids cannot be resolved, so
               // differing reference ids are accepted.
               if ( myTop==null && otherTop==null ) {
                  continue;
              }

               if (!checkReferences || this.referenceSpecificationEquivalent(otherSpec, key)) {
                  continue;
               }

               return false;
            }

                // Reached only when the texts match. Within one shared tree, equal ids name the
                // same specification, so only separate trees need the deeper check.
                if (this.referenceAttributes.contains(key) ) {
                    if ( myTop!=otherTop && checkReferences
                               && !this.referenceSpecificationEquivalent(otherSpec, key) ) {
                        return false;
                    }
                }
         }

         return true;
      }
   }

   /**
    * Order does not matter: each of this node's children must be equivalent to a distinct
    * remaining child of other, and the first match found is removed from the pool. For example,
    * {a, b} matches {b', a'}. The children of both nodes are left in array form.
    */
   private boolean areChildrenEquivalent(AbstractSpecification other) {
      this.convertChildrenToArray();
      Specification[] otherChildrenAsArray = other.getChildren();
      if (otherChildrenAsArray.length != this.childrenAsArray.length) {
        return false;
      } else {
         List<Specification> otherChildren = new LinkedList(Arrays.asList(otherChildrenAsArray));
         AbstractSpecification[] children = this.childrenAsArray;
         int count = children.length;

         for(int i = 0; i < count; ++i) {
            AbstractSpecification child = children[i];
            boolean found = false;
            Iterator it = otherChildren.iterator();

            while(it.hasNext()) {
               Specification otherChild = (Specification)it.next();
               if (otherChild.equivalent(child)) {
                  otherChildren.remove(otherChild);
                  found = true;
                  break;
               }
            }

            if (!found) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Equal id strings match without resolving anything. Otherwise each id is resolved in its own
    * tree. Two roots that are both tops match, and an other-side top against a non-top fails. The
    * remaining pairs are compared with checkReferences false, so the comparison goes only one
    * reference deep.
    */
   private boolean checkEquivalence(String myID, String otherID, AbstractSpecification other) {
      if ( myID.equals(otherID)) {
         return true;
     }
      AbstractSpecification mySpec = this.getReferencedSpecification(myID);
      AbstractSpecification otherSpec = other.getReferencedSpecification(otherID);
      if (mySpec instanceof VisualizationSpecification && otherSpec instanceof VisualizationSpecification) {
         if (mySpec == this.getTop() && otherSpec == otherSpec.getTop()) {
            return true;
         }

         if (otherSpec == otherSpec.getTop()) {
            return false;
         }
      }

      return mySpec.equivalent2(otherSpec, false);
   }

   /**
    * Keeps exactly one child form non-null: the list is copied into an array and then dropped.
    */
   private void convertChildrenToArray() {
      if (this.childrenAsArray != null) {
         return;
      }

      this.childrenAsArray = (AbstractSpecification[])this.childrenAsList.toArray(new AbstractSpecification[this.childrenAsList.size()]);
      this.childrenAsList = null;
   }

   /**
    * Copies the array into an ArrayList and drops the array. forAdd reserves 4 spare slots, so 3
    * children give capacity 7.
    */
   private void convertChildrenToList(boolean forAdd) {
      if (this.childrenAsList != null) {
         return;
      }

      this.childrenAsList = new ArrayList(this.childrenAsArray.length + (forAdd ? 4 : 0));
      AbstractSpecification[] children = this.childrenAsArray;
      int count = children.length;

      for(int i = 0; i < count; ++i) {
         AbstractSpecification child = children[i];
         this.childrenAsList.add(child);
      }

      this.childrenAsArray = null;
   }

    /**
     * Requires the exact same class (a subclass does not match), then equivalent attributes, then
     * equivalent children. Each failure is logged at FINE.
     */
    private boolean equivalent2(AbstractSpecification other, boolean checkReferences) {
        if ( !getClass().equals( other.getClass())) {
            Logger.getLogger( "spss.vis.specification").log(Level.FINE,
                    "Other specification has a different class.  This class is " + this.getClass()
                    + " and" + "the other class is " + other.getClass());
            return false;
        }
        if ( this.areAttributesEquivalent(other, checkReferences ) ){
            if ( this.areChildrenEquivalent( other ) ){
                return true;
            } else {
                Logger.getLogger("spss.vis.specification").log(Level.FINE,
                        "Other specification's children are not equivalent.");
                return false;
            }
        } else {
            Logger.getLogger("spss.vis.specification").log(Level.FINE,
                    "Other specification's attribute are not equivalent.");
            return false;
        }
    }

   /**
    * Formatting variant used by addAttributes for serialization.
    */
   private String getAttributeAsString(String name, NumberFormat format) {
      Attribute attribute = this.getAttribute(name);
      return attribute == null ? null : attribute.asString(format);
   }

   /**
    * Increments the counter before use, so with the counter at 4 the next id is "bar_5" for a node
    * named "bar". The prefix comes from result, the node receiving the id.
    */
   private synchronized String getNextID(AbstractSpecification result) {
      return result.xmlName + "_" +  (counter += 1L);
   }

   /**
    * Walks up to the root and looks the id up there. It throws SpecificationException for an
    * unknown id and IllegalStateException when the root is not a VisualizationSpecification.
    */
   private AbstractSpecification getReferencedSpecification(String id) {
      Object top;
      for(top = this; ((Specification)top).getParent() != null; top = ((Specification)top).getParent()) {
         ;
      }

      if (top instanceof VisualizationSpecification) {
         VisualizationSpecification topSpec = (VisualizationSpecification)top;
         AbstractSpecification spec = (AbstractSpecification)topSpec.getSpecification(id);
         if (spec == null) {
            throw new SpecificationException("No specification defined for id \'" + id + "\'");
         } else {
            return spec;
         }
      } else {
         throw new IllegalStateException("Attribute \'" + id + "\' was defined by id, and is not part of a complete specification, so it cannot be converted to a reference");
      }
   }

   /**
    * Both absent matches, and only one absent fails. Otherwise the ';' lists must have equal
    * length and match pairwise in order. For example, "a;b" against "b;a" compares a with b and b
    * with a.
    */
   private boolean referenceSpecificationEquivalent(AbstractSpecification otherSpec, String key) {
      Attribute attribute = this.getAttribute(key);
      Attribute otherAttribute = otherSpec.getAttribute(key);
      if (attribute == null && otherAttribute == null) {
         return true;
      } else if (attribute != null && otherAttribute != null) {
         String aString = attribute.asString();
         String bString = otherAttribute.asString();
         String[] aStrings = StringUtilities.toArray(aString, ';', true);
         String[] bStrings = StringUtilities.toArray(bString, ';', true);
         if (aStrings.length != bStrings.length) {
            return false;
         } else {
        	 for (int i = 0; i < bStrings.length; i++) {
        		 if (!this.checkEquivalence(aStrings[i], bStrings[i], otherSpec)) {
              return false;
           }
        	 }

            return true;
         }
      } else {
         return false;
      }
   }
}
