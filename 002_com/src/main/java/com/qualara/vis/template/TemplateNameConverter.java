/*
 * Builds a map from template display names in an older template catalogue to the names the current
 * catalogue uses for the same template file. The constructor reads both catalogues from classpath
 * resources and indexes current names by their source attribute. It then records each old name
 * whose source matches but whose name differs, and adds by hand one rename the catalogues cannot
 * express. If either catalogue fails to load with a VisualizationException, the map stays empty,
 * including the hand-added entry.
 */
package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.XmlSerialization;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Converter for Template names
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class TemplateNameConverter
{

    /**
     * Attribute holding the template's file, used as the join key between the two catalogues.
     */
    private final String FILE = "source";

    /**
     * Attribute holding the template's display name, the value being mapped.
     */
    private final String NAME = "name";

    // The old version and current version to be used in mapping template names.
    private String oldVersion = "2.4";

    private String currentVersion = "3.0";

    // The converter map
    private Map<String, String> nameMap = new HashMap<String, String>(  );

    public TemplateNameConverter()
    {
        // Maps source attribute to current name; a source repeated in the current catalogue keeps
        // its last name.
        Map<String, String> newMap = new HashMap<String, String>(  );
        try
        {
            NodeList currentNodes = getTemplateNodes( currentVersion );
            NodeList oldNodes = getTemplateNodes( oldVersion );
            int currentLength = currentNodes.getLength(  );
            for ( int i = 0; i < currentLength; i++ )
            {
                Element template = ( Element ) currentNodes.item( i );
                newMap.put( template.getAttribute( FILE ), template.getAttribute( NAME ) );
            }
            int oldLength = oldNodes.getLength(  );
            for ( int i = 0; i < oldLength; i++ )
            {
                Element template = ( Element ) oldNodes.item( i );
                String name = newMap.get( template.getAttribute( FILE ) );
                // Templates absent from the current catalogue, or whose name is unchanged, are
                // left out; for example, a source named P in the old catalogue and Q in the
                // current one gives P to Q.
                if ( name != null && !name.equals( template.getAttribute( NAME ) ) )
                {
                    nameMap.put( template.getAttribute( NAME ), name );
                }
            }
            // rename that cannot be derived from the template files
            nameMap.put( "Binned Scatter", "Binned Scatterplot" );
        }
        catch ( VisualizationException vex )
        {
            // If we cannot load template file we cannot retrieve the map.  Do nothing.
        }
    }

    public Map<String, String> getNameMap(  )
    {
        // Returns the internal mutable map itself, so a caller's changes affect every later call.
        return nameMap;
    }

    /**
     * Get the nodes from the templates xml file.
     */
    private NodeList getTemplateNodes( final String version ) throws VisualizationException
    {
        // The path is relative, so it resolves against this class's package on the classpath.
        String name = "resource/" + version + "/templates.xml";
        InputStream inStream = getClass(  ).getResourceAsStream( name );
        final XmlSerialization xml = new XmlSerialization(  );
        Document xmlDoc = xml.parse( inStream );
        return xmlDoc.getElementsByTagName( "template" );
    }
}
