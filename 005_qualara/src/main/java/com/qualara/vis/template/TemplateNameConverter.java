/*
 * Builds a map from older template display names to current ones, matching templates by their
 * source attribute. The constructor parses the templates.xml resource for the old and current
 * versions and indexes current names by source. It then records each old name whose source also
 * appears in the current set under a different name, and adds one fixed extra pair. If either
 * parse throws VisualizationException, nothing is recorded and the map stays empty.
 */
package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.XmlSerialization;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TemplateNameConverter {
	
	private final String FILE = "source";
	private final String NAME = "name";
	private String oldVersion = "2.4";
	private String currentVersion = "2.7";
	
	private Map<String, String> nameMap = new HashMap<String, String>();

	public TemplateNameConverter() {
		Map<String, String> sourceMap = new HashMap<String, String>();
		try {
			
			NodeList currentTemplates = getTemplateNodes(currentVersion);
			NodeList oldTemplates = getTemplateNodes(oldVersion);
		
			for (int i = 0; i < currentTemplates.getLength(); i++) {
				Element el = (Element)currentTemplates.item(i);
				sourceMap.put(el.getAttribute(FILE), el.getAttribute(NAME));
			}
			
			for (int i = 0; i < oldTemplates.getLength(); i++) {
				Element el = (Element)oldTemplates.item(i);
				String currentName = sourceMap.get(el.getAttribute(FILE));
				// Old templates with no current counterpart, or whose name is unchanged, get no
				// entry.
				if (currentName != null && !currentName.equals(el.getAttribute(NAME))) {
					nameMap.put(el.getAttribute(NAME), currentName);
				}
			}
			//Extra mapping for an older template name.
			nameMap.put("Binned Scatter", "Binned Scatterplot");
		} catch (VisualizationException e) {
			//catch this exception and leaving nameMap empty.
		}
	}

	public Map<String, String> getNameMap() {
		return nameMap;
	}

	private NodeList getTemplateNodes(String version) throws VisualizationException {
	    // The path is relative to this class's package and depends on the version string.
	    InputStream in = this.getClass().getResourceAsStream("resource/" + version + "/templates.xml");
		Document doc = new XmlSerialization().parse(in);
		NodeList nodes = doc.getElementsByTagName("template");
		return nodes;
	}

}
