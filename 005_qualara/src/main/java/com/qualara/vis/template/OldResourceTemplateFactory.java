/*
 * Builds the bundled old-format templates for one template version; getStandardInstance picks this
 * factory when the version parses below 2.35. The constructor parses
 * resource/<version>/templates.xml, turns each template element into a TemplateOldImpl with its
 * variables and actions, and records that element's alias names. getTemplate checks those aliases
 * before the base class's name matching. Local paths are unsupported, and there are no user
 * templates.
 */
package com.qualara.vis.template;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.util.XmlSerialization;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class OldResourceTemplateFactory extends TemplateFactory {
	private final Template[] templates;
	private final Map aliases = new HashMap();
	private final String version;

	/**
	 * One failing template element aborts the whole factory. The exception names the element by
	 * its 1-based position, so the first element is reported as #1.
	 */
	OldResourceTemplateFactory(final String version) throws VisualizationException {
		this.version = version;
		final InputStream in = getClass().getResourceAsStream("resource/" + version + "/templates.xml");
		final NodeList nodes = new XmlSerialization().parse(in).getElementsByTagName("template");
		templates = new Template[nodes.getLength()];
		for (int i = 0; i < templates.length; i++) {
			try {

				final Element node = (Element) nodes.item(i);
				templates[i] = makeTemplateFromXmlNode(node);
				addAliases(templates[i], node.getElementsByTagName("alias"));
			} catch (Exception e) {
				throw VisualizationInternalException.create(new Throwable("Error in template description #" + (i + 1),
						e));
			}
		}
	}

	private void addAliases(final Template t, final NodeList n) {
		for (int i = 0; i < n.getLength(); i++) {
			// Keys are lower-cased with Locale.US, the same way getTemplate lower-cases its
			// lookup, so matches do not depend on the default locale. A repeated alias keeps the
			// last template put under it.
			aliases.put(((Element) n.item(i)).getAttribute("name").toLowerCase(Locale.US), t);
		}
	}

	public Template[] getTemplates() {
		return templates;
	}

	public File getLocalPathFor(final Template template) {
		throw new UnsupportedOperationException("Internal Template");
	}

	public Template getTemplate(final String name) throws VisualizationTemplateException {
		final Template aliasTemplate = (Template) aliases.get(name.toLowerCase(Locale.US));
		if (aliasTemplate != null) {
			return aliasTemplate;
		} else {
			return super.getTemplate(name);
		}
	}

	public Template[] getUserTemplates() {
		return new Template[0];
	}

	private Template makeTemplateFromXmlNode(final Element node) {
		final String name = node.getAttribute("name");
		final String filename = node.getAttribute("source");
		final String help = node.getAttribute("description");
		String summary = node.getAttribute("summary");
		final String helpUrl = node.getAttribute("helpURL");
		final TemplateVariableImpl[] vars = makeVars(node);
		final SpecificationAction[] actions = makeActions(node);
		// getAttribute returns an empty string for a missing attribute, so a missing or empty
		// summary is passed on as null.
		if (summary.length() == 0) {
			summary = null;
		}
		return new TemplateOldImpl(name, "resource/" + version + "/" + filename, help, helpUrl, summary, vars, actions);
	}
}
