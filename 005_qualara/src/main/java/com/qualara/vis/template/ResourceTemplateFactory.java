/*
 * Builds the bundled new-format templates for one version and tags their localized names and
 * descriptions with a given locale. makeTemplates, called once from the constructor, parses
 * resource/<version>/templates.xml and makes a TemplateImpl for each template element, reading
 * that template's own source file. Lookup by name checks the alias map first, then the base
 * class's case-insensitive match and name conversion. Local paths are unsupported.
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

class ResourceTemplateFactory extends TemplateFactory {
	private final Template[] templates;
	private final Map aliases = new HashMap();
	private final String version;
	private long directoryLastModified;

	private final Locale locale;

	/**
	 * The localized names and descriptions of the templates are given in the locale.
	 */
	ResourceTemplateFactory(final String version, final Locale locale) throws VisualizationException {
		this.version = version;
		this.locale = locale;
		templates = makeTemplates();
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

	/**
	 * This runs during construction, so the templates array is fixed afterwards. An error in any
	 * element aborts construction and reports its 1-based position, the first element being #1.
	 */
	private Template[] makeTemplates() throws VisualizationException {
		final InputStream in = getClass().getResourceAsStream("resource/" + version + "/templates.xml");
		final NodeList nodes = new XmlSerialization().parse(in).getElementsByTagName("template");

		final Template[] t = new Template[nodes.getLength()];
		for (int i = 0; i < t.length; i++) {
			try {
				final Element node = (Element) nodes.item(i);
				t[i] = makeTemplateFromXmlNode(node);
			} catch (final Exception e) {
				throw VisualizationInternalException.create(new Throwable("Error in internal template  #" + (i + 1), e));
			}
		}
		return t;
	}

	private Template makeTemplateFromXmlNode(final Element node) throws VisualizationException {
		final String name = node.getAttribute("name");
		final String filename = node.getAttribute("source");
		final String description = node.getAttribute("description");
		final String templateVersion = node.getAttribute("version");
		// A template may name its own version. When the attribute is missing or empty it defaults
		// to 2.5, so with factory version 2.7 and source bar.xml the stream is read from
		// resource/2.5/bar.xml, not resource/2.7.
		final String versionToUse = templateVersion.length() == 0 ? "2.5" : templateVersion;
		final String newDescription = description.length() == 0 ? null : description;
		final InputStream in = getClass().getResourceAsStream(
				"resource/" + versionToUse + "/" + filename);
		final String image = extractImage(node);
		final SpecificationAction[] actions = makeActions(node);
		final TemplateVariableImpl[] vars = makeVars(node);
		final Template template = new TemplateImpl(in, null, name, newDescription, image, actions, versionToUse, vars);
		// The locale is set on both localized strings after the template is built, so each
		// template made here reports the factory's locale.
		template.getLocalizedName().setLocale(locale);
		template.getLocalizedDescription().setLocale(locale);
		return template;
	}
}
