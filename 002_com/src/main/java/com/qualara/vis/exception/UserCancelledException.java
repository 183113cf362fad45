/*
 * Marks a user cancellation as a kind of credential failure that carries no message text of its
 * own.
 */
package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n"
    + "ExampleCo Products: Visualization Platform\r\n" + "\r\n"
    + "(C) Copyright ExampleCo Corp. 2003, 2011\r\n" + "\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n"
    + "disclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\r\n"
    + "\r\n")
public class UserCancelledException extends CredentialException {

	public UserCancelledException() {
		// Only an empty message is passed up, so the exception type itself, not its text, tells
		// callers what happened.
		super("");
	}

}
