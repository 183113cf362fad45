/*
 * Loads one version's template index resource into an array of templates at construction and
 * afterwards looks templates up by alias or by name. The constructor parses the index, turns each
 * template element into a TemplateOldImpl through makeTemplateFromXmlNode, which builds that
 * element's variables and actions, and registers the element's alias entries in a lowercase map.
 * The version string picks both the index file and the directory for each template's own source,
 * so it must be set before any template is built. getTemplate tries the alias map first and then
 * scans the template names.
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

/**
 * Simple template factory that reads templates only from a common subdirectory of the
 * com.qualara.vis.template package.
 */
class TemplateFactoryOldImpl extends TemplateFactory
{
	private final Template[] templates;
	/**
	 * Keys are lowercased with Locale.US; if two templates declare the same alias, HashMap.put
	 * keeps the later one.
	 */
	private final Map aliases = new HashMap(); // <String/lowercase name, Template/template with that alias>
    private final String version;
	
    /**
     * Creates the factory and loads the templates from the subdirectory
     */
    TemplateFactoryOldImpl(String version) throws VisualizationException
    {
        // Assigned before the loop because makeTemplateFromXmlNode reads it to build each source
        // path.
        this.version = version;
    	// A relative resource name resolves against this class's package, so version "2.4" reads
    	// resource/2.4/templates.xml beside this class.
    	InputStream stream = this.getClass().getResourceAsStream("resource/" + version + "/templates.xml");
        Document document = new XmlSerialization().parse(stream);
        // getElementsByTagName returns every matching element at any depth, in document order,
        // which fixes the array order that getTemplates exposes.
        NodeList nodes = document.getElementsByTagName("template");

        templates = new Template[nodes.getLength()];
        for (int i = 0 ; i < templates.length ; i ++) {
        	try {
	            final Element element = (Element) nodes.item(i);
	            // The template is stored in the array before its aliases are added; any exception
	            // is rewrapped with a one-based index, so a failure in the third element reports
	            // "#3".
	            addAliases(templates[i] = makeTemplateFromXmlNode(element),
	                        element.getElementsByTagName("alias"));
        	} catch (Exception e) {
        		// report which template description failed
        		throw VisualizationInternalException.create(
        				new Throwable("Error in template description #" + (i + 1), e));
        	}
        }
    }
   
    private void addAliases(Template template, NodeList list) {
    	for (int i=0; i<list.getLength(); i++) {
    		// Lowercasing with a fixed locale keeps keys stable regardless of the JVM default
    		// locale, matching the lookup in getTemplate.
    		this.aliases.put(((Element) list.item(i)).getAttribute("name").
    				toLowerCase(java.util.Locale.US), template);
    	}
	}
    
    /**
     * @see com.qualara.vis.template.TemplateFactory#getTemplates
     */
    public Template[] getTemplates()
    {
        return templates;
    }
    
	/** @see TemplateFactory#getTemplate(String) */
	public Template getTemplate(String name) {
		// Aliases take precedence over template names.
		Template t = (Template) aliases.get(name.toLowerCase(Locale.US));
		if (t != null) {
			return t;
		}
		// The fallback is a case-insensitive scan, and the first template in file order with a
		// matching name wins.
		for (int i = 0 ; i < templates.length ; i ++) {
			if (templates[i].getName().equalsIgnoreCase(name)) {
				return templates[i];
			}
		}
		return null;
	}

    /**
     * Converts an XML node to an in memory template specification
     */
    private Template makeTemplateFromXmlNode(Element element)
    {
        String name = element.getAttribute("name");
        String source = element.getAttribute("source");
        String description = element.getAttribute("description");
        String summary = element.getAttribute("summary");
        String helpURL = element.getAttribute("helpURL");
        
        TemplateVariableImpl[] vars = makeTemplateVars(element);
        SpecificationAction[] actions = makeTemplateActions(element);
        // DOM getAttribute returns an empty string for an absent attribute, so an absent summary
        // and an empty one both end up null.
        if (summary.length() == 0) { // an empty summary attribute means no summary
        	summary = null;
        }
        // The source attribute is resolved inside the same versioned resource directory as the
        // index.
        return new TemplateOldImpl(name, "resource/" + version + "/" + source, description, helpURL, summary, vars, actions);
    }
       
    /** Converts an element to an array of SpecificationAction instances */
	@SuppressWarnings("unchecked")
    private SpecificationAction[] makeTemplateActions(Element element)
    {
        NodeList actionsList = element.getElementsByTagName("action");
        SpecificationAction[] actions = new SpecificationAction[actionsList.getLength()];
        for (int i = 0 ; i < actions.length ; i ++) {
            Map map = new HashMap();
            NamedNodeMap attributes = actionsList.item(i).getAttributes();
            for (int j = 0 ; j < attributes.getLength() ; j ++) {
                Node attr = attributes.item(j);
                map.put(attr.getNodeName(), attr.getNodeValue());
            }
            String name = (String) map.get("name");
            // The name only selects the action; every other attribute is passed through as its
            // parameter map.
            map.remove("name");
            actions[i] = SpecificationActionFactory.getAction(name, map);
        }
        return actions;
    }

	/** Converts an XML element to its representing template variables for GUI clients */
    private TemplateVariableImpl[] makeTemplateVars(Element element)
    {
        NodeList varsList = element.getElementsByTagName("variable");
        TemplateVariableImpl[] vars = new TemplateVariableImpl[varsList.getLength()];
        for (int i = 0 ; i < vars.length ; i ++) {
            Element velement = (Element) varsList.item(i);
            String vname = velement.getAttribute("name");
            String type = velement.getAttribute("type");
            // For type "continuous" this gives categoricalOK false and continuousOK true,
            // "categorical" gives the reverse, and any other value, including none, allows both.
            boolean categoricalOK = ! type.equals("continuous"); // (only a continuous variable may not be spec'ed cat)
            boolean continuousOK = ! type.equals("categorical"); // (only a categorical variable may not be spec'ed cont.)
            MultiSlotMethod multiMethod = null;
            if (velement.getAttribute("multiMethod").length() > 0) {
            	// If valueOf throws for an unrecognised value, the constructor reports it with the
            	// template's index.
            	multiMethod = MultiSlotMethod.valueOf(velement.getAttribute("multiMethod"));
            }
            vars[i] = new TemplateVariableImpl(vname, categoricalOK, continuousOK, multiMethod, null, false);
        }        
        return vars;
    }
}
