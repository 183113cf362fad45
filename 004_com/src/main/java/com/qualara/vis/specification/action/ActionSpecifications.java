package com.qualara.vis.specification.action;

import com.qualara.vis.exception.UnknownTypeException;
import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.SpecificationFactory;
import com.qualara.vis.util.Copyright;

import java.util.Locale;

import org.w3c.dom.Element;

/**
 * Factory creating action Specifications from their simple
 * type names.
 */
@Copyright(
        "\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Example Corp\r\n" + 
        "\r\n" + 
        "Example Corp Products: Visualization Platform\r\n" + 
        "\r\n" + 
        "(C) Copyright Example Corp. 2003, 2011\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
        "\r\n"
        )
public class ActionSpecifications implements SpecificationFactory {

	/** The package in which action Specification types should live. */
	private static final String ACTION_PACKAGE = "com.qualara.vis.specification.action.";
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static final ActionSpecifications instance = new ActionSpecifications();
	
	/**
	 * Actions are only allowed with the singleton instance.
	 */
	private ActionSpecifications() {
		/* Do nothing */
	}

	/**
	 * Returns the singleton instance.
	 * @return The ActionSpecification factory.
	 */
	public static ActionSpecifications getInstance() {
	    // Every caller shares this one factory; it holds no per-call state.
	    return instance;
	}

	/** {@inheritDoc} */
	public AbstractSpecification make(String type, Element element) throws VisualizationSpecificationException {
        // Throws UnknownTypeException before any class loading when the type does not end in
        // "Action".
        String className = determineClassName(type);
        try {
            // Needs a public no-argument constructor; a class without one, or one that is not an
            // AbstractSpecification, fails here.
            return (AbstractSpecification) Class.forName(className).newInstance();
        }
        catch (Exception e) {
            // Any reflection or cast failure is reported as an unknown type, naming the full class
            // name, with the cause attached.
            throw new UnknownTypeException(className, e);
        }
	}
	
	
    /**
     * Given a simple name of an action Specification, 
     * determines the fully qualified name of the class
     * to be created. The name must end with "Action", else
     * this will throw an UnknownTypeException.
     * @param shortName the simple name of the action class
     *        to be constructed.
     * @return the fully qualified class name.
     * @throws UnknownTypeException if the given shortName is 
     *         unknown
     */
	private static String determineClassName(String shortName) throws UnknownTypeException {
        // Sixty characters covers the package prefix plus a typical short name; longer names just
        // grow the builder.
        StringBuilder builder = new StringBuilder(60);
        // Case-sensitive suffix test, so "addaction" is rejected. A null shortName throws
        // NullPointerException here.
        if (shortName.endsWith("Action")) {
            builder.append(ActionSpecifications.ACTION_PACKAGE);
            // Only the first letter is upper-cased, with a fixed locale so the result does not
            // vary by platform. Example: "addPanelAction" becomes
            // "com.qualara.vis.specification.action.AddPanelActionSpecification".
            builder.append((shortName.substring(0, 1).toUpperCase(Locale.US)));
            // The rest of the name keeps its case, so "addpanelAction" maps to a class that does
            // not exist.
            builder.append(shortName.substring(1));
            builder.append("Specification");
        }
        else {
            // The bare "Action" string passes the suffix test and gives the class
            // "ActionSpecification", which is abstract and fails later at instantiation.
            throw new UnknownTypeException(shortName);
        }
        return builder.toString();	    
	}
	
}
