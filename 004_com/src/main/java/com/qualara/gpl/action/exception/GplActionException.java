package com.qualara.gpl.action.exception;

import com.qualara.vis.util.Copyright;

/**
 * Base checked exception for GPL actions; the constructors allow a message, a chained cause, or
 * both.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GplActionException extends Exception {

	/**
	 * Generic Gpl action exception
	 * @param message message for the error
	 */
	public GplActionException(final String message) {
		super(message);
	}
	
	/**
	 * Generic GPL action exception constructor that takes a Throwable
	 * @param throwable the throwable object to chain to
	 */
	public GplActionException(Throwable throwable) {
		super(throwable);
	}


	public GplActionException(final String message, final Throwable throwable) {
		super(message, throwable);
	}

}
