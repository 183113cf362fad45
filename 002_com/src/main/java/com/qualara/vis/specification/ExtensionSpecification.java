/*
 * Exposes a specification's attributes as a map of strings. put and remove return the previous
 * value and never change the "id" attribute, and makeFromXml copies every attribute of an XML
 * element.
 */
package com.qualara.vis.specification;

import com.qualara.vis.exception.VisualizationSpecificationException;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class ExtensionSpecification extends AbstractSpecification {
  public String put(String key, String value) {
    String result = getAttributeAsString(key);
		// Skipping "id" means put("id", ...) returns the current id and leaves it in place, as the
		// test expects.
		if (!key.equals("id")) {
			setAttribute(key, value);
		}
		return result;
  }

  public String get(String key) {
    return getAttributeAsString(key);
  }

  public String remove(String key) {
    String result = getAttributeAsString(key);
    if (!key.equals("id")) {
      removeAttribute(key);
    }
    return result;
  }

  /**
   * Returns null when getAttributesStringified gives no map.
   */
  public Set keySet() {
    Map map = getAttributesStringified();
    if (map != null) {
      return map.keySet();
    }
    return null;
  }

  @Override
  public void makeFromXml(Element e, SpecificationFactory factory) throws VisualizationSpecificationException {
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr attr = (Attr) attrs.item(i);

      // Writes into the attributes map directly instead of through setAttribute, so the id
      // attribute is copied as well.
      attributes.put(attr.getName(), new Attribute(attr.getValue()));
    }

    // The copied id is then passed through setId.
    String id = getId();
    if (id != null) {
      setId(id);
    }
  }
}
