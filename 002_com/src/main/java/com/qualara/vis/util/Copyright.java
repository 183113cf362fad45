package com.qualara.vis.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Carries a copyright statement that is kept in the class file of the annotated type.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
@Copyright("\r\n\r\n" +
		"Licensed Materials - Property of Example Corp.\r\n" + 
		"\r\n" + 
		"Example Products: Visualization Platform\r\n" + 
		"\r\n" + 
		"(C) Copyright Example Corp. 2003, 2011\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
		"\r\n")
public @interface Copyright {
	String value() default StringConstants.COPYRIGHT;
}
