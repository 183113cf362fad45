/*
 * Contract for a named visualization template: it describes itself, lists the variables it needs
 * and builds a VisualizationSpecification from a map of those variables.
 */
package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.Map;

public interface Template
{
    public String getName();

    public String getDescription();

    public String getHelpUrl();

    public VisualizationSpecification makeSpecification(Map exchangeableVars) throws VisualizationException;

    public TemplateVariable[] getRequiredVariables();
}
