/*
 * Builds a fixed set of templates once, at construction, from the XML index at
 * resource/<version>/templates.xml beside this class. Each template element becomes a template
 * object, and each of its alias names is recorded. The array is sorted once and then served as is.
 * getTemplate consults the lower-cased alias map before the superclass lookup, and the factory
 * reports no user templates and no local paths.
 */
package com.qualara.vis.template;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.XmlSerialization;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads templates from a resource in the old format.
 * 
 * @internal 
 * The public API for the corresponding composite is {@link TemplateFactory}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Inc. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - " + "Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\r\n\r\n")
class OldResourceTemplateFactory extends TemplateFactory
{
    /**
     * getTemplates returns this array itself rather than a copy.
     */
    private final Template[] templates;
    /**
     * Raw map from alias name, lower-cased with Locale.US, to template. When an alias name
     * repeats, the template recorded last is kept.
     */
    private final Map aliases = new HashMap();
    private final String version;
    
    /**
     * Create the factory from the templates resource of the given version.
     */
    /*default*/ OldResourceTemplateFactory(String v) throws VisualizationException
    {
        version = v;
        InputStream in = getClass().getResourceAsStream("resource/" + version + "/templates.xml");
        // getElementsByTagName collects matching descendants at any depth, in document order.
        NodeList nl = new XmlSerialization().parse(in).getElementsByTagName("template");

        this.templates = new Template[nl.getLength()];

        for (int i = 0; i < templates.length; i++)
        {
            try
            {
                Element node = (Element) nl.item(i);
                
                templates[i] = makeTemplateFromXmlNode(node);
                addAliases(templates[i], node.getElementsByTagName("alias"));
            }
            catch (Exception e)
            {
                // One bad entry aborts the whole factory. The count is 1-based, so the first
                // element is reported as #1.
                throw VisualizationInternalException.create(new Throwable("Error in template description #" + 
                        (i + 1), e));
            }
        }

        // Sorting after the aliases are recorded is harmless because the alias map holds template
        // references, not array positions.
        Arrays.sort(templates, new TemplateFactory.TemplateComparator());
    }

    private void addAliases(Template template, NodeList aliasNodes)
    {
        for (int i = 0; i < aliasNodes.getLength(); i++)
        {
            Element alias = (Element)aliasNodes.item(i);
            // Locale.US keeps case folding independent of the default locale, matching the lookup
            // in getTemplate.
            aliases.put(alias.getAttribute("name").toLowerCase(Locale.US), template);
        }
    }

    public Template[] getTemplates()
    {
        return templates;
    }

    public File getLocalPathFor(Template template)
    {
        throw new UnsupportedOperationException("Internal Template");
    }
    
    public Template getTemplate(String name) throws VisualizationTemplateException
    {
        // The name must be non-null, since it is lower-cased before the lookup. A matching alias
        // returns without consulting the superclass lookup.
        Template alias = (Template)aliases.get(name.toLowerCase(Locale.US));
        return alias != null ? alias : super.getTemplate(name);
    }
    
    public Template[] getUserTemplates() 
    {
        return new Template[0];
    }

    private Template makeTemplateFromXmlNode(Element templateNode) throws VisualizationException
    {
        // name, source, description, summary, helpURL
        String name = templateNode.getAttribute("name");
        // DOM getAttribute returns an empty string, never null, for an absent attribute.
        String source = templateNode.getAttribute("source");
        String description = templateNode.getAttribute("description");
        String summary = templateNode.getAttribute("summary");
        String helpURL = templateNode.getAttribute("helpURL");

        TemplateVariableImpl[] vars = makeVars(templateNode);
        SpecificationAction[] actions = makeActions(templateNode);
        
        // Only the summary turns from empty into null; description and helpURL stay as empty
        // strings.
        if (summary.length() == 0)
        {
            summary = null;
        }

        // The source is prefixed with the version folder: version "v1" and source "bar.xml" give
        // "resource/v1/bar.xml".
        return new TemplateOldImpl(name, "resource/" + version + "/" + source,
                description, helpURL, summary, vars, actions);
    }
}
