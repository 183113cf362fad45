package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.support.xml.LocalizedString;

import java.awt.Image;
import java.util.Locale;
import java.util.Map;

/**
 * A Template is a prototype for a VisualizationSpecification. Templates present
 * a standardized interface for use by the dialog GUI and the automatic graph
 * selection algorithm.
 */

public interface Template {

	/**
	 * Name matched case-insensitively by TemplateFactory when looking up templates.
	 */
	String getName();

	/**
	 * Provides the internationalised name of the template.
	 * @param locale the desired locale as a java.util.Locale object..
	 * @return internationalized name or null if no corresponding resource bundle
	 *   can be found.
	 * @see java.util.Locale
	 */
	public abstract String getInternationalizedName(Locale locale);
	
	/**
	 * Version string of the template format or resource set this template belongs to.
	 */
	String getVersion();

	/**
	 * Makes a visualization specification given parameters encoded in a Map.
	 *
     * @param values a collection of parameters to be used by the template
     * @return a ready-to-use VisualizationSpecification.
	 */
	VisualizationSpecification makeSpecification(Map<String, ?> values) throws VisualizationException;

	/**
	 * Get an array of TemplateVariables describing the variables needed by this
	 * template
	 */
	TemplateVariable[] getRequiredVariables();

	SummaryType[] getSummaryStatistic();

	Image getImage();

	String[] getAestheticTypes();

	String getDescription();

    /**
     * Gets the unique Id for the template.
     * @return String the unique Id for the template.
     */
    public String getUniqueID();

    /**
     * Where the template was loaded from; factories may report this differently.
     */
    public String getLocation();

    /**
     * @return the name of the template in the languages the template provides.
     */
    public LocalizedString getLocalizedName();

    /**
     * @return the description of the template in the languages the template provides.
     */
    public LocalizedString getLocalizedDescription();

    /**
     * @return the maps the template draws, or null if it draws none.
     */
    public MapStatistic[] getMapStatistics();

    /**
     * @return whether panels and animation may be added to the template's charts.
     */
    public boolean isPanelAndAnnimationAllowed();

    /**
     * @return the id of the element that takes the optional aesthetics, or null for all elements.
     */
    public String getAestheticTarget();
}
