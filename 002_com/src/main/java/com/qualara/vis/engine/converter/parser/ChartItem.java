package com.qualara.vis.engine.converter.parser;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides a light weight DOM-like representation of a ChartXML spec. Thus
 * deviating from a classic DOM in some ways. Since one can get the parent element,
 * this is much more useful than the standard implementation of SAX, while very
 * similar to a DOM.
 */
public class ChartItem implements Identifier {

	private String content = ""; // Text content
	private HashMap attributes = null; // Map attributes.get(NAME) -> VALUE
	private LinkedList children = null;
	public final String type;
	private final ChartItem parent;

	/**
	 * The new element in the tree becomes part of the tree. If this is part of
	 * a move operation, the original one should be removed immediately
	 * afterwards (by the caller). Any id attribute is made unique within the
	 * tree this item belongs to.
	 * 
	 * @param parent The parent of the new element.
	 * @return the cloned element
	 */
	public ChartItem deepCloneWithNewParent(ChartItem parent) {

		// Do the shallow part of the clone
		ChartItem rval = new ChartItem(type, parent);
		// Content is an immutable String, so sharing it between original and clone is enough;
		// attributes get their own map so later setAttribute calls stay independent.
		rval.content = content;
		if (attributes != null) {
			rval.attributes = new HashMap(attributes);
			String id = (String) attributes.get("id");
			if (id != null) {
				// The search starts at rval.getTop(), and rval is already attached to the new parent,
				// so the new id avoids every id in that parent's tree; "axis" becomes "axis_0", or
				// "axis_1" if "axis_0" is taken.
				rval.attributes.put("id", makeUniqueId(id, rval.getTop()));
			}
		}

		// Now clone children
		if (children != null) {
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				ChartItem ci = (ChartItem) iter.next();
				// The constructor attaches each clone to rval, so the return value can be ignored;
				// child order is kept because children are visited in list order.
				ci.deepCloneWithNewParent(rval);
			}
		}
		return rval;
	}

	/**
	 * Naive routine that makes an ID unique by appending a numeric suffix.
	 * 
	 * @param base
	 * @param top the element where the search for existing ids starts
	 * @return
	 * @pre top != null
	 * 
	 */
	private String makeUniqueId(String base, ChartItem top) {
		// Only suffixes 0 to 999 are tried, and each try searches the whole tree, so a base with
		// many copies gets slower and then fails.
		for (int i = 0; i < 1000; i++) {
			String newID = base + "_" + Integer.toString(i);
			if (top.getDecendentByID(newID) == null) {
				return newID;
			}
		}
		throw new IllegalStateException("Could not make a unique id for: " + base);
	}

	/**
	 * Creates an item and attaches it to its parent. Does not attach any
	 * attributes
	 */
	public ChartItem(String type, ChartItem parent) {
		this.type = type;
		this.parent = parent;
		if (parent != null) {
			// Attaching here means creating an item with a parent is enough to put it in the tree;
			// there is no separate add step for callers.
			parent.addChild(this);
		}
	}

	/**
	 * Identifier method
	 * 
	 * @return
	 */
	public final String getId() {
		return getAttribute("id");
	}

	public String getIdType() {
		return type;
	}

	/*
	 * ID Methods
	 */
	public Identifier getParentIdentifier() {
		return getParent();
	}

	/**
	 * Accessor methods.
	 */
	public ChartItem getParent() {
		return parent;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Sets the content for the ChartItem. If a subclass want special treatment,
	 * they should override.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public List getChildren(String type) {
		if (children == null) {
			// The shared immutable empty list is returned, so callers must not add to the result
			// when there are no children.
			return Collections.EMPTY_LIST;
		}
		LinkedList rval = new LinkedList();
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			ChartItem ci = (ChartItem) iter.next();
			if (ci.type.equals(type)) {
				rval.add(ci);
			}
		}
		return rval;
	}

	public ChartItem getChild(String type) {
		if (children == null) {
			return null;
		}
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			ChartItem ci = (ChartItem) iter.next();
			if (ci.type.equals(type)) {
				return ci;
			}
		}
		return null;
	}

	public String getAttribute(String attName) {
		return (attributes == null) ? null : (String) attributes.get(attName);
	}

	public String getAttribute(String name, String defaultValue) {
		String result = getAttribute(name);
		return (result == null) ? defaultValue : result;
	}

	public double getAttributeAsDouble(String name) throws VisualizationException {
		try {
			// A missing attribute gives a null argument, and parseDouble(null) throws, so absent
			// and malformed values both raise BadParameterException.
			return Double.parseDouble(getAttribute(name));
		} catch (Exception e) {
			throw new BadParameterException(name, getAttribute(name), getId());
		}
	}

	public double getAttributeAsDouble(String name, double defaultValue) {
		try {
			// Any parse failure, including a missing attribute, silently yields defaultValue.
			return Double.parseDouble(getAttribute(name));
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public boolean getAttributeAsBoolean(String name) {
		String attribute = getAttribute(name);
		// Only a case-insensitive "true" counts; "yes", "1" or a missing attribute all give false.
		return (attribute == null) ? false : attribute.equalsIgnoreCase("true");
	}

	public int getAttributeAsInt(String name) throws VisualizationException {
		try {
			return Integer.parseInt(getAttribute(name));
		} catch (Exception e) {
			throw new BadParameterException(name, getAttribute(name), getId());
		}
	}

	/**
	 * Hide the fact that I use a Hash.
	 */
	public final void setAttribute(String name, String value) {
		if (attributes == null) {
			attributes = new HashMap(1);
		}
		attributes.put(name, value);
	}

	public Map getAttributes() {
		// When attributes exist the live map is returned, so changes through it reach this item;
		// the empty case is immutable.
		return (attributes == null) ? Collections.EMPTY_MAP : attributes;
	}

	public Iterator childIterator() {
		if (children == null) {
			return Collections.EMPTY_LIST.iterator();
		} else {
			return children.iterator();
		}
	}

	private void addChild(ChartItem child) {
		if (children == null) {
			children = new LinkedList();
		}
		// In mixed-content elements, text gathered before a child element is moved into a
		// ContentChartItem, so text and child elements keep their document order in the children
		// list.
		if (isMixedContent()) {
			// Handle mixed content
			if (content.length() > 0) {
				// ContentChartItem is created with a null parent, so it is not reachable through
				// getParent or getTop.
				children.add(new ContentChartItem(content));
				content = "";
			}
		}

		children.add(child);
	}

	/**
	 * Some elements are allowed to have mixed content: labels and description
	 * groups.
	 */
	private boolean isMixedContent() {
		return type.equals("label") || type.equals("descriptionGroup");
	}

	/**
	 * For the usual text content
	 */
	public void addContent(char[] ch, int start, int length) {
		// SAX may deliver one text run in several characters() calls, so chunks are appended
		// rather than replacing earlier ones.
		String newCDATA = new String(ch, start, length);
		if (content.length() == 0) {
			content = newCDATA;
		} else {
			content += newCDATA;
		}
	}

	public ChartItem getAncestorOfType(String type) {
		ChartItem p = this;

		// The search includes this item itself, and returns null when no ancestor has the type.
		while (p != null && !p.getIdType().equals(type)) {
			p = p.getParent();
		}
		return p;
	}

	public ChartItem getChildWithID(String id) {
		if (children == null) {
			return null;
		}
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			ChartItem element = (ChartItem) iter.next();
			// id.equals is used because children may have no id; a null id argument throws
			// NullPointerException.
			if (id.equals(element.getId())) {
				return element;
			}
		}
		return null;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("<");
		buffer.append(type);
		if (attributes != null) {
			// HashMap order is unspecified, so attribute order in the output can differ from the
			// source.
			for (Iterator iter2 = attributes.keySet().iterator(); iter2.hasNext();) {
				String key = (String) iter2.next();
				buffer.append(" ");
				buffer.append(key);
				buffer.append("='");
				buffer.append(attributes.get(key));
				buffer.append("'");
			}
		}
		buffer.append(">");

		return buffer.toString();
	}

	public ChartItem addChild(String type) {
		return new ChartItem(type, this);
	}

	/**
	 * recursive search on all children starting from the root, not really
	 * efficient
	 */
	private ChartItem searchEverywhereFor(String id) {
		// Climbs to the root first, so the whole tree is searched, not just this item's subtree.
		if (parent == null) {
			// Forward to root case
			return getDecendentByID(id);
		} else {
			return parent.searchEverywhereFor(id);

		}
	}

	public ChartItem getDecendentByID(String targetID) {
		// Depth-first and pre-order, so the first match in document order wins when ids repeat.
		if ((getId() != null) && getId().equals(targetID)) {
			return this;
		}
		if (children != null) {
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				ChartItem ci = (ChartItem) iter.next();
				ChartItem result = ci.getDecendentByID(targetID);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	public List findDecendentsByType(String name) {
		LinkedList gotItem = new LinkedList();
		addDescendentsByName(name, gotItem);
		return gotItem;
	}

	private void addDescendentsByName(String targetName, List found) {
		// The result includes this item when its type matches, not only strict descendants.
		if (type.equals(targetName)) {
			found.add(this);
		}
		if (children != null) {
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				ChartItem ci = (ChartItem) iter.next();
				ci.addDescendentsByName(targetName, found);
			}
		}
	}

	public ChartItem getTop() {
		if (parent == null) {
			return this;
		}
		return parent.getTop();
	}

}
