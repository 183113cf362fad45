/*
 * Reports a failed access to a user source named by an id, with or without the exception that
 * caused it. Both constructors record only the id, and getMessage rebuilds the text from it.
 */
package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n"
    + "ExampleCo Products: Visualization Platform\r\n" + "\r\n"
    + "(C) Copyright ExampleCo Corp. 2003, 2011\r\n" + "\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n"
    + "disclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\r\n"
    + "\r\n")
public class UserSourceException extends VisualizationDataException {
	private final String id;
	public UserSourceException(String id, Exception e) {
	  // The cause goes to the parent constructor, while the one-argument form supplies no cause.
	  super(e);
	  this.id = id;
	}
	public UserSourceException(String id) {
	  this.id = id;
	}
	public String getId() {
	  return id;
	}
	@Override
	public String getMessage() {
	  // An id of src1 gives "Error trying to access user source 'src1'", and a null id prints as
	  // 'null'.
	  return "Error trying to access user source '"+id+"'";
	}

}
