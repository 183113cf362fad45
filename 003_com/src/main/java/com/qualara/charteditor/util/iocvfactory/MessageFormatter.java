/*
 * Formats localized messages from a resource bundle loaded once at construction; getBundle throws
 * MissingResourceException there if the bundle is absent. formatMessage fills the key's pattern
 * with pieces. A key missing from the bundle is used as the pattern itself, and null pieces yield
 * null.
 */
package com.qualara.charteditor.util.iocvfactory;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageFormatter {
    public MessageFormatter(String bundle) {
        rb = ResourceBundle.getBundle(bundle);
    }
    
    public String getMessage(String key) throws MissingResourceException {
        return rb.getString(key);
    }
    
    public String formatMessage(String key, Object[] pieces) {
        String formatDescriptor = null;
        if (pieces != null) {
            try {
                formatDescriptor = getMessage(key);
                formatDescriptor = MessageFormat.format(formatDescriptor, pieces);
            } catch (MissingResourceException e) {
                formatDescriptor = MessageFormat.format(key, pieces);
            }
        }
        return formatDescriptor;
    }
    
    private ResourceBundle rb;
}
