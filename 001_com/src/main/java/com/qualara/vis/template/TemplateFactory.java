package com.qualara.vis.template;

import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.repository.client.application.jaxws.Repository;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Pair;
import com.qualara.vis.util.StringComparator;
import com.qualara.vis.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Obtains an array {@link Template} representing the templates
 * installed.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class TemplateFactory {

    public static final String TEMPLATE_EXTENSION = ".viztemplate";

    public static final String TEMPLATE_OLD_EXTENSION = ".viztmpl";

    /**
     * Factories are cached by key: a canonical directory path, a repository and user-project pair,
     * or a resource version. Weak keys let an entry go once nothing else holds its key.
     */
    private static final Map<Object,TemplateFactory> built = new WeakHashMap<Object,TemplateFactory>();

    private TemplateNameConverter converter = null;

    private boolean reloadTemplatesAnyway;

    /**
     * Obtain a factory which obtains templates installed in the local
     * file system.
     *
     * @param templateDir
     *            directory to look in for templates
     * @return TemplateFactory that will obtain templates from the given
     *         directory.
     */
    public static synchronized TemplateFactory getLocalDirectoryInstance(final File templateDir) throws VisualizationException {
        try {
            // The canonical path makes different spellings of the same directory share one
            // factory.
            final String key = "File-" + templateDir.getCanonicalPath();
            final Object oInstance = built.get(key);
            if (oInstance != null) {
                return (TemplateFactory)oInstance;
            }
            final TemplateFactory factory = new FileSystemTemplateFactory(templateDir);
            built.put(key, factory);
            return factory;
        } catch (final IOException ex) {
            throw new VisualizationIOException(ex);
        }
    }

    /**
     * Obtain a factory which obtains templates from a repository.
     *
     * @param repositoryServer
     *            to contact
     * @param user
     *            user name, part of the key identifying the factory
     * @param project
     *            project name, part of the key identifying the factory
     * @param selectedTemplate
     *            the template to be considered currently selected.
     * @return TemplateFactory that will obtain templates from a
     *         Repository.
     */
    public static synchronized TemplateFactory getRepositoryInstance(final Repository repositoryServer, final String user, final String project, final String selectedTemplate) throws RepositoryServerException {
        // The key joins user and project with '-', so user "a-b" with project "c" and user "a"
        // with project "b-c" both give "a-b-c" and share one factory for the same repository.
        final Pair key = new Pair(repositoryServer, user + '-' + project);
        final Object oInstance = built.get(key);
        if (oInstance != null) {
            final RemoteTemplateFactory rtf = (RemoteTemplateFactory)oInstance;
            // A cached remote factory is reused, but its selected template is updated to this
            // call's value.
            rtf.setSelectedFileName(selectedTemplate);
            return rtf;
        }
        final RemoteTemplateFactory factory = new RemoteTemplateFactory(repositoryServer, user, project, selectedTemplate);
        built.put(key, factory);
        return factory;
    }

    public void forceReload(final boolean force) {
        reloadTemplatesAnyway = force;
    }

    boolean reloadTemplatesAnyway() {
        return reloadTemplatesAnyway;
    }

    /**
     * Obtain a factory which obtains the templates listed in resource/templates.xml.
     */
    public static TemplateFactory getInstance() throws VisualizationException {
        return new TemplateFactoryImplementation();
    }

    /**
     * Obtain a factory which obtains the templates of the given version, listed in
     * resource/&lt;version&gt;/templates.xml.
     */
    public static TemplateFactory getInstance(final String version) throws VisualizationException {
        return new TemplateFactoryOldImpl(version);
    }

    /**
     * Obtain a factory which obtains templates installed in this jar
     *
     * @return TemplateFactory that will obtain templates from this jar
     *         file.
     */
    public static synchronized TemplateFactory getStandardInstance() throws VisualizationException {
        // With no version given, template set "3.0" is used together with the default locale.
        return TemplateFactory.getStandardInstance("3.0", Locale.getDefault());
    }

    /**
     * Obtain a factory which obtains templates installed in this jar
     *
     * @param locale the locale used to determine which templates should be returned
     * @return TemplateFactory that will obtain templates from this jar
     *         file.
     */
    public static synchronized TemplateFactory getStandardInstance(final Locale locale) throws VisualizationException {
        return TemplateFactory.getStandardInstance("3.0", locale);
    }

    /**
     * Obtain a factory which obtains templates installed in this jar
     *
     * @param version version of template set to get
     * @param locale the locale used to determine which templates should be returned
     * @return TemplateFactory that will obtain templates from this jar
     *         file.
     */
    public static synchronized TemplateFactory getStandardInstance(final String version, final Locale locale) throws VisualizationException {
        final String key = "Resource-" + version + "-" + locale;
        final Object oInstance = built.get(key);
        if (oInstance != null) {
            return (TemplateFactory)oInstance;
        }

        final TemplateFactory factory;
        // Versions below 2.35 use the old resource format, which takes no locale.
        if (StringUtilities.parseDouble(version) < 2.35) {
            factory = new OldResourceTemplateFactory(version);
        } else {
            factory = new ResourceTemplateFactory(version, locale);
        }
        built.put(key, factory);
        return factory;

    }

    /**
     * Reads a template from a stream. <STRONG>If you do not know what this is, you should not be
     * calling this function.</STRONG>
     * 
     * @param is
     *            the stream from which the template is read
     * @return template read from the stream.
     */
    public static synchronized Template readTemplate(final InputStream is) throws VisualizationException {
        // A template read from a stream has no actions and no variables, only empty arrays, and
        // every other argument is null.
        return new TemplateImpl(is, null, null, null, null, new SpecificationAction[0], null, new TemplateVariableImpl[0]);
    }

    /**
     * Writes a template to a stream. Only new-style templates are supported.
     * <STRONG>If you do not know what this is, you should not be calling this function.</STRONG>
     *
     * @param template template to write.
     * @param os the stream to which the template should be written.
     */
    public static synchronized void writeTemplate(final Template template, final OutputStream os) throws VisualizationException {
        // Only TemplateImpl can be written; any other Template gives
        // UnsupportedOperationException.
        if (template instanceof TemplateImpl) {
            final TemplateImpl impl = (TemplateImpl)template;
            impl.write(os);
        } else {
            throw new UnsupportedOperationException("Cannot write old format templates");
        }
    }

    /**
     * Extracts the mappings of slots to aesthetic names from the specification, using the template.
     */
    public static Map<String, List<String>> extractMappings(final Template template, final VisualizationSpecification spec) {
        return new TemplateInfo(template, spec).extractMappings();
    }

    /**
     * Analyzes a {@link com.qualara.vis.specification.VisualizationSpecification specification} into a {@link SummaryType}
     * enum, using information from the template.
     *
     * @param template the template of the specification.
     * @param spec the specification to analyze.
     * @return the summary type of the specification.
     */
    public static SummaryType extractStatistics(final Template template, final VisualizationSpecification spec) {
        return new TemplateInfo(template, spec).extractStatistics();
    }

    protected static SpecificationAction[] makeActions(final Element el) {
        // getElementsByTagName finds "action" elements at any depth below el, not only direct
        // children.
        final NodeList actionList = el.getElementsByTagName("action");
        final SpecificationAction[] result = new SpecificationAction[actionList.getLength()];
        for (int i = 0; i < result.length; i++) {
            // Extract all the attributes into a map:
            final Map attributes = new HashMap();
            final Node actionNode = actionList.item(i);
            final NamedNodeMap nodeMap = actionNode.getAttributes();
            for (int j = 0; j < nodeMap.getLength(); j++) {
                final Node node = nodeMap.item(j);
                attributes.put(node.getNodeName(), node.getNodeValue());
            }

            // Pull out the name and perform a lookup:
            final String name = (String)attributes.get("name");
            // The name selects the action and is removed, so the action gets only its remaining
            // attributes as parameters.
            attributes.remove("name");
            result[i] = SpecificationActionFactory.getAction(name, attributes);
        }
        return result;
    }

    protected static String extractImage(final Element el) {
        final NodeList list = el.getElementsByTagName("image");
        // No image or more than one both give null.
        if (list.getLength() != 1) {
            return null;
        }
        return list.item(0).getTextContent();
    }

    protected static TemplateVariableImpl[] makeVars(final Element el) {
        final NodeList varList = el.getElementsByTagName("variable");
        final TemplateVariableImpl[] result = new TemplateVariableImpl[varList.getLength()];

        for (int i = 0; i < result.length; i++) {
            final Element thisEl = (Element)varList.item(i);
            final NamedNodeMap attrs = thisEl.getAttributes();
            final String name = getAttribute(thisEl, attrs, "name");
            final String type = getAttribute(thisEl, attrs, "type");
            // A missing type accepts both kinds; "continuous" turns off categorical and
            // "categorical" turns off continuous. Any other value accepts both.
            final boolean acceptsCategorical = type == null || !type.equals("continuous");
            final boolean acceptsContinuous = type == null || !type.equals("categorical");
            final String multiMethod = getAttribute(thisEl, attrs, "multiMethod");
            // valueOf throws IllegalArgumentException for a multiMethod value not in
            // MultiSlotMethod.
            final MultiSlotMethod method = multiMethod == null ? null : MultiSlotMethod.valueOf(multiMethod);
            final String measurementLevelMin = getAttribute(thisEl, attrs, "measurementLevelMin");
            final MeasurementLevel measurementLevel = measurementLevelMin == null ? null : MeasurementLevel.get(measurementLevelMin);
            final String permissiveString = getAttribute(thisEl, attrs, "permissive");
            // Only "true", ignoring case and surrounding spaces, turns permissive on; absence or
            // any other value means false.
            final boolean permissive = permissiveString != null && permissiveString.trim().toLowerCase().equals("true");
            // Name and description elements directly under the variable give them in other
            // languages; the attributes are the defaults.
            final LocalizedString localizedName = LocalizedString.getLocalizedString(thisEl.getElementsByTagName("name"), name, thisEl);
            final LocalizedString description = LocalizedString.getLocalizedString(thisEl.getElementsByTagName("description"),
                    getAttribute(thisEl, attrs, "description"), thisEl);
            result[i] = new TemplateVariableImpl(name, acceptsCategorical, acceptsContinuous, method,
                    measurementLevel, permissive, localizedName, description);

        }

        return result;
    }

    /**
     * Returns the name of the currently selected template. Returns null here; subclasses such as
     * {@link RemoteTemplateFactory} may return a name.
     */
    public String getSelectedTemplateName() {
        return null;
    }

    /**
     * Returns an array of all templates known to this factory.
     */
    public abstract Template[] getTemplates() throws VisualizationTemplateException;

    /**
     * Obtain a specific template given its name.
     * If not found, and a changed name exists, will return that instead
     *
     * @param name
     *            to look up
     * @return template corresponding to <code>name</code> or
     *         <code>null</code> if no such template exists.
     */
    public Template getTemplate(final String name) throws VisualizationTemplateException {
        // The exact name is tried first; the converted name is only looked up when nothing
        // matches.
        Template r = findTemplate(name);
        if (r == null) {
            final String newname = getNameConverter().getNameMap().get(name);
            if (newname != null) {
                r = findTemplate(newname);
            }
        }
        return r;
    }

    private Template findTemplate(final String name) throws VisualizationTemplateException {
        final List temps = new ArrayList(5);
        final Template[] allTemps = getTemplates();

        for (final Template template : allTemps) {
            // Names match ignoring case, so names differing only in case count as duplicates.
            if (template.getName().equalsIgnoreCase(name)) {
                temps.add(template);
            }
        }
        final int numFound = temps.size();
        if (numFound == 0) {
            return null;
        } else if (numFound == 1) {
            return (Template)temps.get(0);
        } else {
            // More than one match is an error rather than returning either template.
            throw new VisualizationTemplateException(name, (Exception)null);
        }
    }

    private TemplateNameConverter getNameConverter() {
        // The converter is created lazily on first lookup miss and then kept; this is not
        // synchronized.
        if (converter == null) {
            converter = new TemplateNameConverter();
        }
        return converter;
    }

    static String getAttribute(final Element el, final NamedNodeMap attrs, final String name) {
        // An absent attribute gives null rather than the empty string getAttribute would return.
        return attrs.getNamedItem(name) == null ? null : el.getAttribute(name);
    }

    static class TemplateComparator implements Comparator<Template> {

        public int compare(final Template t1, final Template t2) {
            // Templates sort by their localized display names, so the order depends on the locale.
            final String name1 = t1.getLocalizedName().toString();
            final String name2 = t2.getLocalizedName().toString();
            return StringComparator.ASCENDING.compare(name1, name2);
        }

    }

}
