/*
 * Signals conversion failures. Besides a plain message, one constructor looks up a message by key
 * in the package's resource bundle and fills its placeholders with MessageFormat.
 */
package com.qualara.charteditor.util.iocv;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class IOCVException extends Exception implements Serializable {

    public IOCVException(Object source) {
	}

    public IOCVException(Object source, String message) {
   		super(message);
    }

	public IOCVException(Object source, String messageSelector, Object[] messageParameters) {
		super(constructMessage(kBundle, messageSelector, messageParameters));
	}

    /*-------------------------(private static methods)-----------------------*/
	private static String constructMessage(String bundleName, String messageSelector, Object[] messageParameters) {
		// If the bundle or the key is missing, ResourceBundle throws MissingResourceException out
		// of the constructor.
		ResourceBundle messageBundle = ResourceBundle.getBundle(bundleName);
		String message = null;
		// With null parameters the bundle text is used unformatted, so its braces are not
		// interpreted.
		if (messageParameters != null)
			message = MessageFormat.format(messageBundle.getString(messageSelector), messageParameters);
		else
			message = messageBundle.getString(messageSelector);
		return message;
	}

    /*-------------------------( private data members )------------------------*/
	private static final long serialVersionUID = -213122679950602263L;
	private static final String kBundle = "com.qualara.charteditor.util.iocv.Strings";
}
