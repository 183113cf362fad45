package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Map;

/**
 * Helper which allows "pre-instantiating" a "dummy" template.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class TemplateModelHelper
{

    /**
     * Create a specification for a {@link Template} that is used to read its statistics information.  A
     * {@link TemplateImpl} is instantiated through its package-level method; any other template through
     * {@link Template#makeSpecification(Map)}.
     *
     * @param template The generic template to use to instantiate the specification.
     * @param required The variables to bind, keyed by template variable id.
     * @return A specification for the template.
     * @throws VisualizationException if a specification could not be created
     */
    public static VisualizationSpecification makeDummySpecificationForStatisticsInfo( Template template,
                                                                                      Map<String, ?> required )
        throws VisualizationException
    {
        // TemplateImpl is built with its two-argument overload, passing false; all other templates
        // use the public interface method.
        if ( template instanceof TemplateImpl )
        {
            return ( ( TemplateImpl ) template ).makeSpecification( required, false );
        }
        else
        {
            return template.makeSpecification( required );
        }
    }

}
