package com.qualara.vis.processors.html;

import com.qualara.vis.util.Copyright;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Used to manage a collection of HTML attributes for a particular HTML element.  Doesn't really do anything
 * beyond what a HashMap would do, except for output.
 */
@SuppressWarnings("serial")
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class HtmlAttributes extends HashMap {
    private static final char DELIMITER = '"';
    private static final char EQUALS = '=';
    private static final char SPACE = ' ';


    /**
     * Provide valid HTML attribute output suitable for placement inside a tag.
     * e.g. attribute0="value0" attribute1="value1"
     *
     * @return a String representation suitable for inclusion in an open HTML tag
     */
    @Override
    public String toString() {
        // An empty map yields an empty string, so an open tag with no attributes gets no stray
        // space.
        if ( size() == 0 )
            return "";
        // Capacity is only a guess of about 30 characters per attribute; the builder grows past it
        // as needed.
        StringBuilder sb = new StringBuilder(size() * 30);
        Set<Map.Entry> entrySet = this.entrySet();
        for ( Map.Entry entry : entrySet ) {
            // Each pair starts with a space so the result can follow the tag name directly, e.g.
            // ALIGN=LEFT becomes ' ALIGN="LEFT"'. Keys are written unescaped; only values pass
            // through escapeValue.
            sb.append(SPACE).append(entry.getKey()).append(EQUALS)
                    .append(DELIMITER).append(escapeValue(entry.getValue())).append(DELIMITER);
        }
        return sb.toString();
    }

    private static String escapeValue(Object value) {
        // String.valueOf turns a null value into the text "null" rather than throwing.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for ( int i = 0; i < text.length(); i++ ) {
            char c = text.charAt(i);
            switch ( c ) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                // Escaping the double quote is required because values are wrapped in double
                // quotes; a raw quote would end the value early.
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
