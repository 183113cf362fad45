package com.qualara.vis.deployment.template;

import com.qualara.vis.util.Copyright;

/**
 * 
 * Checked exception thrown by GplTemplateConverter when GPL can't be converted to a template.
 */
@Copyright("Copyright Example Vendor")
public class GplTemplateConverterException extends Exception {

	/**
	 * Keeps the parser failure as the cause.
	 */
	public GplTemplateConverterException(String message, Throwable e) {
		super(message, e);
	}

}
