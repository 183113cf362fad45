package com.qualara.vis.template;

import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Pair;
import com.qualara.vis.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A tool to create Templates from xml files.
 */
public abstract class TemplateFactory {

    public static final String TEMPLATE_EXTENSION = ".viztemplate";//$NON-NLS-1$
    public static final String TEMPLATE_OLD_EXTENSION = ".viztmpl";//$NON-NLS-1$

    /**
     * Caches one factory per key; keys are Strings or Pairs built fresh on each call, so weak keys
     * let an entry be dropped once the caller's key is collected.
     */
    private static final Map<Object, TemplateFactory> built = new WeakHashMap<Object, TemplateFactory>();
    private TemplateNameConverter converter;


	/**
     * Builds or retrieves a TemplateFactory that represents templates saved in a local directory
     *
     * @param dir the directory containing the factory
     * @return A factory having the templates in relevant directory
     */
    public synchronized static TemplateFactory getLocalDirectoryInstance(final File dir)
            throws VisualizationException {
        try {
            // Canonical path makes different spellings of the same directory share one factory.
            final String key = "File-" + dir.getCanonicalPath();//$NON-NLS-1$
            TemplateFactory fact = (TemplateFactory) built.get(key);
            if (fact != null) {
                return fact;
            }
            fact = new FileSystemTemplateFactory(dir);
            built.put(key, fact);
            return fact;
        } catch (IOException e) {
            throw new VisualizationIOException(e);
        }
    }

    /**
     * Builds or retrieves a TemplateFactory that represents templates saved in the Repository.
     * @return A factory having the templates from Repository.
     */
	public synchronized static TemplateFactory getRepositoryInstance(final Repository repos,
			final String mgid,
			final String scope,
    		final String rtype) throws RepositoryServerException {
        // Cache key is repository plus mgid and scope; rtype is left out so one factory serves
        // every file in that scope.
        final Pair<Repository, String> key =
				new Pair<Repository, String>(repos, mgid + '-' + scope);
        RemoteTemplateFactory fact = (RemoteTemplateFactory)built.get(key);
        if (fact != null) {
            // a cached factory is pointed at the requested file
            fact.setSelectedFileName(rtype);
            return fact;
        } else {
            fact = new RemoteTemplateFactory(repos, mgid, scope, rtype);
            built.put(key, fact);
            return fact;
        }
	}

    /**
     * Builds or retrieves a TemplateFactory that represents standard templates.
     */
    public synchronized static TemplateFactory getStandardInstance() throws VisualizationException {
        // 2.7 is at least 2.35, so the default standard set uses the new format.
        return getStandardInstance("2.7");
    }

    public synchronized static TemplateFactory getStandardInstance(final String version)
            throws VisualizationException {
        final String key = "Resource-" + version;//$NON-NLS-1$
        final TemplateFactory fact = (TemplateFactory) built.get(key);
        if (fact != null) {
            return fact;
        }

        // Versions before 2.35 use the old template format.
        final TemplateFactory ret;
        // Version is compared as a number, e.g. "2.3" gives 2.3 < 2.35 and the old factory, "2.5"
        // the new one.
        if (StringUtilities.parseDouble(version) < 2.35) {
            ret = new OldResourceTemplateFactory(version);
        } else {
            ret = new ResourceTemplateFactory(version);
        }
        built.put(key, ret);
        return ret;
    }

	/**
	 * Reads a Template from a stream.
	 */
	public synchronized static Template readTemplate(final InputStream in) throws VisualizationException {
		// Name, description, image and version are left null for the template to take from the
		// stream itself.
		return new TemplateImpl(in, null, null, null, null, new SpecificationAction[0], null, new TemplateVariableImpl[0]);
	}

	/**
	 * Write a Template to a stream. This is only supported for "new style"
	 * templates.
	 */
	public synchronized static void writeTemplate(final Template t, final OutputStream out) throws VisualizationException {
		// Old-format templates have no writer, so only TemplateImpl instances can be saved.
		if (t instanceof TemplateImpl) {
			((TemplateImpl) t).write(out);
		} else {
			throw new UnsupportedOperationException("Cannot write old format templates");
		}
	}

	/**
	 * Extracts the variable to slot mappings from a template and specification.
	 * 
	 * @param template
	 *            - the template made by the specification.
	 * @param spec
	 *            - the specification from which to extract information.
	 * @return Map<SlotName, List<VariableName>>
	 */
	public static Map<String,List<String>>
				extractMappings(Template template, VisualizationSpecification spec) {
		return new TemplateInfo(template, spec).extractMappings();
	}

    /**
     * Extracts the summary statistic used by a template and specification.
     *
     * @param template - the template made by the specification.
     * @param spec - the specification from which to extract information.
     * @return SummaryType
     */
    public static SummaryType extractStatistics(Template template,
												VisualizationSpecification spec) {
		return new TemplateInfo(template, spec).extractStatistics();
	}

	protected static SpecificationAction[] makeActions(final Element node) {
		final NodeList nodes = node.getElementsByTagName("action");
		final SpecificationAction[] actions = new SpecificationAction[nodes.getLength()];
		for (int i = 0; i < actions.length; i++) {
			final Map params = new HashMap();
			final NamedNodeMap attribs = nodes.item(i).getAttributes();
			for (int j = 0; j < attribs.getLength(); j++) {
				final Node attrib = attribs.item(j);
				params.put(attrib.getNodeName(), attrib.getNodeValue());
			}
			// The name attribute selects the action type and is removed so only its parameters are
			// passed on.
			final String name = (String) params.get("name");
			params.remove("name");
			actions[i] = SpecificationActionFactory.getAction(name, params);
		}
		return actions;
	}

	protected static String extractImage(final Element node) {
		final NodeList result = node.getElementsByTagName("image");
		// Zero or several image elements both give null.
		if (result.getLength() != 1) {
			return null;
		} else {
	        return result.item(0).getTextContent();
		}
	}

	protected static TemplateVariableImpl[] makeVars(final Element node) {
		final NodeList nodes = node.getElementsByTagName("variable");
		final TemplateVariableImpl[] v = new TemplateVariableImpl[nodes.getLength()];
		for (int i = 0; i < v.length; i++) {
			final Element varnode = (Element) nodes.item(i);
			final String name = varnode.getAttribute("name");
			final String type = varnode.getAttribute("type");
			// A type other than "continuous" or "categorical" sets both flags, allowing either
			// kind.
			final boolean notContinuous = !type.equals("continuous");
			final boolean notCategorical = !type.equals("categorical");
			MultiSlotMethod method = null;
			if (varnode.getAttribute("multiMethod").length() > 0) {
				// valueOf throws IllegalArgumentException for a value that is not an enum constant
				// name.
				method = MultiSlotMethod.valueOf(varnode.getAttribute("multiMethod"));
			}

			MeasurementLevel level = null;
			if (varnode.getAttribute("measurementLevelMin").length() > 0) {
				level = MeasurementLevel.get(varnode.getAttribute("measurementLevelMin"));
			}

			final String permString = varnode.getAttribute("permissive");
			boolean permissive = false;
			// getAttribute returns "" rather than null for a missing attribute, so absence means
			// not permissive.
			if (null != permString) {
				permissive = permString.trim().toLowerCase().equals("true");
			}

			v[i] = new TemplateVariableImpl(name, notContinuous, notCategorical, method, level, permissive);
		}
		return v;
	}

	/**
	 * Provides access to the current selected Template name if one has
	 * been previously selected.
	 * @return The name as a String if already selected, null otherwise.
	 */
	public String getSelectedTemplateName() {
		// Not abstract: factories without a selection keep this default.
		return null;
	}
	
	/**
	 * Return all currently defined templates.
	 * @return The templates in an array.
	 */
    public abstract Template[] getTemplates()
    		throws VisualizationTemplateException;

    /**
     * Return a template given it's name.
     * @param name The name of the template to retrieve.
     * @return The Template if found or null.
     */
	public Template getTemplate(final String name)
			throws VisualizationTemplateException {

		// A direct name match comes first; the converter map is only consulted when nothing
		// matches.
		Template found = findTemplate(name);

		if (found == null) {
			Map nameMap = getNameConverter().getNameMap();
			// The converter lookup is case-sensitive, unlike the name match in findTemplate.
			String newName = (String)nameMap.get(name);
			if (newName != null) {
				found = findTemplate(newName);
			}
		}
		return found;
    }

	private Template findTemplate(String name)
	throws VisualizationTemplateException {
		// more than one template with the same name is ambiguous
		List<Template> names = new ArrayList<Template>(5);
		// getElementsByTagName searches all descendants, and names are compared ignoring case, so
		// "Bar" and "bar" count as the same name.
		for (Template t : getTemplates()) {
		    if (t.getName().equalsIgnoreCase(name)) {
		    	names.add(t);
		    }
		}
		int nameCount = names.size();
		if (nameCount == 0) {
			return null;
		} else if (nameCount == 1) {
			return names.get(0);
		} else {
			// Two or more matches throw instead of picking one.
			throw new VisualizationTemplateException(name, null);
		}
	}

	private TemplateNameConverter getNameConverter() {
		// Built lazily on first failed lookup and then kept for this factory.
		if (converter == null) {
			converter = new TemplateNameConverter();
		}
		return converter;
	}

}
