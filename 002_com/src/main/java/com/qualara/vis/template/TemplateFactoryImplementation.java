/*
 * Loads the template catalog once, in the constructor, from the "resource/templates.xml" resource
 * next to this class. Each "template" element becomes a TemplateImplementation with its variables
 * and actions, and its "alias" names are recorded. getTemplate resolves a name through the
 * lowercase alias map first, then falls back to a case-insensitive scan of template names. An
 * error in any template aborts construction, and the message gives that template's position.
 */
package com.qualara.vis.template;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.util.XmlSerialization;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class TemplateFactoryImplementation extends TemplateFactory
{
	private final Template[] _templates;
	/**
	 * Keys are alias names lowercased with Locale.US, and values are the templates they stand for.
	 * A repeated alias keeps the last template that declared it.
	 */
	private final Map _aliases = new HashMap();

	TemplateFactoryImplementation() throws VisualizationException
	{
		XmlSerialization serialization = new XmlSerialization();
		InputStream is = this.getClass().getResourceAsStream("resource/templates.xml");
		Document doc = serialization.parse(is);
		NodeList l = doc.getElementsByTagName("template");
		_templates = new Template[l.getLength()];
		for (int i = 0; i < _templates.length; i++)
		{
			try
			{
				Element template = (Element) l.item(i);
				_templates[i] = makeTemplateFromXmlNode(template);
				addAliases(_templates[i], template.getElementsByTagName("alias"));
			}
			catch (Exception ex)
			{
				// Positions count from one, so a failure in the third template reports "#3".
				throw VisualizationInternalException.create(new Throwable("Error in template description #" + (i + 1), ex));
			}
		}
	}

	private void addAliases(Template template, NodeList nodeList)
	{
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Element element = (Element) nodeList.item(i);
			String key = element.getAttribute("name");
			_aliases.put(key.toLowerCase(Locale.US), template);
		}
	}

	public Template[] getTemplates()
	{
		return _templates;
	}

	public Template getTemplate(String name)
	{
		// name must be non-null. Aliases are checked before names, so an alias that equals another
		// template's name returns the aliased template; null means nothing matched.
		Template found = (Template) _aliases.get(name.toLowerCase(Locale.US));
		if (found != null)
		{
			return found;
		}
		for (int i = 0; i < _templates.length; i++)
		{
			if (_templates[i].getName().equalsIgnoreCase(name))
			{
				return _templates[i];
			}
		}

		return null;
	}

	private Template makeTemplateFromXmlNode(Element template)
	{
		String name = template.getAttribute("name");
		String location = template.getAttribute("source");
		String description = template.getAttribute("description");
		String helpURL = template.getAttribute("helpURL");
		TemplateImplementation.Var[] vars = makeTemplateVars(template);
		SpecificationAction[] actions = makeTemplateActions(template);
		return new TemplateImplementation(name, location, description, helpURL, vars, actions);
	}

	private SpecificationAction[] makeTemplateActions(Element template)
	{
		// getElementsByTagName on an element searches all its descendants, so nested "action",
		// "variable" and "alias" elements are collected as well.
		NodeList l = template.getElementsByTagName("action");
		SpecificationAction[] result = new SpecificationAction[l.getLength()];
		for (int i = 0; i < result.length; i++)
		{
			Map attributes = new HashMap();
			NamedNodeMap attrs = (l.item(i)).getAttributes();
			for (int j = 0; j < attrs.getLength(); j++)
			{
				Node n = attrs.item(j);
				attributes.put(n.getNodeName(), n.getNodeValue());
			}
			// Unlike getActions, there are no defaults here and "target" is not removed, so it
			// stays in the map handed to the action.
			String actionName = (String) attributes.get("name");
			attributes.remove("name");
			result[i] = SpecificationActionFactory.getAction(actionName, attributes);
		}
		return result;
	}

	private TemplateImplementation.Var[] makeTemplateVars(Element template)
	{
		NodeList l = template.getElementsByTagName("variable");
		TemplateImplementation.Var[] result = new TemplateImplementation.Var[l.getLength()];
		for (int i = 0; i < result.length; i++)
		{
			Element e = (Element) l.item(i);
			String name = e.getAttribute("name");
			String description = e.getAttribute("description");
			String type = e.getAttribute("type");
			// Only the exact value "true" enables nest blending; a missing attribute gives false.
			boolean isNestBlended = "true".equals(e.getAttribute("isNestBlended"));
			// Type "continuous" allows only continuous use and "categorical" only categorical use;
			// any other value, or a missing attribute, allows both.
			result[i] = new TemplateImplementation.Var(name, description, !type.equals("continuous"), !type.equals("categorical"), isNestBlended);
		}
		return result;
	}
}
